/*
 * Builds calls to the function named by an implementation's toString(), or renames an existing
 * call while keeping its other parts.
 */
package net.sf.jsqlparser.util.deparser.domo.engine;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;

public interface EngineFunction {
  default Function call(Expression... expressions) {
    return Function.function(toString(), expressions);
  }

  default Function rename(Function function) {
    return function.newBuilder().withName(toString()).build();
  }
}
