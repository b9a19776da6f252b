/*
 * Rewrites a parsed statement by visiting it. Table references are swapped for mapped replacement
 * tables, or for one main table, and column names are requoted with the column quote character.
 * Each function is recorded by name and then handed to a FunctionTranslator. translateStatement
 * runs the visit once and caches the result. Table aliases seen while visiting are kept in a set
 * that the column visitor also reads, so a column qualified by such an alias keeps its qualifier
 * instead of having it treated as a table to replace.
 */
package net.sf.jsqlparser.util.deparser.domo.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.MySQLIndexHint;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.Pivot;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.FunctionTranslator;
import net.sf.jsqlparser.util.visitor.BaseMutableVisitor;

/**
 * Abstract class for statement conversion
 */
@Deprecated
public abstract class  AbstractStatementTranslator extends BaseMutableVisitor {
    protected FunctionTranslator functionTranslator;
    protected Statement statement;
    protected Statement translatedStatement;
    /**
     * Replacement tables keyed by the exact, case-sensitive unescaped table name; a match here is
     * used before mainTable is considered.
     */
    protected Map<String, Table> tableMap;
    /**
     * Upper-cased names of every function visited, in visit order; a name used twice is listed
     * twice.
     */
    protected List<String> functions = new ArrayList<>();
    /**
     * Fallback replacement for tables with no mapping; when it is null, unmapped tables are left
     * as they are. Only the first constructor sets it.
     */
    protected Table mainTable;
    /** Unescaped aliases of the tables visited so far. A column qualified by one keeps it. */
    private final Set<String> tableAliases = new HashSet<>();

    /**
     * Returned by getQuoteChar, which subclasses can override; the visitors shown here read only
     * the column quote character.
     */
    private static final char QUOTE_CHAR = '`';
    private static final char COLUMN_QUOTE_CHAR = '`';
//--------------------------------------------------------------------------------
    /**
     * Constructor mapping the standard calendar table names to the given calendar table
     * @param standardCalendarTable Calendar table used for the resulting SQL query
     * @param mainTable table used for every table that has no mapping
     */
    protected AbstractStatementTranslator(Statement statement, FunctionTranslator functionTranslator, Table standardCalendarTable, Table mainTable) {
        this.statement = statement;
        this.functionTranslator = functionTranslator;
        // All three names map to the same calendar table, so a reference to any of them is
        // replaced by it.
        Map<String, Table> tableMap = new HashMap<>();
        tableMap.put("CAL0", standardCalendarTable);
        tableMap.put("domo", standardCalendarTable);
        tableMap.put("standardcalendar", standardCalendarTable);
        this.tableMap = tableMap;
        this.mainTable = mainTable;
    }

    /**
     * Constructor with custom table mappings
     * @param tableMap replacement tables keyed by unescaped table name
     */
    protected AbstractStatementTranslator(Statement statement, FunctionTranslator functionTranslator, Map<String, Table> tableMap) {
        this.statement = statement;
        this.functionTranslator = functionTranslator;
        this.tableMap = tableMap;
    }

    /**
     * Converts a query
     * @return the converted query
     */
    public Statement translateStatement() {
        try {
            // The visit runs only on the first call, so functions and tableAliases are filled once
            // and later calls return the cached statement.
            if (translatedStatement == null) {
                translatedStatement = (Statement)statement.accept(this);
            }
            return translatedStatement;
        } catch (Exception ex) {
            // Any exception from the visit, checked or not, is rethrown unchecked with the source
            // statement and the cause's message.
            throw new RuntimeException("SQL Parse exception while parsing: " + statement + " - " + ex.getMessage(), ex);
        }
    }

    /**
     * Copies the original table and replaces its name parts with the new table's: database, schema
     * and name when a database is set, else schema and name. The original alias wins; the new
     * table's alias is used only when the original has none. The new table's pivot and index hint
     * are copied in when present.
     */
    protected Table buildTable(Table originalTable, Table newTable) {
        Table.Builder builder = Table.builder(originalTable);
        if (newTable.getDatabase() != null) {
            builder.with(newTable.getDatabase(), newTable.getSchemaName(), newTable.getName());
        }
        else {
            builder.with(newTable.getSchemaName(), newTable.getName());
        }
        if (originalTable.getAlias() == null && newTable.getAlias() != null) {
            builder.withAlias(Alias.alias(newTable.getAlias().getName()));
        }
        if (null != newTable.getPivot()) {
            builder.withPivot(Pivot.builder(newTable.getPivot()).build());
        }
        if (null != newTable.getIndexHint()) {
            builder.withHint(MySQLIndexHint.builder(newTable.getIndexHint()).build());
        }
        return builder.build();
    }

//--------------------------------------------------------------------------------
    @Override
    public Expression visitExpr(Function function) {
        // The name is recorded before the arguments are visited, so an outer function is listed
        // before any function nested in its arguments.
        if (function.getName() != null) {
            functions.add(function.getName().toUpperCase());
        }
        // Arguments are rewritten first, so the translator receives a function whose columns,
        // tables and nested functions are already converted.
        function = (Function)super.visit(function);
        return functionTranslator.convertFunction(function);
    }

//--------------------------------------------------------------------------------
    /**
     * Replaces a mapped table, or any table with the main table if one is set
     */
    @Override
    public Table visit(Table table) {
        // Names and aliases are compared unescaped, so quoted and unquoted spellings match the
        // same entry.
        String tableName = JsqlUtil.unescapeName(table.getName());
        if (table.getAlias() != null) {
            // Recorded before any replacement, so columns visited afterwards with this qualifier
            // keep it.
            tableAliases.add(JsqlUtil.unescapeName(table.getAlias().getName()));
        }
        Table calendarTable = tableMap.get(tableName);
        if (calendarTable != null) {
            return buildTable(table, calendarTable);
        }
        if (mainTable != null) {
            return buildTable(table, mainTable);
        }
        return table;
    }

//--------------------------------------------------------------------------------
    /**
     * Converts a column
     */
    @Override
    public Column visit(Column column) {
        String columnName = standardizeQuotes(column.getColumnName(), getColumnQuoteChar());
        Column.Builder columnBuilder = Column.builder(column).withColumnName(columnName);
        // A qualifier that matches no recorded alias is treated as a table reference and replaced
        // like one; a qualifier that is a recorded alias is kept unchanged.
        if (column.getTable() != null && !tableAliases.contains(JsqlUtil.unescapeName(column.getTable().getName()))) {
            columnBuilder.withTable(visit(column.getTable()));
        }
        return columnBuilder.build();
    }

    protected char getQuoteChar() {
        return QUOTE_CHAR;
    }

    protected char getColumnQuoteChar() {
        return COLUMN_QUOTE_CHAR;
    }

    /**
     * Requotes a name quoted with double quotes or backticks using the given quote char
     */
    public static String standardizeQuotes(String s, char quoteChar) {
        // Only names starting with a double quote or backtick change, and their first and last
        // characters are taken as the quotes. Doubled original quotes are undoubled, then the new
        // quote character is doubled inside. Example with a backtick: "a""b" becomes `a"b`, and
        // `x``y` stays `x``y`.
        if (s != null && s.length() > 0 && (s.charAt(0) == '"' || s.charAt(0) == '`')) {
            char originalQuote = s.charAt(0);
            String inner = s.substring(1, s.length() - 1).replace(String.valueOf(new char[] {originalQuote, originalQuote}), String.valueOf(originalQuote));
            s = quoteChar + inner.replace(String.valueOf(quoteChar), String.valueOf(new char[] {quoteChar, quoteChar})) + quoteChar;
        }
        return s;
    }

    public List<String> getFunctions() {
        return functions;
    }

}
