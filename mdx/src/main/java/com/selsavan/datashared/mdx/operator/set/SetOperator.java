/*
 * Shared base for binary operators whose result is a set, forwarding left operand, operator and
 * right operand to MDXOperator.
 */
package com.selsavan.datashared.mdx.operator.set;

import com.selsavan.datashared.mdx.MDXExpression;
import com.selsavan.datashared.mdx.expression.SetExpression;
import com.selsavan.datashared.mdx.operator.MDXOperator;
import com.selsavan.datashared.mdx.operator.Operator;

public abstract class SetOperator extends MDXOperator implements SetExpression {
	/**
	 * Operands are typed as MDXExpression so subclasses like Range can pass member operands.
	 */
	protected SetOperator(MDXExpression leftExpression, Operator operator, MDXExpression rightExpression) {
		super(leftExpression, operator, rightExpression);
	}
}
