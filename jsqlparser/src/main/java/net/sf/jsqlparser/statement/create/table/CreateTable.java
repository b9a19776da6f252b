/*
 * Represents a CREATE TABLE statement built from column definitions, from a query, or from both;
 * the target table is always required. The constructor enforces that rule and turns the column
 * list into an ImmutableList. Jackson and the Builder both reach the constructor, so every
 * instance satisfies the rule. toString rebuilds SQL text from the parts, and the statement takes
 * part in both StatementVisitor and Jsql visitor dispatch.
 */
package net.sf.jsqlparser.statement.create.table;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.StatementVisitor;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * "CREATE TABLE t (columns)" or "CREATE TABLE t AS select".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateTable extends ASTNodeAccessImpl implements Statement {

    protected final Table table;
    /**
     * Kept as a Guava ImmutableList, so callers of the getter can't alter the definitions.
     * Equality is order-sensitive: the same columns in a different order make a different
     * statement.
     */
    protected final ImmutableList<ColumnDefinition> columnDefinitions;
    protected final Select select;

    @JsonCreator
    public CreateTable(@JsonProperty("table") Table table,
                       @JsonProperty("columnDefinitions") List<ColumnDefinition> columnDefinitions,
                       @JsonProperty("select") Select select) {
        if (table == null) {
            throw new IllegalArgumentException("illegal CreateTable table can't be null");
        }
        // A null or empty column list passes only when a select is given. A non-empty list
        // combined with a select is accepted too.
        if ((columnDefinitions == null || columnDefinitions.isEmpty()) && select == null) {
            throw new IllegalArgumentException("illegal CreateTable needs columns or a select");
        }
        this.table = table;
        this.columnDefinitions = ImmutableUtil.toImmutable(columnDefinitions);
        this.select = select;
    }

    public Table getTable() {
        return table;
    }

    public ImmutableList<ColumnDefinition> getColumnDefinitions() {
        return columnDefinitions;
    }

    public Select getSelect() {
        return select;
    }

    /**
     * Dispatches through visitStatement and returns its result, separately from the two
     * acceptJsqlVisitor overloads below.
     */
    @Override
    public Statement accept(StatementVisitor visitor) {
        return visitor.visitStatement(this);
    }

    @Override
    public CreateTable acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Builds the text in the order table, column list, query. Table t with columns printing as
        // "id INT" and "name TEXT" and no select gives "CREATE TABLE t (id INT, name TEXT)". An
        // empty list with a select printing as Q gives "CREATE TABLE t AS Q".
        return "CREATE TABLE " + table
                + (columnDefinitions.isEmpty() ? ""
                        : " (" + columnDefinitions.stream().map(ColumnDefinition::toString).collect(Collectors.joining(", ")) + ")")
                + (select == null ? "" : " AS " + select);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof CreateTable that && that.canEqual(this)
                && Objects.equals(table, that.table)
                && Objects.equals(columnDefinitions, that.columnDefinitions)
                && Objects.equals(select, that.select);
    }

    @Override
    public int hashCode() {
        return Objects.hash(table, columnDefinitions, select);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof CreateTable;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(CreateTable source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Table table;
        private List<ColumnDefinition> columnDefinitions;
        private Select select;

        private Builder() {
        }

        private Builder(CreateTable source) {
            if (source == null) {
                return;
            }
            this.table = source.table;
            // The source's list is a Guava ImmutableList, so sharing it between the builder and
            // the original can't let one change the other.
            this.columnDefinitions = source.columnDefinitions;
            this.select = source.select;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withTable(Table table) {
            this.table = table;
            return this;
        }

        /**
         * Stores the caller's list by reference. Changes made to it before build() are seen when
         * the constructor converts it.
         */
        public Builder withColumnDefinitions(List<ColumnDefinition> columnDefinitions) {
            this.columnDefinitions = columnDefinitions;
            return this;
        }

        public Builder withSelect(Select select) {
            this.select = select;
            return this;
        }

        @Override
        public CreateTable build() {
            // A builder with no table, or with neither columns nor a select, fails here with
            // IllegalArgumentException.
            CreateTable result = new CreateTable(table, columnDefinitions, select);
            result.setASTNode(node);
            return result;
        }
    }
}
