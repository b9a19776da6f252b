/*
 * Renders a tuple as its member expressions in parentheses, separated by commas. The list is
 * validated once in the constructor and then rendered in its original order.
 */
package com.selsavan.datashared.mdx.expression;

import com.selsavan.datashared.mdx.util.ExpressionUtil;

import java.util.Iterator;
import java.util.List;

public class BasicTupleExpression implements TupleExpression {
   private final List<MemberExpression> memberExpressions;
   
   /**
    * List.of rejects null elements with NullPointerException and yields an unmodifiable list.
    */
   public BasicTupleExpression(MemberExpression... memberExpressions) {
      this(List.of(memberExpressions));
   }
   
   /**
    * Checked by ExpressionUtil.requireNonNullNonEmptyList before it is stored.
    */
   public BasicTupleExpression(List<MemberExpression> memberExpressions) {
      this.memberExpressions = ExpressionUtil.requireNonNullNonEmptyList(memberExpressions, "memberExpressions");
   }
   
   @Override
   public void toMdx(StringBuilder stringBuilder) {
      stringBuilder.append("(");
      
      Iterator<MemberExpression> memberIterator = memberExpressions.iterator();
      // A separator is added only between members. For example, members [A].[x] and [B].[y] give
      // "([A].[x], [B].[y])", and a single member m gives "(m)".
      while (memberIterator.hasNext()) {
         memberIterator.next().toMdx(stringBuilder);
         
         if (memberIterator.hasNext()) {
            stringBuilder.append(", ");
         }
      }
      
      stringBuilder.append(")");
   }
}
