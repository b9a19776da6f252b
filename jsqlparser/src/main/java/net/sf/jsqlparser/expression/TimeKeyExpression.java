/*
 * Holds a time keyword exactly as written and prints it unchanged. The constructor accepts only
 * text matching a word-like pattern with an optional trailing pair of parentheses that may hold
 * digits, so the node cannot carry arbitrary SQL. equals also treats a Function with the same
 * printed text as equal, while hashCode depends only on the stored text. timeKey() and the Builder
 * both create instances through that checking constructor.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * A time keyword as written, e.g. CURRENT_DATE, CURRENT_TIMESTAMP(), NOW(), SYSDATE.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeKeyExpression extends ASTNodeAccessImpl implements Expression {

    /**
     * Stored as written, so its case and inner spaces are kept when it is printed.
     */
    protected final String stringValue;

    @JsonCreator
    protected TimeKeyExpression(@JsonProperty(value = "stringValue") String stringValue) {
        // The whole text must match: CURRENT_DATE, CURRENT TIMESTAMP, NOW() and
        // CURRENT_TIMESTAMP(3) pass, while NOW(a), a leading digit or space, text after the
        // parentheses and the empty string fail.
        if (stringValue == null || !stringValue.matches("[A-Za-z_][A-Za-z0-9_ ]*(\\(\\d*\\))?")) {
            throw new IllegalArgumentException(String.format("illegal time key \"%s\"", stringValue));
        }
        this.stringValue = stringValue;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public TimeKeyExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    public String getStringValue() {
        return stringValue;
    }

    @Override
    public String toString() {
        return stringValue;
    }

    /**
     * Like Function.equals: a Function that renders to the same SQL text is equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Tested before the type check, so a Function whose toString matches, with both printing
        // NOW(), counts as equal from this side; the other direction is decided by
        // Function.equals.
        if (o instanceof Function) {
            return Objects.equals(toString(), o.toString());
        }
        if (!(o instanceof TimeKeyExpression)) {
            return false;
        }
        TimeKeyExpression that = (TimeKeyExpression) o;
        // stringValue cannot be null because the constructor rejects null, so it is dereferenced
        // without a null-safe call.
        return that.canEqual(this) && stringValue.equals(that.stringValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(stringValue);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof TimeKeyExpression;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(TimeKeyExpression timeKeyExpression) {
        return new Builder(timeKeyExpression);
    }

    public static TimeKeyExpression timeKey(String stringValue) {
        // Goes through build(), so text the pattern rejects throws IllegalArgumentException, and
        // the result has no parse node.
        return builder().withStringValue(stringValue).build();
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private String stringValue;

        private Builder() {
        }

        private Builder(TimeKeyExpression source) {
            if (source == null) {
                return;
            }
            this.stringValue = source.stringValue;
            // Copies the parse node along with the text so a rebuilt copy keeps its parse-tree
            // link.
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.TIME_KEY)
        public Builder withStringValue(String stringValue) {
            this.stringValue = stringValue;
            return this;
        }

        @Override
        public TimeKeyExpression build() {
            TimeKeyExpression timeKeyExpression = new TimeKeyExpression(stringValue);
            timeKeyExpression.setASTNode(node);
            return timeKeyExpression;
        }
    }
}
