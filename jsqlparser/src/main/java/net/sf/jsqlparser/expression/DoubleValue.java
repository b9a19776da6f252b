/*
 * Represents a decimal numeric literal as an immutable expression node that keeps the number's
 * text exactly as written, not a parsed double. The constructor, used by both Jackson and the
 * Builder, rejects text outside NUMBER. doubleValue(double) turns a Java double into that text
 * through Double.toString and the Builder, so it passes the same check.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.regex.Pattern;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * A decimal literal; the text as written is kept, plain digits with an optional fraction and
 * exponent.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DoubleValue extends ASTNodeAccessImpl implements Expression {

    /**
     * An optional minus, then digits with an optional point and fraction, or a point followed by
     * digits, then an optional exponent. "1.", ".5", "-2.5E-3" and "1e10" match, while "+1", "."
     * and "1e" do not.
     */
    private static final Pattern NUMBER = Pattern.compile("-?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

    protected final String stringValue;

    @JsonCreator
    protected DoubleValue(@JsonProperty(value = "stringValue") String stringValue) {
        // Null or non-matching text throws here, so stringValue is never null afterwards, which
        // equals and hashCode depend on.
        if (stringValue == null || !NUMBER.matcher(stringValue).matches()) {
            throw new IllegalArgumentException(String.format("illegal double value \"%s\"", stringValue));
        }
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public DoubleValue acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Returns the text exactly as stored, so "1.50" prints as 1.50, not 1.5.
        return stringValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DoubleValue)) {
            return false;
        }
        DoubleValue that = (DoubleValue) o;
        // Compares text, not numeric value: "1.0" and "1.00" are unequal.
        return that.canEqual(this) && stringValue.equals(that.stringValue);
    }

    @Override
    public int hashCode() {
        return stringValue.hashCode();
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof DoubleValue;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(DoubleValue doubleValue) {
        return new Builder(doubleValue);
    }

    public static DoubleValue doubleValue(double value) {
        // Double.toString gives "1.5" for 1.5 and "1.0E20" for 1e20, and NUMBER accepts both. NaN
        // and the infinities print as words that NUMBER rejects, so they throw.
        return builder().withStringValue(Double.toString(value)).build();
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private String stringValue;

        private Builder(DoubleValue doubleValue) {
            if (doubleValue == null) {
                return;
            }
            this.stringValue = doubleValue.stringValue;
            // The node is copied so a rebuilt value keeps its parse-tree node.
            this.node = doubleValue.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.DOUBLE)
        public Builder withStringValue(String stringValue) {
            this.stringValue = stringValue;
            return this;
        }

        @Override
        public DoubleValue build() {
            DoubleValue doubleValue = new DoubleValue(stringValue);
            doubleValue.setASTNode(node);
            return doubleValue;
        }
    }
}
