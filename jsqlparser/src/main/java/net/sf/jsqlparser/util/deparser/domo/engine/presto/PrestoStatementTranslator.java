package net.sf.jsqlparser.util.deparser.domo.engine.presto;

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
import net.sf.jsqlparser.statement.select.Limit;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.Sql92ExpressionDeParser;
import net.sf.jsqlparser.util.deparser.domo.engine.GroupAndOrderByAliasSanitizer;
import net.sf.jsqlparser.util.visitor.BaseMutableVisitor;

/**
 * Rewrites a statement for Presto and Trino (also Athena): datasource ids become their tables,
 * column names are mapped, identifiers are double-quoted (backticks are not accepted), functions
 * go through PrestoFunctionTranslator and every function name met is recorded. The SQL is the
 * result's toString().
 */
public class PrestoStatementTranslator extends BaseMutableVisitor {
    private static final char QUOTE_CHAR = '"';

    private final Statement statement;
    private final Map<String, Table> datasourceToTableMap;
    private final Map<String, Map<String, String>> tableToColumnNameMap;
    private final PrestoFunctionTranslator prestoFunctionTranslator = new PrestoFunctionTranslator();
    private Statement translatedStatement;
    protected List<String> functions = new ArrayList<>();

    /**
     * @param datasourceToTableMap tables keyed by datasource id (case kept)
     * @param tableToColumnNameMap lower-case table name or alias to (lower-case column name to the
     *                             name written)
     */
    public PrestoStatementTranslator(Statement statement, Map<String, Table> datasourceToTableMap,
                                     Map<String, Map<String, String>> tableToColumnNameMap) {
        this.statement = statement;
        this.datasourceToTableMap = datasourceToTableMap;
        this.tableToColumnNameMap = tableToColumnNameMap;
    }

    /**
     * Translates once; later calls return the same statement.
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

    /**
     * The AST prints LIMIT before OFFSET, which Presto and Trino reject, so the offset is dropped
     * as the Spark and Druid translators do. GROUP BY cannot name select aliases there.
     */
    @Override
    public PlainSelect visit(PlainSelect plainSelect) {
        PlainSelect.Builder builder = PlainSelect.builder(plainSelect);
        builder.withOffset(null);
        if (plainSelect.getLimit() != null && plainSelect.getLimit().getOffset() != null) {
            builder.withLimit(Limit.builder(plainSelect.getLimit()).withOffset(null).build());
        }
        new GroupAndOrderByAliasSanitizer(plainSelect, builder)
                .sanitizeGroupBy(GroupAndOrderByAliasSanitizer.CleanupStrategy.REMOVE_ALIASES)
                .sanitizeOrderBy(GroupAndOrderByAliasSanitizer.CleanupStrategy.ONLY_REMOVE_COLLIDING_ALIASES);
        return super.visit(builder.build());
    }

    @Override
    public Expression visitExpr(Function function) {
        if (function.getName() != null) {
            functions.add(function.getName().toUpperCase());
        }
        // Arguments first, so nested calls are converted before the outer one.
        function = super.visit(function);
        return prestoFunctionTranslator.convertFunction(function);
    }

    @Override
    public Expression visitExpr(TimeKeyExpression timeKeyExpression) {
        functions.add(timeKeyExpression.getStringValue().toUpperCase().replace("()", ""));
        return prestoFunctionTranslator.convertTimeKeyExpression(timeKeyExpression);
    }

    @Override
    public CastExpression visit(CastExpression castExpression) {
        functions.add("CAST");
        return super.visit(castExpression);
    }

    /**
     * A datasource id takes database, schema, name, pivot and hint of its table, and its alias
     * when the query gives none; other names are re-quoted.
     */
    @Override
    public Table visit(Table table) {
        Table dsTable = datasourceToTableMap.get(JsqlUtil.unescapeName(table.getName()));
        Table.Builder builder = Table.builder(table);
        if (dsTable != null) {
            if (dsTable.getDatabase() != null) {
                builder.with(dsTable.getDatabase(), dsTable.getSchemaName(), dsTable.getName());
            }
            else {
                builder.with(dsTable.getSchemaName(), dsTable.getName());
            }
            if (table.getAlias() == null) {
                builder.withAlias(dsTable.getAlias());
            }
            builder.withPivot(dsTable.getPivot());
            builder.withHint(dsTable.getIndexHint());
        }
        else {
            if (table.getDatabase() != null) {
                builder.with(Database.database(standardizeQuotes(table.getDatabase().getDatabaseName())),
                        standardizeQuotes(table.getSchemaName()), standardizeQuotes(table.getName()));
            }
            else {
                builder.with(standardizeQuotes(table.getSchemaName()), standardizeQuotes(table.getName()));
            }
        }
        return super.visit(builder.build());
    }

    @Override
    public Alias visit(Alias alias) {
        if (alias.getName() != null) {
            return Alias.builder(alias).withName(standardizeQuotes(alias.getName())).build();
        }
        return alias;
    }

    /**
     * The qualifier (table or alias, lower-cased) picks a column-name map; a mapped name is used
     * as stored, any other is re-quoted. The qualifier itself is mapped like a FROM table.
     */
    @Override
    public Column visit(Column column) {
        Column.Builder builder = Column.builder(column);
        String columnName = null;
        if (column.getTable() != null) {
            String tableName = JsqlUtil.unescapeName(column.getTable().getName());
            Map<String, String> columnNameMap = tableName == null ? null : tableToColumnNameMap.get(tableName.toLowerCase());
            String rawColumnName = JsqlUtil.unescapeName(column.getColumnName());
            if (columnNameMap != null && rawColumnName != null) {
                columnName = columnNameMap.get(rawColumnName.toLowerCase());
            }
            builder.withTable(visit(column.getTable()));
        }
        builder.withColumnName(columnName != null ? columnName : standardizeQuotes(column.getColumnName()));
        return builder.build();
    }

    @Override
    public LikeExpression visit(LikeExpression likeExpression) {
        // Presto has no ILIKE; a case-insensitive LIKE compares lower-cased operands.
        return super.visit(Sql92ExpressionDeParser.toSimulatedIlikeOrStandardLike(likeExpression));
    }

    /**
     * A name quoted with " or ` is re-quoted with ", doubling the " inside.
     */
    private static String standardizeQuotes(String name) {
        if (name != null && name.length() > 1 && (name.charAt(0) == '"' || name.charAt(0) == '`')) {
            return QUOTE_CHAR + JsqlUtil.unescapeName(name).replace("\"", "\"\"") + QUOTE_CHAR;
        }
        return name;
    }

    public List<String> getFunctions() {
        return functions;
    }
}
