package net.sf.jsqlparser.util.deparser.domo.engine;

/**
 * Unchecked, so function translation can fail from inside the visitors without throws clauses.
 */
public class BaseFunctionException extends RuntimeException {
    private final String functionName;

    public BaseFunctionException(String message, String functionName) {
        super(message);
        this.functionName = functionName;
    }

    public String getFunctionName() {
        return functionName;
    }
}
