package com.selsavan.datashared.mdx.operator.bitwise;

import com.selsavan.datashared.mdx.expression.LogicalExpression;
import com.selsavan.datashared.mdx.operator.MDXOperator;
import com.selsavan.datashared.mdx.operator.Operator;

/**
 * Applies the XOR operator to two logical operands and yields a logical value.
 */
public class Xor extends MDXOperator implements LogicalExpression {
	public Xor(LogicalExpression leftExpression, LogicalExpression rightExpression) {
		super(leftExpression, Operator.XOR, rightExpression);
	}
}
