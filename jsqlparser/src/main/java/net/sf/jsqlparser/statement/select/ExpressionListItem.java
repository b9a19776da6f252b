/*
 * Holds one multi-column entry of a PIVOT IN list: a required expression list and an optional
 * alias, both fixed at construction. Jackson uses the annotated constructor and the Builder calls
 * the same constructor, so both paths end in the same null check on the expression list. toString
 * prints the list's expressions followed by the alias text. Equality and hashing use only those
 * two fields, not the parse node.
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
import net.sf.jsqlparser.JsqlObject;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * A multi-column entry of a PIVOT IN list, "(a, b) [AS alias]".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpressionListItem extends ASTNodeAccessImpl implements JsqlObject {

    protected final ExpressionList expressionList;
    protected final Alias alias;

    @JsonCreator
    public ExpressionListItem(@JsonProperty("expressionList") ExpressionList expressionList,
                              @JsonProperty("alias") Alias alias) {
        // Rejecting a missing list here lets toString and getExpressionList dereference it without
        // checks; the alias may stay null and is then left out when printing.
        if (expressionList == null) {
            throw new IllegalArgumentException("illegal ExpressionListItem expressionList can't be null");
        }
        this.expressionList = expressionList;
        this.alias = alias;
    }

    public ExpressionList getExpressionList() {
        return expressionList;
    }

    public Alias getAlias() {
        return alias;
    }

    @Override
    public ExpressionListItem acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Prints only the expressions of the list through PlainSelect.getStringList, then appends
        // the alias's own text directly with no separator added here; a null alias adds nothing.
        return PlainSelect.getStringList(expressionList.getExpressions(), true, true)
                + (alias != null ? alias.toString() : "");
    }

    @Override
    public boolean equals(Object o) {
        // Compares list and alias with Objects.equals, so two null aliases match; the parse node
        // takes no part.
        return this == o || o instanceof ExpressionListItem that && that.canEqual(this)
                && Objects.equals(expressionList, that.expressionList) && Objects.equals(alias, that.alias);
    }

    @Override
    public int hashCode() {
        return Objects.hash(expressionList, alias);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof ExpressionListItem;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(ExpressionListItem source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private ExpressionList expressionList;
        private Alias alias;

        private Builder() {
        }

        /**
         * Copies every field, including the parse node, so newBuilder followed by build yields an
         * equal item tied to the same node; a null source leaves an empty builder.
         */
        private Builder(ExpressionListItem source) {
            if (source == null) {
                return;
            }
            this.expressionList = source.expressionList;
            this.alias = source.alias;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withExpressionList(ExpressionList expressionList) {
            this.expressionList = expressionList;
            return this;
        }

        public Builder withAlias(Alias alias) {
            this.alias = alias;
            return this;
        }

        @Override
        public ExpressionListItem build() {
            // Goes through the public constructor, so a builder that was never given an expression
            // list fails here with IllegalArgumentException and produces no item.
            ExpressionListItem result = new ExpressionListItem(expressionList, alias);
            result.setASTNode(node);
            return result;
        }
    }
}
