/*
 * Represents a [NOT] BETWEEN test made of a tested expression, a start bound, an end bound and a
 * negation flag, all final once built. Equality and hashing compare those four values and leave
 * out the attached parse node, and toString prints the SQL form directly from them. Changes go
 * through the Builder: builder(between) or newBuilder copies the four values plus the parse node,
 * the with methods replace them one at a time, and build creates a new Between and then attaches
 * the node.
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
 * {@code a [NOT] BETWEEN start AND end}.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Between extends ASTNodeAccessImpl implements Expression {

    /**
     * The value being tested, printed before BETWEEN.
     */
    protected final Expression leftExpression;
    /**
     * When true, NOT is printed before BETWEEN.
     */
    protected final boolean not;
    protected final Expression betweenExpressionStart;
    protected final Expression betweenExpressionEnd;

    /**
     * Jackson binds the four JSON properties to these parameters by name.
     */
    @JsonCreator
    public Between(@JsonProperty(value = "leftExpression") Expression leftExpression,
                   @JsonProperty(value = "not") boolean not,
                   @JsonProperty(value = "betweenExpressionStart") Expression betweenExpressionStart,
                   @JsonProperty(value = "betweenExpressionEnd") Expression betweenExpressionEnd) {
        this.leftExpression = leftExpression;
        this.not = not;
        this.betweenExpressionStart = betweenExpressionStart;
        this.betweenExpressionEnd = betweenExpressionEnd;
    }

    public Expression getLeftExpression() {
        return leftExpression;
    }

    public boolean isNot() {
        return not;
    }

    public Expression getBetweenExpressionStart() {
        return betweenExpressionStart;
    }

    public Expression getBetweenExpressionEnd() {
        return betweenExpressionEnd;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public Between acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // For example, operands a, 1 and 5 with not set print as a NOT BETWEEN 1 AND 5; a null
        // operand prints as the word null, since plain string concatenation is used.
        return leftExpression + (not ? " NOT" : "") + " BETWEEN " + betweenExpressionStart + " AND " + betweenExpressionEnd;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Between)) {
            return false;
        }
        Between that = (Between) o;
        // Calling that.canEqual(this) lets a subclass that narrows canEqual refuse equality with a
        // plain Between, which keeps equals symmetric; Objects.equals treats two null operands as
        // equal.
        return that.canEqual(this) && Objects.equals(leftExpression, that.leftExpression)
                && not == that.not
                && Objects.equals(betweenExpressionStart, that.betweenExpressionStart)
                && Objects.equals(betweenExpressionEnd, that.betweenExpressionEnd);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal objects hash alike; the parse node is left
        // out of both.
        return Objects.hash(leftExpression, not, betweenExpressionStart, betweenExpressionEnd);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Between;
    }

    @Override
    public Between.Builder newBuilder() {
        return builder(this);
    }

    public static Between.Builder builder() {
        // Every field starts as null or false, so building straight away gives a Between with null
        // operands and not set to false.
        return new Between.Builder();
    }

    public static Between.Builder builder(Between between) {
        return new Between.Builder(between);
    }

    public static final class Builder extends Buildable {

        /**
         * Copied from the source node and passed to setASTNode in build, not to the constructor.
         */
        private SimpleNode node;
        private Expression leftExpression;
        private boolean not;
        private Expression betweenExpressionStart;
        private Expression betweenExpressionEnd;

        private Builder() {
        }

        private Builder(Between between) {
            // A null source leaves the builder as empty as builder() would.
            if (between == null) {
                return;
            }
            this.leftExpression = between.leftExpression;
            this.not = between.not;
            this.betweenExpressionStart = between.betweenExpressionStart;
            this.betweenExpressionEnd = between.betweenExpressionEnd;
            // The parse node is copied too, so a rebuilt Between carries the same node as its
            // source.
            this.node = between.node;
        }

        public Builder withLeftExpression(Expression leftExpression) {
            this.leftExpression = leftExpression;
            return this;
        }

        public Builder withNot(boolean not) {
            this.not = not;
            return this;
        }

        public Builder withBetweenExpressionStart(Expression betweenExpressionStart) {
            this.betweenExpressionStart = betweenExpressionStart;
            return this;
        }

        public Builder withBetweenExpressionEnd(Expression betweenExpressionEnd) {
            this.betweenExpressionEnd = betweenExpressionEnd;
            return this;
        }

        @Override
        public Between build() {
            // Each call gives a separate Between that shares the builder's operand objects, so
            // build may be called more than once.
            Between between = new Between(leftExpression, not, betweenExpressionStart, betweenExpressionEnd);
            between.setASTNode(node);
            return between;
        }
    }
}
