package com.selsavan.datashared.mdx.operator.arithmetic;

import com.selsavan.datashared.mdx.expression.NumericExpression;
import com.selsavan.datashared.mdx.operator.MDXOperator;
import com.selsavan.datashared.mdx.operator.Operator;

/**
 * Applies the POWER operator to two numeric operands and yields a number.
 */
public class Power extends MDXOperator implements NumericExpression {
	public Power(NumericExpression leftExpression, NumericExpression rightExpression) {
		super(leftExpression, Operator.POWER, rightExpression);
	}
}
