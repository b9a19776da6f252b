/*
 * Represents a strictly-greater comparison as an immutable binary expression whose operands and
 * parser node are held by the superclass. Instances come only through the nested builder, reached
 * by the static builder methods, by newBuilder or by the greaterThan factory. build() passes the
 * builder's operands to the protected constructor. The three accept methods hand this node to the
 * matching visitor overload.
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

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GreaterThan extends BinaryExpression {

    @JsonCreator
    protected GreaterThan(@JsonProperty(value = "leftExpression") Expression leftExpression,
            @JsonProperty(value = "rightExpression") Expression rightExpression) {
        super(leftExpression, rightExpression);
    }

    @Override
    public String getStringExpression() {
        // The fixed symbol this node reports as the operator between its operands.
        return ">";
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public GreaterThan acceptJsqlVisitor(JsqlMutableVisitor visitor) {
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
        // Passing null seeds nothing, so the operands must be set with the inherited with-methods
        // before build().
        return new Builder(null);
    }

    public static Builder builder(GreaterThan greaterThan) {
        return new Builder(greaterThan);
    }

    public static GreaterThan greaterThan(Expression leftExpression, Expression rightExpression) {
        return builder().withLeftExpression(leftExpression).withRightExpression(rightExpression).build();
    }

    public static final class Builder extends BinaryExpression.Builder<Builder> {

        private Builder(GreaterThan greaterThan) {
            super(greaterThan);
        }

        @Override
        public GreaterThan build() {
            GreaterThan greaterThan = new GreaterThan(leftExpression, rightExpression);
            // Copies the builder's parser node onto the new instance, so rebuilt copies keep their
            // parse-tree link.
            greaterThan.setASTNode(node);
            return greaterThan;
        }
    }
}
