/*
 * Runtime exception that carries a status, an error code, optional response headers and a details
 * map, and can be read back by Jackson, which ignores unknown JSON properties. The message is a
 * template. replaceVariables swaps each {name} for the matching details value, and the result
 * becomes both the Throwable message and the message field. The raw template is kept as
 * localizationResult. buildMap produces the positional details map that subclasses pass in.
 */
package net.sf.jsqlparser.util.exception;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TranslationCodedException extends RuntimeException {

    private Throwable cause;
    private String message;
    @SuppressWarnings("unused")
    private int responseStatus;
    private String code;
    private Map<String, Collection<String>> responseHeaders;
    private Map<String, Object> details;
    private String localizationResult;
    
    public TranslationCodedException(Throwable cause, String message, int statusCode, String code) {
        // Headers and details are left null, so the message is used exactly as given, with no
        // substitution.
        this(cause, message, statusCode, null, code, null);
    }

    @JsonCreator
    public TranslationCodedException(@JsonProperty("cause") Throwable cause,
            @JsonProperty("message") String message,
            @JsonProperty("responseStatus") int responseStatus,
            @JsonProperty("responseHeaders") Map<String, Collection<String>> responseHeaders,
            @JsonProperty("code") String code,
            @JsonProperty("details") Map<String, Object> details) {
        super(replaceVariables(message, details), cause);
        this.cause = cause;
        this.message = replaceVariables(message, details);
        this.responseStatus = responseStatus;
        this.responseHeaders = responseHeaders;
        this.code = code;
        this.details = details;
        // Keeps the template before substitution, for example "[{0}]" rather than "[3]".
        // @JsonIgnore on its getter keeps it out of JSON output.
        this.localizationResult = message;
        
    }

    @JsonIgnore
    public String getLocalizationResult() {
	return localizationResult;
    }

    public static String replaceVariables(String rawMessage, Map<String, Object> details) {
        // With null or empty details the template is returned unchanged, braces included, and may
        // itself be null.
        if (details == null || details.isEmpty()) {
            return rawMessage;
        }

        StringBuilder sb = new StringBuilder();
        StringBuilder paramBuilder = new StringBuilder();
        boolean inParam = false;

        // With non-empty details, a null template yields an empty string instead of null.
        if (null != rawMessage) {
            for (int i = 0; i < rawMessage.length(); i++) {
                char c = rawMessage.charAt(i);
                switch (c) {
                case '{':
                    inParam = true;
                    break;
                case '}':
                    inParam = false;
                    String varName = paramBuilder.toString();
                    Object varVal = details.get(varName);
                    // An unknown name or a null value puts the placeholder back as written, so {1}
                    // stays {1} when only "0" is mapped.
                    if (varVal != null) {
                        sb.append(varVal.toString());
                    } else {
                        sb.append("{").append(varName).append("}");
                    }
                    // Clearing the buffer lets the next placeholder start with an empty name.
                    paramBuilder.setLength(0);
                    break;
                default:
                    if (inParam) {
                        paramBuilder.append(c);
                    } else {
                        sb.append(c);
                    }
                }
            }
        }

        return sb.toString();
    }

    /**
     * Keys are argument positions as strings, matching placeholders {0}, {1} and so on:
     * buildMap("3", "x") gives {"0"="3", "1"="x"}.
     */
    static Map<String, Object> buildMap(Object... values) {
        Map<String, Object> map = new HashMap<>();
        int count = 0;

        for (Object val : values) {
            map.put(String.valueOf(count), val);
            count++;
        }

        return map;
    }
}
