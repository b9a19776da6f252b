/*
 * Exception for a function the engine cannot express, passing the message and function name to its
 * base.
 */
package net.sf.jsqlparser.util.deparser.domo.engine;

public class UnsupportedFunctionException extends BaseFunctionException {
    public UnsupportedFunctionException(String message, String name) {
        super(message, name);
    }
}
