/*
 * Models a chain of query bodies joined by set operators, plus ORDER BY and row-limiting clauses
 * that apply to the whole chain. The constructor checks that operators and branches line up, and
 * toString interleaves them, wrapping a branch in parentheses where needed, before
 * PlainSelect.appendRowClauses adds the trailing clauses. Builder gathers the same six parts and
 * hands them to the constructor, so its count check holds for every instance; fields are final and
 * lists immutable.
 */
package net.sf.jsqlparser.statement.select;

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
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * "s1 op1 s2 op2 s3 ... [ORDER BY ...] [LIMIT ...] [OFFSET ...] [FETCH ...]": operation i joins
 * select i and select i + 1, so there is one operation fewer than selects.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SetOperationList extends ASTNodeAccessImpl implements SelectBody {

    /**
     * Branches are kept in textual order and the operator list holds the joins between neighbours,
     * so both lists must keep matching indexes when edited.
     */
    protected final ImmutableList<SelectBody> selects;
    protected final ImmutableList<SetOperation> operations;
    protected final ImmutableList<OrderByElement> orderByElements;
    protected final Limit limit;
    protected final Offset offset;
    protected final Fetch fetch;

    @JsonCreator
    public SetOperationList(@JsonProperty("selects") List<SelectBody> selects,
                            @JsonProperty("operations") List<SetOperation> operations,
                            @JsonProperty("orderByElements") List<OrderByElement> orderByElements,
                            @JsonProperty("limit") Limit limit,
                            @JsonProperty("offset") Offset offset,
                            @JsonProperty("fetch") Fetch fetch) {
        this.selects = ImmutableUtil.toImmutable(selects);
        this.operations = ImmutableUtil.toImmutable(operations);
        // Example: 3 selects need exactly 2 operations; 1 select with 0 operations passes, while
        // an empty select list, or 3 selects with 3 operations, throws.
        if (this.selects.isEmpty() || this.operations.size() != this.selects.size() - 1) {
            throw new IllegalArgumentException("illegal SetOperationList needs one operation less than selects");
        }
        this.orderByElements = ImmutableUtil.toImmutable(orderByElements);
        // Limit, offset and fetch are not checked and may be null.
        this.limit = limit;
        this.offset = offset;
        this.fetch = fetch;
    }

    public ImmutableList<SelectBody> getSelects() {
        return selects;
    }

    public ImmutableList<SetOperation> getOperations() {
        return operations;
    }

    public ImmutableList<OrderByElement> getOrderByElements() {
        return orderByElements;
    }

    public Limit getLimit() {
        return limit;
    }

    public Offset getOffset() {
        return offset;
    }

    public Fetch getFetch() {
        return fetch;
    }

    @Override
    public SelectBody accept(SelectVisitor visitor) {
        return visitor.visitSelect(this);
    }

    @Override
    public SetOperationList acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * A branch is put in parentheses when it is itself a set operation or carries its own ORDER BY
     * or row limit, so that the text reads back as the same tree.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < selects.size(); i++) {
            if (i > 0) {
                // Operation i - 1 goes before select i; for i = 2 the second operation is written
                // between the second and third select.
                b.append(" ").append(operations.get(i - 1)).append(" ");
            }
            SelectBody body = selects.get(i);
            // && binds tighter than ||, so brackets apply to any nested SetOperationList, or to a
            // PlainSelect only when hasRowClauses() is true; other body kinds are printed as they
            // are.
            boolean brackets = body instanceof SetOperationList || body instanceof PlainSelect
                    && ((PlainSelect) body).hasRowClauses();
            // Example: with selects [a, b] where b is a PlainSelect with an ORDER BY, the text is
            // a, the operation, then "(" + b + ")".
            b.append(brackets ? "(" + body + ")" : body.toString());
        }
        // Trailing clauses are appended after the loop, outside any branch parentheses, so they
        // read as applying to the whole list.
        PlainSelect.appendRowClauses(b, orderByElements, limit, offset, fetch);
        return b.toString();
    }

    @Override
    public boolean equals(Object o) {
        // canEqual is asked of the other side to keep equality symmetric with subclasses; all six
        // parts are compared, the parser node is not.
        return this == o || o instanceof SetOperationList that && that.canEqual(this)
                && Objects.equals(selects, that.selects) && Objects.equals(operations, that.operations)
                && Objects.equals(orderByElements, that.orderByElements) && Objects.equals(limit, that.limit)
                && Objects.equals(offset, that.offset) && Objects.equals(fetch, that.fetch);
    }

    @Override
    public int hashCode() {
        // Uses the same six parts as equals, so equal lists hash alike.
        return Objects.hash(selects, operations, orderByElements, limit, offset, fetch);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof SetOperationList;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(SetOperationList source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private List<SelectBody> selects;
        private List<SetOperation> operations;
        private List<OrderByElement> orderByElements;
        private Limit limit;
        private Offset offset;
        private Fetch fetch;

        private Builder() {
        }

        /**
         * A null source yields an empty builder; otherwise the immutable lists and clauses are
         * shared with the source by reference.
         */
        private Builder(SetOperationList source) {
            if (source == null) {
                return;
            }
            this.selects = source.selects;
            this.operations = source.operations;
            this.orderByElements = source.orderByElements;
            this.limit = source.limit;
            this.offset = source.offset;
            this.fetch = source.fetch;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.SELECT_BODY)
        public Builder withSelects(List<SelectBody> selects) {
            this.selects = selects;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.SET_OPERATION)
        public Builder withOperations(List<SetOperation> operations) {
            this.operations = operations;
            return this;
        }

        public Builder withOrderByElements(List<OrderByElement> orderByElements) {
            this.orderByElements = orderByElements;
            return this;
        }

        public Builder withLimit(Limit limit) {
            this.limit = limit;
            return this;
        }

        public Builder withOffset(Offset offset) {
            this.offset = offset;
            return this;
        }

        public Builder withFetch(Fetch fetch) {
            this.fetch = fetch;
            return this;
        }

        @Override
        public SetOperationList build() {
            // Mismatched or empty selects and operations make the constructor throw here, so
            // build() fails rather than returning an inconsistent list.
            SetOperationList result = new SetOperationList(selects, operations, orderByElements, limit, offset, fetch);
            result.setASTNode(node);
            return result;
        }
    }
}
