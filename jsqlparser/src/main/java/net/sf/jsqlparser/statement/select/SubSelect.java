/*
 * Represents a parenthesised SELECT that can stand wherever a FROM item, an expression or an IN
 * items list is accepted, since it implements all three interfaces. Its state is a required select
 * body, an optional alias and pivot, and WITH items. All fields are final, so changes go through
 * newBuilder, which copies every field and the parse-tree node, and then build, which reruns the
 * constructor's null check. Each accept overload dispatches to the matching visitor method, so
 * which one runs depends on the static type the caller holds. toString rebuilds the SQL text from
 * the parts and places the WITH prefix inside the parentheses.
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
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitor;
import net.sf.jsqlparser.expression.operators.relational.ItemsList;
import net.sf.jsqlparser.expression.operators.relational.ItemsListVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * "(SELECT ...) [alias]" as an expression, an IN list or a FROM item. Call accept only through one
 * of those interface types: on a SubSelect reference a full visitor makes the call ambiguous.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubSelect extends ASTNodeAccessImpl implements FromItem, Expression, ItemsList {

    /**
     * Required; the constructor throws on null, so getSelectBody never returns null.
     */
    protected final SelectBody selectBody;
    protected final Alias alias;
    protected final Pivot pivot;
    /**
     * WITH items printed ahead of the body; converted by ImmutableUtil.toImmutable from whatever
     * list the constructor receives.
     */
    protected final ImmutableList<WithItem> withItemsList;

    @JsonCreator
    public SubSelect(@JsonProperty("selectBody") SelectBody selectBody,
                     @JsonProperty("alias") Alias alias,
                     @JsonProperty("pivot") Pivot pivot,
                     @JsonProperty("withItemsList") List<WithItem> withItemsList) {
        // This is the only constructor check, so the alias, the pivot and the WITH items may all
        // be absent.
        if (selectBody == null) {
            throw new IllegalArgumentException("illegal SubSelect select body can't be null");
        }
        this.selectBody = selectBody;
        this.alias = alias;
        this.pivot = pivot;
        this.withItemsList = ImmutableUtil.toImmutable(withItemsList);
    }

    public SelectBody getSelectBody() {
        return selectBody;
    }

    @Override
    public Alias getAlias() {
        return alias;
    }

    public Pivot getPivot() {
        return pivot;
    }

    public ImmutableList<WithItem> getWithItemsList() {
        return withItemsList;
    }

    @Override
    public FromItem accept(FromItemVisitor visitor) {
        // FromItem dispatch, used when the subquery sits in a FROM clause.
        return visitor.visitFromItem(this);
    }

    @Override
    public Expression accept(ExpressionVisitor visitor) {
        // Expression dispatch, used when the subquery is an operand inside an expression.
        return visitor.visitExpr(this);
    }

    @Override
    public ItemsList accept(ItemsListVisitor visitor) {
        // ItemsList dispatch, used for the right side of IN.
        return visitor.visitItemsList(this);
    }

    @Override
    public SubSelect acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // The WITH prefix comes from Select.withPrefix and sits after the opening parenthesis, so
        // the output is "(" + prefix + body + ")". The alias follows the closing parenthesis with
        // no separator, and the pivot follows after a space.
        return "(" + Select.withPrefix(withItemsList) + selectBody + ")" + (alias != null ? alias.toString() : "")
                + (pivot != null ? " " + pivot : "");
    }

    @Override
    public boolean equals(Object o) {
        // WITH items take part in equality, so two subqueries with equal bodies but different WITH
        // lists are not equal. Calling canEqual on the other side keeps equals symmetric with
        // subclasses.
        return this == o || o instanceof SubSelect that && that.canEqual(this)
                && Objects.equals(selectBody, that.selectBody) && Objects.equals(alias, that.alias)
                && Objects.equals(pivot, that.pivot) && Objects.equals(withItemsList, that.withItemsList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(selectBody, alias, pivot, withItemsList);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof SubSelect;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(SubSelect source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private SelectBody selectBody;
        private Alias alias;
        private Pivot pivot;
        private List<WithItem> withItemsList;

        private Builder() {
        }

        /**
         * A null source leaves every field null, so build then throws because the select body is
         * missing.
         */
        private Builder(SubSelect source) {
            if (source == null) {
                return;
            }
            this.selectBody = source.selectBody;
            this.alias = source.alias;
            this.pivot = source.pivot;
            // Copies the source's immutable list by reference; withWithItemsList replaces it
            // wholesale.
            this.withItemsList = source.withItemsList;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.SELECT_BODY)
        public Builder withSelectBody(SelectBody selectBody) {
            this.selectBody = selectBody;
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

        public Builder withWithItemsList(List<WithItem> withItemsList) {
            this.withItemsList = withItemsList;
            return this;
        }

        @Override
        public SubSelect build() {
            // Goes through the public constructor, so the select-body check applies on every
            // build, including rebuilds from newBuilder.
            SubSelect result = new SubSelect(selectBody, alias, pivot, withItemsList);
            result.setASTNode(node);
            return result;
        }
    }
}
