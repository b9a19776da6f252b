/*
 * Wraps a single schema Column as an entry in a projection column list, adding the encoding and
 * access rank from ProjectionColumnDefinition. The validating constructor only requires a non-null
 * column; the factories and Builder.build all go through it. GroupedClause uses this type for its
 * members, and its getStringExpression is just the column's own text.
 */
package net.sf.jsqlparser.statement.create.projection;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.schema.Column;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class ProjectionColumn extends ProjectionColumnDefinition {

    private final Column projectionCol;

    @JsonCreator
    protected ProjectionColumn(@JsonProperty("col") Column projectionCol,
            @JsonProperty("encoding") EncodingType encodingType,
            @JsonProperty("rank") Long accessRank) {
        // Jackson input is validated, so a missing col property throws.
        this(true, projectionCol, encodingType, accessRank);
    }

    protected ProjectionColumn(boolean validate,
            Column projectionCol,
            EncodingType encodingType,
            Long accessRank) {
        super(encodingType, accessRank);
        // Only the non-null check is made; table-qualified columns are allowed here, and
        // GroupedClause rejects them itself for its members.
        if (validate) {
            if (projectionCol == null) {
                throw new IllegalArgumentException("illegal projection col is null");
            }
        }
        this.projectionCol = projectionCol;
    }

    @JsonProperty("col")
    public Column getProjectionCol() {
        return this.projectionCol;
    }

    @JsonIgnore
    @Override
    public ProjectionColumnDefinition accept(final ProjectionColumnDefinitionVisitor visitor) {
        return visitor.visitProjColDef(this);
    }

    @JsonIgnore
    @Override
    public String getStringExpression() {
        // The column's text without encoding or rank; the inherited toString appends those.
        return this.projectionCol.toString();
    }

    @JsonIgnore
    @Override
    public ProjectionColumn acceptJsqlVisitor(JsqlMutableVisitor itemVisitor) {
        return itemVisitor.visit(this);
    }

    @JsonIgnore
    @Override
    public void acceptJsqlVisitor(JsqlVisitor itemVisitor) {
        itemVisitor.visit(this);
    }

    @Override
    public boolean canEqual(final Object other) {
        return other instanceof ProjectionColumn;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) { return true; }
        if (!(o instanceof ProjectionColumn)) return false;
        // Encoding and rank must match before the columns are compared.
        if (!super.equals(o)) {
            return false;
        }
        final ProjectionColumn that = (ProjectionColumn)o;
        return that.canEqual(this) && Objects.equal(this.projectionCol, that.projectionCol);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), this.projectionCol);
    }

    @JsonIgnore
    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static ProjectionColumn projectionColumn(String column) {
        // Goes through Column.column and the validating build, so it is a shortcut for a bare
        // column with AUTO encoding and no rank.
        return new Builder().withColumn(Column.column(column)).build();
    }

    public static ProjectionColumn projectionColumn(Column column) {
        return new Builder().withColumn(column).build();
    }

    public static Builder builder(ProjectionColumn projectionColumn) {
        return new Builder(projectionColumn);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends ProjectionColumnDefinition.Builder {

        private Column projectionCol;

        private Builder() { }

        private Builder(ProjectionColumn column) {
            // Encoding and rank come through the parent builder; a null source gives an empty
            // builder.
            super(column);
            if (column == null) {
                return;
            }
            this.projectionCol = column.projectionCol;
        }

        /**
         * Same as withColumn(Column) after converting the name with Column.column.
         */
        public Builder withColumn(String column) {
            this.projectionCol = Column.column(column);
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withColumn(Column column) {
            this.projectionCol = column;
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
        public ProjectionColumn build() {
            // Throws IllegalArgumentException when no column has been set.
            return new ProjectionColumn(true, this.projectionCol, super.encodingType, super.accessRank);
        }

        /*package*/ ProjectionColumn buildUnsafe() {
            // Package-private, so only code in this package can make a column-less instance.
            return new ProjectionColumn(false, this.projectionCol, super.encodingType, super.accessRank);
        }

    }
}
