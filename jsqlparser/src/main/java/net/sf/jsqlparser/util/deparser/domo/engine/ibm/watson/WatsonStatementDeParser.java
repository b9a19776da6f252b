/*
 * Deparses statements for Watson with the DB2 flow, differing only in the translator used during
 * preprocessing and the default expression deparser. As in DB2, each function and time keyword is
 * recorded by its upper-cased name and then rewritten. SELECT aliases are sanitized by the
 * inherited visitSelect.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.ibm.watson;

import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.engine.ibm.db2.DB2StatementDeParser;
import net.sf.jsqlparser.util.visitor.BaseMutableVisitor;

public class WatsonStatementDeParser extends DB2StatementDeParser {

	public WatsonStatementDeParser(Statement statement, DeParserConfig config) {
		// The default expression deparser is a WatsonExpressionDeParser built on the same config.
		super(statement, new WatsonExpressionDeParser(config), config);
	}

	public WatsonStatementDeParser(Statement statement, WatsonExpressionDeParser expressionDeParser, DeParserConfig config) {
		super(statement, expressionDeParser, config);
	}

    @Override
    public Statement preProcessStatement(Statement statement) {
		final List<String> functionNames = expressionVisitor.getFunctions();
		// Records every function name used and translates functions to their Watson form
		statement = statement.accept(new BaseMutableVisitor() {
			WatsonFunctionTranslator functionTranslator = new WatsonFunctionTranslator();

			@Override
			public Expression visitExpr(Function function) {
				functionNames.add(function.getName().toUpperCase());
				// Arguments and nested functions are rewritten before this function is converted.
				function = super.visit(function);
				return functionTranslator.convertFunction(function);
			}
			
			@Override
	        public Expression visitExpr(TimeKeyExpression timeKeyExpression) {
				// Recorded as, e.g., "CURRENT_DATE" for "current_date()".
				functionNames.add(timeKeyExpression.getStringValue()
						.toUpperCase()
						.replace("()", ""));
				return functionTranslator.convertTimeKeyExpression(timeKeyExpression);
			}
		});
		return statement;
    }
}
