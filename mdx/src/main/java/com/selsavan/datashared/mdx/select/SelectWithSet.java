/*
 * Renders a WITH SET definition as SET name AS expression and offers a set expression referring
 * back to that name.
 */
package com.selsavan.datashared.mdx.select;

import com.selsavan.datashared.mdx.expression.BasicSetExpression;
import com.selsavan.datashared.mdx.expression.SetExpression;
import com.selsavan.datashared.mdx.util.ExpressionUtil;

public class SelectWithSet implements SelectWith<SetExpression> {
	private final String name;
	private final SetExpression expression;

	public SelectWithSet(String name, SetExpression expression) {
		this.name = name;
		// The name may be null or blank; only the expression is checked.
		this.expression = ExpressionUtil.requireNonNull(expression, "expression");
	}

	public String getName() {
		return name;
	}

	@Override
	public SetExpression getReferenceExpression() {
		// Each call returns a new set expression holding only the name, so later uses reference
		// the named set instead of repeating its body.
		return new BasicSetExpression(name);
	}

	@Override
	public void toMdx(StringBuilder stringBuilder) {
		stringBuilder.append("SET ");
		stringBuilder.append(name);
		stringBuilder.append(" AS ");
		expression.toMdx(stringBuilder);
	}
}
