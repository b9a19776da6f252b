/*
 * Shared base for entries of a projection column list, holding the encoding and optional access
 * rank. Jackson chooses the subclass from the @type property, GROUPED for GroupedClause and COLUMN
 * for ProjectionColumn. Subclasses supply getStringExpression, and toString appends the encoding
 * and rank suffixes to it. The canEqual pattern lets subclasses extend equals and hashCode without
 * breaking symmetry.
 */
package net.sf.jsqlparser.statement.create.projection;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.google.common.base.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlObject;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "@type"
        )
@JsonSubTypes(value = {
    @JsonSubTypes.Type(value = GroupedClause.class, name = "GROUPED"),
    @JsonSubTypes.Type(value = ProjectionColumn.class, name = "COLUMN")
})
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class ProjectionColumnDefinition implements JsqlObject {

    protected final EncodingType encodingType;
    protected final Long accessRank;

    @JsonCreator
    protected ProjectionColumnDefinition(@JsonProperty("encoding") EncodingType encodingType,
            @JsonProperty("rank") Long accessRank) {
        // A null encoding becomes AUTO, so an object built with null equals one built with AUTO
        // and renders the same.
        if (encodingType == null) {
            encodingType = EncodingType.AUTO;
        }
        this.encodingType = encodingType;
        this.accessRank = accessRank;
    }

    @JsonProperty("encoding")
    public EncodingType getEncodingType() {
        return this.encodingType;
    }

    @JsonProperty("rank")
    public Long getAccessRank() {
        return this.accessRank;
    }

    @JsonIgnore
    public abstract ProjectionColumnDefinition accept(final ProjectionColumnDefinitionVisitor visitor);

    @JsonIgnore
    public abstract String getStringExpression();

    @JsonIgnore
    public boolean canEqual(final Object other) {
        return other instanceof ProjectionColumnDefinition;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) { return true; }
        if (!(o instanceof ProjectionColumnDefinition)) return false;
        final ProjectionColumnDefinition that = (ProjectionColumnDefinition)o;
        // Encodings are compared by reference, which is enough for enum constants; the rank
        // comparison allows null.
        return that.canEqual(this)
                && this.encodingType == that.encodingType
                && Objects.equal(this.accessRank, that.accessRank);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.encodingType, this.accessRank);
    }

    @Override
    public String toString() {
        // AUTO is left out of the text; a column a with a non-AUTO encoding and rank 5 renders as
        // a, then ENCODING plus the constant's name, then ACCESSRANK 5.
        String encoding = EncodingType.AUTO.equals(this.encodingType) ? "" : " ENCODING " + this.encodingType.name();
        String rank = this.accessRank != null ? " ACCESSRANK " + this.accessRank.toString() : "";
        return getStringExpression() + encoding + rank;
    }

    public static abstract class Builder extends Buildable {

        protected EncodingType encodingType;
        protected Long accessRank;

        protected Builder() { }

        /**
         * Copies both fields, so a builder made from an existing definition keeps its encoding and
         * rank unless they are overwritten.
         */
        protected Builder(ProjectionColumnDefinition columnDefinition) {
            if (columnDefinition == null) {
                return;
            }
            this.encodingType = columnDefinition.encodingType;
            this.accessRank = columnDefinition.accessRank;
        }

        /*package*/ Builder withEncoding(EncodingType encoding) {
            this.encodingType = encoding;
            return this;
        }

        /*package*/ Builder withAccessRank(Long rank) {
            this.accessRank = rank;
            return this;
        }

    }

}
