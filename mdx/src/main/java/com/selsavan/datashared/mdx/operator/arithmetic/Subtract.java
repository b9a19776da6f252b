package com.selsavan.datashared.mdx.operator.arithmetic;

import com.selsavan.datashared.mdx.expression.NumericExpression;
import com.selsavan.datashared.mdx.operator.MDXOperator;
import com.selsavan.datashared.mdx.operator.Operator;

/**
 * Applies the SUBTRACT operator to two numeric operands and yields a number.
 */
public class Subtract extends MDXOperator implements NumericExpression {
	public Subtract(NumericExpression leftExpression, NumericExpression rightExpression) {
		super(leftExpression, Operator.SUBTRACT, rightExpression);
	}
}
