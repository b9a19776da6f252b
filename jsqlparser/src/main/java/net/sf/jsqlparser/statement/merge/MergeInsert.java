/*
 * Holds the NOT MATCHED insert branch of a MERGE as immutable column and value lists. The
 * constructor converts both lists to immutable form and insists on at least one value and, when
 * columns are named, one value per column. toString renders the column list only when it is
 * non-empty. The Builder copies or sets the lists and passes them through the same constructor.
 */
package net.sf.jsqlparser.statement.merge;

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
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * "WHEN NOT MATCHED THEN INSERT [(columns)] VALUES (values)" of a MERGE.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MergeInsert extends ASTNodeAccessImpl implements JsqlObject {

    /**
     * May be empty, meaning the insert names no columns.
     */
    protected final ImmutableList<Column> columns;
    /**
     * Never empty after construction.
     */
    protected final ImmutableList<Expression> values;

    @JsonCreator
    public MergeInsert(@JsonProperty("columns") List<Column> columns,
                       @JsonProperty("values") List<Expression> values) {
        this.columns = ImmutableUtil.toImmutable(columns);
        this.values = ImmutableUtil.toImmutable(values);
        // && binds tighter than ||, so this throws when values is empty, or when columns are given
        // and the counts differ. Example: columns [a, b] with values [1] throws, while columns []
        // with values [1, 2] passes because the counts are then not compared.
        if (this.values.isEmpty() || !this.columns.isEmpty() && this.columns.size() != this.values.size()) {
            throw new IllegalArgumentException("illegal MergeInsert needs values, one per column");
        }
    }

    public ImmutableList<Column> getColumns() {
        return columns;
    }

    public ImmutableList<Expression> getValues() {
        return values;
    }

    @Override
    public MergeInsert acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // The column list and its trailing space are left out when no columns were named, giving
        // "WHEN NOT MATCHED THEN INSERT VALUES " followed by the value list.
        return "WHEN NOT MATCHED THEN INSERT "
                + (columns.isEmpty() ? "" : PlainSelect.getStringList(columns, true, true) + " ")
                + "VALUES " + PlainSelect.getStringList(values, true, true);
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends on both lists in order; the AST node is not compared.
        return this == o || o instanceof MergeInsert that && that.canEqual(this)
                && Objects.equals(columns, that.columns) && Objects.equals(values, that.values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(columns, values);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof MergeInsert;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(MergeInsert source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private List<Column> columns;
        private List<Expression> values;

        private Builder() {
        }

        private Builder(MergeInsert source) {
            if (source == null) {
                return;
            }
            // Shares the source's immutable lists; replacing them through withColumns or
            // withValues leaves the source unchanged.
            this.columns = source.columns;
            this.values = source.values;
            this.node = source.node;
        }

        public Builder withColumns(List<Column> columns) {
            this.columns = columns;
            return this;
        }

        /**
         * Marked required; an empty value list makes build() throw.
         */
        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT_LIST)
        public Builder withValues(List<Expression> values) {
            this.values = values;
            return this;
        }

        @Override
        public MergeInsert build() {
            // The constructor converts and checks the lists, so a column/value count mismatch
            // surfaces here.
            MergeInsert result = new MergeInsert(columns, values);
            result.setASTNode(node);
            return result;
        }
    }
}
