/*
 * Represents a SQL EXTRACT(field FROM expr) node as an immutable value whose field name is checked
 * when it is built. The Builder, the static extract helper and Jackson all end in the
 * four-argument constructor. That constructor either validates the name through
 * JsqlUtil.parseName, accepts one of the WEEK(day) forms verbatim, or skips the check for
 * buildUnsafe and for JSON input flagged as pre-validated. Equality and hashing use the
 * lower-cased, unquoted name plus the expression. Jackson writes the validated flag as a number
 * under "v" and reads it back as preValidated.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;

import java.util.Objects;
import java.util.Set;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.ValidatedJsqlObject;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.util.JsqlUtil;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExtractExpression extends ASTNodeAccessImpl implements Expression, ValidatedJsqlObject {
    // Names accepted as-is, without being parsed as identifiers
    public static final Set<String> SUPPORTED_NON_STANDARD_NAMES = ImmutableSet.of(
            "WEEK(SUNDAY)",
            "WEEK(MONDAY)",
            "WEEK(TUESDAY)",
            "WEEK(WEDNESDAY)",
            "WEEK(THURSDAY)",
            "WEEK(FRIDAY)",
            "WEEK(SATURDAY)"
    );
    /**
     * True when the caller vouched for the name, which also bypasses the null/empty check.
     */
    protected final boolean preValidated;
    /**
     * True only if the name passed parseName or came in pre-validated; buildUnsafe leaves it
     * false.
     */
    protected final boolean validated;
    protected final String name;
    protected final Expression expression;

    /**
     * JSON entry point: the skip flag is always false here, so a record with v=0 has its name
     * checked again on load.
     */
    @JsonCreator
    protected ExtractExpression(@JsonProperty(value = "v") boolean preValidated,
                                @JsonProperty(value = "name") String name,
                                @JsonProperty(value = "expression") final Expression expression) {
        this(false, preValidated, name, expression);
    }

    protected ExtractExpression(boolean skipValidation,
                                boolean preValidated,
                                String name, final Expression expression) {
        this.preValidated = preValidated;
        // Skip path: validated just mirrors preValidated, and a null or empty name is stored
        // unchecked.
        if ( skipValidation || preValidated ) {
            this.validated = preValidated;
        }
        else if ( name == null || name.isEmpty() ) {
            throw new IllegalArgumentException("illegal Extract expression name can't be null or empty");
        }
        else {
            // Example: "week(monday)" upper-cases to a set member and is kept as given; "year"
            // instead goes to parseName and its result replaces the name.
            final String parsedName = SUPPORTED_NON_STANDARD_NAMES.contains( name.toUpperCase() )
                    ? name
                    : JsqlUtil.parseName( name );
            // A null from parseName is the rejection signal.
            if ( parsedName == null ) {
                throw new IllegalArgumentException( String.format( "illegal Extract expression name \"%s\"", name ) );
            }
            // Reassigning the parameter makes the assignment to this.name below store the parsed
            // form.
            name = parsedName;
            this.validated = true;
        }
        this.name = name;
        this.expression = expression;
    }

    @Override
    public Expression accept(final ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr( this );
    }

    @Override
    public ExtractExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit( this );
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit( this );
    }

    @JsonIgnore
    @Override
    public boolean isPreValidated() {
        return preValidated;
    }

    @JsonProperty(value = "v")
    @JsonFormat(shape = JsonFormat.Shape.NUMBER)
    @Override
    public boolean isValidated() {
        return validated;
    }

    public String getName() {
        return name;
    }

    /**
     * Normal form behind equals and hashCode; null is possible only for a name stored on the skip
     * path.
     */
    @JsonIgnore
    public String getNormalizedName() {
        if ( name == null ) {
            return null;
        }
        return JsqlUtil.removeQuotes( name.toLowerCase() );
    }

    public Expression getExpression() {
        return expression;
    }

    @Override
    public String toString() {
        // Prints the stored name as is; a null expression renders as "null".
        return "EXTRACT(" + name + " FROM " + expression + ")";
    }

    @Override
    public boolean equals(final Object o) {
        if ( this == o ) {
            return true;
        }
        if ( !(o instanceof ExtractExpression) ) {
            return false;
        }
        final ExtractExpression that = (ExtractExpression) o;
        // The reverse canEqual call keeps equality symmetric if a subclass narrows it; null
        // expressions compare equal.
        return that.canEqual( this ) && Objects.equals( getNormalizedName(), that.getNormalizedName() ) && Objects.equals( expression, that.expression );
    }

    @Override
    public int hashCode() {
        // Uses the same normalized name as equals, so equal objects hash alike.
        return Objects.hash( getNormalizedName(), expression );
    }

    @Override
    public boolean canEqual(final Object o) {
        return o instanceof ExtractExpression;
    }

    @Override
    public Builder newBuilder() {
        // The builder copies name, expression and AST node, so build() re-validates the name.
        return ExtractExpression.builder( this );
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(final ExtractExpression extractExpression) {
        return new Builder( extractExpression );
    }

    /**
     * Goes through build(), so a bad name throws IllegalArgumentException.
     */
    public static ExtractExpression extract(final String name, final Expression expression) {
        return builder().with( name, expression ).build();
    }

    public static final class Builder extends Buildable {
        /**
         * Carried over so a rebuilt instance keeps its link to the source parse node.
         */
        private SimpleNode node;
        private String name;
        private Expression expression;

        private Builder() {
        }

        private Builder(final ExtractExpression extractExpression) {
            // A null source yields an empty builder.
            if ( extractExpression == null ) {
                return;
            }
            this.expression = extractExpression.expression;
            this.name = extractExpression.name;
            this.node = extractExpression.node;
        }

        /**
         * Sets both fields at once, without the metadata that withName carries.
         */
        public Builder with(final String name, final Expression expression) {
            this.name = name;
            this.expression = expression;
            return this;
        }

        @JsqlBuilderMethod(
                required = true,
                type = JsqlValidationTypes.NAME
        )
        public Builder withName(final String name) {
            this.name = name;
            return this;
        }

        public Builder withExpression(final Expression expression) {
            this.expression = expression;
            return this;
        }

        @Override
        public ExtractExpression build() {
            final ExtractExpression extractExpression = new ExtractExpression(
                    false,
                    false,
                    this.name,
                    this.expression
            );
            // Attached after construction; it stays null for a builder made from scratch.
            extractExpression.setASTNode( this.node );
            return extractExpression;
        }

        /**
         * No name check at all; the result reports validated=false.
         */
        public ExtractExpression buildUnsafe() {
            final ExtractExpression extractExpression = new ExtractExpression(
                    true,
                    false,
                    this.name,
                    this.expression
            );
            extractExpression.setASTNode( this.node );
            return extractExpression;
        }
    }
}
