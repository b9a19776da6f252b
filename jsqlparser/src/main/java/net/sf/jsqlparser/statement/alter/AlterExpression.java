/*
 * Models one change inside an ALTER TABLE statement, plus its nested column-and-type pair; each is
 * an immutable value with its own Builder. An AlterExpression combines a one-word operation
 * keyword with optional column definitions, an optional index and an ordered list of constraint
 * states. Its toString assembles these in that fixed order and drops any part that is absent.
 * ColumnDataType holds one column name with its data type and prints the two separated by a space.
 * Both classes validate in their constructors, so their Builders report bad input only when build
 * runs, and both compare and hash on every field except the parse-tree node.
 */
package net.sf.jsqlparser.statement.alter;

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
import net.sf.jsqlparser.JsqlObject;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.statement.create.table.Index;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * One change of an ALTER TABLE: "operation [COLUMN name type, ...] [index] [states]", e.g.
 * "ADD COLUMN a INT" or "ADD PRIMARY KEY (a) DEFERRABLE".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AlterExpression extends ASTNodeAccessImpl implements JsqlObject {

    /**
     * Must be letters only, so it holds a single keyword such as ADD; anything after the keyword,
     * such as the index text, lives in the other fields.
     */
    protected final String operation;
    protected final ImmutableList<ColumnDataType> colDataTypeList;
    protected final Index index;
    /**
     * Printed after the index in list order, each preceded by a space, so the order here is the
     * order in the SQL text.
     */
    protected final ImmutableList<ConstraintState> constraints;

    @JsonCreator
    public AlterExpression(@JsonProperty("operation") String operation,
                           @JsonProperty("colDataTypeList") List<ColumnDataType> colDataTypeList,
                           @JsonProperty("index") Index index,
                           @JsonProperty("constraints") List<ConstraintState> constraints) {
        // String.matches tests the whole string, so "ADD" passes while "ADD COLUMN", "ADD1" and
        // the empty string are rejected. The null check comes first, so matches is never called on
        // null.
        if (operation == null || !operation.matches("[A-Za-z]+")) {
            throw new IllegalArgumentException(String.format("illegal AlterExpression operation \"%s\"", operation));
        }
        this.operation = operation;
        this.colDataTypeList = ImmutableUtil.toImmutable(colDataTypeList);
        this.index = index;
        this.constraints = ImmutableUtil.toImmutable(constraints);
    }

    public String getOperation() {
        return operation;
    }

    public ImmutableList<ColumnDataType> getColDataTypeList() {
        return colDataTypeList;
    }

    public Index getIndex() {
        return index;
    }

    public ImmutableList<ConstraintState> getConstraints() {
        return constraints;
    }

    @Override
    public AlterExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // For operation ADD with one column printing as "a INT", the text is "ADD COLUMN a INT".
        // For operation ADD with no columns, an index printing as "PRIMARY KEY (a)" and
        // constraints [DeferrableConstraint(false)], it is "ADD PRIMARY KEY (a) DEFERRABLE".
        // COLUMN appears once, before all columns joined with ", ", and only when the list has
        // entries.
        return operation
                + (colDataTypeList.isEmpty() ? ""
                        : " COLUMN " + colDataTypeList.stream().map(ColumnDataType::toString).collect(Collectors.joining(", ")))
                + (index == null ? "" : " " + index)
                + constraints.stream().map(c -> " " + c).collect(Collectors.joining());
    }

    @Override
    public boolean equals(Object o) {
        // The operation is compared case-sensitively, so expressions with "add" and "ADD" are
        // unequal even though both pass the constructor check.
        return this == o || o instanceof AlterExpression that && that.canEqual(this)
                && Objects.equals(operation, that.operation) && Objects.equals(colDataTypeList, that.colDataTypeList)
                && Objects.equals(index, that.index) && Objects.equals(constraints, that.constraints);
    }

    @Override
    public int hashCode() {
        return Objects.hash(operation, colDataTypeList, index, constraints);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof AlterExpression;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(AlterExpression source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private String operation;
        private List<ColumnDataType> colDataTypeList;
        private Index index;
        private List<ConstraintState> constraints;

        private Builder() {
        }

        private Builder(AlterExpression source) {
            if (source == null) {
                return;
            }
            this.operation = source.operation;
            // The source's lists are immutable, so sharing them here cannot let the copy and the
            // original diverge.
            this.colDataTypeList = source.colDataTypeList;
            this.index = source.index;
            this.constraints = source.constraints;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.KEYWORD_STRING)
        public Builder withOperation(String operation) {
            this.operation = operation;
            return this;
        }

        public Builder withColDataTypeList(List<ColumnDataType> colDataTypeList) {
            this.colDataTypeList = colDataTypeList;
            return this;
        }

        public Builder withIndex(Index index) {
            this.index = index;
            return this;
        }

        public Builder withConstraints(List<ConstraintState> constraints) {
            this.constraints = constraints;
            return this;
        }

        @Override
        public AlterExpression build() {
            // Runs the operation check, so an unset or non-letter operation surfaces here as
            // IllegalArgumentException.
            AlterExpression result = new AlterExpression(operation, colDataTypeList, index, constraints);
            result.setASTNode(node);
            return result;
        }
    }

    /**
     * "name type" of a column that an ALTER TABLE adds or changes.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ColumnDataType extends ASTNodeAccessImpl implements JsqlObject {

        /**
         * Both fields are non-null after construction; the constructor checks them together, so
         * its message does not say which one was missing.
         */
        protected final String columnName;
        protected final ColDataType colDataType;

        @JsonCreator
        public ColumnDataType(@JsonProperty("columnName") String columnName,
                              @JsonProperty("colDataType") ColDataType colDataType) {
            if (columnName == null || colDataType == null) {
                throw new IllegalArgumentException("illegal ColumnDataType needs a column name and a type");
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

        @Override
        public ColumnDataType acceptJsqlVisitor(JsqlMutableVisitor visitor) {
            return visitor.visit(this);
        }

        @Override
        public void acceptJsqlVisitor(JsqlVisitor visitor) {
            visitor.visit(this);
        }

        @Override
        public String toString() {
            // Joins the two parts with one space. For column a whose type prints as INT, the text
            // is "a INT", which AlterExpression places after its COLUMN keyword.
            return columnName + " " + colDataType;
        }

        @Override
        public boolean equals(Object o) {
            // Uses the same two-sided canEqual check as AlterExpression and compares name and
            // type; the parse-tree node is ignored, so copies made through the Builder compare
            // equal.
            return this == o || o instanceof ColumnDataType that && that.canEqual(this)
                    && Objects.equals(columnName, that.columnName) && Objects.equals(colDataType, that.colDataType);
        }

        @Override
        public int hashCode() {
            return Objects.hash(columnName, colDataType);
        }

        @Override
        public boolean canEqual(Object o) {
            return o instanceof ColumnDataType;
        }

        @Override
        public Builder newBuilder() {
            return builder(this);
        }

        public static Builder builder() {
            return new Builder();
        }

        public static Builder builder(ColumnDataType source) {
            return new Builder(source);
        }

        public static final class Builder extends Buildable {

            private SimpleNode node;
            private String columnName;
            private ColDataType colDataType;

            private Builder() {
            }

            private Builder(ColumnDataType source) {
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
            public ColumnDataType build() {
                // Fails when either the column name or the type was never set, because the
                // constructor rejects nulls.
                ColumnDataType result = new ColumnDataType(columnName, colDataType);
                result.setASTNode(node);
                return result;
            }
        }
    }
}
