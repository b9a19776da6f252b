/*
 * Represents the | operator between two expressions; BinaryExpression keeps the operands and this
 * class returns the symbol, routes the three visitor kinds and provides a builder. Builder.build
 * never reuses an existing object: it passes the builder's left and right values to the
 * constructor and then attaches the builder's parse node. Starting from builder(BitwiseOr) or
 * newBuilder therefore lets a copy be altered while the source stays unchanged.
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

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BitwiseOr extends BinaryExpression {

    /**
     * Named parameters let Jackson rebuild the node from the leftExpression and rightExpression
     * JSON properties.
     */
    @JsonCreator
    protected BitwiseOr(@JsonProperty(value = "leftExpression") Expression leftExpression,
            @JsonProperty(value = "rightExpression") Expression rightExpression) {
        super(leftExpression, rightExpression);
    }

    @Override
    public String getStringExpression() {
        return "|";
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public BitwiseOr acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        // Typed as BitwiseOr so the result can go back into a slot of this type without casting.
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

    public static Builder builder(BitwiseOr bitwiseOr) {
        return new Builder(bitwiseOr);
    }

    public static final class Builder extends BinaryExpression.Builder<Builder> {

        private Builder(BitwiseOr bitwiseOr) {
            super(bitwiseOr);
        }

        @Override
        public BitwiseOr build() {
            BitwiseOr bitwiseOr = new BitwiseOr(leftExpression, rightExpression);
            // Attached separately because the constructor takes no parse node.
            bitwiseOr.setASTNode(node);
            return bitwiseOr;
        }
    }
}
