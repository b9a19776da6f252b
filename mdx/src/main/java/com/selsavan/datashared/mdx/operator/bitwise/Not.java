package com.selsavan.datashared.mdx.operator.bitwise;

import com.selsavan.datashared.mdx.expression.LogicalExpression;
import com.selsavan.datashared.mdx.operator.MDXOperator;
import com.selsavan.datashared.mdx.operator.Operator;

/**
 * Applies the NOT operator to one logical operand; logical rather than a unary.UnaryOperator, which
 * would make it numeric.
 */
public class Not extends MDXOperator implements LogicalExpression {
	public Not(LogicalExpression expression) {
		super(null, Operator.NOT, expression);
	}
}
