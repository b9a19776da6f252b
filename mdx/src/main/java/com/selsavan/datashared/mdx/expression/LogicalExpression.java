/*
 * Builds logical operator nodes. And, Or and Xor take this expression as the left operand and the
 * argument as the right, while Not wraps this one alone. ScalarExpression extends this interface,
 * so date, numeric and string expressions inherit these builders.
 */
package com.selsavan.datashared.mdx.expression;

import com.selsavan.datashared.mdx.MDXExpression;
import com.selsavan.datashared.mdx.operator.bitwise.And;
import com.selsavan.datashared.mdx.operator.bitwise.Not;
import com.selsavan.datashared.mdx.operator.bitwise.Or;
import com.selsavan.datashared.mdx.operator.bitwise.Xor;

public interface LogicalExpression extends MDXExpression {
   default And and(LogicalExpression logicalExpression) {
      return new And(this, logicalExpression);
   }
   
   default Not not() {
      return new Not(this);
   }
   
   default Or or(LogicalExpression logicalExpression) {
      return new Or(this, logicalExpression);
   }
   
   default Xor xor(LogicalExpression logicalExpression) {
      return new Xor(this, logicalExpression);
   }
}
