/*
 * Rewrites a parsed SQL statement into a Druid-ready copy by walking it with a mutable visitor.
 * Tables are swapped from a datasource map, column names are mapped per table qualifier, quotes
 * are normalised, functions are converted by DruidFunctionTranslator and time keywords are
 * rewritten. Along the way it records function names and sets isAggregateQuery. visit(PlainSelect)
 * reads that flag after its children are walked to decide whether ORDER BY becomes a single __time
 * ordering.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.druid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Database;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.Sql92ExpressionDeParser;
import net.sf.jsqlparser.util.deparser.domo.engine.AbstractStatementTranslator;
import net.sf.jsqlparser.util.deparser.domo.engine.GroupAndOrderByAliasSanitizer;
import net.sf.jsqlparser.util.visitor.BaseMutableVisitor;

public class DruidStatementTranslator extends BaseMutableVisitor {
    /**
     * Both are a double quote; columnQuoteChar is applied to unmapped column names, quoteChar to
     * table parts and aliases.
     */
    private final static char columnQuoteChar = '"';
    private final static char quoteChar = '"';
    private Statement statement;
    /**
     * Keyed by the unescaped table name as written, with no case change; a hit replaces the
     * table's qualifiers and name, and its alias when the query gives none.
     */
    private Map<String, Table> datasourceToTableMap;
    private DruidFunctionTranslator druidFunctionTranslator;
    private Statement translatedStatement;
    /**
     * Upper-cased names of functions, CAST and recognised time keywords, appended in visit order
     * with duplicates kept.
     */
    protected List<String> functions = new ArrayList<>();
    /**
     * Outer key is a column's lower-cased unescaped table qualifier, inner key its lower-cased
     * unescaped column name; the value becomes the column name verbatim.
     */
    private Map<String, Map<String, String>> tableToColumnNameMap;
    /**
     * Never reset, so an aggregate seen anywhere, including a subquery, makes every PlainSelect
     * checked afterwards keep its ORDER BY.
     */
    private boolean isAggregateQuery = false;

    public DruidStatementTranslator(Statement statement, Map<String, Table> datasourceToTableMap, Map<String, Map<String, String>> tableToColumnNameMap) {
        this.statement = statement;
        this.datasourceToTableMap = datasourceToTableMap;
        this.tableToColumnNameMap = tableToColumnNameMap;

        druidFunctionTranslator = new DruidFunctionTranslator();
    }

    /**
     * Walks the statement once and caches the result; any failure is rethrown as a
     * RuntimeException carrying the statement text and the cause's message.
     */
    public Statement translateStatement() {
        try {
            if (translatedStatement == null) {
                translatedStatement = statement.accept(this);
            }
            return translatedStatement;
        } catch (Exception e) {
            throw new RuntimeException("SQL Parse exception while parsing: " + statement + " - " + e.getMessage(), e);
        }
    }

    @Override
    public PlainSelect visit(PlainSelect plainSelect) {

        PlainSelect.Builder plainSelectBuilder = PlainSelect.builder(plainSelect);

        // Drop any OFFSET
        plainSelectBuilder.withOffset(null);

        // Remove aliases from GROUP BY and ORDER BY
        new GroupAndOrderByAliasSanitizer(plainSelect, plainSelectBuilder)
            .sanitizeGroupBy(GroupAndOrderByAliasSanitizer.CleanupStrategy.REMOVE_ALIASES)
            .sanitizeOrderBy(GroupAndOrderByAliasSanitizer.CleanupStrategy.REMOVE_ALIASES);

        // Handle all child expressions.
        plainSelectBuilder = PlainSelect.builder(super.visit(plainSelectBuilder.build()));

        // Non-aggregate queries are ordered by __time only, keeping the direction of the first ORDER BY element
        if (!isAggregateQuery && plainSelect.getOrderByElements() != null && !plainSelect.getOrderByElements().isEmpty()) {
            // The child visit above must run first, because it is what sets isAggregateQuery.
            // Example: SELECT a FROM t x ORDER BY b DESC, c with no aggregate becomes ORDER BY
            // x."__time" DESC.
            String tableName = null;
            if (plainSelect.getFromItem().getAlias() != null) {
                tableName = plainSelect.getFromItem().getAlias().getName();
            }
            OrderByElement.Builder timeElementBuilder = OrderByElement.builder();
            if (tableName != null && !tableName.isEmpty()) {
                // Only the FROM item's alias qualifies __time and the name is then pre-quoted;
                // without an alias it stays bare and unqualified.
                timeElementBuilder.withExpression(Column.column(Table.table(tableName), "\"__time\""));
            } else {
                timeElementBuilder.withExpression(Column.column("__time"));
            }
            // Direction comes from the original select's first ORDER BY element, and the whole
            // list is replaced by this one element.
            timeElementBuilder.withAsc(plainSelect.getOrderByElements().get(0).isAsc());
            plainSelectBuilder.withOrderByElements(timeElementBuilder.build());
        }
        return plainSelectBuilder.build();
    }

    @Override
    public CastExpression visit(CastExpression castExpression) {
        // CAST is recorded before its operand is visited, so it precedes any names nested inside
        // it.
        functions.add("CAST");
        return super.visit(castExpression);
    }

    @Override
    public Expression visitExpr(Function function) {
        // Name and aggregate check come before the arguments are visited; arguments are rewritten
        // first and the function is converted last, so nested calls reach the converter already
        // translated.
        if (function.getName() != null) {
            functions.add(function.getName().toUpperCase());
        }
        if (!isAggregateQuery) {
            isAggregateQuery = function.getName() != null && isAggregateFunction(function.getName());
        }
        function = super.visit(function);
        return druidFunctionTranslator.convertFunction(function);
    }

    /**
     * Matches case-insensitively against eight aggregate names; anything else counts as
     * non-aggregate.
     */
    private boolean isAggregateFunction(String name) {
        switch(name.toLowerCase()) {
            case "count" :
                return true;
            case "sum" :
                return true;
            case "min" :
                return true;
            case "max":
                return true;
            case "avg":
                return true;
            case "approx_count_distinct":
                return true;
            case "var_pop":
                return true;
            case "var_samp":
                return true;
            default:
                return false;
        }
    }

    @Override
    public TimeKeyExpression visit(TimeKeyExpression timeKeyExpression) {

        // Lower-casing and stripping "()" makes NOW and now() match alike. The recorded name is
        // the original keyword, so now() records NOW yet is emitted as CURRENT_TIMESTAMP(); other
        // keywords pass through unchanged and unrecorded.
        switch(timeKeyExpression.getStringValue().toLowerCase().replace("()", "")) {
        case "current_date" :
            functions.add(timeKeyExpression.getStringValue().replace("()","").toUpperCase());
            return TimeKeyExpression.builder(timeKeyExpression).withStringValue("CURRENT_DATE()").build();
        case "current_time" :
        case "now" :
        case "current_timestamp" :
            functions.add(timeKeyExpression.getStringValue().replace("()","").toUpperCase());
            return TimeKeyExpression.builder(timeKeyExpression).withStringValue("CURRENT_TIMESTAMP()").build();
        default:
            return timeKeyExpression;
        }
    }

    @Override
    public Table visit(Table table) {
        String unescapedName = JsqlUtil.unescapeName(table.getName());
        Table dsTable = datasourceToTableMap.get(unescapedName);

        Table.Builder builder = Table.builder(table);

        if (dsTable != null) {
            if (dsTable.getDatabase() != null) {
                builder.with(dsTable.getDatabase(), dsTable.getSchemaName(), dsTable.getName());
            } else {
                builder.with(dsTable.getSchemaName(), dsTable.getName());
            }
            builder.withName(dsTable.getName());
            // An alias written in the query wins over the mapped table's alias.
            if (table.getAlias() == null) {
                builder.withAlias(dsTable.getAlias());
            }
            // Pivot and index hint are taken from the mapped table even when it has none.
            builder.withPivot(dsTable.getPivot());
            builder.withHint(dsTable.getIndexHint());
        } else {
            // Unmapped tables keep their parts, each re-quoted with double quotes.
            if (table.getDatabase() != null) {
                builder.with(Database.database(standardizeQuotes(table.getDatabase().getDatabaseName(), quoteChar)), standardizeQuotes(table.getSchemaName(), quoteChar),
                    standardizeQuotes(table.getName(), quoteChar));
            } else {
                builder.with(standardizeQuotes(table.getSchemaName(), quoteChar), standardizeQuotes(table.getName(), quoteChar));
            }
        }
        return super.visit(builder.build());
    }

    @Override
    public Alias visit(Alias alias) {
        if (alias.getName() != null) {
            return Alias.builder(alias).withName(standardizeQuotes(alias.getName(), quoteChar)).build();
        }
        return alias;
    }

    @Override
    public Column visit(Column tableColumn) {

        Column.Builder builder = Column.builder(tableColumn);

        Map<String, String> columnNameMap = null;

        // Unqualified columns are never mapped, and the qualifier is matched as written, alias or
        // not. Example: with {"t": {"revenue": "rev_usd"}}, T.Revenue becomes T.rev_usd.
        if (tableColumn.getTable() != null) {
            String rawTableName = JsqlUtil.unescapeName(tableColumn.getTable().getName());
            if (rawTableName != null) {
                columnNameMap = tableToColumnNameMap.get(rawTableName.toLowerCase());
            }
        }

        String rawColumnName = JsqlUtil.unescapeName(tableColumn.getColumnName());

        String columnName = null;

        if (rawColumnName != null && columnNameMap != null) {
            String mapColumn = columnNameMap.get(rawColumnName.toLowerCase());
            if (mapColumn != null) {
                columnName = mapColumn;
            }
        }

        // Mapped names are used verbatim; only the fallback original name is quote-standardised.
        if (columnName == null) {
            columnName = tableColumn.getColumnName();
            columnName = standardizeQuotes(columnName, columnQuoteChar);
        }

        builder.withColumnName(columnName);

        if (tableColumn.getTable() != null) {
            // The qualifier goes through visit(Table), so it is mapped and re-quoted like tables
            // in FROM.
            builder.withTable(visit(tableColumn.getTable()));
        }

        return builder.build();
    }

    @Override
    public LikeExpression visit(LikeExpression likeExpression) {
        // The LIKE is first passed through Sql92ExpressionDeParser.toSimulatedIlikeOrStandardLike,
        // and the base visitor then walks the result.
        return super.visit(Sql92ExpressionDeParser.toSimulatedIlikeOrStandardLike(likeExpression));
    }


    public String standardizeQuotes(String name, char quoteChar) {
        return AbstractStatementTranslator.standardizeQuotes(name, quoteChar);
    }

    /**
     * Returns the field itself, so names added by later visits show up in it.
     */
    public List<String> getFunctions() {
        return functions;
    }

}
