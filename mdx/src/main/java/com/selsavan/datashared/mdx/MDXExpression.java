/*
 * Gives every MDX expression fluent comparison builders. Each default method puts this expression
 * as the left operand and the argument as the right operand into a new operator object, so a call
 * like a.greaterThan(b) builds a tree node without rendering anything. Text is produced only
 * later, when toMdx runs on the resulting tree.
 */
package com.selsavan.datashared.mdx;

import com.selsavan.datashared.mdx.expression.NullExpression;
import com.selsavan.datashared.mdx.operator.bitwise.Is;
import com.selsavan.datashared.mdx.operator.comparison.EqualTo;
import com.selsavan.datashared.mdx.operator.comparison.GreaterThan;
import com.selsavan.datashared.mdx.operator.comparison.GreaterThanOrEqualTo;
import com.selsavan.datashared.mdx.operator.comparison.LessThan;
import com.selsavan.datashared.mdx.operator.comparison.LessThanOrEqualTo;
import com.selsavan.datashared.mdx.operator.comparison.NotEqualTo;

/**
 * Represents a basic MDX expression.
 */
public interface MDXExpression extends MDXComponent {
   default EqualTo equalTo(MDXExpression mdxExpression) {
      return new EqualTo(this, mdxExpression);
   }
   
   default GreaterThan greaterThan(MDXExpression mdxExpression) {
      return new GreaterThan(this, mdxExpression);
   }
   
   default GreaterThanOrEqualTo greaterThanOrEqualTo(MDXExpression mdxExpression) {
      return new GreaterThanOrEqualTo(this, mdxExpression);
   }
   
   default LessThan lessThan(MDXExpression mdxExpression) {
      return new LessThan(this, mdxExpression);
   }
   
   default LessThanOrEqualTo lessThanOrEqualTo(MDXExpression mdxExpression) {
      return new LessThanOrEqualTo(this, mdxExpression);
   }
   
   default NotEqualTo notEqualTo(MDXExpression mdxExpression) {
      return new NotEqualTo(this, mdxExpression);
   }
   
   default Is is(MDXExpression mdxExpression) {
      return new Is(this, mdxExpression);
   }
   
   /**
    * Delegates to is with a fresh NullExpression, whose toMdx writes NULL, so the right operand of
    * the resulting Is renders as the literal NULL.
    */
   default Is isNull() {
      return is(new NullExpression());
   }
}
