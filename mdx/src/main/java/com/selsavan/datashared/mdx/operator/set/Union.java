/*
 * Builds a union node from two set expressions, handing both to the shared base with the UNION
 * operator.
 */
package com.selsavan.datashared.mdx.operator.set;

import com.selsavan.datashared.mdx.expression.SetExpression;
import com.selsavan.datashared.mdx.operator.Operator;

public class Union extends SetOperator {
	public Union(SetExpression leftExpression, SetExpression rightExpression) {
		super(leftExpression, Operator.UNION, rightExpression);
	}
}
