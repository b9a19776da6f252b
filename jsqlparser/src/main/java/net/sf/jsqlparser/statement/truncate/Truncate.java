/*
 * Represents a TRUNCATE TABLE statement over a single required table as an immutable node that
 * visitors, JSON mapping and a builder can construct or traverse. The constructor is the only
 * gate: it rejects a null table, and the builder's build() goes through it, so a builder with no
 * table throws there. toString renders the SQL, and equality and hashing depend on the table
 * alone.
 */
package net.sf.jsqlparser.statement.truncate;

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

/**
 * "TRUNCATE TABLE table".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Truncate extends ASTNodeAccessImpl implements Statement {

    protected final Table table;

    /**
     * Serves both Jackson and Builder.build(); a null table throws IllegalArgumentException, so
     * every instance holds one.
     */
    @JsonCreator
    public Truncate(@JsonProperty("table") Table table) {
        if (table == null) {
            throw new IllegalArgumentException("illegal Truncate table can't be null");
        }
        this.table = table;
    }

    public Table getTable() {
        return table;
    }

    @Override
    public Statement accept(StatementVisitor visitor) {
        return visitor.visitStatement(this);
    }

    @Override
    public Truncate acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        return "TRUNCATE TABLE " + table;
    }

    @Override
    public boolean equals(Object o) {
        // canEqual is checked on the other object so a subclass can decline equality. The AST node
        // plays no part, so a parsed statement and a built one with the same table are equal.
        return this == o || o instanceof Truncate that && that.canEqual(this) && Objects.equals(table, that.table);
    }

    @Override
    public int hashCode() {
        return Objects.hash(table);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Truncate;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Truncate source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Table table;

        private Builder() {
        }

        /**
         * Copies the table and the AST node so a rebuilt statement keeps its link to the parse
         * tree; a null source yields an empty builder.
         */
        private Builder(Truncate source) {
            if (source == null) {
                return;
            }
            this.table = source.table;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withTable(Table table) {
            this.table = table;
            return this;
        }

        @Override
        public Truncate build() {
            // Runs the constructor check again, so a missing table surfaces here as
            // IllegalArgumentException.
            Truncate result = new Truncate(table);
            result.setASTNode(node);
            return result;
        }
    }
}
