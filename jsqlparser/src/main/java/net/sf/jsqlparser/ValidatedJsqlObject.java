/*
 * Marks a JsqlObject that reports whether it is validated or pre-validated.
 */
package net.sf.jsqlparser;

public interface ValidatedJsqlObject extends JsqlObject {

    boolean isValidated();

    boolean isPreValidated();
}
