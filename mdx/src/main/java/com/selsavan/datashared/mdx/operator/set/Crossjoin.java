/*
 * Builds a crossjoin node from two set expressions, handing both to the shared base with the
 * CROSSJOIN operator.
 */
package com.selsavan.datashared.mdx.operator.set;

import com.selsavan.datashared.mdx.expression.SetExpression;
import com.selsavan.datashared.mdx.operator.Operator;

public class Crossjoin extends SetOperator {
	public Crossjoin(SetExpression leftExpression, SetExpression rightExpression) {
		super(leftExpression, Operator.CROSSJOIN, rightExpression);
	}
}
