/*
 * Models a GROUPED column group inside a projection column list: it holds two or more projection
 * columns plus the encoding and access rank it inherits from ProjectionColumnDefinition. Instances
 * are built through the nested Builder, the static grouped factories or Jackson, and every path
 * except buildUnsafe runs the validating constructor. getStringExpression renders each member
 * through its own toString, so a member's encoding and rank appear inside the parentheses. The
 * group's own encoding and rank are appended by the inherited toString.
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
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.util.ImmutableUtil;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class GroupedClause extends ProjectionColumnDefinition {

    /**
     * Member columns in their given order; equality and hashing depend on this order.
     */
    private final ImmutableList<ProjectionColumn> groupedColumns;

    @JsonCreator
    protected GroupedClause(@JsonProperty("grouped") List<ProjectionColumn> groupedColumns,
            @JsonProperty("encoding") EncodingType encodingType,
            @JsonProperty("rank") Long accessRank) {
        // Jackson and Builder.build both come through here, so deserialized groups are checked the
        // same way as built ones.
        this(true, groupedColumns, encodingType, accessRank);
    }

    protected GroupedClause(boolean validate,
            List<ProjectionColumn> groupedColumns,
            EncodingType encodingType,
            Long accessRank) {
        super(encodingType, accessRank);
        // A false flag skips both checks, so a group with fewer than two members or
        // table-qualified columns can exist only through buildUnsafe.
        if (validate) {
            if (groupedColumns == null || groupedColumns.size() < 2) {
                throw new IllegalArgumentException("illegal GroupedClause requires 2 or more columns");
            }
            // Members must be bare column names; a member whose Column reports any table is
            // rejected, e.g. t.a fails while a passes.
            if (groupedColumns.stream().map(ProjectionColumn::getProjectionCol).anyMatch(c -> c.getTable() != null)) {
                throw new IllegalArgumentException("illegal GroupedClause columns illegal table name for column");
            }
        }
        this.groupedColumns = ImmutableUtil.toImmutable(groupedColumns);
    }

    @JsonProperty("grouped")
    public ImmutableList<ProjectionColumn> getGroupedColumns() {
        return this.groupedColumns;
    }

    @JsonIgnore
    public List<ProjectionColumn> getGroupedColumnsCopy() {
        return new ArrayList<>(this.groupedColumns);
    }

    @JsonIgnore
    @Override
    public ProjectionColumnDefinition accept(final ProjectionColumnDefinitionVisitor visitor) {
        return visitor.visitProjColDef(this);
    }

    @JsonIgnore
    @Override
    public String getStringExpression() {
        // For members a and b with AUTO encoding and no rank this yields GROUPED(a, b); each
        // member keeps its own ENCODING or ACCESSRANK suffix inside the parentheses.
        return "GROUPED(" + this.groupedColumns.stream()
                .map(ProjectionColumnDefinition::toString)
                .collect(Collectors.joining(", "))
                + ")";
    }

    @JsonIgnore
    @Override
    public GroupedClause acceptJsqlVisitor(JsqlMutableVisitor itemVisitor) {
        return itemVisitor.visit(this);
    }

    @JsonIgnore
    @Override
    public void acceptJsqlVisitor(JsqlVisitor itemVisitor) {
        itemVisitor.visit(this);
    }

    @Override
    public boolean canEqual(final Object other) {
        return other instanceof GroupedClause;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) { return true; }
        if (!(o instanceof GroupedClause)) return false;
        // Encoding and access rank are compared by the parent first; only then are the members
        // compared.
        if (!super.equals(o)) {
            return false;
        }
        final GroupedClause that = (GroupedClause)o;
        // The canEqual call on the other object keeps the check symmetric if a subclass narrows
        // equality.
        return that.canEqual(this) && Objects.equal(this.groupedColumns, that.groupedColumns);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), this.groupedColumns);
    }

    @JsonIgnore
    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Two plain names give the smallest group the validation allows.
     */
    public static GroupedClause grouped(String col1, String col2) {
        return new Builder().withGroupedColumns(ImmutableList.of(ProjectionColumn.projectionColumn(col1), ProjectionColumn.projectionColumn(col2))).build();
    }

    public static GroupedClause grouped(String col1, String col2, String... cols) {
        List<Column> columns = new ArrayList<>();
        columns.add(Column.column(col1));
        columns.add(Column.column(col2));
        // Extra names follow col1 and col2 in argument order, so grouped("a", "b", "c", "d") gives
        // four members a, b, c, d.
        columns.addAll(Arrays.asList(cols).stream().map(c -> Column.column(c)).collect(Collectors.toList()));
        return new Builder().withGroupedColumns(columns.stream()
                .map(c -> ProjectionColumn.projectionColumn(c))
                .collect(Collectors.toList()))
                .build();
    }

    public static Builder builder(GroupedClause groupedClause) {
        return new Builder(groupedClause);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends ProjectionColumnDefinition.Builder {

        private ImmutableList<ProjectionColumn> groupedColumns;

        private Builder() { }

        /**
         * Copies encoding and rank through the parent builder; a null source leaves every field
         * unset.
         */
        private Builder(final GroupedClause groupedClause) {
            super(groupedClause);
            if (groupedClause == null) {
                return;
            }
            // The immutable list can be shared, so no copy is needed.
            this.groupedColumns = groupedClause.groupedColumns;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT_LIST)
        public Builder withGroupedColumns(List<ProjectionColumn> columns) {
            this.groupedColumns = ImmutableUtil.toImmutable(columns);
            return this;
        }

        @Override
        public Builder withEncoding(EncodingType type) {
            super.encodingType = type;
            return this;
        }

        @Override
        public Builder withAccessRank(Long accessRank) {
            super.accessRank = accessRank;
            return this;
        }

        @Override
        public GroupedClause build() {
            // Goes through the validating constructor, so a missing or one-element list throws
            // IllegalArgumentException here.
            return new GroupedClause(this.groupedColumns, super.encodingType, super.accessRank);
        }

        public GroupedClause buildUnsafe() {
            // Skips all validation; the caller has to guarantee the member list itself.
            return new GroupedClause(false, this.groupedColumns, super.encodingType, super.accessRank);
        }

    }

}
