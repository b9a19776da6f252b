/*
 * Callback contract for rewriting the parts of an analytic call: each method receives the
 * AnalyticExpression being visited together with one of its parts, and returns the value to use
 * for that part, which may be the same object or a replacement.
 */
package net.sf.jsqlparser.expression;

import java.util.Map;

import net.sf.jsqlparser.expression.operators.relational.ExpressionList;

public interface AnalyticMutableVisitor {

    ExpressionList visitAnalyticLevelExpressionList(AnalyticExpression analyticExpression, ExpressionList levelExpressionList);

    ExpressionList visitAnalyticExpressionList(AnalyticExpression analyticExpression, ExpressionList expressionList);

    Map<String, Expression> visitAnalyticParameters(AnalyticExpression analyticExpression, Map<String, Expression> parameters);

    OrderByClause visitAnalyticWithinGroupOrderBy(AnalyticExpression analyticExpression, OrderByClause withinGroupOrderBy);

    OrderByClause visitAnalyticOrderBy(AnalyticExpression analyticExpression, OrderByClause orderBy);

    PartitionByClause visitAnalyticPartitionBy(AnalyticExpression analyticExpression, PartitionByClause partitionBy);

    KeepExpression visitAnalyticKeep(AnalyticExpression analyticExpression, KeepExpression keep);
}
