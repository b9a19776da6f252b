/*
 * Represents an ordinary SQL function call node. All data and validation live in FunctionBase.
 * This class adds visitor dispatch, the "{fn ...}" escape wrapper on output, and text-based
 * equality with TimeKeyExpression. It also provides builders and static helpers that all construct
 * through the thirteen-argument constructor. JSON loading and build() pass skipValidation=false,
 * and only buildUnsafe passes true.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.NamedExpressionList;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Function extends FunctionBase {
    /**
     * All entries are upper case, because the one lower-case literal is upper-cased when the class
     * loads. A lookup therefore matches only an upper-cased candidate.
     */
    public static final ImmutableSet<String> ALLOWED_EXTRA_FUNCTION_NAMES = ImmutableSet.of(
            "CASE",
            "CURRENT_TIME",
            "FIXED",
            "NOW",
            "CURRENT_DATE",
            "CURRENT_TIMESTAMP",
            "__domo_required_filter".toUpperCase()
    );

    /**
     * JSON entry point; "v" carries the validated flag written out earlier and becomes
     * preValidated.
     */
    @JsonCreator
    protected Function(@JsonProperty(value = "v") boolean preValidated,
                       @JsonProperty(value = "name") String name,
                       @JsonProperty(value = "parameters") ExpressionList parameters,
                       @JsonProperty(value = "namedParameters") NamedExpressionList namedParameters,
                       @JsonProperty(value = "usingParameters") Map<String, Expression> usingParameters,
                       @JsonProperty(value = "allColumns") boolean allColumns,
                       @JsonProperty(value = "distinct") boolean distinct,
                       @JsonProperty(value = "escaped") boolean isEscaped,
                       @JsonProperty(value = "attribute") Expression attribute,
                       @JsonProperty(value = "attributeName") String attributeName,
                       @JsonProperty(value = "keep") KeepExpression keep,
                       @JsonProperty(value = "ignoreNulls") boolean ignoreNulls) {
        // Skip flag false, so FunctionBase validates unless "v" was true.
        this(false, preValidated, name, parameters, namedParameters, usingParameters, allColumns, distinct, isEscaped, attribute, attributeName, keep, ignoreNulls);
    }

    protected Function(boolean skipValidation, boolean preValidated,
                       String name,
                       ExpressionList parameters,
                       NamedExpressionList namedParameters,
                       Map<String, Expression> usingParameters,
                       boolean allColumns,
                       boolean distinct,
                       boolean isEscaped,
                       Expression attribute,
                       String attributeName,
                       KeepExpression keep,
                       boolean ignoreNulls) {
        super(skipValidation, preValidated, name, parameters, namedParameters, usingParameters, allColumns, distinct, isEscaped, attribute, attributeName, keep, ignoreNulls);
    }

    @Override
    public Expression accept(final ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr( this );
    }

    @Override
    public Function acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit( this );
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit( this );
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        this.appendToBuilder( sb );
        // JDBC escape syntax: an escaped call renders as "{fn <call>}", while the unescaped form
        // is the plain call text.
        if ( isEscaped ) {
            return "{fn " + sb.toString() + "}";
        }
        else {
            return sb.toString();
        }
    }

    @Override
    public boolean equals(final Object o) {
        if ( this == o ) {
            return true;
        }
        // Checked before the Function type test; a TimeKeyExpression equals a function exactly
        // when their rendered SQL text matches.
        if ( o instanceof TimeKeyExpression ) {
            return Objects.equals( toString(), o.toString() );
        }
        if ( !(o instanceof Function) ) {
            return false;
        }
        // FunctionBase compares the call fields; a FixedExpression never reaches this point
        // because it is not a Function.
        if ( !super.equals( o ) ) {
            return false;
        }
        final Function function = (Function) o;
        // The reverse canEqual lets a subclass refuse equality and keeps equals symmetric.
        return function.canEqual( this );
    }

    @Override
    public int hashCode() {
        // Relies only on the base fields; no hash is added at this level.
        return super.hashCode();
    }

    @Override
    public boolean canEqual(final Object o) {
        return o instanceof Function;
    }

    @Override
    public Builder newBuilder() {
        // Copies the FunctionBase fields, so build() re-runs validation on the name.
        return Function.builder( this );
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Accepts any FunctionBase, e.g. a FixedExpression, but carries over only the shared call
     * fields.
     */
    public static Function.Builder builder(final FunctionBase function) {
        return new Function.Builder( function );
    }

    /**
     * These helpers end in build(), so FunctionBase validation runs on the given name.
     */
    public static Function function(final String name) {
        return builder().withName( name ).build();
    }

    public static Function function(final String name, final Expression... params) {
        return builder().withName( name ).withParameters( params ).build();
    }

    public static Function function(final String name, final List<Expression> params) {
        return builder().withName( name ).withParameters( params ).build();
    }

    /**
     * The name is always "CONCAT"; the expressions become positional parameters.
     */
    public static Function concat(final Expression... expressions) {
        return builder().withName( "CONCAT" ).withParameters( expressions ).build();
    }

    public static final class Builder extends FunctionBase.Builder<Function.Builder> {

        private Builder() {
        }

        private Builder(final FunctionBase function) {
            super( function );
        }

        @Override
        public Function build() {
            final Function function = new Function(
                    false,
                    false,
                    this.name,
                    this.parameters,
                    this.namedParameters,
                    this.usingParameters,
                    this.allColumns,
                    this.distinct,
                    this.isEscaped,
                    this.attribute,
                    this.attributeName,
                    this.keep,
                    this.ignoreNulls
            );
            // Attached after construction; null when the builder did not start from a parsed node.
            function.setASTNode( this.node );
            return function;
        }

        /**
         * Identical to build() except that skipValidation is true, so the name is stored unchecked
         * and reported as not validated.
         */
        public Function buildUnsafe() {
            final Function function = new Function(
                    true,
                    false,
                    this.name,
                    this.parameters,
                    this.namedParameters,
                    this.usingParameters,
                    this.allColumns,
                    this.distinct,
                    this.isEscaped,
                    this.attribute,
                    this.attributeName,
                    this.keep,
                    this.ignoreNulls
            );
            function.setASTNode( this.node );
            return function;
        }
    }
}
