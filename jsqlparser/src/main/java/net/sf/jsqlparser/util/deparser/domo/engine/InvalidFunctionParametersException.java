/*
 * Signals that a function's arguments are invalid. It passes the message and function name to its
 * base exception and keeps the parameter list for callers to read.
 */
package net.sf.jsqlparser.util.deparser.domo.engine;

import net.sf.jsqlparser.expression.operators.relational.ExpressionList;

public class InvalidFunctionParametersException extends BaseFunctionException {
    private ExpressionList parameters;
    public InvalidFunctionParametersException(String message, String name, ExpressionList parameters) {
        super(message, name);
        this.parameters = parameters;
    }
    public ExpressionList getParameters() {
        return parameters;
    }
}
