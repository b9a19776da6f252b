/*
 * Shared state and behaviour for operators with a left and a right operand. The base class holds
 * the two operands, prints them around the subclass's operator text, and compares them. A subclass
 * supplies getStringExpression, the visitor methods and a concrete Builder. The generic Builder
 * keeps the operand setters chainable on the subclass builder type.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * Base of the two-operand operators. Subclasses name their operator; equality also requires the same
 * class (ASTNodeAccessImpl.canEqual).
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BinaryExpression extends ASTNodeAccessImpl implements Expression {

    protected final Expression leftExpression;
    protected final Expression rightExpression;

    protected BinaryExpression(Expression leftExpression, Expression rightExpression) {
        this.leftExpression = leftExpression;
        this.rightExpression = rightExpression;
    }

    public Expression getLeftExpression() {
        return leftExpression;
    }

    public Expression getRightExpression() {
        return rightExpression;
    }

    /** The operator as written between the operands, e.g. "+" or "AND". */
    @JsonIgnore
    public abstract String getStringExpression();

    @Override
    public String toString() {
        // For operands a and b and operator text "+", the result is "a + b"; this method adds no
        // parentheses around either operand.
        return leftExpression + " " + getStringExpression() + " " + rightExpression;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BinaryExpression)) {
            return false;
        }
        BinaryExpression that = (BinaryExpression) o;
        // Class checking is left to canEqual; this method compares only the two operands.
        return that.canEqual(this)
                && Objects.equals(leftExpression, that.leftExpression)
                && Objects.equals(rightExpression, that.rightExpression);
    }

    @Override
    public int hashCode() {
        // Mixing in the simple class name means two different operator classes over the same
        // operands usually hash differently.
        return Objects.hash(getClass().getSimpleName(), leftExpression, rightExpression);
    }

    public abstract static class Builder<B extends Builder<B>> extends Buildable {

        protected SimpleNode node;
        protected Expression leftExpression;
        protected Expression rightExpression;

        protected Builder() {
        }

        /**
         * Copies the operands and the parser node from an existing expression; a null source
         * leaves them null.
         */
        protected Builder(BinaryExpression source) {
            if (source == null) {
                return;
            }
            this.leftExpression = source.leftExpression;
            this.rightExpression = source.rightExpression;
            this.node = source.node;
        }

        @SuppressWarnings("unchecked")
        protected B self() {
            return (B) this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.EXPRESSION)
        public B withLeftExpression(Expression leftExpression) {
            this.leftExpression = leftExpression;
            return self();
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.EXPRESSION)
        public B withRightExpression(Expression rightExpression) {
            this.rightExpression = rightExpression;
            return self();
        }

        @Override
        public abstract BinaryExpression build();
    }
}
