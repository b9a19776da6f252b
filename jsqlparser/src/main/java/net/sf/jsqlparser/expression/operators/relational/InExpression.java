/*
 * Represents an IN test as an immutable node whose left side is either a single expression or an
 * items list, together with a negation flag and a right-hand items list. Nodes are built through
 * the public JSON creator or the nested builder. newBuilder seeds the builder with all four fields
 * and the parser node, so a copy can alter just one. Printing picks the left side by a null check
 * and brackets a multi-row right side, while equality and hashing cover all four fields.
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
 * {@code a [NOT] IN (list)}, where the left side is an expression or a row {@code (a, b)} and the right side
 * a list, a sub-select or several rows.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class InExpression extends ASTNodeAccessImpl implements Expression {

    /**
     * Checked first when printing; when it is non-null, toString ignores the left items list even
     * if that is also set.
     */
    protected final Expression leftExpression;
    /**
     * Holds a row on the left such as (a, b), and is printed only when the single left expression
     * is null.
     */
    protected final ItemsList leftItemsList;
    protected final boolean not;
    /**
     * Any items-list kind is accepted; only a multi-row list changes how it prints.
     */
    protected final ItemsList rightItemsList;

    @JsonCreator
    public InExpression(@JsonProperty(value = "leftExpression") Expression leftExpression,
                        @JsonProperty(value = "leftItemsList") ItemsList leftItemsList,
                        @JsonProperty(value = "not") boolean not,
                        @JsonProperty(value = "rightItemsList") ItemsList rightItemsList) {
        this.leftExpression = leftExpression;
        this.leftItemsList = leftItemsList;
        this.not = not;
        this.rightItemsList = rightItemsList;
    }

    public Expression getLeftExpression() {
        return leftExpression;
    }

    public ItemsList getLeftItemsList() {
        return leftItemsList;
    }

    public boolean isNot() {
        return not;
    }

    public ItemsList getRightItemsList() {
        return rightItemsList;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public InExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // A multi-row list gets an extra surrounding pair of brackets here, while any other list
        // prints as it is, so an expression list, which brings its own brackets, is not wrapped
        // twice; a null right side prints as null.
        String right = rightItemsList instanceof MultiExpressionList ? "(" + rightItemsList + ")" : String.valueOf(rightItemsList);
        // With left a, not false and a right list of 1 and 2, this gives a IN (1, 2); with not set
        // the middle becomes NOT IN, and if both left fields are null the text starts with null.
        return (leftExpression != null ? leftExpression : leftItemsList) + (not ? " NOT IN " : " IN ") + right;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof InExpression)) {
            return false;
        }
        InExpression that = (InExpression) o;
        // Compares both left fields separately, so a single left expression and a one-element left
        // list with the same content are unequal; calling canEqual on the other object keeps the
        // test symmetric for subclasses, and the parser node is ignored.
        return that.canEqual(this) && Objects.equals(leftExpression, that.leftExpression)
                && Objects.equals(leftItemsList, that.leftItemsList)
                && not == that.not
                && Objects.equals(rightItemsList, that.rightItemsList);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares.
        return Objects.hash(leftExpression, leftItemsList, not, rightItemsList);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof InExpression;
    }

    @Override
    public InExpression.Builder newBuilder() {
        return builder(this);
    }

    public static InExpression.Builder builder() {
        return new InExpression.Builder();
    }

    public static InExpression.Builder builder(InExpression inExpression) {
        return new InExpression.Builder(inExpression);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Expression leftExpression;
        private ItemsList leftItemsList;
        private boolean not;
        private ItemsList rightItemsList;

        /**
         * Starts with every reference null and not false.
         */
        private Builder() {
        }

        private Builder(InExpression inExpression) {
            if (inExpression == null) {
                return;
            }
            this.leftExpression = inExpression.leftExpression;
            this.leftItemsList = inExpression.leftItemsList;
            this.not = inExpression.not;
            this.rightItemsList = inExpression.rightItemsList;
            // Shares the parser node reference with the source node.
            this.node = inExpression.node;
        }

        public Builder withLeftExpression(Expression leftExpression) {
            this.leftExpression = leftExpression;
            return this;
        }

        public Builder withLeftItemsList(ItemsList leftItemsList) {
            this.leftItemsList = leftItemsList;
            return this;
        }

        public Builder withNot(boolean not) {
            this.not = not;
            return this;
        }

        public Builder withRightItemsList(ItemsList rightItemsList) {
            this.rightItemsList = rightItemsList;
            return this;
        }

        @Override
        public InExpression build() {
            // Passes all four fields through unchanged and attaches the held parser node.
            InExpression inExpression = new InExpression(leftExpression, leftItemsList, not, rightItemsList);
            inExpression.setASTNode(node);
            return inExpression;
        }
    }
}
