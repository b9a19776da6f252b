/*
 * Builds the Hana statement deparser around a HanaExpressionDeParser, created from the config or
 * supplied by the caller. preProcessStatement first rewrites functions and time keywords through
 * HanaFunctionTranslator, recording each name. visitSelect then cleans GROUP BY and ORDER BY
 * aliases on each PlainSelect before the base deparser writes it. Tables and general quoting use
 * double quotes.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.hana;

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

public class HanaStatementDeParser extends Sql92StatementDeParser {

    public HanaStatementDeParser(Statement statement, DeParserConfig config) {
        super(statement, new HanaExpressionDeParser(config), config);
    }

    /**
     * Lets the caller supply its own expression deparser in place of one built from config.
     */
    public HanaStatementDeParser(Statement statement, HanaExpressionDeParser expressionDeParser,
        DeParserConfig config) {
        super(statement, expressionDeParser, config);
    }

    @Override
    public Statement preProcessStatement(Statement statement) {
        //TODO: extract visitor
        List<String> functionNames = expressionVisitor.getFunctions();
        return statement.accept(new BaseMutableVisitor() {
            HanaFunctionTranslator functionTranslator = new HanaFunctionTranslator();
            @Override
            public Expression visitExpr(Function function) {
                // The outer name is recorded before its arguments are visited, and arguments are
                // converted before the function itself.
                functionNames.add(function.getName().toUpperCase());
                function = super.visit(function);
                return functionTranslator.convertFunction(function);
            }

            @Override
            public Expression visitExpr(TimeKeyExpression timeKeyExpression) {
                // Recorded as upper case without "()" before the translator converts the keyword.
                functionNames
                    .add(timeKeyExpression.getStringValue().toUpperCase().replace("()",
                        ""));
                return functionTranslator.convertTimeKeyExpression(timeKeyExpression);
            }
        });
    }

    @Override
    public PlainSelect visitSelect(PlainSelect plainSelect) {
        PlainSelect.Builder plainSelectBuilder = PlainSelect.builder(plainSelect);
        // GROUP BY loses all aliases but ORDER BY uses ONLY_REMOVE_COLLIDING_ALIASES, unlike the
        // Druid translator, which uses REMOVE_ALIASES for both. The sanitizer reads the original
        // select and writes into the builder.
        new GroupAndOrderByAliasSanitizer(plainSelect, plainSelectBuilder)
            .sanitizeGroupBy(GroupAndOrderByAliasSanitizer.CleanupStrategy.REMOVE_ALIASES)
            .sanitizeOrderBy(GroupAndOrderByAliasSanitizer.CleanupStrategy.ONLY_REMOVE_COLLIDING_ALIASES);
        // The base deparser receives the sanitised copy, not the select passed in.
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
