package com.selsavan.datashared.mdx.operator.comparison;

import com.selsavan.datashared.mdx.MDXExpression;
import com.selsavan.datashared.mdx.expression.LogicalExpression;
import com.selsavan.datashared.mdx.operator.MDXOperator;
import com.selsavan.datashared.mdx.operator.Operator;

/**
 * Compares two expressions with the NOT_EQUAL_TO operator and yields a logical value.
 */
public class NotEqualTo extends MDXOperator implements LogicalExpression {
	public NotEqualTo(MDXExpression leftExpression, MDXExpression rightExpression) {
		super(leftExpression, Operator.NOT_EQUAL_TO, rightExpression);
	}
}
