/*
 * Represents a DROP statement as an immutable pair of an object-type word and a name. The type is
 * stored exactly as written and compared without regard to case. The constructor requires a
 * non-blank type and a non-null name, and both Jackson deserialization through @JsonCreator and
 * Builder.build go through it. hashCode upper-cases the type so it stays consistent with the
 * case-insensitive equals.
 */
package net.sf.jsqlparser.statement.drop;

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
 * "DROP type name", e.g. "DROP TABLE t"; the object type is kept as written.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Drop extends ASTNodeAccessImpl implements Statement {

    protected final String type;
    protected final Table name;

    @JsonCreator
    public Drop(@JsonProperty("type") String type, @JsonProperty("name") Table name) {
        // Rejects a null type, a type with only whitespace (isBlank is true), or a null name, all
        // with the same message.
        if (type == null || type.isBlank() || name == null) {
            throw new IllegalArgumentException("illegal Drop needs a type and a name");
        }
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public Table getName() {
        return name;
    }

    @Override
    public Statement accept(StatementVisitor visitor) {
        return visitor.visitStatement(this);
    }

    @Override
    public Drop acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // The type is printed as given: type table with name t yields DROP table t.
        return "DROP " + type + " " + name;
    }

    @Override
    public boolean equals(Object o) {
        // The type is compared ignoring case, so DROP table t and DROP TABLE t are equal even
        // though their toString output differs.
        return this == o || o instanceof Drop that && that.canEqual(this)
                && type.equalsIgnoreCase(that.type) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Upper-casing the type makes table and TABLE hash alike, which equals requires because it
        // treats them as equal.
        return Objects.hash(type.toUpperCase(), name);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Drop;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Drop source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private String type;
        private Table name;

        private Builder() {
        }

        /**
         * Copies type, name and parser node from the source; a null source gives an empty builder
         * that fails at build.
         */
        private Builder(Drop source) {
            if (source == null) {
                return;
            }
            this.type = source.type;
            this.name = source.name;
            this.node = source.node;
        }

        /**
         * The type gets no check in this class beyond the constructor's non-blank rule, applied
         * when build runs.
         */
        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.NONE)
        public Builder withType(String type) {
            this.type = type;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withName(Table name) {
            this.name = name;
            return this;
        }

        @Override
        public Drop build() {
            // Any missing type or name surfaces here as IllegalArgumentException from the
            // constructor.
            Drop result = new Drop(type, name);
            result.setASTNode(node);
            return result;
        }
    }
}
