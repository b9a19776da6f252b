package com.selsavan.datashared.mdx.operator.arithmetic;

import com.selsavan.datashared.mdx.expression.NumericExpression;
import com.selsavan.datashared.mdx.operator.MDXOperator;
import com.selsavan.datashared.mdx.operator.Operator;

/**
 * Applies the DIVIDE operator to two numeric operands and yields a number.
 */
public class Divide extends MDXOperator implements NumericExpression {
	public Divide(NumericExpression leftExpression, NumericExpression rightExpression) {
		super(leftExpression, Operator.DIVIDE, rightExpression);
	}
}
