/*
 * Represents the binary text-search match operator `@@` as an expression node with left and right
 * operands and no extra state. Visitors dispatch on it through `accept` and the two
 * `acceptJsqlVisitor` overloads. New or modified copies are made through the nested builder, which
 * starts empty or from an existing node's operands and AST node. Rendering and equality come
 * entirely from the inherited binary-expression behaviour, plus the fixed operator text.
 */
package net.sf.jsqlparser.expression.operators.relational;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitor;

/**
 * The text-search match {@code a @@ b}.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Matches extends BinaryExpression {

    @JsonCreator
    protected Matches(@JsonProperty(value = "leftExpression") Expression leftExpression,
            @JsonProperty(value = "rightExpression") Expression rightExpression) {
        super(leftExpression, rightExpression);
    }

    @Override
    public String getStringExpression() {
        // The fixed operator text placed between the two operands when the expression is rendered.
        return "@@";
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    /**
     * The mutable visitor returns a node of the same type, which may replace this one in the tree.
     */
    @Override
    public Matches acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(Matches matches) {
        return new Builder(matches);
    }

    public static final class Builder extends BinaryExpression.Builder<Builder> {

        private Builder(Matches matches) {
            super(matches);
        }

        @Override
        public Matches build() {
            // Rebuilds from the builder's operands and reattaches the AST node, which was copied
            // from the source when one was given.
            Matches matches = new Matches(leftExpression, rightExpression);
            matches.setASTNode(node);
            return matches;
        }
    }
}
