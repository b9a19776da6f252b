/*
 * One callback per select-item kind; SelectItem.accept returns whatever the matching callback
 * returns.
 */
package net.sf.jsqlparser.statement.select;

public interface SelectItemVisitor {

    SelectItem visitSelectItem(AllColumns allColumns);

    SelectItem visitSelectItem(AllTableColumns allTableColumns);

    SelectItem visitSelectItem(SelectExpressionItem selectExpressionItem);
}
