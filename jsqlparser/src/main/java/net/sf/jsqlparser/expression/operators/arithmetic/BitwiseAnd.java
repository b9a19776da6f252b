/*
 * Represents the & operator between two expressions, with the operands held by BinaryExpression
 * and this class supplying the symbol, the visitor entry points and a builder. A Builder starts
 * with no source node through builder(), or from an existing node through builder(BitwiseAnd) or
 * newBuilder. Each call to build creates a new BitwiseAnd and then attaches the builder's parse
 * node. Unlike Addition, no static two-operand factory is offered.
 */
package net.sf.jsqlparser.expression.operators.arithmetic;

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
 * On output, null or empty properties are left out of the JSON; on input, properties the
 * constructor does not name are skipped.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BitwiseAnd extends BinaryExpression {

    @JsonCreator
    protected BitwiseAnd(@JsonProperty(value = "leftExpression") Expression leftExpression,
            @JsonProperty(value = "rightExpression") Expression rightExpression) {
        super(leftExpression, rightExpression);
    }

    @Override
    public String getStringExpression() {
        return "&";
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        // Returns whatever visitExpr produces for this node, typed only as Expression.
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public BitwiseAnd acceptJsqlVisitor(JsqlMutableVisitor visitor) {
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

    public static Builder builder(BitwiseAnd bitwiseAnd) {
        return new Builder(bitwiseAnd);
    }

    public static final class Builder extends BinaryExpression.Builder<Builder> {

        private Builder(BitwiseAnd bitwiseAnd) {
            super(bitwiseAnd);
        }

        @Override
        public BitwiseAnd build() {
            BitwiseAnd bitwiseAnd = new BitwiseAnd(leftExpression, rightExpression);
            // Done after construction because the parse node is not a constructor argument.
            bitwiseAnd.setASTNode(node);
            return bitwiseAnd;
        }
    }
}
