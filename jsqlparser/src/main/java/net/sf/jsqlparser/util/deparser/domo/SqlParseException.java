/*
 * Unchecked exception for SQL parse failures, created with or without an underlying cause.
 */
package net.sf.jsqlparser.util.deparser.domo;

public class SqlParseException extends RuntimeException {
    public SqlParseException(String message, Exception e) {
        super(message, e);
    }

    public SqlParseException(String message) {
        super(message);
    }
}
