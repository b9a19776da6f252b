/*
 * Models a table constraint of the form "[CONSTRAINT name] type (columns)": the type word and a
 * non-empty column list are required, and the name is optional. The constructor enforces both
 * requirements and keeps the columns as an immutable list. Jackson deserialization and the
 * Builder's build() both pass through the constructor. Printing, equality and hashing use the
 * name, type and columns but not the AST node.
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
 * "[CONSTRAINT name] type (columns)".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class NamedConstraint extends ASTNodeAccessImpl implements JsqlObject {

    /**
     * Null leaves out the whole "CONSTRAINT name " prefix.
     */
    protected final String name;
    /**
     * Printed verbatim between the prefix and the column list, so it may hold several words, such
     * as "PRIMARY KEY".
     */
    protected final String type;
    protected final ImmutableList<String> columnsNames;

    @JsonCreator
    public NamedConstraint(@JsonProperty("name") String name,
                           @JsonProperty("type") String type,
                           @JsonProperty("columnsNames") List<String> columnsNames) {
        // The type is checked before the columns, so input lacking both reports the missing type.
        if (type == null) {
            throw new IllegalArgumentException("illegal NamedConstraint type can't be null");
        }
        if (columnsNames == null || columnsNames.isEmpty()) {
            throw new IllegalArgumentException("illegal NamedConstraint columnsNames can't be empty");
        }
        this.name = name;
        this.type = type;
        this.columnsNames = ImmutableUtil.toImmutable(columnsNames);
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public ImmutableList<String> getColumnsNames() {
        return columnsNames;
    }

    @Override
    public NamedConstraint acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Name pk, type "PRIMARY KEY" and columns [id, code] give "CONSTRAINT pk PRIMARY KEY (id,
        // code)". With no name, the same constraint prints "PRIMARY KEY (id, code)".
        return (name == null ? "" : "CONSTRAINT " + name + " ") + type + " (" + String.join(", ", columnsNames) + ")";
    }

    @Override
    public boolean equals(Object o) {
        // Names, types and column lists must all match, and column order is significant.
        return this == o || o instanceof NamedConstraint that && that.canEqual(this)
                && Objects.equals(name, that.name) && Objects.equals(type, that.type)
                && Objects.equals(columnsNames, that.columnsNames);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type, columnsNames);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof NamedConstraint;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(NamedConstraint source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private String name;
        private String type;
        private List<String> columnsNames;

        private Builder() {
        }

        /**
         * Takes the source's fields and AST node as they are. The column list is an ImmutableList,
         * so it can be shared.
         */
        private Builder(NamedConstraint source) {
            if (source == null) {
                return;
            }
            this.name = source.name;
            this.type = source.type;
            this.columnsNames = source.columnsNames;
            this.node = source.node;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Required like the column list, since the constructor rejects a null type.
         */
        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.KEYWORD_STRING)
        public Builder withType(String type) {
            this.type = type;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.NAME_LIST)
        public Builder withColumnsNames(List<String> columnsNames) {
            this.columnsNames = columnsNames;
            return this;
        }

        @Override
        public NamedConstraint build() {
            // A missing type or missing columns surface here as IllegalArgumentException.
            NamedConstraint result = new NamedConstraint(name, type, columnsNames);
            result.setASTNode(node);
            return result;
        }
    }
}
