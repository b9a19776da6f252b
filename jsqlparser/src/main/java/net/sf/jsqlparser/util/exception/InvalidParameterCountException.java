/*
 * Runtime error for a function called with a rejected number of arguments, carrying status 400 and
 * code INVALID_PARAMETER_COUNT. Callers use the Builder, which requires a sanitizer, cleans the
 * count text and calls the two-string constructor. That constructor builds a template whose {0} is
 * filled from a details map keyed "0". For example, the name SUM with count 3 gives "SUM Error:
 * Number of input parameters [3] is invalid."
 */
package net.sf.jsqlparser.util.exception;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.Map;

public class InvalidParameterCountException extends ParameterException {

    protected InvalidParameterCountException(String paramCount, String functionName) {
        // The count comes first and the name second here, the reverse of the Builder's argument
        // order.
        this(functionName + " Error: Number of input parameters [{0}] is invalid.", 400, null, TranslationErrorCodes.INVALID_PARAMETER_COUNT, buildMap(paramCount), functionName);
    }

    /**
     * Jackson creator for deserialization; message, status, headers, code and details go to
     * ParameterException.
     */
    @JsonCreator
    protected InvalidParameterCountException(@JsonProperty("message") String message,
                                             @JsonProperty("responseStatus") int responseStatus,
                                             @JsonProperty("responseHeaders") Map<String, Collection<String>> responseHeaders,
                                             @JsonProperty("errorCode") String errorCode,
                                             @JsonProperty("details") Map<String, Object> details,
                                             @JsonProperty("functionName") String functionName) {
        super(message, responseStatus, responseHeaders, errorCode, details);
    }

    public static class Builder {
        private String paramCount;
        private String functionName;
        private ErrorMessageSanitizer sanitizer;

        public Builder(String functionName, String paramCount, ErrorMessageSanitizer sanitizer) {
            this.paramCount = paramCount;
            this.functionName = functionName;
            this.sanitizer = sanitizer;

            // Because a null sanitizer is rejected here, build can call it without checking.
            if (null == sanitizer) {
                throw new IllegalArgumentException("Sanitizer may not be null!");
            }
        }

        public InvalidParameterCountException build() {
            return new InvalidParameterCountException(sanitizer.sanitize(paramCount), functionName);

        }
    }
}
