package com.selsavan.datashared.mdx.operator.bitwise;

import com.selsavan.datashared.mdx.MDXExpression;
import com.selsavan.datashared.mdx.expression.LogicalExpression;
import com.selsavan.datashared.mdx.operator.MDXOperator;
import com.selsavan.datashared.mdx.operator.Operator;

/**
 * Tests the left operand with IS against any expression, NULL included.
 */
public class Is extends MDXOperator implements LogicalExpression {
	public Is(MDXExpression leftExpression, MDXExpression rightExpression) {
		super(leftExpression, Operator.IS, rightExpression);
	}
}
