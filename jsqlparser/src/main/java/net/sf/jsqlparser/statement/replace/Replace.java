/*
 * Models a REPLACE statement that renders in one of two shapes. With expressions present it uses
 * an assignment form that pairs columns and expressions by index. Otherwise it uses an insert-like
 * form of optional columns followed by a value list or sub-select. The constructor requires a
 * table and, for the assignment form, equal column and expression counts. The nested Builder
 * mirrors the fields, builds through that constructor, and can start from an existing statement
 * through newBuilder.
 */
package net.sf.jsqlparser.statement.replace;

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
import net.sf.jsqlparser.expression.operators.relational.ItemsList;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.StatementVisitor;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * "REPLACE INTO table SET col = expr, ..." when expressions are given, otherwise
 * "REPLACE INTO table [(columns)] {VALUES ... | (select)}".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Replace extends ASTNodeAccessImpl implements Statement {

    protected final Table table;
    /**
     * In the assignment form, columns.get(i) receives expressions.get(i); otherwise this is just
     * an optional column list.
     */
    protected final ImmutableList<Column> columns;
    protected final ImmutableList<Expression> expressions;
    /**
     * May be null; printed only when expressions is empty.
     */
    protected final ItemsList itemsList;

    @JsonCreator
    public Replace(@JsonProperty("table") Table table,
                   @JsonProperty("columns") List<Column> columns,
                   @JsonProperty("expressions") List<Expression> expressions,
                   @JsonProperty("itemsList") ItemsList itemsList) {
        // The table is checked before any list conversion, so a null table throws whatever the
        // lists hold.
        if (table == null) {
            throw new IllegalArgumentException("illegal Replace table can't be null");
        }
        this.table = table;
        this.columns = ImmutableUtil.toImmutable(columns);
        this.expressions = ImmutableUtil.toImmutable(expressions);
        this.itemsList = itemsList;
        // The count check applies only when expressions are given. Example: columns [a, b] with
        // expressions [x] throws, while columns [a, b] with no expressions passes and prints as a
        // column list. An itemsList given together with expressions is accepted.
        if (!this.expressions.isEmpty() && this.columns.size() != this.expressions.size()) {
            throw new IllegalArgumentException("illegal Replace columns and expressions must pair up");
        }
    }

    public Table getTable() {
        return table;
    }

    public ImmutableList<Column> getColumns() {
        return columns;
    }

    public ImmutableList<Expression> getExpressions() {
        return expressions;
    }

    public ItemsList getItemsList() {
        return itemsList;
    }

    @Override
    public Statement accept(StatementVisitor visitor) {
        return visitor.visitStatement(this);
    }

    @Override
    public Replace acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // The leading text is shared; the branches below decide which form follows.
        StringBuilder b = new StringBuilder("REPLACE INTO ").append(table);
        // Non-empty expressions select the SET form and return at once, so neither the column list
        // nor itemsList is printed in this case. Example: table t, columns [a], expressions [1]
        // give "REPLACE INTO t SET a = 1".
        if (!expressions.isEmpty()) {
            return b.append(" SET ").append(IntStream.range(0, columns.size())
                    .mapToObj(i -> columns.get(i) + " = " + expressions.get(i))
                    .collect(Collectors.joining(", "))).toString();
        }
        // Reached only when expressions is empty; the columns then appear as a list, skipped if
        // there are none.
        if (!columns.isEmpty()) {
            b.append(" ").append(PlainSelect.getStringList(columns, true, true));
        }
        if (itemsList != null) {
            // A sub-select is written after a plain space with no VALUES keyword, while any other
            // items list gets " VALUES " first. If itemsList is null and columns are empty, only
            // "REPLACE INTO t" remains.
            b.append(itemsList instanceof SubSelect ? " " : " VALUES ").append(itemsList);
        }
        return b.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Compares all four fields, including itemsList even when it is not printed, so two
        // statements with the same text can still be unequal.
        return this == o || o instanceof Replace that && that.canEqual(this)
                && Objects.equals(table, that.table) && Objects.equals(columns, that.columns)
                && Objects.equals(expressions, that.expressions) && Objects.equals(itemsList, that.itemsList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(table, columns, expressions, itemsList);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Replace;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Replace source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Table table;
        private List<Column> columns;
        private List<Expression> expressions;
        private ItemsList itemsList;

        private Builder() {
        }

        private Builder(Replace source) {
            if (source == null) {
                return;
            }
            this.table = source.table;
            // Shares the source's immutable lists and its items list reference.
            this.columns = source.columns;
            this.expressions = source.expressions;
            this.itemsList = source.itemsList;
            this.node = source.node;
        }

        /**
         * Marked required; build() throws when the table is still null.
         */
        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withTable(Table table) {
            this.table = table;
            return this;
        }

        public Builder withColumns(List<Column> columns) {
            this.columns = columns;
            return this;
        }

        /**
         * A non-empty list switches the statement to the SET form; its size must match the columns
         * from withColumns, or build() throws.
         */
        public Builder withExpressions(List<Expression> expressions) {
            this.expressions = expressions;
            return this;
        }

        public Builder withItemsList(ItemsList itemsList) {
            this.itemsList = itemsList;
            return this;
        }

        @Override
        public Replace build() {
            Replace result = new Replace(table, columns, expressions, itemsList);
            result.setASTNode(node);
            return result;
        }
    }
}
