/*
 * Represents an EXISTS test over one right-hand expression as an immutable node, with a flag for
 * the negated form. Values enter through the public JSON creator or the nested builder. newBuilder
 * seeds a builder from an existing node, including its parser node, so a copy can change one field
 * and keep the rest. Equality, hashing and printing all use the same two fields.
 */
package net.sf.jsqlparser.expression.operators.relational;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * {@code [NOT] EXISTS (sub-select)}.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExistsExpression extends ASTNodeAccessImpl implements Expression {

    /**
     * Printed directly after the keyword; nothing checks it, so if it is null, toString shows
     * null.
     */
    protected final Expression rightExpression;
    protected final boolean not;

    @JsonCreator
    public ExistsExpression(@JsonProperty(value = "rightExpression") Expression rightExpression,
                            @JsonProperty(value = "not") boolean not) {
        this.rightExpression = rightExpression;
        this.not = not;
    }

    public Expression getRightExpression() {
        return rightExpression;
    }

    public boolean isNot() {
        return not;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public ExistsExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // With not set and a right side printing as (SELECT 1), the result is NOT EXISTS (SELECT
        // 1): the keyword and its trailing space come first, and no brackets are added here.
        return (not ? "NOT EXISTS " : "EXISTS ") + rightExpression;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExistsExpression)) {
            return false;
        }
        ExistsExpression that = (ExistsExpression) o;
        // Asking the other object's canEqual keeps equals symmetric when a subclass narrows
        // canEqual; the parser node is not compared, so nodes parsed from different places can be
        // equal.
        return that.canEqual(this) && Objects.equals(rightExpression, that.rightExpression)
                && not == that.not;
    }

    @Override
    public int hashCode() {
        // Uses exactly the two fields that equals compares, so hashes stay consistent with
        // equality.
        return Objects.hash(rightExpression, not);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof ExistsExpression;
    }

    @Override
    public ExistsExpression.Builder newBuilder() {
        return builder(this);
    }

    public static ExistsExpression.Builder builder() {
        return new ExistsExpression.Builder();
    }

    public static ExistsExpression.Builder builder(ExistsExpression existsExpression) {
        return new ExistsExpression.Builder(existsExpression);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Expression rightExpression;
        private boolean not;

        /**
         * Starts empty: no right side, not false and no parser node.
         */
        private Builder() {
        }

        private Builder(ExistsExpression existsExpression) {
            if (existsExpression == null) {
                // A null source gives the same empty state as the no-argument constructor.
                return;
            }
            this.rightExpression = existsExpression.rightExpression;
            this.not = existsExpression.not;
            // The node reference is shared, not cloned, so the copy points at the same parse-tree
            // node.
            this.node = existsExpression.node;
        }

        public Builder withRightExpression(Expression rightExpression) {
            this.rightExpression = rightExpression;
            return this;
        }

        public Builder withNot(boolean not) {
            this.not = not;
            return this;
        }

        @Override
        public ExistsExpression build() {
            ExistsExpression existsExpression = new ExistsExpression(rightExpression, not);
            // Attaches the held parser node, which is null for a builder started from scratch.
            existsExpression.setASTNode(node);
            return existsExpression;
        }
    }
}
