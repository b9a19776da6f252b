/*
 * Models an index definition made of an optional type word, an optional name and a required,
 * non-empty column list. The constructor checks the list and stores it as an immutable list.
 * Jackson and the Builder both go through the constructor. toString prints only the parts that are
 * present, and equality follows the same three fields.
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
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * "[type] [name] (columns)", e.g. "PRIMARY KEY (a, b)" or "UNIQUE idx (a)".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Index extends ASTNodeAccessImpl implements JsqlObject {

    /**
     * Free text printed as is before the name, for example "PRIMARY KEY" or "UNIQUE". Null omits
     * it.
     */
    protected final String type;
    protected final String name;
    protected final ImmutableList<String> columnsNames;

    @JsonCreator
    public Index(@JsonProperty("type") String type,
                 @JsonProperty("name") String name,
                 @JsonProperty("columnsNames") List<String> columnsNames) {
        // Null and empty lists fail alike. type and name need no value.
        if (columnsNames == null || columnsNames.isEmpty()) {
            throw new IllegalArgumentException("illegal Index columnsNames can't be empty");
        }
        this.type = type;
        this.name = name;
        this.columnsNames = ImmutableUtil.toImmutable(columnsNames);
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public ImmutableList<String> getColumnsNames() {
        return columnsNames;
    }

    @Override
    public Index acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Each optional part brings its own trailing space. Type "PRIMARY KEY", no name and
        // columns [a, b] give "PRIMARY KEY (a, b)". Type "UNIQUE" with name idx and [a] gives
        // "UNIQUE idx (a)". With both absent, only "(a)" remains.
        return (type == null ? "" : type + " ") + (name == null ? "" : name + " ") + "(" + String.join(", ", columnsNames) + ")";
    }

    @Override
    public boolean equals(Object o) {
        // Column order matters because the lists compare element by element. The AST node is not
        // compared.
        return this == o || o instanceof Index that && that.canEqual(this)
                && Objects.equals(type, that.type) && Objects.equals(name, that.name)
                && Objects.equals(columnsNames, that.columnsNames);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name, columnsNames);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Index;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Index source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private String type;
        private String name;
        private List<String> columnsNames;

        private Builder() {
        }

        /**
         * Copies type, name, columns and AST node, so a builder made from an existing index
         * changes only what its setters overwrite.
         */
        private Builder(Index source) {
            if (source == null) {
                return;
            }
            this.type = source.type;
            this.name = source.name;
            this.columnsNames = source.columnsNames;
            this.node = source.node;
        }

        public Builder withType(String type) {
            this.type = type;
            return this;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        /**
         * The only required setter, matching the one check in the constructor.
         */
        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.NAME_LIST)
        public Builder withColumnsNames(List<String> columnsNames) {
            this.columnsNames = columnsNames;
            return this;
        }

        @Override
        public Index build() {
            // Throws IllegalArgumentException if no columns were supplied.
            Index result = new Index(type, name, columnsNames);
            result.setASTNode(node);
            return result;
        }
    }
}
