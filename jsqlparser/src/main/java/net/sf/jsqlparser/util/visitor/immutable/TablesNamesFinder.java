/*
 * Collects the names of tables referenced by a statement or expression, in first-seen order and
 * without duplicates. Each public entry point resets state through init and then traverses. Only
 * the expression entry points also collect tables that qualify columns. Names declared by WITH
 * items that have already been visited are excluded from later table references.
 */
package net.sf.jsqlparser.util.visitor.immutable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.comment.Comment;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.WithItem;
import net.sf.jsqlparser.util.visitor.BaseVisitor;

public class TablesNamesFinder extends BaseVisitor {

    private static final String NOT_SUPPORTED_YET = "Not supported yet.";
    private List<String> tables;
    private List<Table> tableList;
    /**
     * When true, tables qualifying Column and AllTableColumns nodes are collected too; only the
     * Expression entry points set it.
     */
    private boolean allowColumnProcessing = false;
    private List<String> otherItemNames;

    public List<String> getTableList(Statement statement) {
        init(false);
        statement.acceptJsqlVisitor(this);
        return tables;
    }

    public List<Table> getTables(Statement statement) {
        init(false);
        statement.acceptJsqlVisitor(this);
        return tableList;
    }

    public List<String> getTableList(Expression expr) {
        init(true);
        expr.acceptJsqlVisitor(this);
        return tables;
    }

    public List<Table> getTables(Expression expr) {
        init(true);
        expr.acceptJsqlVisitor(this);
        return tableList;
    }

    @Override
    public void visit(WithItem withItem) {
        otherItemNames.add(withItem.getName().toLowerCase());
        withItem.getSelectBody().acceptJsqlVisitor(this);
    }

    protected String extractTableName(Table table) {
        return table.getFullyQualifiedName(false, null);
    }

    @Override
    public void visit(Table tableName) {
        String tableWholeName = extractTableName(tableName);
        // The name is compared lowercased against WITH names but exactly against collected names,
        // so T and t are both kept. Example: after WITH x AS (...), a reference to table X
        // lowercases to x and is skipped.
        if (!otherItemNames.contains(tableWholeName.toLowerCase()) && !tables.contains(tableWholeName)) {
            tables.add(tableWholeName);
            tableList.add(tableName);
        }
        super.visit(tableName);
    }

    @Override
    public void visit(Delete delete) {
        // Only the target table, each join's right item and the where clause are visited here.
        visit(delete.getTable());
        if (!delete.getJoins().isEmpty()) {
            for (Iterator iter = delete.getJoins().iterator(); iter.hasNext();) {
                Join join = (Join) iter.next();
                join.getRightItem().acceptJsqlVisitor(this);
            }
        }
        if (delete.getWhere() != null) {
            delete.getWhere().acceptJsqlVisitor(this);
        }
    }

    @Override
    public void visit(Column tableColumn) {
        if (allowColumnProcessing && tableColumn.getTable() != null) {
            visit(tableColumn.getTable());
        }
    }

    @Override
    public void visit(AllTableColumns allTableColumns) {
        if (allowColumnProcessing && allTableColumns.getTable() != null) {
            visit(allTableColumns.getTable());
        }
    }

    /**
     * Must run before each traversal, since visit(Table) and visit(WithItem) use these lists;
     * assigning fresh lists also leaves previously returned lists unchanged.
     */
    protected void init(boolean allowColumnProcessing) {
        otherItemNames = new ArrayList<String>();
        tables = new ArrayList<String>();
        tableList = new ArrayList<Table>();
        this.allowColumnProcessing = allowColumnProcessing;
    }

    @Override
    public void visit(Comment comment) {
        // For a column comment, the table is taken from the column's qualifier, so an unqualified
        // column adds nothing.
        if (comment.getTable() != null) {
            visit(comment.getTable());
        }
        if (comment.getColumn() != null) {
            Table table = comment.getColumn().getTable();
            if (table != null) {
                visit(table);
            }
        }
    }

}
