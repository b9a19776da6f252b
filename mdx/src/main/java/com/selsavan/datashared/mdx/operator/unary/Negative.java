/*
 * Wraps one numeric expression in a unary node tagged with the NEGATIVE operator.
 */
package com.selsavan.datashared.mdx.operator.unary;

import com.selsavan.datashared.mdx.expression.NumericExpression;
import com.selsavan.datashared.mdx.operator.Operator;

public class Negative extends UnaryOperator {
	public Negative(NumericExpression expression) {
		super(Operator.NEGATIVE, expression);
	}
}
