/*
 * Models a JDBC timestamp literal as an immutable syntax-tree node that holds the text between the
 * quotes. The constructor is used by Jackson and by Builder.build, and it checks the text with
 * LocalDateTime, so no instance is created from text that fails to parse. toString restores the
 * braces and quotes. Builder copies the value and AST node from an existing instance so newBuilder
 * can derive a changed copy, and the check runs again at build.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDateTime;
import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * A JDBC timestamp escape, {ts 'yyyy-MM-dd HH:mm:ss[.f]'}. The value is kept without quotes.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimestampValue extends ASTNodeAccessImpl implements Expression {

    /**
     * Stored with its original space separator. Only the parse check sees the 'T' form.
     */
    protected final String value;

    @JsonCreator
    protected TimestampValue(@JsonProperty(value = "value") String value) {
        try {
            // ISO local date-time needs 'T' between date and time, so the SQL form "yyyy-MM-dd
            // HH:mm:ss" is checked as "yyyy-MM-ddTHH:mm:ss". Every space is replaced, so text with
            // an extra space gets a second 'T' and is rejected. Text that already uses 'T' is
            // accepted as is. A null value throws NullPointerException at replace, which this
            // catch also turns into IllegalArgumentException.
            LocalDateTime.parse(value.replace(' ', 'T'));
        }
        catch (RuntimeException e) {
            throw new IllegalArgumentException(String.format("illegal timestamp value \"%s\"", value), e);
        }
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public TimestampValue acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        return "{ts '" + value + "'}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TimestampValue)) {
            return false;
        }
        TimestampValue that = (TimestampValue) o;
        // Compares the raw strings, so a value with fractional seconds ".0" and one without are
        // unequal even though they name the same instant.
        return that.canEqual(this) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof TimestampValue;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        // Starts empty; build fails with IllegalArgumentException until withValue sets a parseable
        // string.
        return new Builder(null);
    }

    public static Builder builder(TimestampValue timestampValue) {
        return new Builder(timestampValue);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private String value;

        private Builder(TimestampValue timestampValue) {
            if (timestampValue == null) {
                return;
            }
            this.value = timestampValue.value;
            this.node = timestampValue.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.TIMESTAMP)
        public Builder withValue(String value) {
            this.value = value;
            return this;
        }

        @Override
        public TimestampValue build() {
            // The constructor's check is the only validation, so a bad value set through withValue
            // is reported here.
            TimestampValue timestampValue = new TimestampValue(value);
            timestampValue.setASTNode(node);
            return timestampValue;
        }
    }
}
