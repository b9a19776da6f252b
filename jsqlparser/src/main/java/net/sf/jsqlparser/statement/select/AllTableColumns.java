/*
 * Represents the t.* select item: a single required table whose text is followed by ".*" when
 * rendered. The constructor rejects a null table, and equality and hashing use only that table.
 * The Builder carries the table and AST node across, and building runs the same null check.
 */
package net.sf.jsqlparser.statement.select;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.schema.Table;

/**
 * The select item t.*.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AllTableColumns extends ASTNodeAccessImpl implements SelectItem {

    /**
     * Never null after construction.
     */
    protected final Table table;

    @JsonCreator
    public AllTableColumns(@JsonProperty("table") Table table) {
        // Rejecting null here keeps toString from ever rendering "null.*".
        if (table == null) {
            throw new IllegalArgumentException("illegal AllTableColumns table can't be null");
        }
        this.table = table;
    }

    public Table getTable() {
        return table;
    }

    @Override
    public SelectItem accept(SelectItemVisitor visitor) {
        return visitor.visitSelectItem(this);
    }

    @Override
    public AllTableColumns acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Uses the table's own text; a table that prints as t gives "t.*".
        return table + ".*";
    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal when their tables are equal; the AST node is ignored.
        return this == o || o instanceof AllTableColumns that && that.canEqual(this)
                && Objects.equals(table, that.table);
    }

    @Override
    public int hashCode() {
        return Objects.hash(table);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof AllTableColumns;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(AllTableColumns source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Table table;

        private Builder() {
        }

        /**
         * A null source leaves table and node null, so building without withTable then throws.
         */
        private Builder(AllTableColumns source) {
            if (source == null) {
                return;
            }
            this.table = source.table;
            this.node = source.node;
        }

        /**
         * Marked required; build() throws IllegalArgumentException when no table was set.
         */
        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withTable(Table table) {
            this.table = table;
            return this;
        }

        @Override
        public AllTableColumns build() {
            // Goes through the constructor, so built items get the same null check.
            AllTableColumns result = new AllTableColumns(table);
            result.setASTNode(node);
            return result;
        }
    }
}
