/*
 * Double-dispatch target for items lists: each overload receives one list kind and returns an
 * items list.
 */
package net.sf.jsqlparser.expression.operators.relational;

import net.sf.jsqlparser.statement.select.SubSelect;

public interface ItemsListVisitor {

    ItemsList visitItemsList(SubSelect subSelect);

    ItemsList visitItemsList(ExpressionList expressionList);

    ItemsList visitItemsList(NamedExpressionList namedExpressionList);

    ItemsList visitItemsList(MultiExpressionList multiExprList);
}
