/*
 * Models a SEGMENTED BY hash clause: a hash expression, a segmentation type, an optional node list
 * kept by SegmentationSpec, and an optional offset. Builder collects the parts, and build passes
 * them to the validating constructor. That constructor first lets the parent check type and nodes,
 * then applies the hash-specific rules. toString rebuilds the clause text, and equals and hashCode
 * extend the parent's with expression and offset.
 */
package net.sf.jsqlparser.statement.create.projection;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.Expression;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class HashSegmentationClause extends SegmentationSpec {

    private final Expression expression;
    private final Long offset;

    @JsonCreator
    public HashSegmentationClause(@JsonProperty("expr") Expression expression,
            @JsonProperty("type") SegmentationType type,
            @JsonProperty("nodes") List<String> nodes,
            @JsonProperty("offset") Long offset) {
        // The public Jackson entry always validates; the boolean overload is public as well and
        // can skip the checks.
        this(true, expression, type, nodes, offset);
    }

    public HashSegmentationClause(boolean validate,
            Expression expression,
            SegmentationType type,
            List<String> nodes,
            Long offset) {
        // The parent handles type and nodes first, so its checks run before the ones below.
        super(validate, type, nodes);
        if (validate) {
            // NODE is not accepted for hash segmentation; NODES and ALL_NODES get through this
            // check.
            if (type == null || SegmentationType.NODE.equals(type)) {
                throw new IllegalArgumentException("illegal HashSegmentationClause type " + type);
            }
            if (expression == null) {
                throw new IllegalArgumentException("illegal HashSegmentationClause expression is null");
            }
            // An offset is only meaningful with ALL_NODES; with NODES it throws, e.g. NODES with
            // offset 2.
            if (offset != null && !SegmentationType.ALL_NODES.equals(type)) {
                throw new IllegalArgumentException("illegal HashSegmentationClause offset used with type " + type);
            }
            // Zero is allowed, so the smallest valid offset is 0.
            if (offset != null && offset < 0) {
                throw new IllegalArgumentException("illegal HashSegmentationClause offset requires >= 0");
            }
        }
        this.expression = expression;
        this.offset = offset;
    }

    @JsonProperty("expr")
    public Expression getExpression() {
        return this.expression;
    }

    @JsonProperty("offset")
    public Long getOffset() {
        return this.offset;
    }

    @JsonProperty("nodes")
    public ImmutableList<String> getNodes() {
        return this.nodeList;
    }

    @JsonIgnore
    public List<String> getNodesCopy() {
        // Mutable copy of the node list, leaving the stored immutable list untouched.
        return new ArrayList<>(this.nodeList);
    }

    @Override
    public SegmentationSpec accept(final SegmentationSpecVisitor visitor) {
        return visitor.visitSegSpec(this);
    }

    @Override
    public HashSegmentationClause acceptJsqlVisitor(JsqlMutableVisitor itemVisitor) {
        return itemVisitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor itemVisitor) {
        itemVisitor.visit(this);
    }

    @Override
    public String toString() {
        // The offset is printed only for ALL_NODES even when validation was skipped, so an unsafe
        // NODES clause with an offset still renders without it.
        String offset = SegmentationType.ALL_NODES.equals(super.type) && this.offset != null
                ? " OFFSET " + this.offset.toString() : "";
        // Nodes are joined with a comma and a space, so nodes n1 and n2 give " n1, n2"; an empty
        // list adds nothing.
        String nodes = this.nodeList.isEmpty() ? "" : " " + this.nodeList.stream().collect(Collectors.joining(", "));
        // For an expression e, type ALL_NODES and offset 3 this gives SEGMENTED BY e, the type's
        // text, then OFFSET 3.
        return "SEGMENTED BY " + this.expression.toString() + " " + super.type.toString() + offset + nodes;
    }

    @Override
    public boolean canEqual(final Object other) {
        return other instanceof HashSegmentationClause;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) { return true; }
        if (!(o instanceof HashSegmentationClause)) return false;
        // Type and nodes are compared by the parent before expression and offset.
        if (!super.equals(o)) {
            return false;
        }
        final HashSegmentationClause that = (HashSegmentationClause)o;
        return that.canEqual(this)
                && Objects.equal(this.expression, that.expression)
                && Objects.equal(this.offset, that.offset);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), this.expression, this.offset);
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static HashSegmentationClause hashSegmentation(Expression expression) {
        return new HashSegmentationClause.Builder()
                .withExpression(expression)
                .withSegmentationType(SegmentationType.ALL_NODES)
                .build();
    }

    /**
     * The primitive offset is boxed to a Long, so negative values reach the constructor and fail
     * there.
     */
    public static HashSegmentationClause hashSegmentation(Expression expression, long offset) {
        return new HashSegmentationClause.Builder()
                .withExpression(expression)
                .withSegmentationType(SegmentationType.ALL_NODES)
                .withOffset(offset)
                .build();
    }

    /**
     * Sets NODES explicitly; withNodes would switch to NODES anyway once the array is non-empty.
     */
    public static HashSegmentationClause hashSegmentation(Expression expression, String... nodes) {
        return new HashSegmentationClause.Builder()
                .withExpression(expression)
                .withSegmentationType(SegmentationType.NODES)
                .withNodes(Arrays.asList(nodes))
                .build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(HashSegmentationClause hashSegmentationClause) {
        return new Builder(hashSegmentationClause);
    }

    public static final class Builder extends SegmentationSpec.Builder {

        private Expression expression;
        private Long offset;

        Builder() { }

        /**
         * Copies every field directly, so a modified copy starts from the same expression, offset,
         * type and nodes.
         */
        Builder(HashSegmentationClause hashSegmentationClause) {
            if (hashSegmentationClause == null) {
                return;
            }
            this.expression = hashSegmentationClause.expression;
            this.offset = hashSegmentationClause.offset;
            super.type = hashSegmentationClause.type;
            super.nodeList = hashSegmentationClause.nodeList;
        }

        @Override
        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.ENUM)
        public Builder withSegmentationType(SegmentationType type) {
            super.withSegmentationType(type);
            return this;
        }

        @Override
        public Builder withNodes(List<String> nodes) {
            // A non-empty list forces the type to NODES even if ALL_NODES was set earlier, which
            // makes a previously set offset fail at build; a null or empty list keeps the type
            // unchanged.
            if (nodes != null && !nodes.isEmpty()) {
                super.type = SegmentationType.NODES;
            }
            super.withNodes(nodes);
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.EXPRESSION)
        public Builder withExpression(Expression expression) {
            this.expression = expression;
            return this;
        }

        public Builder withOffset(Long offset) {
            this.offset = offset;
            return this;
        }

        @Override
        public HashSegmentationClause build() {
            // Validating path, so rule violations surface here as IllegalArgumentException.
            return new HashSegmentationClause(this.expression, super.type, super.nodeList, this.offset);
        }

        @Override
        public HashSegmentationClause buildUnsafe() {
            // Passes false to both this constructor and the parent, skipping every check.
            return new HashSegmentationClause(false, this.expression, super.type, super.nodeList, this.offset);
        }

    }

}
