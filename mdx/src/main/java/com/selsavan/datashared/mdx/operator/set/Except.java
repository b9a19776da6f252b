/*
 * Builds an except node from two set expressions, handing both to the shared base with the EXCEPT
 * operator.
 */
package com.selsavan.datashared.mdx.operator.set;

import com.selsavan.datashared.mdx.expression.SetExpression;
import com.selsavan.datashared.mdx.operator.Operator;

public class Except extends SetOperator {
	public Except(final SetExpression leftExpression, final SetExpression rightExpression) {
		super(leftExpression, Operator.EXCEPT, rightExpression);
	}
}
