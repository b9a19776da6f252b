package com.selsavan.datashared.mdx.operator.arithmetic;

import com.selsavan.datashared.mdx.expression.NumericExpression;
import com.selsavan.datashared.mdx.operator.MDXOperator;
import com.selsavan.datashared.mdx.operator.Operator;

/**
 * Applies the ADD operator to two numeric operands and yields a number.
 */
public class Add extends MDXOperator implements NumericExpression {
	public Add(NumericExpression leftExpression, NumericExpression rightExpression) {
		super(leftExpression, Operator.ADD, rightExpression);
	}
}
