/*
 * Rewriting callbacks for CASE parts: each receives the owning node and one part, and returns the
 * part to use in its place.
 */
package net.sf.jsqlparser.expression;

public interface CaseMutableVisitor {

    Expression visitCaseSwitch(CaseExpression caseExpression, Expression switchExpression);

    Expression visitCaseElse(CaseExpression caseExpression, Expression elseExpression);

    Expression visitCaseWhen(WhenClause whenClause, Expression whenExpression);

    Expression visitCaseThen(WhenClause whenClause, Expression thenExpression);
}
