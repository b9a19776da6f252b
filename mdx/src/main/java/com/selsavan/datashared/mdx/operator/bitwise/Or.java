package com.selsavan.datashared.mdx.operator.bitwise;

import com.selsavan.datashared.mdx.expression.LogicalExpression;
import com.selsavan.datashared.mdx.operator.MDXOperator;
import com.selsavan.datashared.mdx.operator.Operator;

/**
 * Applies the OR operator to two logical operands and yields a logical value.
 */
public class Or extends MDXOperator implements LogicalExpression {
	public Or(LogicalExpression leftExpression, LogicalExpression rightExpression) {
		super(leftExpression, Operator.OR, rightExpression);
	}
}
