/*
 * Models an equality comparison as an immutable binary expression that adds two flags to the
 * inherited operands: one for a leading NOT, and one that switches the reported operator to the
 * null-safe form. Instances come from the protected JSON creator or from the nested builder. The
 * static factories feed that builder, and so does newBuilder, which copies both flags so a changed
 * copy keeps them unless they are overridden. Visitors reach the node through the three accept
 * methods, and printing, equality and hashing all take both flags into account.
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
 * {@code a = b}, or the null-safe {@code a <=> b}; with the not flag {@code NOT a = b}.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EqualsTo extends BinaryExpression {

    /**
     * Printed as a NOT prefix in front of the whole comparison rather than inside it, and it takes
     * part in equality.
     */
    protected final boolean not;
    protected final boolean nullSafe;

    @JsonCreator
    protected EqualsTo(@JsonProperty(value = "leftExpression") Expression leftExpression,
            @JsonProperty(value = "rightExpression") Expression rightExpression,
            @JsonProperty(value = "not") boolean not,
            @JsonProperty(value = "nullSafe") boolean nullSafe) {
        super(leftExpression, rightExpression);
        this.not = not;
        this.nullSafe = nullSafe;
    }

    public boolean isNot() {
        return not;
    }

    public boolean isNullSafe() {
        return nullSafe;
    }

    @Override
    public String getStringExpression() {
        // The flag alone picks the operator symbol this node reports; nothing else differs between
        // the two forms.
        return nullSafe ? "<=>" : "=";
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public EqualsTo acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Only the prefix is added here, so with the flag set the text is NOT followed by whatever
        // the superclass prints for the operands and operator.
        return (not ? "NOT " : "") + super.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Operand comparison is left to the superclass, and only after it succeeds are the cast
        // and the two flag checks done, so two nodes that differ only in NOT are unequal.
        if (!super.equals(o)) {
            return false;
        }
        EqualsTo that = (EqualsTo) o;
        return not == that.not && nullSafe == that.nullSafe;
    }

    @Override
    public int hashCode() {
        // Mixes both flags with the inherited hash, so equal nodes, which must share both flags,
        // hash alike.
        return Objects.hash(not, nullSafe, super.hashCode());
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(EqualsTo equalsTo) {
        return new Builder(equalsTo);
    }

    public static EqualsTo equalsTo(Expression leftExpression, Expression rightExpression) {
        return equalsTo(leftExpression, rightExpression, false);
    }

    /**
     * The null-safe flag is never set here and stays false from the fresh builder; use
     * withNullSafe on a builder for the <=> form.
     */
    public static EqualsTo equalsTo(Expression leftExpression, Expression rightExpression, boolean not) {
        return builder().withLeftExpression(leftExpression).withRightExpression(rightExpression).withNot(not).build();
    }

    public static final class Builder extends BinaryExpression.Builder<Builder> {

        private boolean not;
        private boolean nullSafe;

        /**
         * A null source, as passed by builder(), leaves both flags false; otherwise both are
         * copied alongside whatever the superclass builder takes from the source.
         */
        private Builder(EqualsTo equalsTo) {
            super(equalsTo);
            if (equalsTo != null) {
                this.not = equalsTo.not;
                this.nullSafe = equalsTo.nullSafe;
            }
        }

        public Builder withNot(boolean not) {
            this.not = not;
            return this;
        }

        public Builder withNullSafe(boolean nullSafe) {
            this.nullSafe = nullSafe;
            return this;
        }

        @Override
        public EqualsTo build() {
            EqualsTo equalsTo = new EqualsTo(leftExpression, rightExpression, not, nullSafe);
            // Carries the builder's parser node over, so a rebuilt copy keeps its link to the
            // parse tree.
            equalsTo.setASTNode(node);
            return equalsTo;
        }
    }
}
