/*
 * Renders one query axis as its set expression followed by ON and the axis number, optionally
 * prefixed by NON EMPTY.
 */
package com.selsavan.datashared.mdx.select;

import com.selsavan.datashared.mdx.MDXComponent;
import com.selsavan.datashared.mdx.expression.SetExpression;
import com.selsavan.datashared.mdx.util.ExpressionUtil;

public class SelectQueryAxis implements MDXComponent {
	private final SetExpression setExpression;
	private final int axis;
	private final boolean nonEmpty;

	/**
	 * Shortcut that leaves the NON EMPTY prefix off.
	 */
	public SelectQueryAxis(SetExpression setExpression, int axis) {
		this(setExpression, axis, false);
	}

	public SelectQueryAxis(SetExpression setExpression, int axis, boolean nonEmpty) {
		// A null set fails here with IllegalArgumentException, not later during rendering.
		this.setExpression = ExpressionUtil.requireNonNull(setExpression, "setExpression");
		this.axis = axis;
		this.nonEmpty = nonEmpty;
	}

	@Override
	public void toMdx(StringBuilder stringBuilder) {
		if (nonEmpty) {
			stringBuilder.append("NON EMPTY ");
		}
		setExpression.toMdx(stringBuilder);
		stringBuilder.append(" ON ");
		// The axis is written as a plain integer, so a set s on axis 1 with nonEmpty true renders
		// as NON EMPTY s ON 1.
		stringBuilder.append(axis);
	}
}
