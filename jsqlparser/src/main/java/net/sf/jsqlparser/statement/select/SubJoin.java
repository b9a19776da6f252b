/*
 * Models a parenthesised join group as an immutable FROM item made of a left item, one or more
 * joins, and an optional alias and pivot. The constructor enforces these rules. The nested Builder
 * reaches the constructor only through build, so a builder missing the left item or the joins
 * fails at build time rather than in a setter. Builder(source) copies every field plus the
 * parse-tree node, so newBuilder can change one part and rebuild a node that keeps the same
 * parse-tree node. Visitors enter through accept or the two acceptJsqlVisitor overloads, each of
 * which hands this node straight to the visitor.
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
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * A parenthesised join, "(left JOIN right ON ...) [alias]".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubJoin extends ASTNodeAccessImpl implements FromItem {

    /**
     * The first item before any join; never null once constructed.
     */
    protected final FromItem left;
    /**
     * Held as an ImmutableList produced from the constructor argument, and never empty.
     */
    protected final ImmutableList<Join> joinList;
    protected final Alias alias;
    /**
     * Optional; null means no PIVOT clause, and toString then prints nothing for it.
     */
    protected final Pivot pivot;

    @JsonCreator
    public SubJoin(@JsonProperty("left") FromItem left,
                   @JsonProperty("joinList") List<Join> joinList,
                   @JsonProperty("alias") Alias alias,
                   @JsonProperty("pivot") Pivot pivot) {
        // Rejects a missing left item and both a null and an empty join list, so a builder given
        // only withLeft throws IllegalArgumentException here.
        if (left == null || joinList == null || joinList.isEmpty()) {
            throw new IllegalArgumentException("illegal SubJoin needs a left item and at least one join");
        }
        this.left = left;
        // The caller's list goes through ImmutableUtil.toImmutable, so the getter returns the
        // ImmutableList type rather than the argument's list type.
        this.joinList = ImmutableUtil.toImmutable(joinList);
        this.alias = alias;
        this.pivot = pivot;
    }

    public FromItem getLeft() {
        return left;
    }

    public ImmutableList<Join> getJoinList() {
        return joinList;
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
    public SubJoin acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Output order is "(", the left item, the joins as PlainSelect.appendJoins writes them,
        // ")", then the alias with no separator and the pivot after one space.
        StringBuilder b = new StringBuilder("(").append(left);
        PlainSelect.appendJoins(b, joinList);
        return b.append(")").append(alias != null ? alias.toString() : "")
                .append(pivot != null ? " " + pivot : "").toString();
    }

    @Override
    public boolean equals(Object o) {
        // Calling that.canEqual(this) rather than the reverse lets a subclass that narrows
        // canEqual refuse equality with a plain SubJoin, which keeps equals symmetric.
        return this == o || o instanceof SubJoin that && that.canEqual(this) && Objects.equals(left, that.left)
                && Objects.equals(joinList, that.joinList) && Objects.equals(alias, that.alias)
                && Objects.equals(pivot, that.pivot);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal nodes share a hash code.
        return Objects.hash(left, joinList, alias, pivot);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof SubJoin;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(SubJoin source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        /**
         * The source object's parse-tree node, reattached in build; it stays null for builders
         * made by builder().
         */
        private SimpleNode node;
        private FromItem left;
        private List<Join> joinList;
        private Alias alias;
        private Pivot pivot;

        private Builder() {
        }

        /**
         * A null source yields an empty builder, the same as builder().
         */
        private Builder(SubJoin source) {
            if (source == null) {
                return;
            }
            this.left = source.left;
            // Reuses the source's immutable list directly; withJoinList replaces it rather than
            // appending to it.
            this.joinList = source.joinList;
            this.alias = source.alias;
            this.pivot = source.pivot;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withLeft(FromItem left) {
            this.left = left;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT_LIST)
        public Builder withJoinList(List<Join> joinList) {
            this.joinList = joinList;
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
        public SubJoin build() {
            // Validation happens in the constructor, so an incomplete builder throws here, and
            // setASTNode runs only on a node that passed.
            SubJoin result = new SubJoin(left, joinList, alias, pivot);
            result.setASTNode(node);
            return result;
        }
    }
}
