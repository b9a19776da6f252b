/*
 * Models a DELETE statement as an immutable node. It holds the table after FROM, optional tables
 * named before FROM, joins, a WHERE condition, ORDER BY elements and a LIMIT. Only the FROM table
 * is required. The list arguments pass through ImmutableUtil.toImmutable, and where and limit may
 * stay null. toString walks the parts in SQL clause order and skips each absent one, while equals
 * and hashCode cover all six parts. Builder collects the parts in plain fields and hands them to
 * the constructor in build, where validation runs.
 */
package net.sf.jsqlparser.statement.delete;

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
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.StatementVisitor;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.Limit;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * "DELETE [tables] FROM table [joins] [WHERE ...] [ORDER BY ...] [LIMIT ...]".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Delete extends ASTNodeAccessImpl implements Statement {

    /**
     * The sole mandatory part; it is always printed right after FROM.
     */
    protected final Table table;
    protected final ImmutableList<Table> tables;
    protected final ImmutableList<Join> joins;
    protected final Expression where;
    protected final ImmutableList<OrderByElement> orderByElements;
    protected final Limit limit;

    @JsonCreator
    public Delete(@JsonProperty("table") Table table,
                  @JsonProperty("tables") List<Table> tables,
                  @JsonProperty("joins") List<Join> joins,
                  @JsonProperty("where") Expression where,
                  @JsonProperty("orderByElements") List<OrderByElement> orderByElements,
                  @JsonProperty("limit") Limit limit) {
        // Only the table is checked; a null where or limit is allowed and is simply left out by
        // toString.
        if (table == null) {
            throw new IllegalArgumentException("illegal Delete table can't be null");
        }
        this.table = table;
        // Each list goes through ImmutableUtil.toImmutable before it is stored, so the getters
        // expose ImmutableList rather than the caller's list type.
        this.tables = ImmutableUtil.toImmutable(tables);
        this.joins = ImmutableUtil.toImmutable(joins);
        this.where = where;
        this.orderByElements = ImmutableUtil.toImmutable(orderByElements);
        this.limit = limit;
    }

    public Table getTable() {
        return table;
    }

    public ImmutableList<Table> getTables() {
        return tables;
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

    @Override
    public Statement accept(StatementVisitor visitor) {
        return visitor.visitStatement(this);
    }

    @Override
    public Delete acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("DELETE");
        // Multi-table form: the tables between DELETE and FROM are printed only when the list is
        // non-empty, e.g. DELETE t1 FROM t1 JOIN t2 ...
        if (!tables.isEmpty()) {
            b.append(" ").append(PlainSelect.getStringList(tables, true, false));
        }
        b.append(" FROM ").append(table);
        for (Join join : joins) {
            // A simple join is printed after a comma, any other after a space. Example: FROM t1
            // with a simple join to t2 gives DELETE FROM t1, t2.
            b.append(join.isSimple() ? ", " : " ").append(join);
        }
        if (where != null) {
            b.append(" WHERE ").append(where);
        }
        if (!orderByElements.isEmpty()) {
            // ORDER BY appears only for a non-empty list; elements are rendered by
            // PlainSelect.getStringList.
            b.append(" ORDER BY ").append(PlainSelect.getStringList(orderByElements, true, false));
        }
        if (limit != null) {
            // No LIMIT keyword is added here; after the space, the text comes entirely from the
            // Limit's own toString.
            b.append(" ").append(limit);
        }
        return b.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Requires canEqual on the other side and then compares all six parts, with Objects.equals
        // handling the nullable where and limit.
        return this == o || o instanceof Delete that && that.canEqual(this)
                && Objects.equals(table, that.table) && Objects.equals(tables, that.tables)
                && Objects.equals(joins, that.joins) && Objects.equals(where, that.where)
                && Objects.equals(orderByElements, that.orderByElements) && Objects.equals(limit, that.limit);
    }

    @Override
    public int hashCode() {
        // Uses the same six parts as equals, so equal deletes hash alike.
        return Objects.hash(table, tables, joins, where, orderByElements, limit);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Delete;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Delete source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Table table;
        private List<Table> tables;
        private List<Join> joins;
        private Expression where;
        private List<OrderByElement> orderByElements;
        private Limit limit;

        private Builder() {
        }

        /**
         * Copies the stored immutable lists by reference; build passes them through
         * ImmutableUtil.toImmutable again. A null source leaves an empty builder.
         */
        private Builder(Delete source) {
            if (source == null) {
                return;
            }
            this.table = source.table;
            this.tables = source.tables;
            this.joins = source.joins;
            this.where = source.where;
            this.orderByElements = source.orderByElements;
            this.limit = source.limit;
            this.node = source.node;
        }

        /**
         * Only withTable is marked required, matching the constructor's single null check.
         */
        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withTable(Table table) {
            this.table = table;
            return this;
        }

        public Builder withTables(List<Table> tables) {
            this.tables = tables;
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

        @Override
        public Delete build() {
            // Validation happens at this point: a builder with no table throws
            // IllegalArgumentException here, not in withTable.
            Delete result = new Delete(table, tables, joins, where, orderByElements, limit);
            result.setASTNode(node);
            return result;
        }
    }
}
