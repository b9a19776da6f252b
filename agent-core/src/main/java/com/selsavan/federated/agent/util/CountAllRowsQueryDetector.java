package com.selsavan.federated.agent.util;

import com.google.common.collect.ImmutableList;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;

/**
 * Detects queries whose whole result is one total row count.
 */
public class CountAllRowsQueryDetector
{
    /**
     * Checks if the given select statement is a plain "SELECT COUNT(*) FROM T" style query
     * without INTO, grouping, ordering or row limits.
     */
    public static boolean isCountAllRowsQuery(Select select)
    {
        // Set operations such as UNION have no PlainSelect body and are rejected.
        if (!(select.getSelectBody() instanceof PlainSelect)) {
            return false;
        }
        PlainSelect plainSelect = (PlainSelect) select.getSelectBody();
        ImmutableList<SelectItem> selectItems = plainSelect.getSelectItems();
        // A second select item, as in COUNT(*), x, disqualifies the query.
        if (selectItems.size() != 1) {
            return false;
        }
        if (!(selectItems.get(0) instanceof SelectExpressionItem)) {
            return false;
        }
        SelectExpressionItem selectItem = (SelectExpressionItem) selectItems.get(0);
        Expression selectItemExpression = selectItem.getExpression();
        if (!(selectItemExpression instanceof Function)) {
            return false;
        }
        Function selectItemFunction = (Function) selectItemExpression;
        // The name match ignores case, so count(*) and Count(*) both pass.
        if (!selectItemFunction.getName().equalsIgnoreCase("COUNT")) {
            return false;
        }
        // Check aggregate function arguments -- accept * or integer literal
        if (!selectItemFunction.isAllColumns()) {
            ExpressionList parameters = selectItemFunction.getParameters();
            if (parameters == null) {
                return false;
            }
            ImmutableList expressions = parameters.getExpressions();
            if (expressions == null) {
                return false;
            }
            if (expressions.size() != 1) {
                return false;
            }
            Expression expression = (Expression) expressions.get(0);
            // Accepts COUNT(1) or a star parsed as a parameter; COUNT(col) is rejected because it
            // skips null values.
            if (!(expression instanceof LongValue) && !(expression instanceof AllColumns)) {
                return false;
            }
        }
        // INTO, a join, WHERE, grouping, ordering, HAVING and every row limit (LIMIT, OFFSET, FETCH, SKIP,
        // FIRST, TOP) can change the number or grouping of returned rows, so any one of them means
        // the result is no longer a single overall count of the table's rows.
        if (!plainSelect.getIntoTables().isEmpty() ||
                !plainSelect.getJoins().isEmpty() ||
                plainSelect.getWhere() != null ||
                plainSelect.getGroupBy() != null ||
                !plainSelect.getOrderByElements().isEmpty() ||
                plainSelect.getHaving() != null ||
                plainSelect.getLimit() != null ||
                plainSelect.getOffset() != null ||
                plainSelect.getFetch() != null ||
                plainSelect.getSkip() != null ||
                plainSelect.getFirst() != null ||
                plainSelect.getTop() != null) {
            return false;
        }
        return true;
    }
}
