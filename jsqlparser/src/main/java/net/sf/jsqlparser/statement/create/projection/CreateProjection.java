/*
 * Models a CREATE PROJECTION statement whose name, source table, select items, optional column
 * list, ordering and segmentation clause are fixed at construction. The constructor insists on a
 * name, at least one select item and a source table, and turns each list into an immutable list;
 * the Copy getters hand out new mutable ArrayLists for callers who want to edit and rebuild. The
 * builder mirrors the fields, can be seeded from an existing projection including its parse node,
 * and hands them to the checking constructor on build. toString prints the clauses in SQL order,
 * skipping the empty or null optional ones.
 */
package net.sf.jsqlparser.statement.create.projection;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.StatementVisitor;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * "CREATE PROJECTION name [(columns)] AS SELECT items FROM table [ORDER BY ...] [segmentation]".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateProjection extends ASTNodeAccessImpl implements Statement {

    /**
     * Printed directly after CREATE PROJECTION; fromTable, not this, is the table printed after
     * FROM.
     */
    protected final Table name;
    /**
     * Optional; printed in parentheses after the name and left out of the SQL when empty.
     */
    protected final ImmutableList<ProjectionColumnDefinition> columns;
    protected final ImmutableList<SelectItem> selectItems;
    protected final Table fromTable;
    /**
     * Optional; the ORDER BY keyword and elements are printed only when this is non-empty.
     */
    protected final ImmutableList<OrderByElement> orderByElements;
    /**
     * May be null, in which case no segmentation text follows the rest of the statement.
     */
    protected final SegmentationSpec segmentationSpec;

    /**
     * Reached by Jackson and by Builder.build alike; an empty select list is refused as well as a
     * null one, so toString never prints a bare SELECT. Every list goes through
     * ImmutableUtil.toImmutable, so the getters return the immutable form.
     */
    @JsonCreator
    public CreateProjection(@JsonProperty("name") Table name,
                            @JsonProperty("columns") List<ProjectionColumnDefinition> columns,
                            @JsonProperty("selectItems") List<SelectItem> selectItems,
                            @JsonProperty("fromTable") Table fromTable,
                            @JsonProperty("orderByElements") List<OrderByElement> orderByElements,
                            @JsonProperty("segmentationSpec") SegmentationSpec segmentationSpec) {
        if (name == null) {
            throw new IllegalArgumentException("illegal CreateProjection name can't be null");
        }
        if (selectItems == null || selectItems.isEmpty()) {
            throw new IllegalArgumentException("illegal CreateProjection selectItems can't be empty");
        }
        if (fromTable == null) {
            throw new IllegalArgumentException("illegal CreateProjection fromTable can't be null");
        }
        this.name = name;
        this.columns = ImmutableUtil.toImmutable(columns);
        this.selectItems = ImmutableUtil.toImmutable(selectItems);
        this.fromTable = fromTable;
        this.orderByElements = ImmutableUtil.toImmutable(orderByElements);
        this.segmentationSpec = segmentationSpec;
    }

    public Table getName() {
        return name;
    }

    public ImmutableList<ProjectionColumnDefinition> getColumns() {
        return columns;
    }

    /**
     * JsonIgnore keeps this from being written as a second columns property; the returned
     * ArrayList is a new list, so changing it leaves this projection untouched.
     */
    @JsonIgnore
    public List<ProjectionColumnDefinition> getColumnsCopy() {
        return new ArrayList<>(columns);
    }

    public ImmutableList<SelectItem> getSelectItems() {
        return selectItems;
    }

    @JsonIgnore
    public List<SelectItem> getSelectItemsCopy() {
        return new ArrayList<>(selectItems);
    }

    public Table getFromTable() {
        return fromTable;
    }

    public ImmutableList<OrderByElement> getOrderByElements() {
        return orderByElements;
    }

    @JsonIgnore
    public List<OrderByElement> getOrderByElementsCopy() {
        return new ArrayList<>(orderByElements);
    }

    public SegmentationSpec getSegmentationSpec() {
        return segmentationSpec;
    }

    @Override
    public Statement accept(StatementVisitor visitor) {
        return visitor.visitStatement(this);
    }

    @Override
    public CreateProjection acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Example: name p, no columns, select items a and b, fromTable t, one ORDER BY element a
        // and no segmentation give "CREATE PROJECTION p AS SELECT a, b FROM t ORDER BY a"; a
        // segmentation clause is appended after one blank using its own toString.
        return "CREATE PROJECTION " + name + (columns.isEmpty() ? "" : " (" + join(columns) + ")")
                + " AS SELECT " + join(selectItems) + " FROM " + fromTable
                + (orderByElements.isEmpty() ? "" : " ORDER BY " + join(orderByElements))
                + (segmentationSpec == null ? "" : " " + segmentationSpec);
    }

    /**
     * Joins each element's toString with ", ", so an empty list gives an empty string; callers
     * test emptiness first so that the keyword is dropped as well.
     */
    private static String join(List<?> items) {
        return items.stream().map(Object::toString).collect(Collectors.joining(", "));
    }

    @Override
    public boolean equals(Object o) {
        // All six fields take part, list equality is element by element in order, and the parse
        // node is ignored; canEqual is asked of the other side so the check stays symmetric with
        // subclasses.
        return this == o || o instanceof CreateProjection that && that.canEqual(this)
                && Objects.equals(name, that.name) && Objects.equals(columns, that.columns)
                && Objects.equals(selectItems, that.selectItems) && Objects.equals(fromTable, that.fromTable)
                && Objects.equals(orderByElements, that.orderByElements)
                && Objects.equals(segmentationSpec, that.segmentationSpec);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, columns, selectItems, fromTable, orderByElements, segmentationSpec);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof CreateProjection;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(CreateProjection source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Table name;
        private List<ProjectionColumnDefinition> columns;
        private List<SelectItem> selectItems;
        private Table fromTable;
        private List<OrderByElement> orderByElements;
        private SegmentationSpec segmentationSpec;

        private Builder() {
        }

        /**
         * Takes the source's immutable lists by reference along with its parse node; build runs
         * them through the constructor again, so the checks still apply to a modified copy.
         */
        private Builder(CreateProjection source) {
            if (source == null) {
                return;
            }
            this.name = source.name;
            this.columns = source.columns;
            this.selectItems = source.selectItems;
            this.fromTable = source.fromTable;
            this.orderByElements = source.orderByElements;
            this.segmentationSpec = source.segmentationSpec;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withName(Table name) {
            this.name = name;
            return this;
        }

        /**
         * Optional, like withOrderByElements and withSegmentationSpec; the list is kept as passed
         * until build converts it.
         */
        public Builder withColumns(List<ProjectionColumnDefinition> columns) {
            this.columns = columns;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT_LIST)
        public Builder withSelectItems(List<SelectItem> selectItems) {
            this.selectItems = selectItems;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withFromTable(Table fromTable) {
            this.fromTable = fromTable;
            return this;
        }

        public Builder withOrderByElements(List<OrderByElement> orderByElements) {
            this.orderByElements = orderByElements;
            return this;
        }

        public Builder withSegmentationSpec(SegmentationSpec segmentationSpec) {
            this.segmentationSpec = segmentationSpec;
            return this;
        }

        @Override
        public CreateProjection build() {
            // A null name or fromTable, or a null or empty select list, makes this throw
            // IllegalArgumentException; the node is attached only after the checks pass.
            CreateProjection result = new CreateProjection(name, columns, selectItems,
                    fromTable, orderByElements, segmentationSpec);
            result.setASTNode(node);
            return result;
        }
    }
}
