/*
 * Double dispatch over set operators: an operator's accept calls the overload for its own class.
 */
package net.sf.jsqlparser.statement.select;

public interface SetOperationVisitor {

    SetOperation visitSetOp(ExceptOp exceptOp);

    SetOperation visitSetOp(MinusOp minusOp);

    SetOperation visitSetOp(IntersectOp intersectOp);

    SetOperation visitSetOp(UnionOp unionOp);
}
