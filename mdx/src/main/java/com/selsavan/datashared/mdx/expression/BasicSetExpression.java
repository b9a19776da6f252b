/*
 * Renders a set either from a raw string or from a list of member expressions wrapped in braces.
 * Exactly one of the two fields is set by each constructor, and toMdx picks its branch from that.
 */
package com.selsavan.datashared.mdx.expression;

import com.selsavan.datashared.mdx.MDXExpression;

import java.util.Iterator;
import java.util.List;

public class BasicSetExpression implements SetExpression {
   private final String expression;
   private final List<? extends MDXExpression> mdxExpressions;

   /**
    * Raw set text is appended verbatim; mdxExpressions stays null, so toMdx takes the string
    * branch.
    */
   public BasicSetExpression(String expression) {
      this.expression = expression;
      this.mdxExpressions = null;
   }
   
   /**
    * List.of makes an unmodifiable list and throws NullPointerException if any element is null.
    */
   public BasicSetExpression(MDXExpression... mdxExpressions) {
      this(List.of(mdxExpressions));
   }
   
   public BasicSetExpression(List<? extends MDXExpression> mdxExpressions) {
      this.mdxExpressions = mdxExpressions;
      this.expression = null;
   }
   
   @Override
   public void toMdx(StringBuilder stringBuilder) {
      // A non-null expression means the string constructor was used; otherwise the list is
      // rendered.
      if (expression != null) {
         stringBuilder.append(expression);
      } else {
         stringBuilder.append("{");
         
         Iterator<? extends MDXExpression> expressionIterator = mdxExpressions.iterator();
         // Writes a separator only when another element follows. For example, elements a, b and c
         // give "{a, b, c}", and an empty list gives "{}".
         while (expressionIterator.hasNext()) {
            expressionIterator.next().toMdx(stringBuilder);
            
            if (expressionIterator.hasNext()) {
               stringBuilder.append(", ");
            }
         }
         
         stringBuilder.append("}");
      }
   }
}
