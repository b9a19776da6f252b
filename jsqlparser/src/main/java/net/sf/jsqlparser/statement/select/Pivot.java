/*
 * Models a PIVOT clause: aggregate function items, the FOR columns they spread over, the IN list
 * and an optional alias. Construction requires non-empty function items and FOR columns, and every
 * list is stored through ImmutableUtil.toImmutable. toString delegates to two package-level static
 * helpers, inItems and render, which PivotXml reuses so both clauses share one layout. Builder
 * copies an instance's fields and AST node and rebuilds through the constructor, so the same
 * checks apply to every built object.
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
import net.sf.jsqlparser.JsqlObject;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * PIVOT (SUM(x) FOR c IN ('a', 'b')) [alias]; the IN list holds single items or, when those are
 * empty, multi-column items.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Pivot extends ASTNodeAccessImpl implements JsqlObject {

    protected final ImmutableList<FunctionItem> functionItems;
    protected final ImmutableList<Column> forColumns;
    /**
     * Only one of singleInItems and multiInItems is printed, and singleInItems wins whenever it is
     * non-empty. Both still take part in equals and hashCode.
     */
    protected final ImmutableList<SelectExpressionItem> singleInItems;
    protected final ImmutableList<ExpressionListItem> multiInItems;
    protected final Alias alias;

    @JsonCreator
    public Pivot(@JsonProperty("functionItems") List<FunctionItem> functionItems,
                 @JsonProperty("forColumns") List<Column> forColumns,
                 @JsonProperty("singleInItems") List<SelectExpressionItem> singleInItems,
                 @JsonProperty("multiInItems") List<ExpressionListItem> multiInItems,
                 @JsonProperty("alias") Alias alias) {
        // Rejects null or empty lists for either required part, so render always has at least one
        // function and one FOR column to print. The IN lists and the alias are optional.
        if (functionItems == null || functionItems.isEmpty() || forColumns == null || forColumns.isEmpty()) {
            throw new IllegalArgumentException("illegal Pivot needs function items and FOR columns");
        }
        this.functionItems = ImmutableUtil.toImmutable(functionItems);
        this.forColumns = ImmutableUtil.toImmutable(forColumns);
        this.singleInItems = ImmutableUtil.toImmutable(singleInItems);
        this.multiInItems = ImmutableUtil.toImmutable(multiInItems);
        this.alias = alias;
    }

    public ImmutableList<FunctionItem> getFunctionItems() {
        return functionItems;
    }

    public ImmutableList<Column> getForColumns() {
        return forColumns;
    }

    public ImmutableList<SelectExpressionItem> getSingleInItems() {
        return singleInItems;
    }

    public ImmutableList<ExpressionListItem> getMultiInItems() {
        return multiInItems;
    }

    public Alias getAlias() {
        return alias;
    }

    @Override
    public Pivot acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        return render("PIVOT", functionItems, forColumns, inItems(singleInItems, multiInItems), alias);
    }

    /**
     * Picks the list to print: singleInItems unless it is empty, in which case multiInItems,
     * joined with ", " and no brackets. If both are empty the result is "", so the clause prints
     * "IN ()".
     */
    static String inItems(List<?> singleInItems, List<?> multiInItems) {
        return PlainSelect.getStringList(singleInItems.isEmpty() ? multiInItems : singleInItems, true, false);
    }

    /**
     * Builds "KEYWORD (functions FOR columns IN (in))" and then appends the alias text. FOR
     * columns get brackets only when there are two or more: [c] prints "FOR c" and [c, d] prints
     * "FOR (c, d)". Example: SUM(x), [c], in "'a', 'b'" and no alias give "PIVOT (SUM(x) FOR c IN
     * ('a', 'b'))".
     */
    static String render(String keyword, List<?> functionItems, List<Column> forColumns, String in, Alias alias) {
        return keyword + " (" + PlainSelect.getStringList(functionItems, true, false) + " FOR "
                + PlainSelect.getStringList(forColumns, true, forColumns.size() > 1) + " IN (" + in + "))"
                + (alias != null ? alias.toString() : "");
    }

    @Override
    public boolean equals(Object o) {
        // Uses the same symmetric canEqual check as the other nodes and compares all five fields;
        // the AST node is not compared.
        return this == o || o instanceof Pivot that && that.canEqual(this)
                && Objects.equals(functionItems, that.functionItems) && Objects.equals(forColumns, that.forColumns)
                && Objects.equals(singleInItems, that.singleInItems)
                && Objects.equals(multiInItems, that.multiInItems) && Objects.equals(alias, that.alias);
    }

    @Override
    public int hashCode() {
        return Objects.hash(functionItems, forColumns, singleInItems, multiInItems, alias);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Pivot;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Pivot source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private List<FunctionItem> functionItems;
        private List<Column> forColumns;
        private List<SelectExpressionItem> singleInItems;
        private List<ExpressionListItem> multiInItems;
        private Alias alias;

        private Builder() {
        }

        /**
         * Copies the source's stored lists by reference. build() passes them back through the
         * constructor's checks and toImmutable.
         */
        private Builder(Pivot source) {
            if (source == null) {
                return;
            }
            this.functionItems = source.functionItems;
            this.forColumns = source.forColumns;
            this.singleInItems = source.singleInItems;
            this.multiInItems = source.multiInItems;
            this.alias = source.alias;
            this.node = source.node;
        }

        /**
         * Both required lists must be non-empty by the time build() runs, or the constructor
         * throws IllegalArgumentException.
         */
        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT_LIST)
        public Builder withFunctionItems(List<FunctionItem> functionItems) {
            this.functionItems = functionItems;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT_LIST)
        public Builder withForColumns(List<Column> forColumns) {
            this.forColumns = forColumns;
            return this;
        }

        public Builder withSingleInItems(List<SelectExpressionItem> singleInItems) {
            this.singleInItems = singleInItems;
            return this;
        }

        public Builder withMultiInItems(List<ExpressionListItem> multiInItems) {
            this.multiInItems = multiInItems;
            return this;
        }

        public Builder withAlias(Alias alias) {
            this.alias = alias;
            return this;
        }

        @Override
        public Pivot build() {
            Pivot result = new Pivot(functionItems, forColumns, singleInItems, multiInItems, alias);
            // The AST node is set after construction because the constructor has no parameter for
            // it.
            result.setASTNode(node);
            return result;
        }
    }
}
