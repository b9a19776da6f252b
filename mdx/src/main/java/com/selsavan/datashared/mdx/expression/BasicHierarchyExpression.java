/*
 * Holds a raw hierarchy string, checked by ExpressionUtil.requireNonNull at construction, and
 * toMdx appends it verbatim with no quoting or escaping.
 */
package com.selsavan.datashared.mdx.expression;

import com.selsavan.datashared.mdx.util.ExpressionUtil;

public class BasicHierarchyExpression implements HierarchyExpression {
   private final String expression;
   
   public BasicHierarchyExpression(String expression) {
      this.expression = ExpressionUtil.requireNonNull(expression, "expression");
   }
   
   @Override
   public void toMdx(StringBuilder stringBuilder) {
      stringBuilder.append(expression);
   }
}
