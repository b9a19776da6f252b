/*
 * Runtime error for one rejected function argument, with status 400 and code INVALID_PARAMETER.
 * The Builder sanitizes the argument text and calls the two-string constructor, which fills the
 * {0} placeholder from a positional details map. For example, the name LEFT with argument x gives
 * "LEFT Error: Parameter [x] is invalid".
 */
package net.sf.jsqlparser.util.exception;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.Map;

public class InvalidParameterException extends TranslationCodedException {

    protected InvalidParameterException(String param, String functionName) {
        this(functionName + " Error: Parameter [{0}] is invalid", 400, null, TranslationErrorCodes.INVALID_PARAMETER, buildMap(param), functionName);
    }

    @JsonCreator
    protected InvalidParameterException(@JsonProperty("message") String message,
            @JsonProperty("responseStatus") int responseStatus,
            @JsonProperty("responseHeaders") Map<String, Collection<String>> responseHeaders,
            @JsonProperty("errorCode") String errorCode,
            @JsonProperty("details") Map<String, Object> details,
            @JsonProperty("functionName") String functionName) {
        super(null, message, 400, null, TranslationErrorCodes.INVALID_PARAMETER, details);
    }

    public static class Builder {

        private String param;
        private String functionName;
        private ErrorMessageSanitizer sanitizer;

        /**
         * The function name comes first, then the argument text. A null sanitizer throws
         * IllegalArgumentException.
         */
        public Builder(String functionName, String param, ErrorMessageSanitizer sanitizer) {
            this.param = param;
            this.sanitizer = sanitizer;
            this.functionName = functionName;
            if (null == sanitizer) {
                throw new IllegalArgumentException("Sanitizer may not be null!");
            }
        }

        /**
         * Only the argument text is sanitized; the function name goes into the message as given.
         */
        public InvalidParameterException build() {
            return new InvalidParameterException(sanitizer.sanitize(param), functionName);
        }

    }
}
