/*
 * Renders statements as Snowflake SQL on top of the SQL-92 statement deparser. Before rendering,
 * preProcessStatement walks the statement with a mutable visitor that records every function and
 * time-key name into the expression deparser's function list and rewrites each one through
 * SnowflakeFunctionTranslator. getFunctions then removes the names in allowedFunctions from the
 * inherited list. Selects lose only colliding GROUP BY and ORDER BY aliases, LIMIT and OFFSET
 * values are clamped to int range, and table names are quoted with double quotes.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.snowflake;

import java.util.Arrays;
import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.select.Limit;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.Sql92StatementDeParser;
import net.sf.jsqlparser.util.deparser.domo.engine.GroupAndOrderByAliasSanitizer;
import net.sf.jsqlparser.util.visitor.BaseMutableVisitor;

public class SnowflakeStatementDeParser extends Sql92StatementDeParser {

    private static final List<String> allowedFunctions = Arrays.asList("APPROX_COUNT_DISTINCT", "APPROX_PERCENTILE", "CEIL", "POSITION", "TO_TIME", "UNIFORM");

    public SnowflakeStatementDeParser(Statement statement, DeParserConfig config) {
        super(statement, new SnowflakeExpressionDeParser(config), config);
    }

    @Override
    public boolean shouldQuoteTableNames() {
        return true;
    }

    @Override
    public List<String> getFunctions() {
        List<String> functions = super.getFunctions();
        // removeAll drops every occurrence of each listed name, so a name recorded several times
        // during preprocessing disappears entirely.
        functions.removeAll(allowedFunctions);
        return functions;
    }

    @Override
    public Statement preProcessStatement(Statement statement) {

        // The visitor appends straight into the expression deparser's own list, so the names
        // gathered here are the ones super.getFunctions later reads.
        List<String> functionNames = expressionVisitor.getFunctions();

        return statement.accept(
                new BaseMutableVisitor() {
                    SnowflakeFunctionTranslator functionTranslator = new SnowflakeFunctionTranslator(SnowflakeStatementDeParser.this.enabledFeatures);

                    @Override
                    public Expression visitExpr(Function function) {
                        // The original name is recorded before translation, and before super.visit
                        // records the names of nested functions in the parameters.
                        functionNames.add(function.getName().toUpperCase());
                        function = super.visit(function);
                        return functionTranslator.convertFunction(function);
                    }

                    @Override
                    public Expression visitExpr(TimeKeyExpression timeKeyExpression) {
                        // The parentheses are stripped so that "current_date()" and "CURRENT_DATE"
                        // are both recorded as CURRENT_DATE.
                        functionNames.add(timeKeyExpression.getStringValue().toUpperCase().replace("()", ""));
                        return functionTranslator.convertTimeKeyExpression(timeKeyExpression);
                    }
                });
    }

    @Override
    public char getQuoteChar() {
        return '"';
    }

    @Override
    public PlainSelect visitSelect(PlainSelect plainSelect) {
        PlainSelect.Builder builder = PlainSelect.builder(plainSelect);
        // The sanitizer reads the untouched plainSelect and writes into the builder, so it must
        // run before build().
        new GroupAndOrderByAliasSanitizer(plainSelect, builder)
                .sanitizeGroupBy(GroupAndOrderByAliasSanitizer.CleanupStrategy.ONLY_REMOVE_COLLIDING_ALIASES)
                .sanitizeOrderBy(GroupAndOrderByAliasSanitizer.CleanupStrategy.ONLY_REMOVE_COLLIDING_ALIASES);
        return super.visitSelect(builder.build());
    }

    @Override
    public void deparseLimit(Limit limit) {
        // LIMIT
        buffer.append(" LIMIT ");
        // A null, non-literal, zero or negative row count prints Integer.MAX_VALUE; for example
        // LIMIT 0 is emitted as LIMIT 2147483647.
        if (limit.getRowCount() != null && limit.getRowCount() instanceof LongValue && ((LongValue) limit.getRowCount()).getValue() > 0) {
            if (((LongValue) limit.getRowCount()).getValue() <= Integer.MAX_VALUE) {
                limit.getRowCount().accept(expressionVisitor);
            } else {
                // For example, a row count of 5000000000 prints 2147483647; the rebuilt limit
                // keeps the original offset for the check below.
                limit = Limit.builder(limit).withRowCount(LongValue.longValue(Integer.MAX_VALUE)).build();
                limit.getRowCount().accept(expressionVisitor);
            }
        } else {
            buffer.append(Integer.MAX_VALUE);
        }
        //support for OFFSET
        if (limit.getOffset() != null && limit.getOffset() instanceof LongValue &&
                ((LongValue) limit.getOffset()).getValue() > 0) {
            // OFFSET is written only for a positive literal offset; zero, negative or non-literal
            // offsets are left out.
            buffer.append(" OFFSET ");
            if (((LongValue) limit.getOffset()).getValue() <= Integer.MAX_VALUE) {
                limit.getOffset().accept(expressionVisitor);
            } else {
                limit = Limit.builder(limit).withOffset(LongValue.longValue(Integer.MAX_VALUE)).build();
                limit.getOffset().accept(expressionVisitor);
            }
        }
    }

    @Override
    protected boolean appendTableSamplePreAlias() {
        return false;
    }

    @Override
    protected boolean appendTableSamplePostAlias() {
        return true;
    }

    @Override
    protected String tableSampleUnit() {
        return "";
    }

    @Override
    protected void addMetadataColumn(CreateTable createTable) {
        // Wraps the table's select in an outer select that puts a row number, the data version id
        // and the recording timestamp ahead of all nested columns.
        buffer.append("SELECT cast(ROW_NUMBER() over(order by 1) as NUMERIC(19,0)) as rowid_5960464a10db5f74dd4b0c3a4c64730c, ");
        buffer.append(String.format("cast(%d as NUMERIC(19,0)) as dataid_d051a6af8da272edc9dd2f8ccff64280, ", dataVersionId));
        // TO_TIMESTAMP with 'AUTO' lets Snowflake detect the format of the timestamp text produced
        // by standardSqlFormatter.
        buffer.append(String.format("TO_TIMESTAMP('%s', 'AUTO') recorded_e0b6b3bebf14e701627669de8a99772d, ", recordedDateTime.format(standardSqlFormatter)));
        buffer.append("nested_table.* from ( ");
        createTable.getSelect().accept(this);
        buffer.append(" ) as nested_table");
    }
}
