/*
 * Holds a raw string expression, checked by ExpressionUtil.requireNonNull at construction, and
 * toMdx appends it verbatim with no added quotes.
 */
package com.selsavan.datashared.mdx.expression;

import com.selsavan.datashared.mdx.util.ExpressionUtil;

public class BasicStringExpression implements StringExpression {
   private final String expression;
   
   public BasicStringExpression(String expression) {
      this.expression = ExpressionUtil.requireNonNull(expression, "expression");
   }
   
   @Override
   public void toMdx(StringBuilder stringBuilder) {
      stringBuilder.append(expression);
   }
}
