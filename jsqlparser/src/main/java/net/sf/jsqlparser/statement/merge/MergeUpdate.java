/*
 * Represents the MATCHED update branch of a MERGE: parallel column and value lists, where index i
 * of each forms one "column = value" assignment, plus optional WHERE and DELETE WHERE conditions.
 * The constructor converts the lists to immutable form and rejects an empty or unequal pair, which
 * is what lets toString index both lists by the same position. The nested Builder gathers the
 * parts, possibly from an existing instance, and builds through that constructor.
 */
package net.sf.jsqlparser.statement.merge;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlObject;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * "WHEN MATCHED THEN UPDATE SET col = value, ... [WHERE ...] [DELETE WHERE ...]" of a MERGE.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MergeUpdate extends ASTNodeAccessImpl implements JsqlObject {

    /**
     * Parallel to values: columns.get(i) is assigned values.get(i).
     */
    protected final ImmutableList<Column> columns;
    protected final ImmutableList<Expression> values;
    /**
     * Both conditions are optional and may be null; each is printed only when set.
     */
    protected final Expression whereCondition;
    protected final Expression deleteWhereCondition;

    @JsonCreator
    public MergeUpdate(@JsonProperty("columns") List<Column> columns,
                       @JsonProperty("values") List<Expression> values,
                       @JsonProperty("whereCondition") Expression whereCondition,
                       @JsonProperty("deleteWhereCondition") Expression deleteWhereCondition) {
        this.columns = ImmutableUtil.toImmutable(columns);
        this.values = ImmutableUtil.toImmutable(values);
        // Equal sizes with a non-empty column list also force at least one value. Example: columns
        // [a, b] with values [1, 2] passes, while columns [a] with values [] or [1, 2] throws.
        if (this.columns.isEmpty() || this.columns.size() != this.values.size()) {
            throw new IllegalArgumentException("illegal MergeUpdate needs columns, one value per column");
        }
        // The conditions are stored only after the list check passes.
        this.whereCondition = whereCondition;
        this.deleteWhereCondition = deleteWhereCondition;
    }

    public ImmutableList<Column> getColumns() {
        return columns;
    }

    public ImmutableList<Expression> getValues() {
        return values;
    }

    public Expression getWhereCondition() {
        return whereCondition;
    }

    public Expression getDeleteWhereCondition() {
        return deleteWhereCondition;
    }

    @Override
    public MergeUpdate acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Walks indices 0 to size-1 and pairs each column with the value at the same index; the
        // constructor's size check keeps values.get(i) in range. Example: columns [a, b], values
        // [1, 2] and a WHERE condition w give "WHEN MATCHED THEN UPDATE SET a = 1, b = 2 WHERE w".
        return "WHEN MATCHED THEN UPDATE SET "
                + IntStream.range(0, columns.size()).mapToObj(i -> columns.get(i) + " = " + values.get(i))
                        .collect(Collectors.joining(", "))
                + (whereCondition != null ? " WHERE " + whereCondition : "")
                + (deleteWhereCondition != null ? " DELETE WHERE " + deleteWhereCondition : "");
    }

    @Override
    public boolean equals(Object o) {
        // Compares the lists in order, so the same assignments in another order make the objects
        // unequal.
        return this == o || o instanceof MergeUpdate that && that.canEqual(this)
                && Objects.equals(columns, that.columns) && Objects.equals(values, that.values)
                && Objects.equals(whereCondition, that.whereCondition)
                && Objects.equals(deleteWhereCondition, that.deleteWhereCondition);
    }

    @Override
    public int hashCode() {
        return Objects.hash(columns, values, whereCondition, deleteWhereCondition);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof MergeUpdate;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(MergeUpdate source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private List<Column> columns;
        private List<Expression> values;
        private Expression whereCondition;
        private Expression deleteWhereCondition;

        private Builder() {
        }

        private Builder(MergeUpdate source) {
            if (source == null) {
                return;
            }
            // Reuses the source's immutable lists; the builder only replaces references, so the
            // source stays unchanged.
            this.columns = source.columns;
            this.values = source.values;
            this.whereCondition = source.whereCondition;
            this.deleteWhereCondition = source.deleteWhereCondition;
            this.node = source.node;
        }

        /**
         * Marked required along with withValues; both lists must be set to the same non-empty size
         * before build(), or it throws.
         */
        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT_LIST)
        public Builder withColumns(List<Column> columns) {
            this.columns = columns;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT_LIST)
        public Builder withValues(List<Expression> values) {
            this.values = values;
            return this;
        }

        public Builder withWhereCondition(Expression whereCondition) {
            this.whereCondition = whereCondition;
            return this;
        }

        public Builder withDeleteWhereCondition(Expression deleteWhereCondition) {
            this.deleteWhereCondition = deleteWhereCondition;
            return this;
        }

        @Override
        public MergeUpdate build() {
            // Re-runs the constructor checks, then attaches the copied AST node.
            MergeUpdate result = new MergeUpdate(columns, values, whereCondition, deleteWhereCondition);
            result.setASTNode(node);
            return result;
        }
    }
}
