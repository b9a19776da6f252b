/*
 * Holds several rows of expressions, each row an ExpressionList, as one immutable items list. The
 * constructor copies the rows into an immutable list and turns null into an empty one, so the
 * getter never returns null. `toString` prints the rows separated by commas. Equality and hashing
 * depend only on the rows, not on the attached AST node. The builder starts empty or from an
 * existing list and rebuilds through the same null-tolerant constructor.
 */
package net.sf.jsqlparser.expression.operators.relational;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * Several rows of expressions: {@code (1, 2), (3, 4)}.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MultiExpressionList extends ASTNodeAccessImpl implements ItemsList {

    /**
     * Never null; its order is the row order used for printing and equality.
     */
    protected final ImmutableList<ExpressionList<?>> exprList;

    @JsonCreator
    public MultiExpressionList(@JsonProperty(value = "exprList") List<? extends ExpressionList<?>> exprList) {
        // A null argument gives an empty list; otherwise the rows are copied, so later changes to
        // the caller's list do not reach this node.
        this.exprList = exprList == null ? ImmutableList.of() : ImmutableList.copyOf(exprList);
    }

    public ImmutableList<ExpressionList<?>> getExprList() {
        return exprList;
    }

    @Override
    public ItemsList accept(ItemsListVisitor itemsListVisitor) {
        return itemsListVisitor.visitItemsList(this);
    }

    @Override
    public MultiExpressionList acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Each row is printed by its own `toString` and the rows are joined with ", "; an empty
        // list prints as an empty string.
        return exprList.stream().map(String::valueOf).collect(Collectors.joining(", "));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MultiExpressionList)) {
            return false;
        }
        MultiExpressionList that = (MultiExpressionList) o;
        // The `canEqual` call on the other object keeps equality symmetric when a subclass narrows
        // what it will equal.
        return that.canEqual(this) && Objects.equals(exprList, that.exprList);
    }

    @Override
    public int hashCode() {
        // Hashes only the rows, matching `equals`, which ignores the AST node.
        return Objects.hash(exprList);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof MultiExpressionList;
    }

    @Override
    public MultiExpressionList.Builder newBuilder() {
        return builder(this);
    }

    public static MultiExpressionList.Builder builder() {
        return new MultiExpressionList.Builder();
    }

    public static MultiExpressionList.Builder builder(MultiExpressionList multiExpressionList) {
        return new MultiExpressionList.Builder(multiExpressionList);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private List<? extends ExpressionList<?>> exprList;

        private Builder() {
        }

        /**
         * A null source leaves both fields null; building then gives an empty list with no AST
         * node.
         */
        private Builder(MultiExpressionList multiExpressionList) {
            if (multiExpressionList == null) {
                return;
            }
            // The source's immutable list is shared as is; building copies it again into the new
            // node.
            this.exprList = multiExpressionList.exprList;
            this.node = multiExpressionList.node;
        }

        public Builder withExpressionLists(List<? extends ExpressionList<?>> exprList) {
            this.exprList = exprList;
            return this;
        }

        @Override
        public MultiExpressionList build() {
            // Builds through the public constructor, so null rows from an empty builder become an
            // empty list here too.
            MultiExpressionList multiExpressionList = new MultiExpressionList(exprList);
            multiExpressionList.setASTNode(node);
            return multiExpressionList;
        }
    }
}
