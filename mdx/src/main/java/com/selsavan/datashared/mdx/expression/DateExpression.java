/*
 * Marker for date-valued scalars that adds nothing beyond ScalarExpression's inherited builders.
 */
package com.selsavan.datashared.mdx.expression;

public interface DateExpression extends ScalarExpression {
}
