/*
 * Renders the FROM target by appending the cube name exactly as given, with no quoting or null
 * check.
 */
package com.selsavan.datashared.mdx.select;

import com.selsavan.datashared.mdx.MDXComponent;

public class SelectSubcube implements MDXComponent {
	private final String cubeName;

	public SelectSubcube(String cubeName) {
		this.cubeName = cubeName;
	}

	@Override
	public void toMdx(StringBuilder stringBuilder) {
		stringBuilder.append(cubeName);
	}
}
