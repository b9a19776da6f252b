/*
 * Gives tuples an item builder using the member package's Item, with this tuple and the index
 * expression.
 */
package com.selsavan.datashared.mdx.expression;

import com.selsavan.datashared.mdx.MDXExpression;
import com.selsavan.datashared.mdx.function.member.Item;

public interface TupleExpression extends MDXExpression {
   default Item item(NumericExpression numericExpression) {
      return new Item(this, numericExpression);
   }
}
