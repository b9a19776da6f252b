/*
 * Builds arithmetic and unary sign nodes for numeric expressions. Binary methods store this
 * expression as the left operand and the argument as the right. For example, new
 * BasicNumericExpression(2).add(new BasicNumericExpression(3)) returns an Add holding 2 then 3.
 */
package com.selsavan.datashared.mdx.expression;

import com.selsavan.datashared.mdx.operator.arithmetic.Add;
import com.selsavan.datashared.mdx.operator.arithmetic.Divide;
import com.selsavan.datashared.mdx.operator.arithmetic.Multiply;
import com.selsavan.datashared.mdx.operator.arithmetic.Power;
import com.selsavan.datashared.mdx.operator.arithmetic.Subtract;
import com.selsavan.datashared.mdx.operator.unary.Negative;
import com.selsavan.datashared.mdx.operator.unary.Positive;

public interface NumericExpression extends ScalarExpression {
   default Add add(NumericExpression numericExpression) {
      return new Add(this, numericExpression);
   }
   
   default Divide divide(NumericExpression numericExpression) {
      return new Divide(this, numericExpression);
   }
   
   default Multiply multiply(NumericExpression numericExpression) {
      return new Multiply(this, numericExpression);
   }
   
   default Power power(NumericExpression numericExpression) {
      return new Power(this, numericExpression);
   }
   
   default Subtract subtract(NumericExpression numericExpression) {
      return new Subtract(this, numericExpression);
   }
   
   /**
    * Negative and Positive wrap only this expression and take no second operand.
    */
   default Negative negative() {
      return new Negative(this);
   }
   
   default Positive positive() {
      return new Positive(this);
   }
}
