/*
 * Turns an implementation's toString() into the target type of a CAST; the one-argument form
 * always uses the CAST keyword.
 */
package net.sf.jsqlparser.util.deparser.domo.engine;

import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.Expression;

public interface EngineDataType {
  default CastExpression cast(Expression expression) {
    return cast(expression, true);
  }

  default CastExpression cast(Expression expression, boolean useCastKeyword) {
    return CastExpression.cast(expression, toString(), useCastKeyword);
  }
}
