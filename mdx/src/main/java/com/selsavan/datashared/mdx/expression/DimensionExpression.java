/*
 * Lets dimension expressions build Members and Name function nodes, each wrapping this dimension
 * as its argument.
 */
package com.selsavan.datashared.mdx.expression;

import com.selsavan.datashared.mdx.MDXExpression;
import com.selsavan.datashared.mdx.function.set.Members;
import com.selsavan.datashared.mdx.function.string.Name;

public interface DimensionExpression extends MDXExpression {
   default Members members() {
      return new Members(this);
   }
   
   default Name name() {
      return new Name(this);
   }
}
