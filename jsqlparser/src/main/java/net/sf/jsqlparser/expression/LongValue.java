/*
 * Holds an integer literal as the exact text it was written in, and requires at construction that
 * Long.parseLong accepts that text. toString returns the text, while equality and hashing use the
 * parsed number, so different spellings of one value compare equal. Builder copies the text and
 * parser node. longValue is a shortcut that builds an instance from a primitive long.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * An integer literal; the text as written is kept and must parse as a long.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class LongValue extends ASTNodeAccessImpl implements Expression {

    protected final String stringValue;

    @JsonCreator
    protected LongValue(@JsonProperty(value = "stringValue") String stringValue) {
        try {
            // Rejects null, empty text, decimals, and values outside the long range, such as
            // 9223372036854775808. A leading + or - sign is accepted.
            Long.parseLong(stringValue);
        }
        catch (NumberFormatException e) {
            // Rethrown as IllegalArgumentException naming the bad text, with the parse error kept
            // as the cause.
            throw new IllegalArgumentException(String.format("illegal long value \"%s\"", stringValue), e);
        }
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    @JsonIgnore
    public long getValue() {
        // Parsed again on each call. The constructor's check ensures this parse cannot throw.
        return Long.parseLong(stringValue);
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public LongValue acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        return stringValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LongValue)) {
            return false;
        }
        LongValue that = (LongValue) o;
        // The comparison is numeric, so 007, +7 and 7 are equal even though their toString output
        // differs.
        return that.canEqual(this) && getValue() == that.getValue();
    }

    @Override
    public int hashCode() {
        // Hashes the number rather than the text, so equal values such as 007 and 7 share a hash.
        return Long.hashCode(getValue());
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof LongValue;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(LongValue longValue) {
        return new Builder(longValue);
    }

    public static LongValue longValue(long value) {
        // Goes through the builder, so the result is checked like any other. The text is the
        // canonical decimal form; for example, -5 is stored as "-5".
        return builder().withStringValue(Long.toString(value)).build();
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private String stringValue;

        private Builder(LongValue longValue) {
            if (longValue == null) {
                return;
            }
            this.stringValue = longValue.stringValue;
            this.node = longValue.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.LONG)
        public Builder withStringValue(String stringValue) {
            this.stringValue = stringValue;
            return this;
        }

        @Override
        public LongValue build() {
            LongValue longValue = new LongValue(stringValue);
            longValue.setASTNode(node);
            return longValue;
        }
    }
}
