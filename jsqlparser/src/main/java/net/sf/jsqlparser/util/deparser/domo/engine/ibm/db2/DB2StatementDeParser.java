/*
 * Deparses statements for DB2. Before output, a mutable visitor records the upper-cased name of
 * each function and time keyword and rewrites it through DB2FunctionTranslator. Each plain SELECT
 * then has its GROUP BY and ORDER BY aliases cleaned before the SQL-92 deparser writes it.
 * Identifiers and tables are quoted with double quotes.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.ibm.db2;

import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.Sql92StatementDeParser;
import net.sf.jsqlparser.util.deparser.domo.engine.GroupAndOrderByAliasSanitizer;
import net.sf.jsqlparser.util.visitor.BaseMutableVisitor;

public class DB2StatementDeParser extends Sql92StatementDeParser {

	public DB2StatementDeParser(Statement statement, DeParserConfig config) {
		// When no expression deparser is given, a DB2ExpressionDeParser is built from the same
		// config.
		super(statement, new DB2ExpressionDeParser(config), config);
	}

	public DB2StatementDeParser(Statement statement, DB2ExpressionDeParser expressionDeParser, DeParserConfig config) {
		super(statement, expressionDeParser, config);
	}

    @Override
    public Statement preProcessStatement(Statement statement) {
		final List<String> functionNames = expressionVisitor.getFunctions();
		// Records every function name used and translates functions to their DB2 form
		statement = statement.accept(new BaseMutableVisitor() {
			DB2FunctionTranslator functionTranslator = new DB2FunctionTranslator();

			@Override
			public Expression visitExpr(Function function) {
				functionNames.add(function.getName().toUpperCase());
				// Children are visited first, so nested functions are translated before the outer
				// one is converted.
				function = super.visit(function);
				return functionTranslator.convertFunction(function);
			}
			
			@Override
	        public Expression visitExpr(TimeKeyExpression timeKeyExpression) {
				// Uses the same normalization as the expression deparser, e.g.
				// "current_timestamp()" is recorded as "CURRENT_TIMESTAMP".
				functionNames.add(timeKeyExpression.getStringValue()
						.toUpperCase()
						.replace("()", ""));
				return functionTranslator.convertTimeKeyExpression(timeKeyExpression);
			}
		});
		return statement;
    }
    
    @Override
	public PlainSelect visitSelect(PlainSelect plainSelect) {
		// The select is rebuilt rather than edited. GROUP BY loses all aliases while ORDER BY only
		// loses those that collide, and the rebuilt copy is what gets deparsed.
		PlainSelect.Builder plainSelectBuilder = PlainSelect.builder(plainSelect);
		new GroupAndOrderByAliasSanitizer(plainSelect, plainSelectBuilder)
				.sanitizeGroupBy(GroupAndOrderByAliasSanitizer.CleanupStrategy.REMOVE_ALIASES)
				.sanitizeOrderBy(GroupAndOrderByAliasSanitizer.CleanupStrategy.ONLY_REMOVE_COLLIDING_ALIASES);
		return super.visitSelect(plainSelectBuilder.build());
	}

	@Override
	public char getQuoteChar() {
		return '"';
	}

	@Override
	public char getTableQuoteChar() {
		return '"';
	}
	
	
}
