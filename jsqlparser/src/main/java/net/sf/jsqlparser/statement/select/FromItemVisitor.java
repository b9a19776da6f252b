/*
 * Visitor over seven FROM item kinds, with one overload for each kind. Every method returns a
 * FromItem, which may be the visited item or another one.
 */
package net.sf.jsqlparser.statement.select;

import net.sf.jsqlparser.schema.Table;

public interface FromItemVisitor {

    FromItem visitFromItem(Table tableName);

    FromItem visitFromItem(SubSelect subSelect);

    FromItem visitFromItem(SubJoin subjoin);

    FromItem visitFromItem(LateralSubSelect lateralSubSelect);

    FromItem visitFromItem(ValuesList valuesList);

    FromItem visitFromItem(TableFunction tableFunction);

    FromItem visitFromItem(ParenthesisFromItem parenthesisFromItem);
}
