/*
 * Represents MySQL's regular-expression test as a binary expression carrying two flags: negation,
 * and whether the RLIKE spelling is used instead of REGEXP. The two flags are independent and the
 * constructor applies no checks, so all four combinations are valid. They determine the keyword
 * text and are part of equality and hashing alongside the operands. The builder copies both flags
 * from a source node, or leaves them false for a fresh node.
 */
package net.sf.jsqlparser.expression.operators.relational;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitor;

/**
 * MySQL's {@code a [NOT] REGEXP b}, or {@code a [NOT] RLIKE b} when written with the synonym.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegExpMySQLOperator extends BinaryExpression {

    /**
     * When true, the keyword is prefixed with NOT.
     */
    protected final boolean not;
    /**
     * Chooses only the printed keyword; RLIKE and REGEXP otherwise produce nodes with the same
     * shape.
     */
    protected final boolean useRLike;

    @JsonCreator
    protected RegExpMySQLOperator(@JsonProperty(value = "leftExpression") Expression leftExpression,
            @JsonProperty(value = "rightExpression") Expression rightExpression,
            @JsonProperty(value = "not") boolean not,
            @JsonProperty(value = "useRLike") boolean useRLike) {
        super(leftExpression, rightExpression);
        this.not = not;
        this.useRLike = useRLike;
    }

    public boolean isNot() {
        return not;
    }

    public boolean isUseRLike() {
        return useRLike;
    }

    @Override
    public String getStringExpression() {
        // Trace: not = true, useRLike = false gives "NOT REGEXP"; not = false, useRLike = true
        // gives "RLIKE".
        return (not ? "NOT " : "") + (useRLike ? "RLIKE" : "REGEXP");
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public RegExpMySQLOperator acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean equals(Object o) {
        // The flags are compared only after the inherited comparison succeeds, so REGEXP and RLIKE
        // nodes with the same operands are not equal.
        if (!super.equals(o)) {
            return false;
        }
        RegExpMySQLOperator that = (RegExpMySQLOperator) o;
        return not == that.not && useRLike == that.useRLike;
    }

    @Override
    public int hashCode() {
        // Includes both flags and the inherited hash, in line with `equals`.
        return Objects.hash(not, useRLike, super.hashCode());
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(RegExpMySQLOperator regExpMySQLOperator) {
        return new Builder(regExpMySQLOperator);
    }

    public static final class Builder extends BinaryExpression.Builder<Builder> {

        private boolean not;
        private boolean useRLike;

        /**
         * A null source leaves both flags false, which gives a plain REGEXP.
         */
        private Builder(RegExpMySQLOperator regExpMySQLOperator) {
            super(regExpMySQLOperator);
            if (regExpMySQLOperator != null) {
                this.not = regExpMySQLOperator.not;
                this.useRLike = regExpMySQLOperator.useRLike;
            }
        }

        public Builder withNot(boolean not) {
            this.not = not;
            return this;
        }

        public Builder withUseRLike(boolean useRLike) {
            this.useRLike = useRLike;
            return this;
        }

        @Override
        public RegExpMySQLOperator build() {
            // No validation applies, so `build` succeeds for any combination of flags, using
            // whatever operands the builder holds.
            RegExpMySQLOperator regExpMySQLOperator = new RegExpMySQLOperator(leftExpression, rightExpression, not, useRLike);
            regExpMySQLOperator.setASTNode(node);
            return regExpMySQLOperator;
        }
    }
}
