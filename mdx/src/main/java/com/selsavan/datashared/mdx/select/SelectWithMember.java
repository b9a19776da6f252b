/*
 * Renders a WITH MEMBER definition as MEMBER name AS expression and offers a member expression
 * that refers back to that name for use elsewhere in the query.
 */
package com.selsavan.datashared.mdx.select;

import com.selsavan.datashared.mdx.MDXExpression;
import com.selsavan.datashared.mdx.expression.BasicMemberExpression;
import com.selsavan.datashared.mdx.expression.MemberExpression;
import com.selsavan.datashared.mdx.util.ExpressionUtil;

public class SelectWithMember implements SelectWith<MemberExpression> {
	private final String name;
	private final MDXExpression expression;

	public SelectWithMember(String name, MDXExpression expression) {
		// The name is not validated, only the expression is required to be non-null.
		this.name = name;
		this.expression = ExpressionUtil.requireNonNull(expression, "expression");
	}

	public String getName() {
		return name;
	}

	@Override
	public MemberExpression getReferenceExpression() {
		// Each call returns a new member expression built from the name alone, so the defining
		// expression is never inlined.
		return new BasicMemberExpression(name);
	}

	@Override
	public void toMdx(StringBuilder stringBuilder) {
		stringBuilder.append("MEMBER ");
		stringBuilder.append(name);
		stringBuilder.append(" AS ");
		// Nothing is appended after the expression; SelectStatement adds the separating space.
		expression.toMdx(stringBuilder);
	}
}
