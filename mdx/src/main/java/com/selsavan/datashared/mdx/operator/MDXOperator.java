package com.selsavan.datashared.mdx.operator;

import com.selsavan.datashared.mdx.MDXExpression;
import com.selsavan.datashared.mdx.expression.SetExpression;
import com.selsavan.datashared.mdx.util.ExpressionUtil;

/**
 * Renders every operator; a unary one has no left operand. Each node groups itself, sets in braces
 * and all others in parentheses, so a nested tree keeps its meaning whatever MDX's precedence.
 */
public abstract class MDXOperator implements MDXExpression {
	private final MDXExpression leftExpression;
	private final Operator operator;
	private final MDXExpression rightExpression;

	protected MDXOperator(MDXExpression leftExpression, Operator operator, MDXExpression rightExpression) {
		this.leftExpression = leftExpression;
		this.operator = ExpressionUtil.requireNonNull(operator, "operator");
		this.rightExpression = ExpressionUtil.requireNonNull(rightExpression, "rightExpression");
	}

	@Override
	public void toMdx(StringBuilder stringBuilder) {
		boolean set = this instanceof SetExpression;
		String symbol = operator.getSymbol();
		stringBuilder.append(set ? "{" : "(");
		if (leftExpression != null) {
			leftExpression.toMdx(stringBuilder);
			stringBuilder.append(' ').append(symbol).append(' ');
		}
		else {
			// A word token (NOT) needs a space before its operand; a sign (-x) does not.
			stringBuilder.append(symbol);
			if (Character.isLetter(symbol.charAt(0))) {
				stringBuilder.append(' ');
			}
		}
		rightExpression.toMdx(stringBuilder);
		stringBuilder.append(set ? "}" : ")");
	}
}
