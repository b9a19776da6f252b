/*
 * Declares one hook for each clause of a plain SELECT, so an implementation can inspect or replace
 * every clause while also seeing the whole select it belongs to. List-valued clauses (select
 * items, INTO tables, joins, ORDER BY) travel in and out as whole lists, all others as single
 * nodes.
 */
package net.sf.jsqlparser.statement.select;

import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.OracleHierarchicalExpression;
import net.sf.jsqlparser.expression.OracleHint;
import net.sf.jsqlparser.schema.Table;

/**
 * One hook per PlainSelect clause; each receives the owning select and returns the clause to keep
 * (null removes it).
 */
public interface PlainSelectMutableVisitor {

    Distinct visitSelectDistinct(PlainSelect select, Distinct distinct);

    /**
     * The select list is returned as a whole, so an implementation that changes one item must hand
     * back the complete list.
     */
    List<SelectItem> visitSelectSelectItems(PlainSelect select, List<SelectItem> selectItemList);

    List<Table> visitSelectIntoTables(PlainSelect select, List<Table> intoTables);

    FromItem visitSelectFromItem(PlainSelect select, FromItem fromItem);

    List<Join> visitSelectJoins(PlainSelect select, List<Join> joins);

    Expression visitSelectWhere(PlainSelect select, Expression where);

    GroupByElement visitSelectGroupBy(PlainSelect select, GroupByElement groupByElement);

    List<OrderByElement> visitSelectOrderBy(PlainSelect select, List<OrderByElement> orderByElements);

    Expression visitSelectHaving(PlainSelect select, Expression having);

    Limit visitSelectLimit(PlainSelect select, Limit limit);

    Offset visitSelectOffset(PlainSelect select, Offset offset);

    Fetch visitSelectFetch(PlainSelect select, Fetch fetch);

    OptimizeFor visitSelectOptimizeFor(PlainSelect select, OptimizeFor optimizeFor);

    Skip visitSelectSkip(PlainSelect select, Skip skip);

    First visitSelectFirst(PlainSelect select, First first);

    Top visitSelectTop(PlainSelect select, Top top);

    OracleHierarchicalExpression visitSelectOracleHierarchicalExpression(PlainSelect select,
            OracleHierarchicalExpression oracleHierarchicalExpression);

    OracleHint visitSelectOracleHint(PlainSelect select, OracleHint oracleHint);

    /**
     * FOR UPDATE takes a single table here, unlike the INTO hook, which gets a list.
     */
    Table visitSelectForUpdateTable(PlainSelect select, Table forUpdateTable);

    Wait visitSelectWait(PlainSelect select, Wait wait);
}
