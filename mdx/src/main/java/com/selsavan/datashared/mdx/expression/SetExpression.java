/*
 * Builds set operator nodes Crossjoin, Except and Union, with this set as the left operand, and
 * Current and Item nodes wrapping this set. The Item here is the tuple package's class, which is
 * not the same as the member-package Item used by TupleExpression.
 */
package com.selsavan.datashared.mdx.expression;

import com.selsavan.datashared.mdx.MDXExpression;
import com.selsavan.datashared.mdx.function.tuple.Current;
import com.selsavan.datashared.mdx.function.tuple.Item;
import com.selsavan.datashared.mdx.operator.set.Crossjoin;
import com.selsavan.datashared.mdx.operator.set.Except;
import com.selsavan.datashared.mdx.operator.set.Union;

public interface SetExpression extends MDXExpression {
   default Crossjoin crossjoin(SetExpression setExpression) {
      return new Crossjoin(this, setExpression);
   }
   
   default Except except(SetExpression setExpression) {
      return new Except(this, setExpression);
   }
   
   default Union union(SetExpression setExpression) {
      return new Union(this, setExpression);
   }
   
   default Current current() {
      return new Current(this);
   }
   
   default Item item(NumericExpression numericExpression) {
      return new Item(this, numericExpression);
   }
}
