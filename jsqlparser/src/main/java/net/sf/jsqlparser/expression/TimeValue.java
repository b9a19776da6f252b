/*
 * Models a JDBC time literal as an immutable syntax-tree node that holds the text between the
 * quotes. The constructor is reached both from Jackson deserialization and from Builder.build, and
 * it parses the text with LocalTime before storing it, so no instance is created from text that
 * fails to parse. toString puts the braces and quotes back. Builder copies the value and AST node
 * of an existing instance, so newBuilder can derive a changed copy that is validated again at
 * build.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalTime;
import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * A JDBC time escape, {t 'HH:mm:ss'}. The value is kept without quotes.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeValue extends ASTNodeAccessImpl implements Expression {

    /**
     * Kept exactly as given, not normalized: "10:15" and "10:15:00" parse to the same time but
     * stay unequal under equals.
     */
    protected final String value;

    @JsonCreator
    protected TimeValue(@JsonProperty(value = "value") String value) {
        // LocalTime.parse uses the ISO local time format, so it needs two-digit hours and minutes,
        // and seconds and fractions are optional; "9:00:00" and "25:00:00" fail. Null fails too,
        // because the parse throws NullPointerException, which this catch also turns into
        // IllegalArgumentException.
        try {
            LocalTime.parse(value);
        }
        catch (RuntimeException e) {
            throw new IllegalArgumentException(String.format("illegal time value \"%s\"", value), e);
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
    public TimeValue acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        return "{t '" + value + "'}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TimeValue)) {
            return false;
        }
        TimeValue that = (TimeValue) o;
        // Asking the other object's canEqual keeps equality symmetric if a subclass overrides
        // canEqual to accept only its own type.
        return that.canEqual(this) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof TimeValue;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        // Starts with a null value, so build throws IllegalArgumentException unless withValue is
        // called first.
        return new Builder(null);
    }

    public static Builder builder(TimeValue timeValue) {
        return new Builder(timeValue);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private String value;

        private Builder(TimeValue timeValue) {
            if (timeValue == null) {
                return;
            }
            this.value = timeValue.value;
            // The AST node carries over, so a copy built from newBuilder keeps the same node as
            // its source.
            this.node = timeValue.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.TIME)
        public Builder withValue(String value) {
            this.value = value;
            return this;
        }

        @Override
        public TimeValue build() {
            // Validation runs here and not in withValue, so an illegal string is reported at build
            // time.
            TimeValue timeValue = new TimeValue(value);
            timeValue.setASTNode(node);
            return timeValue;
        }
    }
}
