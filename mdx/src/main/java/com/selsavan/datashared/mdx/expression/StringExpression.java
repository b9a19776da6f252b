/*
 * Lets string expressions build a Concatenate node with this expression first and the argument
 * second.
 */
package com.selsavan.datashared.mdx.expression;

import com.selsavan.datashared.mdx.operator.concatenation.Concatenate;

public interface StringExpression extends ScalarExpression {
   default Concatenate concatenate(StringExpression stringExpression) {
      return new Concatenate(this, stringExpression);
   }
}
