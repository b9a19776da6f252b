/*
 * Renders the literal NULL; MDXExpression.isNull places a fresh instance on the right side of Is.
 */
package com.selsavan.datashared.mdx.expression;

import com.selsavan.datashared.mdx.MDXExpression;

public class NullExpression implements MDXExpression {
   private final String expression;
   
   public NullExpression() {
      this.expression = "NULL";
   }
   
   @Override
   public void toMdx(StringBuilder stringBuilder) {
      stringBuilder.append(expression);
   }
}
