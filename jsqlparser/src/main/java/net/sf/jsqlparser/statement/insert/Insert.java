/*
 * Models an INSERT statement as an immutable node. It holds the target table, an optional column
 * list and the sources of rows, which are a values list, a select, or SET assignments. It also
 * holds ON DUPLICATE KEY UPDATE assignments and a RETURNING list. Each assignment form is stored
 * as two parallel lists, columns and expressions, which the constructor requires to have equal
 * sizes, and toString zips them back into col = expr pairs through assignments. Only the table is
 * mandatory. Builder gathers the parts and defers every check to build, which calls the
 * constructor.
 */
package net.sf.jsqlparser.statement.insert;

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
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * "INSERT INTO table [(columns)] {VALUES ... | select | SET col = expr, ...}
 * [ON DUPLICATE KEY UPDATE col = expr, ...] [RETURNING ...]".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Insert extends ASTNodeAccessImpl implements Statement {

    protected final Table table;
    protected final ImmutableList<Column> columns;
    /**
     * Row values; when this is a SubSelect it is printed without the VALUES keyword.
     */
    protected final ItemsList itemsList;
    protected final Select select;
    /**
     * Column i of the SET form is assigned expression i of setExpressionList, so the two lists
     * must have the same length.
     */
    protected final ImmutableList<Column> setColumns;
    protected final ImmutableList<Expression> setExpressionList;
    /**
     * ON DUPLICATE KEY UPDATE uses the same index pairing with duplicateUpdateExpressionList.
     */
    protected final ImmutableList<Column> duplicateUpdateColumns;
    protected final ImmutableList<Expression> duplicateUpdateExpressionList;
    protected final ImmutableList<SelectExpressionItem> returningExpressionList;

    @JsonCreator
    public Insert(@JsonProperty("table") Table table,
                  @JsonProperty("columns") List<Column> columns,
                  @JsonProperty("itemsList") ItemsList itemsList,
                  @JsonProperty("select") Select select,
                  @JsonProperty("setColumns") List<Column> setColumns,
                  @JsonProperty("setExpressionList") List<Expression> setExpressionList,
                  @JsonProperty("duplicateUpdateColumns") List<Column> duplicateUpdateColumns,
                  @JsonProperty("duplicateUpdateExpressionList") List<Expression> duplicateUpdateExpressionList,
                  @JsonProperty("returningExpressionList") List<SelectExpressionItem> returningExpressionList) {
        // Only the table is null-checked; the other sources and clauses may all be absent.
        if (table == null) {
            throw new IllegalArgumentException("illegal Insert table can't be null");
        }
        this.table = table;
        this.columns = ImmutableUtil.toImmutable(columns);
        this.itemsList = itemsList;
        this.select = select;
        this.setColumns = ImmutableUtil.toImmutable(setColumns);
        this.setExpressionList = ImmutableUtil.toImmutable(setExpressionList);
        this.duplicateUpdateColumns = ImmutableUtil.toImmutable(duplicateUpdateColumns);
        this.duplicateUpdateExpressionList = ImmutableUtil.toImmutable(duplicateUpdateExpressionList);
        this.returningExpressionList = ImmutableUtil.toImmutable(returningExpressionList);
        // The sizes are compared after conversion, on the stored lists. Without this check,
        // assignments would index past the end of the shorter list. Example: two SET columns with
        // one expression throw here.
        if (this.setColumns.size() != this.setExpressionList.size()
                || this.duplicateUpdateColumns.size() != this.duplicateUpdateExpressionList.size()) {
            throw new IllegalArgumentException("illegal Insert columns and expressions must pair up");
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

    public ImmutableList<Column> getSetColumns() {
        return setColumns;
    }

    public ImmutableList<Expression> getSetExpressionList() {
        return setExpressionList;
    }

    public ImmutableList<Column> getDuplicateUpdateColumns() {
        return duplicateUpdateColumns;
    }

    public ImmutableList<Expression> getDuplicateUpdateExpressionList() {
        return duplicateUpdateExpressionList;
    }

    public ImmutableList<SelectExpressionItem> getReturningExpressionList() {
        return returningExpressionList;
    }

    @Override
    public Statement accept(StatementVisitor visitor) {
        return visitor.visitStatement(this);
    }

    @Override
    public Insert acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Every clause that is present is appended in a fixed order: columns, items list, select,
        // SET, ON DUPLICATE KEY UPDATE, then RETURNING.
        StringBuilder b = new StringBuilder("INSERT INTO ").append(table);
        if (!columns.isEmpty()) {
            // The column list is rendered by PlainSelect.getStringList and only when non-empty.
            b.append(" ").append(PlainSelect.getStringList(columns, true, true));
        }
        if (itemsList != null) {
            // A SubSelect items list follows after a bare space; any other items list is prefixed
            // with VALUES, e.g. INSERT INTO t (a) VALUES (1).
            b.append(itemsList instanceof SubSelect ? " " : " VALUES ").append(itemsList);
        }
        if (select != null) {
            b.append(" ").append(select);
        }
        if (!setColumns.isEmpty()) {
            // Example: SET columns [a, b] with expressions [1, x + 1] print as SET a = 1, b = x +
            // 1.
            b.append(" SET ").append(assignments(setColumns, setExpressionList));
        }
        if (!duplicateUpdateColumns.isEmpty()) {
            // Printed only when duplicate-update columns exist; the constructor has already
            // matched their count to the expressions.
            b.append(" ON DUPLICATE KEY UPDATE ")
                    .append(assignments(duplicateUpdateColumns, duplicateUpdateExpressionList));
        }
        if (!returningExpressionList.isEmpty()) {
            // RETURNING items are rendered through PlainSelect.getStringList when the list is
            // non-empty.
            b.append(" RETURNING ").append(PlainSelect.getStringList(returningExpressionList, true, false));
        }
        return b.toString();
    }

    /**
     * Pairs element i of each list by index and joins the pairs with ", ". It relies on equal list
     * sizes, which the constructor enforces; callers only reach it with a non-empty column list.
     */
    private static String assignments(List<Column> columns, List<Expression> expressions) {
        return IntStream.range(0, columns.size()).mapToObj(i -> columns.get(i) + " = " + expressions.get(i))
                .collect(Collectors.joining(", "));
    }

    @Override
    public boolean equals(Object o) {
        // After canEqual, all nine parts must match; list order matters, because the lists are
        // compared element by element.
        return this == o || o instanceof Insert that && that.canEqual(this)
                && Objects.equals(table, that.table) && Objects.equals(columns, that.columns)
                && Objects.equals(itemsList, that.itemsList) && Objects.equals(select, that.select)
                && Objects.equals(setColumns, that.setColumns)
                && Objects.equals(setExpressionList, that.setExpressionList)
                && Objects.equals(duplicateUpdateColumns, that.duplicateUpdateColumns)
                && Objects.equals(duplicateUpdateExpressionList, that.duplicateUpdateExpressionList)
                && Objects.equals(returningExpressionList, that.returningExpressionList);
    }

    @Override
    public int hashCode() {
        // Covers the same nine parts as equals so equal inserts hash alike.
        return Objects.hash(table, columns, itemsList, select, setColumns, setExpressionList,
                duplicateUpdateColumns, duplicateUpdateExpressionList, returningExpressionList);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Insert;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Insert source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Table table;
        private List<Column> columns;
        private ItemsList itemsList;
        private Select select;
        private List<Column> setColumns;
        private List<Expression> setExpressionList;
        private List<Column> duplicateUpdateColumns;
        private List<Expression> duplicateUpdateExpressionList;
        private List<SelectExpressionItem> returningExpressionList;

        private Builder() {
        }

        /**
         * Copies every stored part and the parser node by reference; a null source leaves an empty
         * builder that fails at build for lack of a table.
         */
        private Builder(Insert source) {
            if (source == null) {
                return;
            }
            this.table = source.table;
            this.columns = source.columns;
            this.itemsList = source.itemsList;
            this.select = source.select;
            this.setColumns = source.setColumns;
            this.setExpressionList = source.setExpressionList;
            this.duplicateUpdateColumns = source.duplicateUpdateColumns;
            this.duplicateUpdateExpressionList = source.duplicateUpdateExpressionList;
            this.returningExpressionList = source.returningExpressionList;
            this.node = source.node;
        }

        /**
         * Only the table is marked required, matching the constructor's single null check.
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

        public Builder withItemsList(ItemsList itemsList) {
            this.itemsList = itemsList;
            return this;
        }

        public Builder withSelect(Select select) {
            this.select = select;
            return this;
        }

        /**
         * SET columns and their expressions are set through separate calls; a size mismatch is
         * only caught when build reaches the constructor.
         */
        public Builder withSetColumns(List<Column> setColumns) {
            this.setColumns = setColumns;
            return this;
        }

        public Builder withSetExpressionList(List<Expression> setExpressionList) {
            this.setExpressionList = setExpressionList;
            return this;
        }

        /**
         * Like the SET pair, these columns must end up the same length as
         * withDuplicateUpdateExpressionList's list by the time build runs.
         */
        public Builder withDuplicateUpdateColumns(List<Column> duplicateUpdateColumns) {
            this.duplicateUpdateColumns = duplicateUpdateColumns;
            return this;
        }

        public Builder withDuplicateUpdateExpressionList(List<Expression> duplicateUpdateExpressionList) {
            this.duplicateUpdateExpressionList = duplicateUpdateExpressionList;
            return this;
        }

        public Builder withReturningExpressionList(List<SelectExpressionItem> returningExpressionList) {
            this.returningExpressionList = returningExpressionList;
            return this;
        }

        @Override
        public Insert build() {
            // Both the table check and the pairing checks run here, so any inconsistency set up
            // through the with-methods surfaces as IllegalArgumentException at this call.
            Insert result = new Insert(table, columns, itemsList, select, setColumns, setExpressionList,
                    duplicateUpdateColumns, duplicateUpdateExpressionList, returningExpressionList);
            result.setASTNode(node);
            return result;
        }
    }
}
