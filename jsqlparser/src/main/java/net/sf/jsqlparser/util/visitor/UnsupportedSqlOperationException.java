package net.sf.jsqlparser.util.visitor;

/**
 * A custom exception indicating that a structure within the {@link net.sf.jsqlparser.JsqlObject} structure is currently
 * unsupported for a given operation.
 */
public class UnsupportedSqlOperationException extends UnsupportedOperationException {

    /**
     * Both stay null until withPosition is called.
     */
    Integer posStart;
    Integer posLength;

    public UnsupportedSqlOperationException() {
        super();
    }

    public UnsupportedSqlOperationException(String message) {
        super(message);
    }

    public UnsupportedSqlOperationException(Throwable cause) {
        super(cause);
    }

    public UnsupportedSqlOperationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Returns this so it can be chained onto a throw expression, e.g. throw new
     * UnsupportedSqlOperationException(msg).withPosition(3, 5).
     */
    public UnsupportedSqlOperationException withPosition(int start, int length) {
        posStart = start;
        posLength = length;
        return this;
    }
}
