package com.selsavan.datashared.mdx.operator.concatenation;

import com.selsavan.datashared.mdx.expression.StringExpression;
import com.selsavan.datashared.mdx.operator.MDXOperator;
import com.selsavan.datashared.mdx.operator.Operator;

/**
 * Joins two string operands with the CONCATENATE operator and yields a string.
 */
public class Concatenate extends MDXOperator implements StringExpression {
	public Concatenate(StringExpression leftExpression, StringExpression rightExpression) {
		super(leftExpression, Operator.CONCATENATE, rightExpression);
	}
}
