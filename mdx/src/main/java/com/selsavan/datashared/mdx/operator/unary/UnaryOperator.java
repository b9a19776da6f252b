/*
 * Base for single-operand operators whose result is numeric, reusing the two-operand MDXOperator
 * constructor.
 */
package com.selsavan.datashared.mdx.operator.unary;

import com.selsavan.datashared.mdx.MDXExpression;
import com.selsavan.datashared.mdx.expression.NumericExpression;
import com.selsavan.datashared.mdx.operator.MDXOperator;
import com.selsavan.datashared.mdx.operator.Operator;

public abstract class UnaryOperator extends MDXOperator implements NumericExpression {
	protected UnaryOperator(Operator operator, MDXExpression expression) {
		// The left operand is always null here, so the only operand sits in the right-hand
		// position.
		super(null, operator, expression);
	}
}
