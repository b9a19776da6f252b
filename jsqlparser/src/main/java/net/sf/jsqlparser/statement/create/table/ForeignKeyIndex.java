/*
 * Describes a foreign key: an optional constraint name, a non-empty list of local columns, the
 * referenced table, and an optional list of referenced columns. The constructor checks the local
 * columns and the table, then stores both name lists as immutable lists. Jackson and the Builder
 * both go through the constructor. toString assembles the SQL clause, leaving out the CONSTRAINT
 * prefix and the referenced-column list when they are absent.
 */
package net.sf.jsqlparser.statement.create.table;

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
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * "[CONSTRAINT name] FOREIGN KEY (columns) REFERENCES table [(columns)]".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ForeignKeyIndex extends ASTNodeAccessImpl implements JsqlObject {

    /**
     * Optional. Null drops the "CONSTRAINT name" prefix from toString.
     */
    protected final String name;
    /**
     * Local columns in declaration order. Order counts for equals, so (a, b) and (b, a) differ.
     */
    protected final ImmutableList<String> columnsNames;
    protected final Table table;
    /**
     * Optional. When empty, toString prints no column list after the table.
     */
    protected final ImmutableList<String> referencedColumnNames;

    @JsonCreator
    public ForeignKeyIndex(@JsonProperty("name") String name,
                           @JsonProperty("columnsNames") List<String> columnsNames,
                           @JsonProperty("table") Table table,
                           @JsonProperty("referencedColumnNames") List<String> referencedColumnNames) {
        // Null and empty lists are both rejected. name and referencedColumnNames have no check at
        // all.
        if (columnsNames == null || columnsNames.isEmpty()) {
            throw new IllegalArgumentException("illegal ForeignKeyIndex columnsNames can't be empty");
        }
        if (table == null) {
            throw new IllegalArgumentException("illegal ForeignKeyIndex table can't be null");
        }
        this.name = name;
        this.columnsNames = ImmutableUtil.toImmutable(columnsNames);
        this.table = table;
        // No check ties the referenced columns to the local ones, so their counts may differ.
        this.referencedColumnNames = ImmutableUtil.toImmutable(referencedColumnNames);
    }

    public String getName() {
        return name;
    }

    public ImmutableList<String> getColumnsNames() {
        return columnsNames;
    }

    public Table getTable() {
        return table;
    }

    public ImmutableList<String> getReferencedColumnNames() {
        return referencedColumnNames;
    }

    @Override
    public ForeignKeyIndex acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Pieces are joined with ", ". Name fk1, columns [a, b], a table printing as p and
        // referenced columns [x, y] give "CONSTRAINT fk1 FOREIGN KEY (a, b) REFERENCES p (x, y)".
        // With a null name and no referenced columns, the result is "FOREIGN KEY (a, b) REFERENCES
        // p".
        return (name == null ? "" : "CONSTRAINT " + name + " ") + "FOREIGN KEY (" + String.join(", ", columnsNames) + ") REFERENCES " + table
                + (referencedColumnNames.isEmpty() ? "" : " (" + String.join(", ", referencedColumnNames) + ")");
    }

    @Override
    public boolean equals(Object o) {
        // All four fields take part, with the lists compared element by element. The AST node is
        // ignored.
        return this == o || o instanceof ForeignKeyIndex that && that.canEqual(this)
                && Objects.equals(name, that.name) && Objects.equals(columnsNames, that.columnsNames)
                && Objects.equals(table, that.table)
                && Objects.equals(referencedColumnNames, that.referencedColumnNames);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, columnsNames, table, referencedColumnNames);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof ForeignKeyIndex;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(ForeignKeyIndex source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private String name;
        private List<String> columnsNames;
        private Table table;
        private List<String> referencedColumnNames;

        private Builder() {
        }

        /**
         * Both lists come from the source as ImmutableLists, so the builder can share them without
         * copying.
         */
        private Builder(ForeignKeyIndex source) {
            if (source == null) {
                return;
            }
            this.name = source.name;
            this.columnsNames = source.columnsNames;
            this.table = source.table;
            this.referencedColumnNames = source.referencedColumnNames;
            this.node = source.node;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.NAME_LIST)
        public Builder withColumnsNames(List<String> columnsNames) {
            this.columnsNames = columnsNames;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withTable(Table table) {
            this.table = table;
            return this;
        }

        /**
         * Carries no required marker, matching the constructor, which lets this list be absent.
         */
        public Builder withReferencedColumnNames(List<String> referencedColumnNames) {
            this.referencedColumnNames = referencedColumnNames;
            return this;
        }

        @Override
        public ForeignKeyIndex build() {
            // Fails with IllegalArgumentException when the columns are missing or empty, or the
            // table is unset.
            ForeignKeyIndex result = new ForeignKeyIndex(name, columnsNames, table, referencedColumnNames);
            result.setASTNode(node);
            return result;
        }
    }
}
