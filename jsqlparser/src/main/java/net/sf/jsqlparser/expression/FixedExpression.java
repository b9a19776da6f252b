/*
 * Models a function call followed by a FIXED (...) clause. The clause has a level part (BY, ADD or
 * REMOVE plus expressions) and an optional FILTER part. FunctionBase holds the call itself: name,
 * parameters, USING parameters, KEEP, and the DISTINCT, all-columns and ignore-nulls flags. This
 * class adds the fixed type, level list, filter type and filter list. The constructor defaults the
 * type to BY and the level list to an empty list, so toString, getType and equals can rely on them
 * being non-null. The filter type and filter list may stay null. The Builder can start from an
 * existing FixedExpression or from any FunctionBase, and build() sends everything through the one
 * protected constructor.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.statement.select.PlainSelect;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class FixedExpression extends FunctionBase {
    @JsonIgnoreProperties(ignoreUnknown = true)
    public enum FixedType {
        /**
         * Printed by constant name straight after "FIXED (", e.g. "BY".
         */
        BY,
        ADD,
        REMOVE,
    }

    /**
     * NONE still prints the FILTER keyword but never its expressions.
     */
    public enum FilterType {
        NONE,
        ALLOW,
        DENY,
        ADD,
        SET,
    }

    protected final FixedType type;
    protected final FilterType filterType;
    /**
     * Never null after construction; an empty list suppresses the whole level part in toString.
     */
    protected final ExpressionList levelExpressionList;
    /**
     * May be null, and is ignored in output when filterType is null or NONE.
     */
    protected final ExpressionList filterExpressionList;

    /**
     * Only these JSON keys are read; named parameters, escape flag and attribute have no key here
     * and are always empty.
     */
    @JsonCreator
    protected FixedExpression(@JsonProperty(value = "v") boolean preValidated,
                              @JsonProperty(value = "name") String name,
                              @JsonProperty(value = "parameters") ExpressionList parameters,
                              @JsonProperty(value = "usingParameters") Map<String, Expression> usingParameters,
                              @JsonProperty(value = "type") FixedType type,
                              @JsonProperty(value = "levelExpressionList") ExpressionList levelExpressionList,
                              @JsonProperty(value = "filterExpressionList") ExpressionList filterExpressionList,
                              @JsonProperty(value = "keep") KeepExpression keep,
                              @JsonProperty(value = "filterType") FilterType filterType,
                              @JsonProperty(value = "allColumns") boolean allColumns,
                              @JsonProperty(value = "distinct") boolean distinct,
                              @JsonProperty(value = "ignoreNulls") boolean ignoreNulls) {
        // Skip flag false, so JSON input is validated by FunctionBase unless "v" was true.
        this(false, preValidated, name, parameters, usingParameters, type, levelExpressionList, filterExpressionList, keep, filterType, allColumns, distinct, ignoreNulls);
    }

    protected FixedExpression(boolean skipValidation,
                              boolean preValidated,
                              String name,
                              ExpressionList parameters,
                              Map<String, Expression> usingParameters,
                              FixedType type,
                              ExpressionList levelExpressionList,
                              ExpressionList filterExpressionList,
                              KeepExpression keepExpression,
                              FilterType filterType,
                              boolean allColumns,
                              boolean distinct,
                              boolean ignoreNulls) {
        // Named parameters, the escape flag and the attribute are fixed to null/false, so a fixed
        // expression can never carry them.
        super(skipValidation, preValidated, name, parameters, null, usingParameters, allColumns, distinct, false, null, null, keepExpression, ignoreNulls);
        // Defaulting here lets builders leave the type unset and still get BY.
        this.type = type == null ? FixedType.BY : type;
        // Guarantees the size() checks in toString never see null.
        this.levelExpressionList = levelExpressionList == null ? ExpressionList.list() : levelExpressionList;
        // The filter list and filter type are kept as given, nulls included.
        this.filterExpressionList = filterExpressionList;
        this.filterType = filterType;
    }

    @Override
    public Expression accept(final ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr( this );
    }

    @Override
    public FixedExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit( this );
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit( this );
    }

    /**
     * Holds because the constructor substitutes BY for null.
     */
    @Nonnull
    public FixedType getType() {
        return type;
    }

    public ExpressionList getLevelExpressionList() {
        return levelExpressionList;
    }

    public ExpressionList getFilterExpressionList() {
        return filterExpressionList;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    /**
     * Trace: type BY, two levels, filter ALLOW with one expression gives "<call> FIXED (BY
     * <levels> FILTER ALLOW <filter>)". The lists are joined by PlainSelect.getStringList with no
     * brackets.
     */
    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder();
        this.appendToBuilder( b );
        b.append( " FIXED (" );
        // With no levels the type is not printed either, so ADD or REMOVE is invisible in the
        // text.
        if ( levelExpressionList.getExpressions().size() > 0 ) {
            b.append( type ).append( " " );
            final String expressions = PlainSelect.getStringList( levelExpressionList.getExpressions(), true, false );
            b.append( expressions );
        }
        if ( filterType != null ) {
            // The space is added only when a level part precedes the filter part.
            if ( levelExpressionList.getExpressions().size() > 0 ) {
                b.append( " " );
            }
            b.append( "FILTER " ).append( filterType.name() ).append( " " );
            // With NONE or a null list, output is "FILTER NONE " followed directly by ")".
            if ( filterType != FilterType.NONE && filterExpressionList != null ) {
                final String expressions = PlainSelect.getStringList( filterExpressionList.getExpressions(), true, false );
                b.append( expressions );
            }
        }
        b.append( ")" );
        return b.toString();
    }

    @Override
    public boolean equals(final Object o) {
        if ( this == o ) {
            return true;
        }
        if ( !(o instanceof FixedExpression) ) {
            return false;
        }
        // FunctionBase compares the shared call parts first; the fixed-specific fields are checked
        // only if those match.
        if ( !super.equals( o ) ) {
            return false;
        }
        final FixedExpression that = (FixedExpression) o;
        // Enum fields are compared by identity; null filter types match only each other.
        return that.canEqual( this ) && filterType == that.filterType && type == that.type && Objects.equals( levelExpressionList, that.levelExpressionList ) && Objects.equals( filterExpressionList, that.filterExpressionList );
    }

    @Override
    public int hashCode() {
        // Folds in the base hash so that objects equal under equals hash alike.
        return Objects.hash( type, levelExpressionList, filterExpressionList, filterType, super.hashCode() );
    }

    @Override
    public boolean canEqual(final Object o) {
        return o instanceof FixedExpression;
    }

    @Override
    public Builder newBuilder() {
        return FixedExpression.builder( this );
    }

    public static Builder builder() {
        return new Builder();
    }

    public static FixedExpression.Builder builder(final FixedExpression fixedExpression) {
        return new FixedExpression.Builder( fixedExpression );
    }

    /**
     * Copies only the base call fields; type and lists start null, so build() yields type BY and
     * an empty level list.
     */
    public static FixedExpression.Builder builder(final FunctionBase functionBase) {
        return new FixedExpression.Builder( functionBase );
    }

    public static final class Builder extends FunctionBase.Builder<Builder> {
        protected boolean filterOverride;
        protected FixedType type;
        protected FilterType filterType;
        protected ExpressionList levelExpressionList;
        protected ExpressionList filterExpressionList;

        private Builder() {
        }

        private Builder(final FixedExpression fixedExpression) {
            super( fixedExpression );
            // The fixed-specific fields are copied only from a non-null source.
            if ( fixedExpression != null ) {
                type = fixedExpression.type;
                levelExpressionList = fixedExpression.levelExpressionList;
                filterType = fixedExpression.filterType;
                filterExpressionList = fixedExpression.filterExpressionList;
            }
        }

        private Builder(final FunctionBase functionBase) {
            super( functionBase );
        }

        public Builder withType(final FixedType type) {
            this.type = type;
            return this;
        }

        /**
         * The varargs and List forms wrap via ExpressionList.list; the ExpressionList form stores
         * the argument itself.
         */
        public Builder withLevelExpressionList(final Expression... levelExpressions) {
            levelExpressionList = ExpressionList.list( levelExpressions );
            return this;
        }

        public Builder withLevelExpressionList(final List<Expression> levelExpressions) {
            levelExpressionList = ExpressionList.list( levelExpressions );
            return this;
        }

        public Builder withLevelExpressionList(final ExpressionList levelExpressionList) {
            this.levelExpressionList = levelExpressionList;
            return this;
        }

        public Builder withFilterExpressionList(final Expression... filterExpressionList) {
            this.filterExpressionList = ExpressionList.list( filterExpressionList );
            return this;
        }

        public Builder withFilterExpressionList(final List<Expression> filterExpressionList) {
            this.filterExpressionList = ExpressionList.list( filterExpressionList );
            return this;
        }

        public Builder withFilterExpressionList(final ExpressionList filterExpressionList) {
            this.filterExpressionList = filterExpressionList;
            return this;
        }

        public Builder withFilterType(final FilterType filterType) {
            this.filterType = filterType;
            return this;
        }

        /**
         * skipValidation is false, so FunctionBase applies its name checks; the AST node is
         * attached afterwards.
         */
        @Override
        public FixedExpression build() {
            final FixedExpression fixedExpression = new FixedExpression(
                    false,
                    false,
                    this.name,
                    parameters,
                    usingParameters,
                    this.type,
                    this.levelExpressionList,
                    this.filterExpressionList,
                    this.keep,
                    this.filterType,
                    this.allColumns,
                    this.distinct,
                    this.ignoreNulls
            );
            fixedExpression.setASTNode( this.node );
            return fixedExpression;
        }

        /**
         * Same fields as build() but with skipValidation true; the result reports itself as not
         * validated.
         */
        public FixedExpression buildUnsafe() {
            final FixedExpression fixedExpression = new FixedExpression(
                    true,
                    false,
                    this.name,
                    this.parameters,
                    this.usingParameters,
                    this.type,
                    this.levelExpressionList,
                    this.filterExpressionList,
                    this.keep,
                    this.filterType,
                    this.allColumns,
                    this.distinct,
                    this.ignoreNulls
            );
            fixedExpression.setASTNode( this.node );
            return fixedExpression;
        }
    }
}
