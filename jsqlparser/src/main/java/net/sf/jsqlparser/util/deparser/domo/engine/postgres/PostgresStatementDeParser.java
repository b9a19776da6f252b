/*
 * Prepares statements for PostgreSQL by walking the tree with a mutable visitor before deparsing.
 * Each function and time-key name it meets is added to the expression deparser's function list,
 * and each node is replaced by what PostgresFunctionTranslator returns. Table names are always
 * quoted, with double quotes.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.postgres;

import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.Sql92StatementDeParser;
import net.sf.jsqlparser.util.visitor.BaseMutableVisitor;

public class PostgresStatementDeParser extends Sql92StatementDeParser {

	public PostgresStatementDeParser(Statement statement, DeParserConfig config) {
		super(statement, new PostgresExpressionDeParser(config), config);
	}

	public PostgresStatementDeParser(Statement statement, PostgresExpressionDeParser expressionDeParser, DeParserConfig config) {
		super(statement, expressionDeParser, config);
	}

	@Override
	public Statement preProcessStatement(Statement statement) {
		// The same list the expression deparser fills, so names recorded here and during rendering
		// end up together.
		List<String> functionNames = expressionVisitor.getFunctions();

		return statement.accept(
			new BaseMutableVisitor() {
				// The translator receives the enabled feature set read at the moment the visitor
				// is built, one translator per pass.
				PostgresFunctionTranslator postgresFunctionTranslator = new PostgresFunctionTranslator(PostgresStatementDeParser.this.enabledFeatures);

				@Override
				public Expression visitExpr(Function function) {

					functionNames.add(function.getName().toUpperCase());
					// Arguments are visited first, so nested functions are converted before the
					// enclosing one.
					function = super.visit(function);
					return postgresFunctionTranslator.convertFunction(function);
				}

				@Override
				public Expression visitExpr(TimeKeyExpression timeKeyExpression) {
					// "()" is stripped so bracketed and bare forms of a key record the same
					// upper-case name.
					functionNames.add(timeKeyExpression.getStringValue().toUpperCase().replace("()", ""));
					return postgresFunctionTranslator.convertTimeKeyExpression(timeKeyExpression);
				}

			}
		);
    }

    @Override
	public char getQuoteChar() {
		// '\"' is the same double-quote character as '"'.
		return '\"';
	}

	@Override
	public char getTableQuoteChar() {
		return '\"';
	}

	@Override
	public boolean shouldQuoteTableNames() {
		// Quoting is on unconditionally, matching the expression deparser.
		return true;
	}
}
