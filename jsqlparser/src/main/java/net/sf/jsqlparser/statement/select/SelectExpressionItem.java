/*
 * Holds one entry of a select list, an expression with an optional alias, and prints it as the
 * expression followed by the alias text. Instances come from the JSON constructor, from Builder,
 * or from the selectItem factories, which run through Builder; every path ends in the
 * constructor's non-null expression check. Equality and hashing use the expression and alias only.
 */
package net.sf.jsqlparser.statement.select;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * A select item "expression [AS alias]".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SelectExpressionItem extends ASTNodeAccessImpl implements SelectItem {

    protected final Expression expression;
    /**
     * Null means no alias; toString and equals both accept that.
     */
    protected final Alias alias;

    @JsonCreator
    public SelectExpressionItem(@JsonProperty("expression") Expression expression,
                                @JsonProperty("alias") Alias alias) {
        // The expression is the one required part, so Builder.build() throws here when
        // withExpression was not called.
        if (expression == null) {
            throw new IllegalArgumentException("illegal SelectExpressionItem expression can't be null");
        }
        this.expression = expression;
        this.alias = alias;
    }

    public Expression getExpression() {
        return expression;
    }

    public Alias getAlias() {
        return alias;
    }

    @Override
    public SelectItem accept(SelectItemVisitor visitor) {
        return visitor.visitSelectItem(this);
    }

    @Override
    public SelectExpressionItem acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // The alias text is appended with nothing in between, so any separating space or AS
        // keyword has to come from Alias.toString.
        return expression + (alias != null ? alias.toString() : "");
    }

    @Override
    public boolean equals(Object o) {
        // canEqual is asked of the other side so that a subclass overriding it can decline to
        // equal this class; the parser node does not take part.
        return this == o || o instanceof SelectExpressionItem that && that.canEqual(this)
                && Objects.equals(expression, that.expression) && Objects.equals(alias, that.alias);
    }

    @Override
    public int hashCode() {
        return Objects.hash(expression, alias);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof SelectExpressionItem;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(SelectExpressionItem source) {
        return new Builder(source);
    }

    public static SelectExpressionItem selectItem(Expression expression, Alias alias) {
        return builder().withExpression(expression).withAlias(alias).build();
    }

    /**
     * The alias text goes through Alias.alias, so it is validated as a name.
     */
    public static SelectExpressionItem selectItem(Expression expression, String alias) {
        // A null alias string stays null rather than being passed to Alias.alias, giving an item
        // without an alias.
        return selectItem(expression, alias == null ? null : Alias.alias(alias));
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Expression expression;
        private Alias alias;

        private Builder() {
        }

        /**
         * A null source gives an empty builder, just like builder(); otherwise the fields and
         * parser node are taken over by reference.
         */
        private Builder(SelectExpressionItem source) {
            if (source == null) {
                return;
            }
            this.expression = source.expression;
            this.alias = source.alias;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.EXPRESSION)
        public Builder withExpression(Expression expression) {
            this.expression = expression;
            return this;
        }

        public Builder withAlias(Alias alias) {
            this.alias = alias;
            return this;
        }

        @Override
        public SelectExpressionItem build() {
            SelectExpressionItem result = new SelectExpressionItem(expression, alias);
            // The parser node is attached after construction because the constructor does not take
            // it.
            result.setASTNode(node);
            return result;
        }
    }
}
