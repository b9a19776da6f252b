/*
 * Represents an UPSERT INTO statement as an immutable node. It holds a required table, an optional
 * column list, the rows as either a values list or a select, and optional ON DUPLICATE KEY UPDATE
 * assignments. The constructor rejects a null table, freezes the lists and requires the
 * duplicate-key columns and expressions to pair one to one. toString relies on that pairing when
 * it zips them by index. The Builder holds the same fields, can start from an existing statement
 * with its AST node, and builds through that constructor.
 */
package net.sf.jsqlparser.statement.upsert;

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
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * "UPSERT INTO table [(columns)] {VALUES ... | select} [ON DUPLICATE KEY UPDATE col = expr, ...]".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Upsert extends ASTNodeAccessImpl implements Statement {

    /**
     * Required; the only field the constructor checks for null.
     */
    protected final Table table;
    protected final ImmutableList<Column> columns;
    /**
     * A SubSelect here is printed after a plain space, and any other list after " VALUES ".
     */
    protected final ItemsList itemsList;
    protected final Select select;
    /**
     * Always the same length as duplicateUpdateExpressionList; the pair at each index forms one
     * assignment.
     */
    protected final ImmutableList<Column> duplicateUpdateColumns;
    protected final ImmutableList<Expression> duplicateUpdateExpressionList;

    @JsonCreator
    public Upsert(@JsonProperty("table") Table table,
                  @JsonProperty("columns") List<Column> columns,
                  @JsonProperty("itemsList") ItemsList itemsList,
                  @JsonProperty("select") Select select,
                  @JsonProperty("duplicateUpdateColumns") List<Column> duplicateUpdateColumns,
                  @JsonProperty("duplicateUpdateExpressionList") List<Expression> duplicateUpdateExpressionList) {
        // The table is checked first, so a null table throws before the list sizes are compared.
        if (table == null) {
            throw new IllegalArgumentException("illegal Upsert table can't be null");
        }
        this.table = table;
        this.columns = ImmutableUtil.toImmutable(columns);
        this.itemsList = itemsList;
        this.select = select;
        this.duplicateUpdateColumns = ImmutableUtil.toImmutable(duplicateUpdateColumns);
        this.duplicateUpdateExpressionList = ImmutableUtil.toImmutable(duplicateUpdateExpressionList);
        // Two empty lists pass and mean there is no ON DUPLICATE KEY UPDATE clause; two columns
        // with one expression throws.
        if (this.duplicateUpdateColumns.size() != this.duplicateUpdateExpressionList.size()) {
            throw new IllegalArgumentException("illegal Upsert columns and expressions must pair up");
        }
    }

    public Table getTable() {
        return table;
    }

    public ImmutableList<Column> getColumns() {
        return columns;
    }

    public ItemsList getItemsList() {
        return itemsList;
    }

    public Select getSelect() {
        return select;
    }

    public ImmutableList<Column> getDuplicateUpdateColumns() {
        return duplicateUpdateColumns;
    }

    public ImmutableList<Expression> getDuplicateUpdateExpressionList() {
        return duplicateUpdateExpressionList;
    }

    @Override
    public Statement accept(StatementVisitor visitor) {
        return visitor.visitStatement(this);
    }

    @Override
    public Upsert acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Appends each optional part only when it is present, in SQL order, after "UPSERT INTO "
        // and the table.
        StringBuilder b = new StringBuilder("UPSERT INTO ").append(table);
        if (!columns.isEmpty()) {
            b.append(" ").append(PlainSelect.getStringList(columns, true, true));
        }
        if (itemsList != null) {
            b.append(itemsList instanceof SubSelect ? " " : " VALUES ").append(itemsList);
        }
        if (select != null) {
            b.append(" ").append(select);
        }
        if (!duplicateUpdateColumns.isEmpty()) {
            // Index i pairs column i with expression i: columns [c] and expressions [c + 1] give
            // "ON DUPLICATE KEY UPDATE c = c + 1".
            b.append(" ON DUPLICATE KEY UPDATE ").append(IntStream.range(0, duplicateUpdateColumns.size())
                    .mapToObj(i -> duplicateUpdateColumns.get(i) + " = " + duplicateUpdateExpressionList.get(i))
                    .collect(Collectors.joining(", ")));
        }
        return b.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Compares all six content fields; the AST node is ignored, and canEqual on the other side
        // lets a subclass refuse equality.
        return this == o || o instanceof Upsert that && that.canEqual(this)
                && Objects.equals(table, that.table) && Objects.equals(columns, that.columns)
                && Objects.equals(itemsList, that.itemsList) && Objects.equals(select, that.select)
                && Objects.equals(duplicateUpdateColumns, that.duplicateUpdateColumns)
                && Objects.equals(duplicateUpdateExpressionList, that.duplicateUpdateExpressionList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(table, columns, itemsList, select, duplicateUpdateColumns, duplicateUpdateExpressionList);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Upsert;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Upsert source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Table table;
        private List<Column> columns;
        private ItemsList itemsList;
        private Select select;
        private List<Column> duplicateUpdateColumns;
        private List<Expression> duplicateUpdateExpressionList;

        private Builder() {
        }

        /**
         * Copies the frozen lists and the AST node so a modified copy keeps its parse-tree link; a
         * null source gives an empty builder.
         */
        private Builder(Upsert source) {
            if (source == null) {
                return;
            }
            this.table = source.table;
            this.columns = source.columns;
            this.itemsList = source.itemsList;
            this.select = source.select;
            this.duplicateUpdateColumns = source.duplicateUpdateColumns;
            this.duplicateUpdateExpressionList = source.duplicateUpdateExpressionList;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withTable(Table table) {
            this.table = table;
            return this;
        }

        public Builder withColumns(List<Column> columns) {
            this.columns = columns;
            return this;
        }

        public Builder withItemsList(ItemsList itemsList) {
            this.itemsList = itemsList;
            return this;
        }

        public Builder withSelect(Select select) {
            this.select = select;
            return this;
        }

        /**
         * Must be set together with withDuplicateUpdateExpressionList using a list of equal size,
         * or build fails.
         */
        public Builder withDuplicateUpdateColumns(List<Column> duplicateUpdateColumns) {
            this.duplicateUpdateColumns = duplicateUpdateColumns;
            return this;
        }

        public Builder withDuplicateUpdateExpressionList(List<Expression> duplicateUpdateExpressionList) {
            this.duplicateUpdateExpressionList = duplicateUpdateExpressionList;
            return this;
        }

        @Override
        public Upsert build() {
            // Runs the constructor checks, so a missing table or unpaired duplicate-key lists
            // throw IllegalArgumentException here.
            Upsert result = new Upsert(table, columns, itemsList, select, duplicateUpdateColumns,
                    duplicateUpdateExpressionList);
            result.setASTNode(node);
            return result;
        }
    }
}
