/*
 * Sets up the SQL-92 statement deparser for H2 around an H2ExpressionDeParser. Before deparsing,
 * preProcessStatement rewrites functions and time keywords through H2FunctionTranslator, adding
 * each name it meets to the list the expression deparser reports. Tables are quoted with
 * backticks, other quoted text with double quotes.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.h2;

import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.Sql92StatementDeParser;
import net.sf.jsqlparser.util.visitor.BaseMutableVisitor;

public class H2StatementDeParser extends Sql92StatementDeParser {

    public H2StatementDeParser(Statement statement, DeParserConfig config) {
        super(statement, new H2ExpressionDeParser(config), config);
    }

    @Override
    public Statement preProcessStatement(Statement statement) {
        //TODO: extract visitor
        List<String> functionNames = expressionVisitor.getFunctions();
        return statement.accept(new BaseMutableVisitor() {
            H2FunctionTranslator functionTranslator = new H2FunctionTranslator();
            @Override
            public Expression visitExpr(Function function) {
                // The outer name is recorded before its arguments are visited, and arguments are
                // rewritten before the function itself is converted.
                functionNames.add(function.getName().toUpperCase());
                function = super.visit(function);
                return functionTranslator.convertFunction(function);
            }

            @Override
            public Expression visitExpr(TimeKeyExpression timeKeyExpression) {
                // Recorded as upper case without "()", so current_timestamp() adds
                // CURRENT_TIMESTAMP, before the translator converts the keyword.
                functionNames
                    .add(timeKeyExpression.getStringValue().toUpperCase().replace("()",
                        ""));
                return functionTranslator.convertTimeKeyExpression(timeKeyExpression);
            }
        });
    }

    @Override
    public char getTableQuoteChar() {
        return '`';
    }

    @Override
    public char getQuoteChar() {
        return '"';
    }
}
