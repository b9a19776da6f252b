/*
 * Represents the PARTITION BY list of a window specification as an immutable node that wraps one
 * ExpressionList and prints it back as SQL. The constructor swaps a null list for
 * ExpressionList.list(), so later methods read the list without a null check. Changes go through
 * newBuilder(): its Builder copies the list and the parse node, and its build() calls that same
 * constructor.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlObject;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * The PARTITION BY part of a window specification.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PartitionByClause extends ASTNodeAccessImpl implements JsqlObject {

    /**
     * Never null after construction, because an absent list is stored as ExpressionList.list().
     */
    protected final ExpressionList partitionExpressionList;

    @JsonCreator
    protected PartitionByClause(@JsonProperty(value = "partitionExpressionList") ExpressionList partitionExpressionList) {
        // A Builder that never called withPartitionExpressionList passes null here, which is how
        // builder().build() still yields a clause whose getter and toString can read the list.
        this.partitionExpressionList = partitionExpressionList == null ? ExpressionList.list() : partitionExpressionList;
    }

    @Override
    public PartitionByClause acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    public ExpressionList getPartitionExpressionList() {
        return partitionExpressionList;
    }

    @Override
    public String toString() {
        List<Expression> expressions = partitionExpressionList.getExpressions();
        // An empty list prints nothing, so no bare PARTITION BY keyword is produced; otherwise the
        // expressions follow the keyword joined with ", ", as in PARTITION BY a, b.
        return expressions.isEmpty() ? "" : "PARTITION BY " + FunctionBase.join(expressions, ", ");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PartitionByClause)) {
            return false;
        }
        PartitionByClause that = (PartitionByClause) o;
        // The other object's canEqual is consulted to keep equals symmetric with subclasses; since
        // the list is never null, the null-safe compare only matters for the other side.
        return that.canEqual(this) && Objects.equals(partitionExpressionList, that.partitionExpressionList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(partitionExpressionList);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof PartitionByClause;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(PartitionByClause partitionByClause) {
        return new Builder(partitionByClause);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private ExpressionList partitionExpressionList;

        private Builder() {
        }

        private Builder(PartitionByClause source) {
            if (source == null) {
                return;
            }
            // Copies the already-normalised list, so a copy of a clause built without a list
            // carries ExpressionList.list() rather than null.
            this.partitionExpressionList = source.partitionExpressionList;
            this.node = source.node;
        }

        public Builder withPartitionExpressionList(ExpressionList partitionExpressionList) {
            this.partitionExpressionList = partitionExpressionList;
            return this;
        }

        @Override
        public PartitionByClause build() {
            PartitionByClause partitionByClause = new PartitionByClause(partitionExpressionList);
            partitionByClause.setASTNode(node);
            return partitionByClause;
        }
    }
}
