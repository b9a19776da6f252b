/*
 * Holds a raw member string, checked by ExpressionUtil.requireNonNull, and toMdx appends it
 * verbatim; its interfaces let it be passed wherever a member, string or numeric expression is
 * required.
 */
package com.selsavan.datashared.mdx.expression;

import com.selsavan.datashared.mdx.util.ExpressionUtil;

public class BasicMemberExpression
   implements MemberExpression, StringExpression, NumericExpression {
   private final String expression;
   
   public BasicMemberExpression(String expression) {
      this.expression = ExpressionUtil.requireNonNull(expression, "expression");
   }
   
   @Override
   public void toMdx(StringBuilder stringBuilder) {
      stringBuilder.append(expression);
   }
}
