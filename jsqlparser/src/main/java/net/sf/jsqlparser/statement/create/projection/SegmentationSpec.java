/*
 * Base for a projection's segmentation clauses, holding the placement type and the node list they
 * share. Its constructor optionally checks that the node count fits the type and that each node
 * parses as a name, then stores an immutable node list; UnsegmentedClause adds its own checks
 * after calling it. Equality compares type and nodes, with canEqual letting subclasses keep their
 * instances apart. Jackson records the concrete subclass in an "@type" property.
 */
package net.sf.jsqlparser.statement.create.projection;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlObject;
import net.sf.jsqlparser.util.ImmutableUtil;
import net.sf.jsqlparser.util.JsqlUtil;

/**
 * How a projection spreads its rows: SEGMENTED BY ... or UNSEGMENTED, over all nodes, one node or a
 * node list.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
public abstract class SegmentationSpec implements JsqlObject {

    protected final SegmentationType type;
    protected final ImmutableList<String> nodeList;

    /**
     * Checks the nodes against the type when validating: none for ALL_NODES, exactly one for NODE, at
     * least one for NODES, each a name. A null type is left to the subclass.
     */
    protected SegmentationSpec(boolean validate, SegmentationType type, List<String> nodes) {
        ImmutableList<String> nodeList = ImmutableUtil.toImmutable(nodes);
        if (validate && type != null) {
            // Nested choice by type: ALL_NODES fails on any node, NODE fails unless the size is
            // exactly 1, and NODES, the remaining case, fails on an empty list; for example NODE
            // with ["n1", "n2"] throws here.
            if (SegmentationType.ALL_NODES.equals(type) ? !nodeList.isEmpty()
                    : SegmentationType.NODE.equals(type) ? nodeList.size() != 1 : nodeList.isEmpty()) {
                throw new IllegalArgumentException("illegal " + getClass().getSimpleName() + " nodes " + nodeList
                        + " for type " + type);
            }
            for (String node : nodeList) {
                // Runs after the count check, so names are only parsed in a list whose length
                // already fits the type.
                if (JsqlUtil.parseName(node) == null) {
                    throw new IllegalArgumentException("illegal " + getClass().getSimpleName() + " node name " + node);
                }
            }
        }
        this.type = type;
        this.nodeList = nodeList;
    }

    @JsonProperty("type")
    public SegmentationType getType() {
        return this.type;
    }

    public abstract SegmentationSpec accept(SegmentationSpecVisitor visitor);

    @JsonIgnore
    public boolean canEqual(final Object other) {
        return other instanceof SegmentationSpec;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SegmentationSpec)) {
            return false;
        }
        final SegmentationSpec that = (SegmentationSpec) o;
        // Enums compare by identity, so == agrees with equals here; canEqual is asked of the other
        // object so a subclass overriding it can refuse equality in both directions.
        return that.canEqual(this) && this.type == that.type && Objects.equal(this.nodeList, that.nodeList);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.type, this.nodeList);
    }

    public abstract static class Builder extends Buildable {

        protected SegmentationType type;
        protected List<String> nodeList;

        protected Builder() {
        }

        public Builder withSegmentationType(SegmentationType type) {
            this.type = type;
            return this;
        }

        public Builder withNodes(List<String> nodes) {
            this.nodeList = nodes;
            return this;
        }

        /**
         * Counterpart of build; UnsegmentedClause implements it by passing validate as false,
         * leaving the type and node checks out.
         */
        public abstract SegmentationSpec buildUnsafe();
    }
}
