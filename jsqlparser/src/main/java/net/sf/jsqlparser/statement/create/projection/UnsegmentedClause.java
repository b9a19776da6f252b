/*
 * Represents the UNSEGMENTED form of a projection's segmentation, placed on all nodes or on one
 * named node. Construction goes through SegmentationSpec's count and name checks and then, when
 * validating, refuses a null type and NODES, leaving ALL_NODES with no nodes and NODE with exactly
 * one. The Jackson constructor and build validate, while buildUnsafe skips every check. toString
 * prints the type's SQL words followed by the nodes.
 */
package net.sf.jsqlparser.statement.create.projection;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;

import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;

/**
 * "UNSEGMENTED ALL NODES" or "UNSEGMENTED NODE name".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class UnsegmentedClause extends SegmentationSpec {

    @JsonCreator
    public UnsegmentedClause(@JsonProperty("type") SegmentationType type,
            @JsonProperty("nodes") List<String> nodes) {
        // Deserialized clauses always pass through the checks, since validate is fixed to true
        // here.
        this(true, type, nodes);
    }

    public UnsegmentedClause(boolean validate, SegmentationType type, List<String> nodes) {
        super(validate, type, nodes);
        // Runs after the base checks, which skip a null type, so null is caught here; NODES with a
        // non-empty node list passes the base count check and is refused only at this point.
        if (validate && (type == null || SegmentationType.NODES.equals(type))) {
            throw new IllegalArgumentException("illegal UnsegmentedClause type " + type);
        }
    }

    @JsonProperty("nodes")
    public ImmutableList<String> getNodes() {
        return this.nodeList;
    }

    @Override
    public SegmentationSpec accept(final SegmentationSpecVisitor visitor) {
        return visitor.visitSegSpec(this);
    }

    @JsonIgnore
    @Override
    public UnsegmentedClause acceptJsqlVisitor(JsqlMutableVisitor itemVisitor) {
        return itemVisitor.visit(this);
    }

    @JsonIgnore
    @Override
    public void acceptJsqlVisitor(JsqlVisitor itemVisitor) {
        itemVisitor.visit(this);
    }

    @Override
    public String toString() {
        // ALL_NODES prints "UNSEGMENTED ALL NODES" and NODE with node n1 prints "UNSEGMENTED NODE
        // n1"; the type prints through SegmentationType.toString, not its constant name.
        return "UNSEGMENTED " + super.type + (this.nodeList.isEmpty() ? "" : " " + String.join(", ", this.nodeList));
    }

    @Override
    public boolean canEqual(final Object other) {
        return other instanceof UnsegmentedClause;
    }

    @Override
    public boolean equals(final Object o) {
        // The instanceof test keeps base equals from matching instances of other subclasses, and
        // hashCode stays the base one so equal clauses hash alike.
        return o instanceof UnsegmentedClause && super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @JsonIgnore
    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(UnsegmentedClause unsegmentedClause) {
        return new Builder(unsegmentedClause);
    }

    public static final class Builder extends SegmentationSpec.Builder {

        Builder() {
        }

        // Unlike HashSegmentationClause's copy builder, this one keeps the type and the nodes.
        Builder(UnsegmentedClause unsegmentedClause) {
            if (unsegmentedClause == null) {
                return;
            }
            super.type = unsegmentedClause.type;
            super.nodeList = unsegmentedClause.nodeList;
        }

        @Override
        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.ENUM)
        public Builder withSegmentationType(SegmentationType type) {
            super.withSegmentationType(type);
            return this;
        }

        @Override
        public Builder withNodes(List<String> nodes) {
            super.withNodes(nodes);
            return this;
        }

        @Override
        public UnsegmentedClause build() {
            return new UnsegmentedClause(super.type, super.nodeList);
        }

        @Override
        public UnsegmentedClause buildUnsafe() {
            // Passes validate as false, so even a null type or a NODES type with no nodes is kept
            // as given.
            return new UnsegmentedClause(false, super.type, super.nodeList);
        }
    }
}
