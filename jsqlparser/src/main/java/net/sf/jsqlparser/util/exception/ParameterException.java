/*
 * Package-private base for parameter errors that adds a mutable function name to
 * TranslationCodedException. The first constructor passes a null cause; the second forwards one.
 */
package net.sf.jsqlparser.util.exception;

import java.util.Collection;
import java.util.Map;

abstract class ParameterException extends TranslationCodedException {

    /**
     * Neither constructor sets this field, so it stays null until setFunctionName is called.
     */
    private String functionName;

    protected ParameterException(String message, int responseStatus, Map<String, Collection<String>> responseHeaders, String errorCode, Map<String, Object> details) {
        super(null, message, responseStatus, responseHeaders, errorCode, details);
    }

    protected ParameterException(Throwable cause, String message, int responseStatus, Map<String, Collection<String>> responseHeaders, String errorCode, Map<String, Object> details) {
        super(cause, message, responseStatus, responseHeaders, errorCode, details);
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getFunctionName() {
        return functionName;
    }
}
