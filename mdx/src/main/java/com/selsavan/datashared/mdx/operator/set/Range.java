/*
 * Builds a range node between two member expressions; because it extends SetOperator, the result
 * is typed as a set.
 */
package com.selsavan.datashared.mdx.operator.set;

import com.selsavan.datashared.mdx.expression.MemberExpression;
import com.selsavan.datashared.mdx.operator.Operator;

public class Range extends SetOperator {
	public Range(MemberExpression leftExpression, MemberExpression rightExpression) {
		super(leftExpression, Operator.RANGE, rightExpression);
	}
}
