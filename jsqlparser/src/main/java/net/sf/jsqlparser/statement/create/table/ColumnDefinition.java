/*
 * Holds one column entry of a table definition: a required name paired with a required data type,
 * fixed once built. Objects come from the public constructor, from Jackson through that same
 * constructor, or from the nested Builder, whose build() also calls it. The two null checks
 * therefore guard every path. Equality and hashing use only the name and the type, never the
 * attached AST node.
 */
package net.sf.jsqlparser.statement.create.table;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlObject;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * "name type" of CREATE TABLE.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ColumnDefinition extends ASTNodeAccessImpl implements JsqlObject {

    /**
     * Stored exactly as given. equals compares this string exactly, so "ID" and "id" make
     * different definitions.
     */
    protected final String columnName;
    protected final ColDataType colDataType;

    /**
     * Jackson deserializes through this constructor, so JSON missing either property fails here
     * with IllegalArgumentException instead of yielding a half-filled object.
     */
    @JsonCreator
    public ColumnDefinition(@JsonProperty("columnName") String columnName,
                            @JsonProperty("colDataType") ColDataType colDataType) {
        if (columnName == null) {
            throw new IllegalArgumentException("illegal ColumnDefinition columnName can't be null");
        }
        if (colDataType == null) {
            throw new IllegalArgumentException("illegal ColumnDefinition colDataType can't be null");
        }
        this.columnName = columnName;
        this.colDataType = colDataType;
    }

    public String getColumnName() {
        return columnName;
    }

    public ColDataType getColDataType() {
        return colDataType;
    }

    /**
     * Returns the visitor's result rather than this, so a mutable visitor can hand back a
     * replacement definition.
     */
    @Override
    public ColumnDefinition acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Renders the name, one space, then the type's own text. A column "id" whose type prints
        // as "INT" gives "id INT".
        return columnName + " " + colDataType;
    }

    @Override
    public boolean equals(Object o) {
        // that.canEqual(this) keeps equality symmetric if a subclass overrides canEqual to reject
        // plain ColumnDefinition instances.
        return this == o || o instanceof ColumnDefinition that && that.canEqual(this)
                && Objects.equals(columnName, that.columnName) && Objects.equals(colDataType, that.colDataType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(columnName, colDataType);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof ColumnDefinition;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(ColumnDefinition source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private String columnName;
        private ColDataType colDataType;

        private Builder() {
        }

        /**
         * Copies every field, including the AST node, so newBuilder().build() yields an equal
         * object tied to the same node. A null source leaves all fields null, as builder() does.
         */
        private Builder(ColumnDefinition source) {
            if (source == null) {
                return;
            }
            this.columnName = source.columnName;
            this.colDataType = source.colDataType;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.IDENTIFIER)
        public Builder withColumnName(String columnName) {
            this.columnName = columnName;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.DATA_TYPE)
        public Builder withColDataType(ColDataType colDataType) {
            this.colDataType = colDataType;
            return this;
        }

        @Override
        public ColumnDefinition build() {
            ColumnDefinition result = new ColumnDefinition(columnName, colDataType);
            result.setASTNode(node);
            return result;
        }
    }
}
