package com.selsavan.datashared.mdx.operator.bitwise;

import com.selsavan.datashared.mdx.expression.LogicalExpression;
import com.selsavan.datashared.mdx.operator.MDXOperator;
import com.selsavan.datashared.mdx.operator.Operator;

/**
 * Applies the AND operator to two logical operands and yields a logical value.
 */
public class And extends MDXOperator implements LogicalExpression {
	public And(LogicalExpression leftExpression, LogicalExpression rightExpression) {
		super(leftExpression, Operator.AND, rightExpression);
	}
}
