/*
 * Represents a null test on one expression as an immutable node, with a flag choosing the negated
 * form. Instances come from the public JSON creator or the nested builder, which the isNull
 * factory and newBuilder both use. Seeding a builder from an existing node copies both fields and
 * its parser node. Printing, equality and hashing all use the expression and the flag, and the
 * accept methods pass the node to the matching visitor overload.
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
 * {@code a IS [NOT] NULL}.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class IsNullExpression extends ASTNodeAccessImpl implements Expression {

    protected final Expression leftExpression;
    /**
     * Negates the test and places NOT after IS rather than in front of the whole expression.
     */
    protected final boolean not;

    @JsonCreator
    public IsNullExpression(@JsonProperty(value = "leftExpression") Expression leftExpression,
                            @JsonProperty(value = "not") boolean not) {
        this.leftExpression = leftExpression;
        this.not = not;
    }

    public Expression getLeftExpression() {
        return leftExpression;
    }

    public boolean isNot() {
        return not;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public IsNullExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // The operand comes first: a with not set prints a IS NOT NULL, otherwise a IS NULL, and a
        // null operand prints as null IS NULL.
        return leftExpression + (not ? " IS NOT NULL" : " IS NULL");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IsNullExpression)) {
            return false;
        }
        IsNullExpression that = (IsNullExpression) o;
        // The parser node takes no part, and calling the other object's canEqual keeps equality
        // symmetric if a subclass narrows it.
        return that.canEqual(this) && Objects.equals(leftExpression, that.leftExpression)
                && not == that.not;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal nodes hash alike.
        return Objects.hash(leftExpression, not);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof IsNullExpression;
    }

    @Override
    public IsNullExpression.Builder newBuilder() {
        return builder(this);
    }

    public static IsNullExpression.Builder builder() {
        return new IsNullExpression.Builder();
    }

    public static IsNullExpression.Builder builder(IsNullExpression isNullExpression) {
        return new IsNullExpression.Builder(isNullExpression);
    }

    public static IsNullExpression isNull(Expression leftExpression) {
        // Always gives the plain IS NULL form with no parser node; use withNot(true) on a builder
        // for IS NOT NULL.
        return builder().withLeftExpression(leftExpression).build();
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Expression leftExpression;
        private boolean not;

        /**
         * Empty start: no operand, not false and no parser node.
         */
        private Builder() {
        }

        private Builder(IsNullExpression isNullExpression) {
            if (isNullExpression == null) {
                // A null source leaves the builder in the same empty state as builder().
                return;
            }
            this.leftExpression = isNullExpression.leftExpression;
            this.not = isNullExpression.not;
            // The parse-tree node is shared by reference with the source.
            this.node = isNullExpression.node;
        }

        public Builder withLeftExpression(Expression leftExpression) {
            this.leftExpression = leftExpression;
            return this;
        }

        public Builder withNot(boolean not) {
            this.not = not;
            return this;
        }

        @Override
        public IsNullExpression build() {
            IsNullExpression isNullExpression = new IsNullExpression(leftExpression, not);
            // Attaches the held parser node, which is null for a builder not seeded from a node.
            isNullExpression.setASTNode(node);
            return isNullExpression;
        }
    }
}
