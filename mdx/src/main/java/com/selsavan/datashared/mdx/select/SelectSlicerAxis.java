/*
 * Renders the WHERE clause of a query from a single tuple expression, which must be non-null at
 * construction.
 */
package com.selsavan.datashared.mdx.select;

import com.selsavan.datashared.mdx.MDXComponent;
import com.selsavan.datashared.mdx.expression.BasicTupleExpression;
import com.selsavan.datashared.mdx.util.ExpressionUtil;

public class SelectSlicerAxis implements MDXComponent {
	private final BasicTupleExpression tupleExpression;

	public SelectSlicerAxis(BasicTupleExpression tupleExpression) {
		this.tupleExpression = ExpressionUtil.requireNonNull(tupleExpression, "tupleExpression");
	}

	@Override
	public void toMdx(StringBuilder stringBuilder) {
		stringBuilder.append("WHERE ");
		// Nothing is appended after the tuple; the caller adds any separating space.
		tupleExpression.toMdx(stringBuilder);
	}
}
