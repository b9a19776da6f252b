/*
 * Represents an SQL interval literal made of a parameter expression, an optional unit string such
 * as DAY or HOUR TO SECOND, and a flag for whether the INTERVAL keyword is printed. The JSON
 * creator, the static interval factories and the Builder all end in the five-argument constructor.
 * That constructor checks and may rewrite the unit unless validation is skipped or the input is
 * marked pre-validated. The validated flag is written to JSON as "v" and read back as
 * preValidated, so an object deserialized from validated output is not checked again. Equality and
 * hashing compare the unit in quote-stripped lower case.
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
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.ValidatedJsqlObject;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.util.JsonUtil;
import net.sf.jsqlparser.util.JsqlUtil;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class IntervalExpression extends ASTNodeAccessImpl implements Expression, ValidatedJsqlObject {

    /**
     * Units accepted as given during validation; the lookup uses the upper-cased input, so "day to
     * second" is accepted even when parseIdentifier returns null for it.
     */
    private static final Set<String> ALLOWED_INTERVAL_TYPE =
            ImmutableSet.of("YEAR", "YEAR TO MONTH",
                    "MONTH",
                    "DAY",
                    "DAY TO HOUR",
                    "DAY TO MINUTE",
                    "DAY TO SECOND",
                    "HOUR",
                    "HOUR TO MINUTE",
                    "HOUR TO SECOND",
                    "MINUTE",
                    "MINUTE TO SECOND",
                    "SECOND");

    /**
     * When true, the caller vouches for the values, the unit checks are skipped and validated
     * simply copies this flag.
     */
    protected final boolean preValidated;
    /**
     * True only after the constructor ran its checks or when preValidated was true; the
     * skipValidation path leaves it false.
     */
    protected final boolean validated;
    protected final Expression parameter;
    protected final String intervalType;
    protected final boolean intervalKeyword;

    /**
     * JSON entry point that never asks to skip validation itself, but a stored "v" of true arrives
     * as preValidated and bypasses the checks; a missing intervalKeyword arrives as null and
     * defaults to true below.
     */
    @JsonCreator
    protected IntervalExpression(
            @JsonProperty(value = "v") boolean preValidated,
            @JsonProperty(value = "parameter") Expression parameter,
            @JsonProperty(value = "intervalType") String intervalType,
            @JsonProperty(value = "intervalKeyword") Boolean intervalKeyword
    ) {
        this(false, preValidated, parameter, intervalType, intervalKeyword);
    }

    protected IntervalExpression(
            boolean skipValidation,
            boolean preValidated,
            Expression parameter,
            String intervalType,
            Boolean intervalKeyword
    ) {
        this.preValidated = preValidated;
        // Either flag bypasses the unit checks; with skipValidation alone, validated ends up false
        // because preValidated is false.
        if (skipValidation || preValidated) {
            this.validated = preValidated;
        }
        else {

            // A null unit is legal and is simply not printed, so only a non-null one is checked.
            if (intervalType != null) {
                if (intervalType.isEmpty()) {
                    throw new IllegalArgumentException("illegal interval expression "
                            + "interval type can't be empty");
                }
                String parsedIntervalType = JsqlUtil.parseIdentifier(intervalType, false);
                // The unit is rejected only when it is outside the allowed set and parseIdentifier
                // also returns null; passing either test is enough.
                if (!ALLOWED_INTERVAL_TYPE.contains(intervalType.toUpperCase())
                        && parsedIntervalType == null) {
                    throw new IllegalArgumentException(String.format(
                            "illegal interval expression interval type \"%s\"", intervalType));
                }
                // The parsed form replaces the input when there is one; an allowed-set member that
                // parseIdentifier returns null for is kept exactly as given, in its original case.
                intervalType = parsedIntervalType == null ? intervalType : parsedIntervalType;
            }

            this.validated = true;
        }

        this.parameter = parameter;
        // An empty string can reach here only on the skipped path, because validation throws on
        // empty; storing null keeps toString from appending a bare space.
        if (intervalType != null && intervalType.isEmpty()) {
            intervalType = null;
        }
        this.intervalType = intervalType;
        this.intervalKeyword = intervalKeyword == null ? true : intervalKeyword;
    }

    @Override
    @JsonIgnore
    public boolean isPreValidated() {
        return preValidated;
    }

    @JsonProperty(value = "v")
    @JsonFormat(shape = JsonFormat.Shape.NUMBER)
    @Override
    public boolean isValidated() {
        return validated;
    }

    public Expression getParameter() {
        return parameter;
    }

    public String getIntervalType() {
        return intervalType;
    }

    /**
     * Strips quotes and then lower-cases, so "DAY" and "day" both give "day"; equals and hashCode
     * rely on this so the unit's case does not affect equality.
     */
    @JsonIgnore
    public String getNormalizedIntervalType() {
        if (intervalType == null) {
            return null;
        }
        return JsqlUtil.removeQuotes(intervalType).toLowerCase();
    }

    @JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = JsonUtil.TrueFilter.class)
    public boolean isIntervalKeyword() {
        return intervalKeyword;
    }

    /**
     * Needs a non-null parameter. Example: parameter 5, unit DAY and keyword true give "INTERVAL 5
     * DAY"; keyword false with no unit gives just "5".
     */
    @Override
    public String toString() {
        return ((intervalKeyword ? "INTERVAL " : "") + parameter.toString())
                + (intervalType != null ? " " + intervalType : "");
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public IntervalExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IntervalExpression)) {
            return false;
        }
        IntervalExpression that = (IntervalExpression) o;
        // Asking the other object's canEqual keeps equality symmetric with subclasses that narrow
        // canEqual; the unit is compared in normalized form, the parameter with its own equals,
        // and the AST node and validation flags are ignored.
        return that.canEqual(this)
                && intervalKeyword == that.intervalKeyword
                && Objects.equals(parameter, that.parameter)
                && Objects.equals(getNormalizedIntervalType(), that.getNormalizedIntervalType());
    }

    @JsonIgnore
    @Override
    public boolean canEqual(Object o) {
        return o instanceof IntervalExpression;
    }

    @Override
    public int hashCode() {
        // Hashes the same normalized unit that equals compares, so equal objects always hash
        // alike.
        return Objects.hash(parameter, getNormalizedIntervalType(), intervalKeyword);
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(IntervalExpression intervalExpression) {
        return new Builder(intervalExpression);
    }

    /**
     * The two-argument overloads differ only in argument order; every factory goes through the
     * JSON-creator constructor with preValidated false, so the unit is validated.
     */
    public static IntervalExpression interval(Expression param, String type) {
        return new IntervalExpression(false, param, type, true);
    }

    public static IntervalExpression interval(String intervalType, Expression parameter) {
        return new IntervalExpression(false, parameter, intervalType, true);
    }

    public static IntervalExpression interval(
            String intervalType,
            Expression parameter,
            boolean intervalKeyword
    ) {
        return new IntervalExpression(false, parameter, intervalType, intervalKeyword);
    }

    /**
     * Mutable collector of the fields plus the source AST node; each build call creates a new
     * immutable expression and attaches that node.
     */
    public static final class Builder extends Buildable {
        private SimpleNode node;
        private Expression parameter;
        private String intervalType;
        private boolean intervalKeyword = true;

        private Builder() {
        }

        /**
         * Copies another expression's fields and AST node; a null source leaves the defaults,
         * which are keyword true and everything else null.
         */
        public Builder(IntervalExpression intervalExpression) {
            if (intervalExpression == null) {
                return;
            }
            this.parameter = intervalExpression.parameter;
            this.intervalType = intervalExpression.intervalType;
            this.intervalKeyword = intervalExpression.intervalKeyword;
            node = intervalExpression.node;
        }

        public Builder withParameter(Expression parameter) {
            this.parameter = parameter;
            return this;
        }

        public Builder withIntervalType(String intervalType) {
            this.intervalType = intervalType;
            return this;
        }

        public Builder withIntervalKeyword(boolean intervalKeyword) {
            this.intervalKeyword = intervalKeyword;
            return this;
        }

        /**
         * Runs the full unit validation, so an empty or unrecognized unit throws
         * IllegalArgumentException here.
         */
        @Override
        public IntervalExpression build() {
            IntervalExpression intervalExpression = new IntervalExpression(false, false, parameter, intervalType, intervalKeyword);
            intervalExpression.setASTNode(node);
            return intervalExpression;
        }

        // Skips validation of the interval type
        public IntervalExpression buildUnsafe() {
            // The unit is stored unchecked, apart from empty becoming null, and the result reports
            // isValidated as false.
            IntervalExpression intervalExpression = new IntervalExpression(true, false, parameter, intervalType, intervalKeyword);
            intervalExpression.setASTNode(node);
            return intervalExpression;
        }
    }

}
