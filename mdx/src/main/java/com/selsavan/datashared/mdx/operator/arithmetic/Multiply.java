package com.selsavan.datashared.mdx.operator.arithmetic;

import com.selsavan.datashared.mdx.expression.NumericExpression;
import com.selsavan.datashared.mdx.operator.MDXOperator;
import com.selsavan.datashared.mdx.operator.Operator;

/**
 * Applies the MULTIPLY operator to two numeric operands and yields a number.
 */
public class Multiply extends MDXOperator implements NumericExpression {
	public Multiply(NumericExpression leftExpression, NumericExpression rightExpression) {
		super(leftExpression, Operator.MULTIPLY, rightExpression);
	}
}
