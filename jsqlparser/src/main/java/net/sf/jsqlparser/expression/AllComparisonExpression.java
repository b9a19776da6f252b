/*
 * Immutable node for the ALL operand of a comparison; its text is ALL followed by the sub-select's
 * own text. It can be made from JSON or through the Builder, and neither path checks the
 * sub-select. Equality and hashing use only the sub-select, never the AST node.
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
import net.sf.jsqlparser.statement.select.SubSelect;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AllComparisonExpression extends ASTNodeAccessImpl implements Expression {

    /**
     * The only value held; equals, hashCode and toString are all built from it.
     */
    protected final SubSelect subSelect;

    @JsonCreator
    protected AllComparisonExpression(@JsonProperty(value = "subSelect") SubSelect subSelect) {
        this.subSelect = subSelect;
    }

    public SubSelect getSubSelect() {
        return subSelect;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        // The visitor returns an Expression, so a rewriting visitor can replace this node with
        // another one.
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public AllComparisonExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        return "ALL " + subSelect;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AllComparisonExpression)) {
            return false;
        }
        AllComparisonExpression that = (AllComparisonExpression) o;
        // canEqual is asked of the other side, keeping equality symmetric with subclasses.
        return that.canEqual(this) && Objects.equals(subSelect, that.subSelect);
    }

    @Override
    public int hashCode() {
        return Objects.hash(subSelect);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof AllComparisonExpression;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(AllComparisonExpression allComparisonExpression) {
        return new Builder(allComparisonExpression);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private SubSelect subSelect;

        /**
         * A null source leaves both fields null. Otherwise the sub-select and the AST node are
         * copied so the rebuilt node keeps its source position.
         */
        private Builder(AllComparisonExpression allComparisonExpression) {
            if (allComparisonExpression == null) {
                return;
            }
            this.subSelect = allComparisonExpression.subSelect;
            this.node = allComparisonExpression.node;
        }

        public Builder withSubSelect(SubSelect subSelect) {
            this.subSelect = subSelect;
            return this;
        }

        @Override
        public AllComparisonExpression build() {
            // The AST node is set after construction, since the constructor takes only the
            // sub-select.
            AllComparisonExpression allComparisonExpression = new AllComparisonExpression(subSelect);
            allComparisonExpression.setASTNode(node);
            return allComparisonExpression;
        }
    }
}
