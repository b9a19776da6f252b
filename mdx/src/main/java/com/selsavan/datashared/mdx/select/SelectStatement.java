/*
 * Assembles a full MDX SELECT query by writing its optional WITH definitions, its axes, its FROM
 * cube and its optional WHERE slicer in that fixed order into one StringBuilder. Each part is
 * written by its own component's toMdx and followed by a single space. The nested Builder collects
 * the parts and passes them unchecked to the constructor.
 */
package com.selsavan.datashared.mdx.select;

import com.selsavan.datashared.mdx.MDXComponent;
import com.selsavan.datashared.mdx.MDXExpression;

import java.util.ArrayList;
import java.util.List;

public class SelectStatement implements MDXComponent {
	private final List<SelectWith<? extends MDXExpression>> selectWithList;
	private final List<SelectQueryAxis> selectQueryAxes;
	private final SelectSubcube selectSubcube;
	private final SelectSlicerAxis selectSlicerAxis;

	/**
	 * References are stored as given, with no null or emptiness checks; the lists and subcube must
	 * be non-null before toMdx is called.
	 */
	public SelectStatement(List<SelectWith<? extends MDXExpression>> selectWithList, List<SelectQueryAxis> selectQueryAxes, SelectSubcube selectSubcube, SelectSlicerAxis selectSlicerAxis) {
		this.selectWithList = selectWithList;
		this.selectQueryAxes = selectQueryAxes;
		this.selectSubcube = selectSubcube;
		this.selectSlicerAxis = selectSlicerAxis;
	}

	private void writeSelectWiths(StringBuilder stringBuilder) {
		// An empty list writes nothing, so no dangling WITH keyword appears.
		if (!selectWithList.isEmpty()) {
			stringBuilder.append("WITH ");
			for (SelectWith<? extends MDXExpression> selectWith : selectWithList) {
				selectWith.toMdx(stringBuilder);
				// Each definition ends with a space, which also separates the last one from
				// SELECT.
				stringBuilder.append(" ");
			}
		}
	}

	private void writeSelectQueryAxes(StringBuilder stringBuilder) {
		stringBuilder.append("SELECT ");
		// Commas go only between axes: axes A ON 0 and B ON 1 give SELECT A ON 0, B ON 1 followed
		// by a space; an empty list gives SELECT and two spaces.
		for (int i = 0; i < selectQueryAxes.size(); i++) {
			selectQueryAxes.get(i).toMdx(stringBuilder);
			if (i < selectQueryAxes.size() - 1) {
				stringBuilder.append(", ");
			}
		}
		stringBuilder.append(" ");
	}

	private void writeSelectSubcube(StringBuilder stringBuilder) {
		stringBuilder.append("FROM ");
		// The subcube is not optional; if it was never set, this call throws NullPointerException.
		selectSubcube.toMdx(stringBuilder);
		stringBuilder.append(" ");
	}

	private void writeSelectSlicerAxis(StringBuilder stringBuilder) {
		// The slicer is optional and is skipped entirely when null.
		if (selectSlicerAxis != null) {
			selectSlicerAxis.toMdx(stringBuilder);
			stringBuilder.append(" ");
		}
	}

	@Override
	public void toMdx(StringBuilder stringBuilder) {
		// Order matters because the parts are appended in sequence, e.g. WITH SET s AS x SELECT s
		// ON 0 FROM C WHERE t with a trailing space.
		writeSelectWiths(stringBuilder);
		writeSelectQueryAxes(stringBuilder);
		writeSelectSubcube(stringBuilder);
		writeSelectSlicerAxis(stringBuilder);
	}

	/**
	 * Collects query parts fluently; build passes the builder's own lists, so adding to this
	 * builder after build also changes the built statement.
	 */
	public static class Builder {
		private final List<SelectWith<? extends MDXExpression>> selectWithList = new ArrayList<>();
		private final List<SelectQueryAxis> selectQueryAxes = new ArrayList<>();
		private SelectSubcube selectSubcube;
		private SelectSlicerAxis selectSlicerAxis;

		public Builder addSelectWith(SelectWith<? extends MDXExpression> selectWith) {
			selectWithList.add(selectWith);
			return this;
		}

		public Builder addSelectWiths(List<SelectWith<? extends MDXExpression>> selectWiths) {
			selectWithList.addAll(selectWiths);
			return this;
		}

		public Builder addSelectQueryAxis(SelectQueryAxis selectQueryAxis) {
			selectQueryAxes.add(selectQueryAxis);
			return this;
		}

		public Builder addSelectQueryAxes(List<SelectQueryAxis> selectQueryAxes) {
			this.selectQueryAxes.addAll(selectQueryAxes);
			return this;
		}

		public Builder setSelectSubcube(SelectSubcube selectSubcube) {
			this.selectSubcube = selectSubcube;
			return this;
		}

		public Builder setSelectSlicerAxis(SelectSlicerAxis selectSlicerAxis) {
			this.selectSlicerAxis = selectSlicerAxis;
			return this;
		}

		public SelectStatement build() {
			return new SelectStatement(selectWithList, selectQueryAxes, selectSubcube, selectSlicerAxis);
		}
	}
}
