/*
 * Unchecked exception that only forwards an optional message and cause to RuntimeException, adding
 * no fields or behaviour.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.tm1;

public class Tm1LimitationException extends RuntimeException {

    public Tm1LimitationException() {
    }

    public Tm1LimitationException(String message) {
        super(message);
    }

    public Tm1LimitationException(String message, Throwable cause) {
        super(message, cause);
    }
}
