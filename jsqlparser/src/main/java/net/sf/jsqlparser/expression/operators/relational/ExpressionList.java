/*
 * Represents a bracketed, comma-separated list of expressions used as an items list, holding its
 * elements in the immutable list inherited from the base class. Lists are built through the JSON
 * creator, the nested builder or the static list factories, and all of these end in the same
 * constructor. The builder's copy constructor shares the existing element list and parser node.
 * Printing, equality and hashing are driven only by the element list, and both the items-list
 * visitor and the general visitors reach the node through its accept methods.
 */
package net.sf.jsqlparser.expression.operators.relational;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * A comma-separated list of expressions, printed in brackets: {@code (a, b)}. The type parameter
 * only documents the element kind; the elements are read as {@code Expression}s.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpressionList<T extends Expression> extends ExpressionListBase implements ItemsList {

    @JsonCreator
    public ExpressionList(@JsonProperty(value = "expressions") List<Expression> expressions) {
        super(expressions);
    }

    @Override
    public ItemsList accept(ItemsListVisitor itemsListVisitor) {
        // Double dispatch: passing this selects the visitor overload for expression lists, and
        // whatever items list the visitor returns is handed back to the caller.
        return itemsListVisitor.visitItemsList(this);
    }

    @Override
    public ExpressionList<?> acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Each element is printed with String.valueOf and joined with a comma and space inside one
        // pair of brackets: elements a and b give (a, b), and an empty list gives ().
        return expressions.stream().map(String::valueOf).collect(Collectors.joining(", ", "(", ")"));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExpressionList)) {
            return false;
        }
        ExpressionList<?> that = (ExpressionList<?>) o;
        // Elements are compared in order through List equality, so (a, b) and (b, a) differ; the
        // parser node takes no part.
        return that.canEqual(this) && Objects.equals(expressions, that.expressions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(expressions);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof ExpressionList;
    }

    @Override
    public ExpressionList.Builder newBuilder() {
        return builder(this);
    }

    public static ExpressionList.Builder builder() {
        return new ExpressionList.Builder();
    }

    public static ExpressionList.Builder builder(ExpressionList<?> expressionList) {
        return new ExpressionList.Builder(expressionList);
    }

    public static ExpressionList<Expression> list() {
        // No element list is ever set on the builder here, so how that null becomes the stored
        // list is up to the base class conversion.
        return builder().build();
    }

    public static ExpressionList<Expression> list(Expression... expressions) {
        // Arrays.asList wraps the varargs array without copying; the base class then produces the
        // stored list from it.
        return builder().withExpressions(Arrays.asList(expressions)).build();
    }

    public static ExpressionList<Expression> list(List<Expression> expressions) {
        return builder().withExpressions(expressions).build();
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private List<Expression> expressions;

        private Builder() {
        }

        private Builder(ExpressionList<?> expressionList) {
            if (expressionList == null) {
                return;
            }
            // Shares the existing list rather than copying it; a later withExpressions call
            // replaces the reference instead of altering the list.
            this.expressions = expressionList.expressions;
            this.node = expressionList.node;
        }

        public Builder withExpressions(List<Expression> expressions) {
            this.expressions = expressions;
            return this;
        }

        @Override
        public ExpressionList<Expression> build() {
            ExpressionList<Expression> expressionList = new ExpressionList<>(expressions);
            // Attaches the held parser node, which is null unless the builder was seeded from an
            // existing list.
            expressionList.setASTNode(node);
            return expressionList;
        }
    }
}
