/*
 * Represents a DISTINCT clause, optionally with an ON list of select items; an empty list means
 * plain DISTINCT. The constructor stores the list in immutable form without further checks.
 * toString switches between the two shapes depending on whether the list is empty. The Builder
 * copies or sets the list and builds through the constructor.
 */
package net.sf.jsqlparser.statement.select;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlObject;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * DISTINCT, or DISTINCT ON (items) when ON items are given.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Distinct extends ASTNodeAccessImpl implements JsqlObject {

    /**
     * Empty means plain DISTINCT; otherwise these are the ON items.
     */
    protected final ImmutableList<SelectItem> onSelectItems;

    @JsonCreator
    public Distinct(@JsonProperty("onSelectItems") List<SelectItem> onSelectItems) {
        this.onSelectItems = ImmutableUtil.toImmutable(onSelectItems);
    }

    public ImmutableList<SelectItem> getOnSelectItems() {
        return onSelectItems;
    }

    @Override
    public Distinct acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // An empty list prints "DISTINCT" alone; a list [a, b] prints "DISTINCT ON " followed by
        // the list's text.
        return "DISTINCT" + (onSelectItems.isEmpty() ? ""
                : " ON " + PlainSelect.getStringList(onSelectItems, true, true));
    }

    @Override
    public boolean equals(Object o) {
        // Compares the ON items in order; two plain DISTINCTs are equal because both lists are
        // empty.
        return this == o || o instanceof Distinct that && that.canEqual(this)
                && Objects.equals(onSelectItems, that.onSelectItems);
    }

    @Override
    public int hashCode() {
        return Objects.hash(onSelectItems);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Distinct;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Distinct source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private List<SelectItem> onSelectItems;

        private Builder() {
        }

        private Builder(Distinct source) {
            if (source == null) {
                return;
            }
            // Shares the source's immutable list; withOnSelectItems replaces the reference without
            // touching the source.
            this.onSelectItems = source.onSelectItems;
            this.node = source.node;
        }

        /**
         * Passing an empty list gives plain DISTINCT when built.
         */
        public Builder withOnSelectItems(List<SelectItem> onSelectItems) {
            this.onSelectItems = onSelectItems;
            return this;
        }

        @Override
        public Distinct build() {
            // No validation happens here; any list, including an empty one, is accepted.
            Distinct result = new Distinct(onSelectItems);
            result.setASTNode(node);
            return result;
        }
    }
}
