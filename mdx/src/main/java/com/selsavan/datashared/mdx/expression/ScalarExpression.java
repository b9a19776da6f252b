/*
 * Groups date, numeric and string types under LogicalExpression, so each inherits the logical
 * builders.
 */
package com.selsavan.datashared.mdx.expression;

public interface ScalarExpression extends LogicalExpression {
}
