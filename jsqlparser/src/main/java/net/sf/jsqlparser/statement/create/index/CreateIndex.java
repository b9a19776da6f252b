/*
 * Models a CREATE INDEX statement as an immutable pair of target table and index definition, both
 * checked at construction. The builder collects the two parts, copies them (and the parse node)
 * from an existing statement when seeded, and passes everything through the checking constructor,
 * so every instance holds a non-null table and a named index. toString rebuilds the SQL text from
 * those parts, and equals and hashCode compare only the table and the index.
 */
package net.sf.jsqlparser.statement.create.index;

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
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.StatementVisitor;
import net.sf.jsqlparser.statement.create.table.Index;

/**
 * "CREATE [type] INDEX name ON table (columns)", from the index's type, name and columns.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateIndex extends ASTNodeAccessImpl implements Statement {

    protected final Table table;
    protected final Index index;

    /**
     * Both Jackson deserialization and Builder.build come through here, so the three checks apply
     * to every instance; an index without a name is refused too, so toString always has a name to
     * print after INDEX.
     */
    @JsonCreator
    public CreateIndex(@JsonProperty("table") Table table,
                       @JsonProperty("index") Index index) {
        if (table == null) {
            throw new IllegalArgumentException("illegal CreateIndex table can't be null");
        }
        if (index == null) {
            throw new IllegalArgumentException("illegal CreateIndex index can't be null");
        }
        if (index.getName() == null) {
            throw new IllegalArgumentException("illegal CreateIndex index needs a name");
        }
        this.table = table;
        this.index = index;
    }

    public Table getTable() {
        return table;
    }

    public Index getIndex() {
        return index;
    }

    @Override
    public Statement accept(StatementVisitor visitor) {
        return visitor.visitStatement(this);
    }

    @Override
    public CreateIndex acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // The type and its trailing blank are left out when the type is null; for type UNIQUE,
        // name idx, table t and columns a and b this yields "CREATE UNIQUE INDEX idx ON t (a, b)".
        return "CREATE " + (index.getType() == null ? "" : index.getType() + " ") + "INDEX " + index.getName()
                + " ON " + table + " (" + String.join(", ", index.getColumnsNames()) + ")";
    }

    @Override
    public boolean equals(Object o) {
        // canEqual is asked of the other object so that a subclass overriding it can refuse
        // equality in both directions; the parse node is not compared.
        return this == o || o instanceof CreateIndex that && that.canEqual(this)
                && Objects.equals(table, that.table) && Objects.equals(index, that.index);
    }

    @Override
    public int hashCode() {
        return Objects.hash(table, index);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof CreateIndex;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(CreateIndex source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Table table;
        private Index index;

        private Builder() {
        }

        /**
         * Seeds from an existing statement and carries its parse node, so build attaches it to the
         * copy; a null source gives an empty builder.
         */
        private Builder(CreateIndex source) {
            if (source == null) {
                return;
            }
            this.table = source.table;
            this.index = source.index;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withTable(Table table) {
            this.table = table;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withIndex(Index index) {
            this.index = index;
            return this;
        }

        @Override
        public CreateIndex build() {
            // A missing table or index surfaces here as IllegalArgumentException from the
            // constructor, not in the with methods.
            CreateIndex result = new CreateIndex(table, index);
            result.setASTNode(node);
            return result;
        }
    }
}
