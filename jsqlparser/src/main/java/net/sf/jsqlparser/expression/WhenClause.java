/*
 * Models one WHEN ... THEN ... branch of a CASE expression as an immutable syntax-tree node that
 * holds a condition and a result expression. Nothing is checked at construction. The static when
 * helper builds a branch in one call. Builder copies both expressions and the AST node, so
 * newBuilder can derive a branch with one side replaced. Equality and hashing use the two
 * expressions only.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * WHEN condition THEN result, a branch of a CaseExpression.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WhenClause extends ASTNodeAccessImpl implements Expression {

    /**
     * The condition or compared value.
     */
    protected final Expression whenExpression;
    /**
     * The value this branch yields.
     */
    protected final Expression thenExpression;

    @JsonCreator
    protected WhenClause(@JsonProperty(value = "whenExpression") Expression whenExpression,
                         @JsonProperty(value = "thenExpression") Expression thenExpression) {
        // Either side may be null. toString then prints "null" for it.
        this.whenExpression = whenExpression;
        this.thenExpression = thenExpression;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        // Passing this exact type lets the visitor pick its WHEN-branch overload of visitExpr.
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public WhenClause acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    public Expression getWhenExpression() {
        return whenExpression;
    }

    public Expression getThenExpression() {
        return thenExpression;
    }

    @Override
    public String toString() {
        // A condition printing as x = 1 and a result printing as 'a' give "WHEN x = 1 THEN 'a'".
        // No surrounding CASE or END is added here.
        return "WHEN " + whenExpression + " THEN " + thenExpression;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WhenClause)) {
            return false;
        }
        WhenClause that = (WhenClause) o;
        // The order of the two sides matters: swapping condition and result gives an unequal
        // branch.
        return that.canEqual(this) && Objects.equals(whenExpression, that.whenExpression)
                && Objects.equals(thenExpression, that.thenExpression);
    }

    @Override
    public int hashCode() {
        return Objects.hash(whenExpression, thenExpression);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof WhenClause;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        // Both expressions start null. The node stays null unless the builder was made from an
        // existing branch.
        return new Builder();
    }

    public static Builder builder(WhenClause whenClause) {
        return new Builder(whenClause);
    }

    /**
     * Goes through a fresh builder, so the result has no AST node. build passes null to
     * setASTNode.
     */
    public static WhenClause when(Expression whenExpression, Expression thenExpression) {
        return builder().withWhenExpression(whenExpression).withThenExpression(thenExpression).build();
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private Expression whenExpression;
        private Expression thenExpression;

        private Builder() {
        }

        /**
         * A null source leaves the same empty state as the no-argument constructor.
         */
        private Builder(WhenClause source) {
            if (source == null) {
                return;
            }
            this.whenExpression = source.whenExpression;
            this.thenExpression = source.thenExpression;
            this.node = source.node;
        }

        public Builder withWhenExpression(Expression whenExpression) {
            this.whenExpression = whenExpression;
            return this;
        }

        public Builder withThenExpression(Expression thenExpression) {
            this.thenExpression = thenExpression;
            return this;
        }

        @Override
        public WhenClause build() {
            // The node is set after construction because the constructor takes only the two
            // expressions.
            WhenClause whenClause = new WhenClause(whenExpression, thenExpression);
            whenClause.setASTNode(node);
            return whenClause;
        }
    }
}
