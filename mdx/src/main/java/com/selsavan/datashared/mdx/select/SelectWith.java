/*
 * Contract for a WITH definition that can render itself and hand out an expression that refers to
 * the name it defines.
 */
package com.selsavan.datashared.mdx.select;

import com.selsavan.datashared.mdx.MDXComponent;
import com.selsavan.datashared.mdx.MDXExpression;

public interface SelectWith<T extends MDXExpression> extends MDXComponent {
	T getReferenceExpression();
}
