package net.sf.jsqlparser.util.deparser.domo.engine.sparksql;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.AnalyticExpression;
import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitor;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.StatementVisitor;
import net.sf.jsqlparser.statement.select.FromItemVisitor;
import net.sf.jsqlparser.statement.select.Limit;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItemVisitor;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.Sql92ExpressionDeParser;
import net.sf.jsqlparser.util.deparser.domo.engine.AbstractStatementTranslator;
import net.sf.jsqlparser.util.deparser.domo.engine.GroupAndOrderByAliasSanitizer;
import net.sf.jsqlparser.util.visitor.BaseMutableVisitor;

/**
 * Translates a statement into the Spark SQL dialect, mapping data source tables and
 * column names and converting functions along the way.
 */
public class SparkSqlStatementTranslator extends BaseMutableVisitor implements StatementVisitor, SelectItemVisitor, FromItemVisitor, ExpressionVisitor {

    private static final char columnQuoteChar = '`';
    private static final char quoteChar = '`';

    private SparkSqlFunctionTranslator sparkSqlFunctionTranslator;
    private Statement statement;
    private Statement translatedStatement;
    private Map<String, Table> datasourceToTableMap;
    private Map<String, Map<String, String>> tableToColumnNameMap;
    protected List<String> functions = new ArrayList<String>();

    public SparkSqlStatementTranslator(Statement statement, Map<String, Table> datasourceToTableMap, Map<String, Map<String, String>> tableToColumnNameMap) {
        this.statement = statement;
        this.datasourceToTableMap = datasourceToTableMap;
        this.tableToColumnNameMap = tableToColumnNameMap;
        sparkSqlFunctionTranslator = new SparkSqlFunctionTranslator();
    }

    /**
     * This is the method that should be called to get the translated statement
     *
     * @return the translated statement, computed once and cached
     */
    public Statement translateStatement() {
        try {
            if (translatedStatement == null) {
                // Translation runs once; later calls return the cached result even if the maps
                // have changed since.
                translatedStatement = statement.accept(this);
            }
            return translatedStatement;
        } catch (Exception e) {
            // Any failure is rethrown unchecked, with the statement text and the cause's message
            // in the text.
            throw new RuntimeException("SQL Parse exception while parsing: " + statement + " - " + e.getMessage(), e);
        }
    }

    @Override
    public PlainSelect visitSelect(PlainSelect plainSelect) {
        PlainSelect.Builder builder = PlainSelect.builder(plainSelect);
        //OFFSET is dropped
        builder.withOffset(null);
        handleLimit(plainSelect, builder);
        //Aliases are removed from group by / order by expressions
        new GroupAndOrderByAliasSanitizer(plainSelect, builder)
                .sanitizeGroupBy(GroupAndOrderByAliasSanitizer.CleanupStrategy.REMOVE_ALIASES)
                .sanitizeOrderBy(GroupAndOrderByAliasSanitizer.CleanupStrategy.REMOVE_ALIASES);
        return super.visit(builder.build());
    }

    private void handleLimit(PlainSelect plainSelect, PlainSelect.Builder builder) {
        Limit limit = plainSelect.getLimit();
        // A missing or non-literal row count leaves the limit untouched.
        if (limit != null && limit.getRowCount() != null && limit.getRowCount() instanceof LongValue) {
            if (((LongValue) limit.getRowCount()).getValue() > 0 && ((LongValue) limit.getRowCount()).getValue() <= Integer.MAX_VALUE) {
                builder.withLimit(Limit.builder(limit).withRowCount(limit.getRowCount().accept(this)).build());
            } else {
                // Zero, negative and out-of-int-range literals all become 2147483647, so LIMIT 0
                // ends up returning rows.
                builder.withLimit(Limit.builder(limit).withRowCount(LongValue.longValue(Integer.MAX_VALUE)).build());
            }
        }
    }

    @Override
    public Expression visitExpr(Function function) {
        //handled by sparkSqlFunctionTranslator
        if (function.getName() != null) {
            // The outer name is added before its arguments are visited, so it precedes nested
            // function names; nameless functions are not recorded.
            functions.add(function.getName().toUpperCase());
        }
        function = super.visit(function);
        return sparkSqlFunctionTranslator.convertFunction(function);
    }

    @Override
    public AnalyticExpression visitExpr(AnalyticExpression expression) {
        // Only the name and arguments go through the function translator; partition, ordering and
        // window parts come from the original expression.
        Function function = Function.builder().withName(expression.getName()).withParameters(expression.getExpressionList()).build();
        Expression convertFunction = sparkSqlFunctionTranslator.convertFunction(function);
        if (convertFunction instanceof Function) {
            function = (Function) convertFunction;

            expression = AnalyticExpression.builder(expression)
                    .withName(function.getName())
                    .withExpressionList(function.getParameters())
                    .build();
            return super.visit(expression);
        } else {
            // Any translation that does not yield a plain function cannot be put back into an
            // analytic expression.
            throw new IllegalStateException("spark conversion of analytic expression failed");
        }

    }

    @Override
    public Expression visitExpr(TimeKeyExpression timeKeyExpression) {
        // Matching ignores case and a trailing "()", so "NOW()" and "now" both hit the same case;
        // unmatched keys are returned unchanged and not recorded.
        switch (timeKeyExpression.getStringValue().toLowerCase().replace("()", "")) {
            case "current_date":
                // The recorded name keeps the query's spelling minus "()", upper-cased, e.g.
                // "now()" is recorded as "NOW".
                functions.add(timeKeyExpression.getStringValue().replace("()", "").toUpperCase());
                return TimeKeyExpression.builder(timeKeyExpression).withStringValue("CURRENT_DATE()").build();
            case "current_time":
                functions.add(timeKeyExpression.getStringValue().replace("()", "").toUpperCase());
                // current time is derived by formatting the current timestamp
                return Function.function("date_format",
                        TimeKeyExpression.timeKey("CURRENT_TIMESTAMP()"),
                        StringValue.string("'HH:mm:ss'"));
            case "current_timestamp":
            case "now":
                functions.add(timeKeyExpression.getStringValue().replace("()", "").toUpperCase());
                return TimeKeyExpression.builder(timeKeyExpression).withStringValue("CURRENT_TIMESTAMP()").build();
            default:
                return timeKeyExpression;
        }
    }

    @Override
    public CastExpression visit(CastExpression castExpression) {
        functions.add("CAST");
        return super.visit(castExpression);
    }

    @Override
    public Table visit(Table table) {
        String unescapedName = JsqlUtil.unescapeName(table.getName());
        // Data source lookup uses the unescaped name with its case unchanged, unlike the column
        // map, which is keyed in lower case.
        Table dsTable = datasourceToTableMap.get(unescapedName);
        if (dsTable != null) {
            Table.Builder builder = Table.builder(table);
            if (dsTable.getDatabase() != null) {
                // Three-part name when the data source has a database, otherwise schema and name
                // only.
                builder.with(dsTable.getDatabase(), dsTable.getSchemaName(), dsTable.getName());
            } else {
                builder.with(dsTable.getSchemaName(), dsTable.getName());
            }
            // An alias written in the query wins; the data source's alias is used only when there
            // is none.
            if (table.getAlias() == null) {
                builder.withAlias(dsTable.getAlias());
            }
            // Pivot and index hint are taken from the data source table, not from the query's
            // table.
            builder.withPivot(dsTable.getPivot());
            builder.withHint(dsTable.getIndexHint());
            return builder.build();
        } else {
            return table;
        }
    }

    @Override
    public SelectExpressionItem visit(SelectExpressionItem selectExpressionItem) {
        SelectExpressionItem.Builder builder = SelectExpressionItem
                .builder(selectExpressionItem)
                .withExpression(selectExpressionItem.getExpression().accept(this));
        //Standardize quotes surrounding select item alias names
        if (selectExpressionItem.getAlias() != null && selectExpressionItem.getAlias().getName() != null) {
            String aliasName = standardizeQuotes(selectExpressionItem.getAlias().getName(), columnQuoteChar);
            builder.withAlias(Alias.builder(selectExpressionItem.getAlias()).withName(aliasName).build());
        }
        return builder.build();

    }

    @Override
    public Column visit(Column tableColumn) {
        Column.Builder builder = Column.builder(tableColumn);
        Map<String, String> columnNameMap = null;
        // First determine if this column refers to a table, and if so, whether we have an 
        // updated column name map for that table.
        if (tableColumn.getTable() != null) {
            String rawTableName = JsqlUtil.unescapeName(tableColumn.getTable().getName());
            if (rawTableName != null) {
                // Map keys must be lower-case; names are lower-cased before lookup.
                columnNameMap = tableToColumnNameMap.get(rawTableName.toLowerCase());
            }
        }
        // Now see if the referenced column definitely needs its name replaced with a different
        // value than what is. If so, we know the sanitized column name that should be used.
        String rawColumnName = JsqlUtil.unescapeName(tableColumn.getColumnName());
        String columnName = null;
        if (rawColumnName != null && columnNameMap != null) {
            String mapColumn = columnNameMap.get(rawColumnName.toLowerCase());
            if (mapColumn != null) {
                // A mapped name is used as stored, without quote standardization.
                columnName = mapColumn;
            }
        }
        // Otherwise, if we don't definitely know what the column name should be, just standardize
        // quotes.
        if (columnName == null) {
            columnName = tableColumn.getColumnName();
            columnName = standardizeQuotes(columnName, columnQuoteChar);
        }
        builder.withColumnName(columnName);
        if (tableColumn.getTable() != null) {
            // The qualifier is mapped after the column name was looked up under the qualifier as
            // written.
            builder.withTable(visit(tableColumn.getTable()));
        }
        return builder.build();
    }

    @Override
    public LikeExpression visit(LikeExpression likeExpression) {
        // LIKE is rewritten first, then the rewritten expression's children are visited.
        return super.visit(Sql92ExpressionDeParser.toSimulatedIlikeOrStandardLike(likeExpression));
    }

    /**
     * If the supplied name starts with a double quote or backtick, replace the surrounding
     * quotes with the given quote character and double any occurrences of it inside.
     *
     * @param name the name to standardize
     * @param quoteChar Replace the quote characters in this String with a different one
     * @return the name with standardized quotes, or the name unchanged
     */
    public String standardizeQuotes(String name, char quoteChar) {
        return AbstractStatementTranslator.standardizeQuotes(name, quoteChar);
    }

    public List<String> getFunctions() {
        // Live list accumulated over all visits and never cleared; duplicates are kept.
        return functions;
    }
}
