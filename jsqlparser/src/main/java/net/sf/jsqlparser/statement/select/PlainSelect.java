/*
 * Represents one SELECT query block as an immutable value. It holds the selected items, optional
 * INTO, FROM and joins, filtering, grouping, ordering, row-limiting clauses and several dialect
 * options. The constructor requires at least one select item and converts each list through
 * ImmutableUtil.toImmutable. toString then assembles SQL in a fixed clause order using the shared
 * helpers getStringList, appendJoins and appendRowClauses; Pivot and PivotXml also use
 * getStringList. Changes go through Builder, which starts empty or from an existing instance and
 * builds a new object through the same constructor.
 */
package net.sf.jsqlparser.statement.select;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.OracleHierarchicalExpression;
import net.sf.jsqlparser.expression.OracleHint;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * One SELECT ... FROM ... query block. Its toString() is the SQL sent to databases (table preview),
 * so it prints LIMIT and OFFSET as separate clauses: "... LIMIT 10 OFFSET 5".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlainSelect extends ASTNodeAccessImpl implements SelectBody {
    /**
     * Every field is final and set once by the constructor. Single-valued clauses that are null
     * are simply omitted from toString.
     */
    protected final Distinct distinct;
    protected final ImmutableList<SelectItem> selectItems;
    protected final ImmutableList<Table> intoTables;
    protected final FromItem fromItem;
    protected final ImmutableList<Join> joins;
    protected final Expression where;
    protected final GroupByElement groupBy;
    protected final ImmutableList<OrderByElement> orderByElements;
    protected final Expression having;
    protected final Limit limit;
    protected final Offset offset;
    protected final Fetch fetch;
    protected final OptimizeFor optimizeFor;
    protected final Skip skip;
    protected final First first;
    protected final Top top;
    protected final OracleHierarchicalExpression oracleHierarchical;
    protected final OracleHint oracleHint;
    protected final Table forUpdateTable;
    protected final Wait wait;

    /**
     * Lists may be null (stored empty); at least one select item is required.
     */
    @JsonCreator
    public PlainSelect(@JsonProperty("distinct") Distinct distinct,
                       @JsonProperty("selectItems") List<SelectItem> selectItems,
                       @JsonProperty("intoTables") List<Table> intoTables,
                       @JsonProperty("fromItem") FromItem fromItem,
                       @JsonProperty("joins") List<Join> joins,
                       @JsonProperty("where") Expression where,
                       @JsonProperty("groupBy") GroupByElement groupBy,
                       @JsonProperty("orderByElements") List<OrderByElement> orderByElements,
                       @JsonProperty("having") Expression having,
                       @JsonProperty("limit") Limit limit,
                       @JsonProperty("offset") Offset offset,
                       @JsonProperty("fetch") Fetch fetch,
                       @JsonProperty("optimizeFor") OptimizeFor optimizeFor,
                       @JsonProperty("skip") Skip skip,
                       @JsonProperty("first") First first,
                       @JsonProperty("top") Top top,
                       @JsonProperty("oracleHierarchical") OracleHierarchicalExpression oracleHierarchical,
                       @JsonProperty("oracleHint") OracleHint oracleHint,
                       @JsonProperty("forUpdateTable") Table forUpdateTable,
                       @JsonProperty("wait") Wait wait) {
        // A null or empty select list is rejected, so toString always has something to print after
        // SELECT and any prefixes. Every other parameter is optional.
        if (selectItems == null || selectItems.isEmpty()) {
            throw new IllegalArgumentException("illegal PlainSelect needs at least one select item");
        }
        this.distinct = distinct;
        this.selectItems = ImmutableUtil.toImmutable(selectItems);
        this.intoTables = ImmutableUtil.toImmutable(intoTables);
        this.fromItem = fromItem;
        this.joins = ImmutableUtil.toImmutable(joins);
        this.where = where;
        this.groupBy = groupBy;
        this.orderByElements = ImmutableUtil.toImmutable(orderByElements);
        this.having = having;
        this.limit = limit;
        this.offset = offset;
        this.fetch = fetch;
        this.optimizeFor = optimizeFor;
        this.skip = skip;
        this.first = first;
        this.top = top;
        this.oracleHierarchical = oracleHierarchical;
        this.oracleHint = oracleHint;
        this.forUpdateTable = forUpdateTable;
        this.wait = wait;
    }

    public Distinct getDistinct() {
        return distinct;
    }

    public ImmutableList<SelectItem> getSelectItems() {
        return selectItems;
    }

    @JsonIgnore
    public List<SelectItem> getSelectItemsCopy() {
        return new ArrayList<>(selectItems);
    }

    public ImmutableList<Table> getIntoTables() {
        return intoTables;
    }

    /**
     * Ignored by Jackson like the other copy getters, and returns a fresh mutable list.
     */
    @JsonIgnore
    public List<Table> getIntoTablesCopy() {
        return new ArrayList<>(intoTables);
    }

    public FromItem getFromItem() {
        return fromItem;
    }

    public ImmutableList<Join> getJoins() {
        return joins;
    }

    /**
     * A fresh mutable copy, kept out of JSON output.
     */
    @JsonIgnore
    public List<Join> getJoinsCopy() {
        return new ArrayList<>(joins);
    }

    public Expression getWhere() {
        return where;
    }

    public GroupByElement getGroupBy() {
        return groupBy;
    }

    public ImmutableList<OrderByElement> getOrderByElements() {
        return orderByElements;
    }

    /**
     * A fresh mutable copy, kept out of JSON output like the other copy getters.
     */
    @JsonIgnore
    public List<OrderByElement> getOrderByElementsCopy() {
        return new ArrayList<>(orderByElements);
    }

    public Expression getHaving() {
        return having;
    }

    public Limit getLimit() {
        return limit;
    }

    public Offset getOffset() {
        return offset;
    }

    public Fetch getFetch() {
        return fetch;
    }

    public OptimizeFor getOptimizeFor() {
        return optimizeFor;
    }

    public Skip getSkip() {
        return skip;
    }

    public First getFirst() {
        return first;
    }

    public Top getTop() {
        return top;
    }

    public OracleHierarchicalExpression getOracleHierarchical() {
        return oracleHierarchical;
    }

    public OracleHint getOracleHint() {
        return oracleHint;
    }

    public Table getForUpdateTable() {
        return forUpdateTable;
    }

    public Wait getWait() {
        return wait;
    }

    @Override
    public SelectBody accept(SelectVisitor visitor) {
        return visitor.visitSelect(this);
    }

    @Override
    public PlainSelect acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("SELECT ");
        // Prefix clauses print between SELECT and the select items in this fixed order: hint,
        // skip, first, distinct, top, each followed by one space. For example, with only distinct
        // and top set, the text is SELECT, then distinct's text, then top's text, then the items.
        for (Object prefix : Arrays.asList(oracleHint, skip, first, distinct, top)) {
            if (prefix != null) {
                b.append(prefix).append(" ");
            }
        }
        // Select items are always comma-separated and never bracketed.
        b.append(getStringList(selectItems, true, false));
        // INTO prints only for a non-empty list, with its tables comma-separated.
        if (!intoTables.isEmpty()) {
            b.append(" INTO ").append(getStringList(intoTables, true, false));
        }
        // Joins are appended only inside this branch. A joins list with no FROM item is kept and
        // compared but never printed.
        if (fromItem != null) {
            b.append(" FROM ").append(fromItem);
            appendJoins(b, joins);
        }
        if (where != null) {
            b.append(" WHERE ").append(where);
        }
        // The hierarchical clause goes after WHERE and before GROUP BY. It is appended with only a
        // leading space, so its own text must carry its keywords.
        if (oracleHierarchical != null) {
            b.append(" ").append(oracleHierarchical);
        }
        // The GROUP BY keyword must likewise come from the group-by element's own text.
        if (groupBy != null) {
            b.append(" ").append(groupBy);
        }
        if (having != null) {
            b.append(" HAVING ").append(having);
        }
        // ORDER BY, limit, offset and fetch print together here, after HAVING and before FOR
        // UPDATE, wait and the optimize clause.
        appendRowClauses(b, orderByElements, limit, offset, fetch);
        // FOR UPDATE OF is written only when there is a table. The wait clause that follows is
        // printed independently of it.
        if (forUpdateTable != null) {
            b.append(" FOR UPDATE OF ").append(forUpdateTable);
        }
        if (wait != null) {
            b.append(" ").append(wait);
        }
        if (optimizeFor != null) {
            b.append(" ").append(optimizeFor);
        }
        return b.toString();
    }

    /**
     * Joins the items' SQL with ", " (useComma) or " ", in parentheses when useBrackets; null gives
     * an empty string.
     */
    public static String getStringList(List<?> list, boolean useComma, boolean useBrackets) {
        // Null yields "" instead of throwing. Each element prints through String.valueOf, so a
        // null element prints as "null". Example: [a, b] with useComma and useBrackets gives "(a,
        // b)", and without either flag gives "a b".
        if (list == null) {
            return "";
        }
        String joined = list.stream().map(String::valueOf).collect(Collectors.joining(useComma ? ", " : " "));
        return useBrackets ? "(" + joined + ")" : joined;
    }

    static void appendJoins(StringBuilder b, List<Join> joins) {
        for (Join join : joins) {
            // A join whose isSimple() is true is written as a comma join ", t2". Any other join is
            // preceded by one space and must print its own keyword.
            b.append(join.isSimple() ? ", " : " ").append(join);
        }
    }

    /**
     * Prints ORDER BY with comma-separated elements when the list is non-empty. Then limit, offset
     * and fetch follow in that order, each after one space and only when non-null. orderByElements
     * itself must not be null, since isEmpty() is called on it.
     */
    static void appendRowClauses(StringBuilder b, List<OrderByElement> orderByElements, Limit limit, Offset offset,
                                 Fetch fetch) {
        if (!orderByElements.isEmpty()) {
            b.append(" ORDER BY ").append(getStringList(orderByElements, true, false));
        }
        for (Object clause : Arrays.asList(limit, offset, fetch)) {
            if (clause != null) {
                b.append(" ").append(clause);
            }
        }
    }

    /**
     * True when any of the four parts that appendRowClauses prints is present, mirroring that
     * method's empty and null checks.
     */
    boolean hasRowClauses() {
        return !orderByElements.isEmpty() || limit != null || offset != null || fetch != null;
    }

    @Override
    public boolean equals(Object o) {
        // Compares all twenty fields, and that.canEqual(this) keeps equality symmetric when a
        // subclass narrows canEqual. The AST node is not part of equality.
        return this == o || o instanceof PlainSelect that && that.canEqual(this)
                && Objects.equals(distinct, that.distinct) && Objects.equals(selectItems, that.selectItems)
                && Objects.equals(intoTables, that.intoTables) && Objects.equals(fromItem, that.fromItem)
                && Objects.equals(joins, that.joins) && Objects.equals(where, that.where)
                && Objects.equals(groupBy, that.groupBy) && Objects.equals(orderByElements, that.orderByElements)
                && Objects.equals(having, that.having) && Objects.equals(limit, that.limit)
                && Objects.equals(offset, that.offset) && Objects.equals(fetch, that.fetch)
                && Objects.equals(optimizeFor, that.optimizeFor) && Objects.equals(skip, that.skip)
                && Objects.equals(first, that.first) && Objects.equals(top, that.top)
                && Objects.equals(oracleHierarchical, that.oracleHierarchical)
                && Objects.equals(oracleHint, that.oracleHint)
                && Objects.equals(forUpdateTable, that.forUpdateTable) && Objects.equals(wait, that.wait);
    }

    @Override
    public int hashCode() {
        // Hashes the same twenty fields as equals, so equal selects hash alike; both lists must
        // change together when a field is added.
        return Objects.hash(distinct, selectItems, intoTables, fromItem, joins, where, groupBy, orderByElements,
                having, limit, offset, fetch, optimizeFor, skip, first,
                top, oracleHierarchical, oracleHint, forUpdateTable, wait);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof PlainSelect;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(PlainSelect source) {
        return new Builder(source);
    }

    /**
     * Mutable collector for the constructor's arguments. Nothing is validated until build(), where
     * a missing select list throws IllegalArgumentException.
     */
    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Distinct distinct;
        private List<SelectItem> selectItems;
        private List<Table> intoTables;
        private FromItem fromItem;
        private List<Join> joins;
        private Expression where;
        private GroupByElement groupBy;
        private List<OrderByElement> orderByElements;
        private Expression having;
        private Limit limit;
        private Offset offset;
        private Fetch fetch;
        private OptimizeFor optimizeFor;
        private Skip skip;
        private First first;
        private Top top;
        private OracleHierarchicalExpression oracleHierarchical;
        private OracleHint oracleHint;
        private Table forUpdateTable;
        private Wait wait;

        private Builder() {
        }

        /**
         * A null source behaves like builder(). Lists are taken as the source's immutable lists,
         * which is why addSelectItem copies before adding.
         */
        private Builder(PlainSelect source) {
            if (source == null) {
                return;
            }
            this.distinct = source.distinct;
            this.selectItems = source.selectItems;
            this.intoTables = source.intoTables;
            this.fromItem = source.fromItem;
            this.joins = source.joins;
            this.where = source.where;
            this.groupBy = source.groupBy;
            this.orderByElements = source.orderByElements;
            this.having = source.having;
            this.limit = source.limit;
            this.offset = source.offset;
            this.fetch = source.fetch;
            this.optimizeFor = source.optimizeFor;
            this.skip = source.skip;
            this.first = source.first;
            this.top = source.top;
            this.oracleHierarchical = source.oracleHierarchical;
            this.oracleHint = source.oracleHint;
            this.forUpdateTable = source.forUpdateTable;
            this.wait = source.wait;
            this.node = source.node;
        }

        public Builder withDistinct(Distinct distinct) {
            this.distinct = distinct;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.SELECT_ITEM)
        public Builder withSelectItems(List<SelectItem> selectItems) {
            this.selectItems = selectItems;
            return this;
        }

        /**
         * Appends the expression as a select item without alias.
         */
        public Builder addSelectItem(Expression expression) {
            // Copies into a new ArrayList first because the current list may be the source's
            // immutable list or a caller's list. Adding in place would throw or change data
            // outside the builder. Calling this twice on an empty builder gives a two-item list.
            List<SelectItem> items = new ArrayList<>(selectItems == null ? ImmutableList.of() : selectItems);
            // The cast fixes which overload the null alias argument resolves to.
            items.add(SelectExpressionItem.selectItem(expression, (Alias) null));
            this.selectItems = items;
            return this;
        }

        public Builder withIntoTables(List<Table> intoTables) {
            this.intoTables = intoTables;
            return this;
        }

        public Builder withFromItem(FromItem fromItem) {
            this.fromItem = fromItem;
            return this;
        }

        public Builder withFrom(FromItem fromItem) {
            return withFromItem(fromItem);
        }

        public Builder withJoins(List<Join> joins) {
            this.joins = joins;
            return this;
        }

        public Builder withWhere(Expression where) {
            this.where = where;
            return this;
        }

        public Builder withGroupBy(GroupByElement groupBy) {
            this.groupBy = groupBy;
            return this;
        }

        public Builder withGroupByElement(GroupByElement groupBy) {
            return withGroupBy(groupBy);
        }

        public Builder withGroupBy(List<Expression> groupByExpressions) {
            // A null list clears GROUP BY; otherwise the expressions are wrapped by
            // GroupByElement.groupByElement.
            return withGroupBy(groupByExpressions == null ? null : GroupByElement.groupByElement(groupByExpressions));
        }

        public Builder withOrderByElements(List<OrderByElement> orderByElements) {
            this.orderByElements = orderByElements;
            return this;
        }

        public Builder withOrderByElements(OrderByElement... orderByElements) {
            // Arrays.asList wraps the varargs array without copying. Passing no arguments gives an
            // empty list, which prints no ORDER BY.
            return withOrderByElements(Arrays.asList(orderByElements));
        }

        public Builder withHaving(Expression having) {
            this.having = having;
            return this;
        }

        public Builder withLimit(Limit limit) {
            this.limit = limit;
            return this;
        }

        public Builder withOffset(Offset offset) {
            this.offset = offset;
            return this;
        }

        public Builder withFetch(Fetch fetch) {
            this.fetch = fetch;
            return this;
        }

        public Builder withOptimizeFor(OptimizeFor optimizeFor) {
            this.optimizeFor = optimizeFor;
            return this;
        }

        public Builder withSkip(Skip skip) {
            this.skip = skip;
            return this;
        }

        public Builder withFirst(First first) {
            this.first = first;
            return this;
        }

        public Builder withTop(Top top) {
            this.top = top;
            return this;
        }

        public Builder withOracleHierarchical(OracleHierarchicalExpression oracleHierarchical) {
            this.oracleHierarchical = oracleHierarchical;
            return this;
        }

        public Builder withOracleHint(OracleHint oracleHint) {
            this.oracleHint = oracleHint;
            return this;
        }

        public Builder withForUpdateTable(Table forUpdateTable) {
            this.forUpdateTable = forUpdateTable;
            return this;
        }

        public Builder withWait(Wait wait) {
            this.wait = wait;
            return this;
        }

        @Override
        public PlainSelect build() {
            PlainSelect result = new PlainSelect(distinct, selectItems, intoTables, fromItem, joins, where, groupBy,
                    orderByElements, having, limit, offset, fetch, optimizeFor, skip,
                    first, top, oracleHierarchical, oracleHint, forUpdateTable, wait);
            // The AST node is applied afterwards because the constructor has no parameter for it;
            // a builder made by builder() leaves it null.
            result.setASTNode(node);
            return result;
        }
    }
}
