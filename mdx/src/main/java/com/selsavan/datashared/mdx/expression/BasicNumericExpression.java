/*
 * Holds numeric MDX text, either given directly or formatted from a long or double, and toMdx
 * appends it unchanged.
 */
package com.selsavan.datashared.mdx.expression;

import com.selsavan.datashared.mdx.util.ExpressionUtil;

public class BasicNumericExpression implements NumericExpression {
   private final String expression;
   
   public BasicNumericExpression(long longValue) {
      this(Long.toString(longValue));
   }
   
   /**
    * Double.toString decides the text: 2.5 becomes "2.5", while 1e10 becomes "1.0E10".
    */
   public BasicNumericExpression(double doubleValue) {
      this(Double.toString(doubleValue));
   }
   
   public BasicNumericExpression(String expression) {
      this.expression = ExpressionUtil.requireNonNull(expression, "expression");
   }
   
   @Override
   public void toMdx(StringBuilder stringBuilder) {
      stringBuilder.append(expression);
   }
}
