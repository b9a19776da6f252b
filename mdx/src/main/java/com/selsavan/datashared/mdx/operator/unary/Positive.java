/*
 * Wraps one numeric expression in a unary node tagged with the POSITIVE operator.
 */
package com.selsavan.datashared.mdx.operator.unary;

import com.selsavan.datashared.mdx.expression.NumericExpression;
import com.selsavan.datashared.mdx.operator.Operator;

public class Positive extends UnaryOperator {
	public Positive(NumericExpression expression) {
		super(Operator.POSITIVE, expression);
	}
}
