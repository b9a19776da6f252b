/*
 * One callback per query-body kind; SelectBody.accept dispatches on the concrete type and returns
 * the callback's result.
 */
package net.sf.jsqlparser.statement.select;

import net.sf.jsqlparser.statement.values.ValuesStatement;

public interface SelectVisitor {

    SelectBody visitSelect(PlainSelect plainSelect);

    SelectBody visitSelect(SetOperationList setOpList);

    SelectBody visitSelect(WithItem withItem);

    SelectBody visitSelect(ValuesStatement valuesStatement);
}
