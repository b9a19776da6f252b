/*
 * Holds an UPDATE statement as an immutable node: target tables, the SET assignments, an optional
 * FROM item with joins, and optional WHERE, ORDER BY, LIMIT and RETURNING parts. The constructor
 * freezes every list and requires at least one table and one column. Without a sub-select, it also
 * requires the columns and expressions to have matching counts. toString relies on that pairing to
 * zip assignments by index, and on fromItem to decide where the joins are printed. The Builder
 * mirrors the fields, can be seeded from an existing statement with its AST node, and builds
 * through the same checks.
 */
package net.sf.jsqlparser.statement.update;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.StatementVisitor;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.Limit;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * "UPDATE tables SET col = expr, ... [FROM fromItem] [joins] [WHERE ...] [ORDER BY ...] [LIMIT ...]
 * [RETURNING ...]"; with a select the SET clause is "(columns) = (select)". Without a FROM item
 * the joins follow the tables.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Update extends ASTNodeAccessImpl implements Statement {

    /**
     * Never empty; printed comma-separated right after UPDATE.
     */
    protected final ImmutableList<Table> tables;
    /**
     * Never empty. With a select these form the target list in front of the sub-select; otherwise
     * each one pairs with the expression at the same index.
     */
    protected final ImmutableList<Column> columns;
    protected final ImmutableList<Expression> expressions;
    /**
     * When non-null, the SET clause is rendered from columns and this select, and the expressions
     * list is not printed.
     */
    protected final Select select;
    /**
     * Its presence moves the joins from after the tables to after FROM.
     */
    protected final FromItem fromItem;
    protected final ImmutableList<Join> joins;
    protected final Expression where;
    protected final ImmutableList<OrderByElement> orderByElements;
    protected final Limit limit;
    protected final ImmutableList<SelectExpressionItem> returningExpressionList;

    /**
     * Lists are converted before checking, so the emptiness and size tests run on the frozen
     * copies. Example: columns [a, b] with expressions [1] and no select throws, while the same
     * lists with a select are accepted.
     */
    @JsonCreator
    public Update(@JsonProperty("tables") List<Table> tables,
                  @JsonProperty("columns") List<Column> columns,
                  @JsonProperty("expressions") List<Expression> expressions,
                  @JsonProperty("select") Select select,
                  @JsonProperty("fromItem") FromItem fromItem,
                  @JsonProperty("joins") List<Join> joins,
                  @JsonProperty("where") Expression where,
                  @JsonProperty("orderByElements") List<OrderByElement> orderByElements,
                  @JsonProperty("limit") Limit limit,
                  @JsonProperty("returningExpressionList") List<SelectExpressionItem> returningExpressionList) {
        this.tables = ImmutableUtil.toImmutable(tables);
        this.columns = ImmutableUtil.toImmutable(columns);
        this.expressions = ImmutableUtil.toImmutable(expressions);
        if (this.tables.isEmpty() || this.columns.isEmpty()) {
            throw new IllegalArgumentException("illegal Update needs a table and a column");
        }
        // Pairing is demanded only without a select, because only that path of toString reads
        // expressions.get(i) for each column index.
        if (select == null && this.columns.size() != this.expressions.size()) {
            throw new IllegalArgumentException("illegal Update columns and expressions must pair up");
        }
        this.select = select;
        this.fromItem = fromItem;
        this.joins = ImmutableUtil.toImmutable(joins);
        this.where = where;
        this.orderByElements = ImmutableUtil.toImmutable(orderByElements);
        this.limit = limit;
        this.returningExpressionList = ImmutableUtil.toImmutable(returningExpressionList);
    }

    public ImmutableList<Table> getTables() {
        return tables;
    }

    public ImmutableList<Column> getColumns() {
        return columns;
    }

    public ImmutableList<Expression> getExpressions() {
        return expressions;
    }

    public Select getSelect() {
        return select;
    }

    public FromItem getFromItem() {
        return fromItem;
    }

    public ImmutableList<Join> getJoins() {
        return joins;
    }

    public Expression getWhere() {
        return where;
    }

    public ImmutableList<OrderByElement> getOrderByElements() {
        return orderByElements;
    }

    public Limit getLimit() {
        return limit;
    }

    public ImmutableList<SelectExpressionItem> getReturningExpressionList() {
        return returningExpressionList;
    }

    @Override
    public Statement accept(StatementVisitor visitor) {
        return visitor.visitStatement(this);
    }

    @Override
    public Update acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Builds the SQL in clause order; each optional part is added only when set or non-empty,
        // with its own leading space.
        StringBuilder b = new StringBuilder("UPDATE ").append(PlainSelect.getStringList(tables, true, false));
        if (fromItem == null) {
            appendJoins(b);
        }
        b.append(" SET ");
        if (select != null) {
            b.append(PlainSelect.getStringList(columns, true, true)).append(" = (").append(select).append(")");
        }
        else {
            // Zips by index: columns [a, b] and expressions [1, 2] give "a = 1, b = 2".
            b.append(IntStream.range(0, columns.size()).mapToObj(i -> columns.get(i) + " = " + expressions.get(i))
                    .collect(Collectors.joining(", ")));
        }
        if (fromItem != null) {
            b.append(" FROM ").append(fromItem);
            appendJoins(b);
        }
        if (where != null) {
            b.append(" WHERE ").append(where);
        }
        if (!orderByElements.isEmpty()) {
            b.append(" ORDER BY ").append(PlainSelect.getStringList(orderByElements, true, false));
        }
        if (limit != null) {
            b.append(" ").append(limit);
        }
        if (!returningExpressionList.isEmpty()) {
            b.append(" RETURNING ").append(PlainSelect.getStringList(returningExpressionList, true, false));
        }
        return b.toString();
    }

    private void appendJoins(StringBuilder b) {
        for (Join join : joins) {
            // Simple joins are joined with a comma and others with a space, so table t1 with a
            // simple join to t2 prints as "t1, t2".
            b.append(join.isSimple() ? ", " : " ").append(join);
        }
    }

    @Override
    public boolean equals(Object o) {
        // All ten content fields take part, including expressions when a select is set even though
        // toString then ignores them; the AST node does not take part.
        return this == o || o instanceof Update that && that.canEqual(this)
                && Objects.equals(tables, that.tables) && Objects.equals(columns, that.columns)
                && Objects.equals(expressions, that.expressions) && Objects.equals(select, that.select)
                && Objects.equals(fromItem, that.fromItem) && Objects.equals(joins, that.joins)
                && Objects.equals(where, that.where) && Objects.equals(orderByElements, that.orderByElements)
                && Objects.equals(limit, that.limit)
                && Objects.equals(returningExpressionList, that.returningExpressionList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tables, columns, expressions, select, fromItem, joins, where, orderByElements, limit,
                returningExpressionList);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Update;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Update source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private List<Table> tables;
        private List<Column> columns;
        private List<Expression> expressions;
        private Select select;
        private FromItem fromItem;
        private List<Join> joins;
        private Expression where;
        private List<OrderByElement> orderByElements;
        private Limit limit;
        private List<SelectExpressionItem> returningExpressionList;

        private Builder() {
        }

        /**
         * Takes the frozen lists as they are; a null source leaves every field null.
         */
        private Builder(Update source) {
            if (source == null) {
                return;
            }
            this.tables = source.tables;
            this.columns = source.columns;
            this.expressions = source.expressions;
            this.select = source.select;
            this.fromItem = source.fromItem;
            this.joins = source.joins;
            this.where = source.where;
            this.orderByElements = source.orderByElements;
            this.limit = source.limit;
            this.returningExpressionList = source.returningExpressionList;
            this.node = source.node;
        }

        /**
         * Marked required together with withColumns, matching the constructor rule that both lists
         * be non-empty.
         */
        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT_LIST)
        public Builder withTables(List<Table> tables) {
            this.tables = tables;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT_LIST)
        public Builder withColumns(List<Column> columns) {
            this.columns = columns;
            return this;
        }

        /**
         * Needed only when withSelect is not used, and then with one entry per column.
         */
        public Builder withExpressions(List<Expression> expressions) {
            this.expressions = expressions;
            return this;
        }

        public Builder withSelect(Select select) {
            this.select = select;
            return this;
        }

        public Builder withFromItem(FromItem fromItem) {
            this.fromItem = fromItem;
            return this;
        }

        public Builder withJoins(List<Join> joins) {
            this.joins = joins;
            return this;
        }

        public Builder withWhere(Expression where) {
            this.where = where;
            return this;
        }

        public Builder withOrderByElements(List<OrderByElement> orderByElements) {
            this.orderByElements = orderByElements;
            return this;
        }

        public Builder withLimit(Limit limit) {
            this.limit = limit;
            return this;
        }

        public Builder withReturningExpressionList(List<SelectExpressionItem> returningExpressionList) {
            this.returningExpressionList = returningExpressionList;
            return this;
        }

        @Override
        public Update build() {
            // Every constructor check runs here, so missing tables or columns, or unpaired
            // expressions, throw IllegalArgumentException at build time rather than when the
            // fields are set.
            Update result = new Update(tables, columns, expressions, select, fromItem, joins, where,
                    orderByElements, limit, returningExpressionList);
            result.setASTNode(node);
            return result;
        }
    }
}
