/*
 * Wraps an ExpressionList so a list of values can stand where a single Expression is expected, as
 * an immutable syntax-tree node. Nothing is checked at construction. toString and equality hand
 * off to the wrapped list. Builder copies the list reference and the AST node, so newBuilder can
 * derive a copy with a different list.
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
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValueListExpression extends ASTNodeAccessImpl implements Expression {

    /**
     * Shared by reference with any builder made from this node. The list object is not copied.
     */
    protected final ExpressionList expressionList;

    @JsonCreator
    protected ValueListExpression(@JsonProperty(value = "expressionList") ExpressionList expressionList) {
        // No null check, so a node without a list can exist. It prints as "null".
        this.expressionList = expressionList;
    }

    public ExpressionList getExpressionList() {
        return expressionList;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        // Dispatches with this exact type, so the visitor's value-list overload of visitExpr is
        // chosen.
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public ValueListExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // String.valueOf prints "null" for a missing list. Otherwise the output is exactly the
        // list's own text, with no brackets added here.
        return String.valueOf(expressionList);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ValueListExpression)) {
            return false;
        }
        ValueListExpression that = (ValueListExpression) o;
        // Equality rests on ExpressionList.equals for the contents. The AST node takes no part.
        return that.canEqual(this) && Objects.equals(expressionList, that.expressionList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(expressionList);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof ValueListExpression;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        // Starts with a null list, which build accepts.
        return new Builder(null);
    }

    public static Builder builder(ValueListExpression valueListExpression) {
        return new Builder(valueListExpression);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private ExpressionList expressionList;

        private Builder(ValueListExpression valueListExpression) {
            if (valueListExpression == null) {
                return;
            }
            this.expressionList = valueListExpression.expressionList;
            // The builder keeps the same list object as the source, so both nodes share it.
            this.node = valueListExpression.node;
        }

        public Builder withExpressionList(ExpressionList expressionList) {
            this.expressionList = expressionList;
            return this;
        }

        @Override
        public ValueListExpression build() {
            // The node is attached after construction because the constructor takes only the list.
            ValueListExpression valueListExpression = new ValueListExpression(expressionList);
            valueListExpression.setASTNode(node);
            return valueListExpression;
        }
    }
}
