/*
 * Represents an SQL string literal kept in quote-doubled form, with an optional prefix printed
 * before the opening quote. The main constructor first strips one pair of enclosing quotes when
 * that turns invalid text into valid text. It then either runs the checks (each quote doubled,
 * prefix in ALLOWED_PREFIXES) or skips them, and records in validated whether they ran or were
 * vouched for. build() always runs the checks, buildUnsafe() never does, and the JSON creator
 * skips them when its v flag is true. Equality and hashing use the value and the prefix only, not
 * the flags.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;

import java.util.Objects;
import java.util.Set;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.ValidatedJsqlObject;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * A string literal. The value is kept in its escaped form (quotes doubled) without the surrounding
 * quotes; an optional prefix such as N or E is written before the opening quote.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class StringValue extends ASTNodeAccessImpl implements Expression, ValidatedJsqlObject {

    /**
     * Looked up with the upper-cased prefix, so n and N both pass while the prefix is stored and
     * printed exactly as given.
     */
    private static final Set<String> ALLOWED_PREFIXES = ImmutableSet.of("N", "U", "E", "R", "B", "RB", "Q", "_UTF8");

    /**
     * Whether the caller vouched for the value; both Builder paths pass false, so it is only set
     * true through the JSON creator.
     */
    protected final boolean preValidated;
    /**
     * True when the checks ran and passed or preValidated vouched for the value; buildUnsafe()
     * results hold false because their checks were skipped.
     */
    protected final boolean validated;
    protected final String value;
    protected final String prefix;

    @JsonCreator
    protected StringValue(@JsonProperty(value = "v") boolean preValidated,
                          @JsonProperty(value = "value") String value,
                          @JsonProperty(value = "prefix") String prefix) {
        // isValidated is written under the same key v, so a value that was valid when written is
        // read back without rechecking, while a buildUnsafe value, written with v false, is
        // checked on reading.
        this(false, preValidated, value, prefix);
    }

    protected StringValue(boolean skipValidation, boolean preValidated, String value, String prefix) {
        this.preValidated = preValidated;
        // A value given with its quotes ('abc') loses them, but only when it is not already a
        // valid escaped text: "''" stays one escaped quote.
        if (value != null && value.length() > 1 && value.startsWith("'") && value.endsWith("'")
                && !isEscaped(value) && isEscaped(value.substring(1, value.length() - 1))) {
            // For example 'abc' becomes abc and 'it''s' becomes it''s, while ''' keeps its quotes
            // because its inner text is not valid, and is then rejected below unless checks are
            // skipped.
            value = value.substring(1, value.length() - 1);
        }
        // buildUnsafe passes skipValidation and the JSON creator may pass preValidated; either way
        // no check runs and validated just copies preValidated.
        if (skipValidation || preValidated) {
            this.validated = preValidated;
        }
        else {
            // Runs on the text after stripping, so abc and it''s pass, while it's fails because
            // its quote is single; a null value is rejected here as well.
            if (value == null || !isEscaped(value)) {
                throw new IllegalArgumentException(String.format(
                        "illegal string value \"%s\": quotes must be doubled", value));
            }
            // A null prefix means none; others are upper-cased only for this lookup, so e is
            // accepted as E but still stored and printed as e.
            if (prefix != null && !ALLOWED_PREFIXES.contains(prefix.toUpperCase())) {
                throw new IllegalArgumentException(String.format("illegal string value prefix \"%s\"", prefix));
            }
            this.validated = true;
        }
        this.value = value;
        this.prefix = prefix;
    }

    private static boolean isEscaped(String value) {
        // Removing every doubled pair must leave no quote: it''s becomes its and passes, it's
        // keeps its quote and fails, and ''' becomes ' and fails.
        return value.replace("''", "").indexOf('\'') < 0;
    }

    @Override
    @JsonIgnore
    public boolean isPreValidated() {
        return preValidated;
    }

    /**
     * Written under the key v that the JSON creator reads back as preValidated, with the boolean
     * shaped as a number.
     */
    @JsonProperty(value = "v")
    @JsonFormat(shape = JsonFormat.Shape.NUMBER)
    @Override
    public boolean isValidated() {
        return validated;
    }

    @JsonProperty(value = "value")
    public String getEscapedValue() {
        return value;
    }

    @JsonIgnore
    public String getNotEscapedValue() {
        // Undoes the doubling, so it''s gives it's; enclosing quotes were already removed when the
        // value was stored.
        return value == null ? null : value.replace("''", "'");
    }

    public String getPrefix() {
        return prefix;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public StringValue acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // The quotes are added back around the stored text, so prefix E and value it''s print as
        // E'it''s'.
        return (prefix == null ? "" : prefix) + "'" + value + "'";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StringValue)) {
            return false;
        }
        StringValue that = (StringValue) o;
        // The validation flags are left out, so a checked and an unchecked literal with the same
        // text and prefix are equal and hash alike.
        return that.canEqual(this) && Objects.equals(value, that.value) && Objects.equals(prefix, that.prefix);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, prefix);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof StringValue;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(StringValue stringValue) {
        return new Builder(stringValue);
    }

    /** The text is taken as escaped (quotes doubled); surrounding quotes are dropped. */
    public static StringValue string(String escapedValue) {
        // Goes through build(), so text with an undoubled quote such as it's throws
        // IllegalArgumentException.
        return builder().withEscapedValue(escapedValue).build();
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private String value;
        private String prefix;

        /**
         * Copies the value, prefix and node but not the flags, so newBuilder().build() rechecks
         * even a value that was vouched for or built unsafely.
         */
        private Builder(StringValue stringValue) {
            if (stringValue == null) {
                return;
            }
            this.value = stringValue.value;
            this.prefix = stringValue.prefix;
            this.node = stringValue.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.LITERAL)
        public Builder withEscapedValue(String escapedValue) {
            this.value = escapedValue;
            return this;
        }

        public Builder withPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        @Override
        public StringValue build() {
            // Both flags false means the full checks run, including the quote stripping before
            // them.
            StringValue stringValue = new StringValue(false, false, value, prefix);
            stringValue.setASTNode(node);
            return stringValue;
        }

        // Skips the quote check, e.g. for a dialect's backslash-escaped text
        public StringValue buildUnsafe() {
            // The prefix check is skipped as well, while enclosing quotes are still stripped; the
            // result reports isValidated() as false.
            StringValue stringValue = new StringValue(true, false, value, prefix);
            stringValue.setASTNode(node);
            return stringValue;
        }
    }
}
