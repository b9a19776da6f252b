/*
 * Holds a partitioning clause with a required partition expression and an optional grouping
 * expression. The constructor rejects a null partition. Jackson reaches it through the "partition"
 * and "group" properties, and the Builder reaches it through setters that use longer names for the
 * same fields. toString, equals and hashCode depend on both expressions.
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
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * "PARTITION BY expr [GROUP BY expr]" of a table.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PartitionClause extends ASTNodeAccessImpl implements JsqlObject {

    protected final Expression partition;
    /**
     * Optional. Null removes the GROUP BY part from toString and compares equal to another null.
     */
    protected final Expression group;

    @JsonCreator
    public PartitionClause(@JsonProperty("partition") Expression partition,
                           @JsonProperty("group") Expression group) {
        if (partition == null) {
            throw new IllegalArgumentException("illegal PartitionClause partition can't be null");
        }
        this.partition = partition;
        this.group = group;
    }

    public Expression getPartition() {
        return partition;
    }

    public Expression getGroup() {
        return group;
    }

    @Override
    public PartitionClause acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // With a partition printing as col and no group, the text is "PARTITION BY col". Adding a
        // group printing as g gives "PARTITION BY col GROUP BY g".
        return "PARTITION BY " + partition + (group == null ? "" : " GROUP BY " + group);
    }

    @Override
    public boolean equals(Object o) {
        // Both expressions must match. The AST node is not compared.
        return this == o || o instanceof PartitionClause that && that.canEqual(this)
                && Objects.equals(partition, that.partition) && Objects.equals(group, that.group);
    }

    @Override
    public int hashCode() {
        return Objects.hash(partition, group);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof PartitionClause;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(PartitionClause source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Expression partition;
        private Expression group;

        private Builder() {
        }

        /**
         * Copies both expressions and the AST node, so rebuilding after newBuilder() gives an
         * equal object.
         */
        private Builder(PartitionClause source) {
            if (source == null) {
                return;
            }
            this.partition = source.partition;
            this.group = source.group;
            this.node = source.node;
        }

        /**
         * Sets the field that JSON names "partition". It is required because the constructor
         * rejects null.
         */
        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.EXPRESSION)
        public Builder withPartitionExpression(Expression partition) {
            this.partition = partition;
            return this;
        }

        /**
         * Sets the field that JSON names "group". It may be left unset.
         */
        public Builder withGroupByExpression(Expression group) {
            this.group = group;
            return this;
        }

        @Override
        public PartitionClause build() {
            // A builder without a partition expression fails here with IllegalArgumentException.
            PartitionClause result = new PartitionClause(partition, group);
            result.setASTNode(node);
            return result;
        }
    }
}
