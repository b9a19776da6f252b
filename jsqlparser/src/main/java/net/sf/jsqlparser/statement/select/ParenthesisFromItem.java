/*
 * Wraps another FROM item so it prints inside parentheses, optionally followed by an alias and a
 * pivot clause. Instances are immutable: the constructor rejects a null inner item, and any change
 * goes through Builder. Builder starts from an existing instance's fields and AST node (via
 * newBuilder) and produces a new object through the same constructor. Equality and hashing cover
 * the inner item, the alias and the pivot, but not the AST node.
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
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * A FROM item in parentheses, "(t1 JOIN t2 ON a = b) [alias]".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParenthesisFromItem extends ASTNodeAccessImpl implements FromItem {

    /**
     * Never null, because the constructor, and therefore build(), throws IllegalArgumentException
     * without it. Alias and pivot may be null, and toString then leaves them out.
     */
    protected final FromItem fromItem;
    protected final Alias alias;
    protected final Pivot pivot;

    @JsonCreator
    public ParenthesisFromItem(@JsonProperty("fromItem") FromItem fromItem, @JsonProperty("alias") Alias alias,
            @JsonProperty("pivot") Pivot pivot) {
        if (fromItem == null) {
            throw new IllegalArgumentException("illegal ParenthesisFromItem fromItem can't be null");
        }
        this.fromItem = fromItem;
        this.alias = alias;
        this.pivot = pivot;
    }

    public FromItem getFromItem() {
        return fromItem;
    }

    @Override
    public Alias getAlias() {
        return alias;
    }

    public Pivot getPivot() {
        return pivot;
    }

    @Override
    public FromItem accept(FromItemVisitor visitor) {
        return visitor.visitFromItem(this);
    }

    @Override
    public ParenthesisFromItem acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // The alias text is appended right after ")" with no separator, while the pivot gets a
        // leading space. For example, inner "t1 JOIN t2 ON a = b" with a pivot and no alias prints
        // "(t1 JOIN t2 ON a = b) PIVOT (...)".
        return "(" + fromItem + ")" + (alias != null ? alias.toString() : "") + (pivot != null ? " " + pivot : "");
    }

    @Override
    public boolean equals(Object o) {
        // that.canEqual(this) lets a subclass that narrows canEqual refuse equality with a plain
        // ParenthesisFromItem, which keeps equals symmetric.
        return this == o || o instanceof ParenthesisFromItem that && that.canEqual(this)
                && Objects.equals(fromItem, that.fromItem) && Objects.equals(alias, that.alias)
                && Objects.equals(pivot, that.pivot);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fromItem, alias, pivot);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof ParenthesisFromItem;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(ParenthesisFromItem source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private FromItem fromItem;
        private Alias alias;
        private Pivot pivot;

        private Builder() {
        }

        /**
         * A null source leaves every field null, the same as builder(), so build() fails until
         * withFromItem sets an item.
         */
        private Builder(ParenthesisFromItem source) {
            if (source == null) {
                return;
            }
            this.fromItem = source.fromItem;
            this.alias = source.alias;
            this.pivot = source.pivot;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withFromItem(FromItem fromItem) {
            this.fromItem = fromItem;
            return this;
        }

        public Builder withAlias(Alias alias) {
            this.alias = alias;
            return this;
        }

        public Builder withPivot(Pivot pivot) {
            this.pivot = pivot;
            return this;
        }

        @Override
        public ParenthesisFromItem build() {
            ParenthesisFromItem result = new ParenthesisFromItem(fromItem, alias, pivot);
            // Carries the source's AST node over to the rebuilt item, because the constructor has
            // no parameter for it.
            result.setASTNode(node);
            return result;
        }
    }
}
