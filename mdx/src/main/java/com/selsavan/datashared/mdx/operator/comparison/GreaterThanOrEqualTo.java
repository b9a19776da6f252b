package com.selsavan.datashared.mdx.operator.comparison;

import com.selsavan.datashared.mdx.MDXExpression;
import com.selsavan.datashared.mdx.expression.LogicalExpression;
import com.selsavan.datashared.mdx.operator.MDXOperator;
import com.selsavan.datashared.mdx.operator.Operator;

/**
 * Compares two expressions with the GREATER_THAN_OR_EQUAL_TO operator and yields a logical value.
 */
public class GreaterThanOrEqualTo extends MDXOperator implements LogicalExpression {
	public GreaterThanOrEqualTo(MDXExpression leftExpression, MDXExpression rightExpression) {
		super(leftExpression, Operator.GREATER_THAN_OR_EQUAL_TO, rightExpression);
	}
}
