/*
 * Immutable node for an expression followed by a COLLATE name, with the name checked when the node
 * is made. The four-argument constructor either trusts the caller's flag and stores the name as
 * given, or rejects a blank name and stores the result of JsqlUtil.parseName. The validated flag
 * records which of these happened. Only validated is written to JSON, under "v", and the Jackson
 * constructor reads it back as preValidated, so a name that was already checked is not parsed
 * again. Builder always takes the checking path.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.ValidatedJsqlObject;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.util.JsqlUtil;

/**
 * x COLLATE collation.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CollateExpression extends ASTNodeAccessImpl implements Expression, ValidatedJsqlObject {

    protected final boolean preValidated;
    protected final boolean validated;
    protected final Expression leftExpression;
    protected final String collate;

    @JsonCreator
    protected CollateExpression(@JsonProperty(value = "v") boolean preValidated,
                                @JsonProperty(value = "leftExpression") Expression leftExpression,
                                @JsonProperty(value = "collate") String collate) {
        // JSON input never sets skipValidation; only a "v" value of true bypasses parsing.
        this(false, preValidated, leftExpression, collate);
    }

    protected CollateExpression(boolean skipValidation, boolean preValidated, Expression leftExpression,
                                String collate) {
        this.preValidated = preValidated;
        // In this branch the name is stored unchecked and may be null. validated simply mirrors
        // preValidated, so skipValidation on its own yields false.
        if (skipValidation || preValidated) {
            this.validated = preValidated;
        }
        else {
            // For example, "  " trims to empty and is rejected here, before parseName is called.
            if (collate == null || collate.trim().isEmpty()) {
                throw new IllegalArgumentException("illegal collate expression collation can't be null or empty");
            }
            String parsedCollate = JsqlUtil.parseName(collate);
            // A null from parseName rejects the name, and the message quotes the original input.
            if (parsedCollate == null) {
                throw new IllegalArgumentException(String.format("illegal collate expression collation \"%s\"", collate));
            }
            // The parsed form replaces the input, so getCollate returns parseName's output rather
            // than the raw text.
            collate = parsedCollate;
            this.validated = true;
        }
        this.leftExpression = leftExpression;
        this.collate = collate;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public CollateExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Kept out of JSON; its value comes back on read through the "v" property instead.
     */
    @JsonIgnore
    @Override
    public boolean isPreValidated() {
        return preValidated;
    }

    /**
     * Written under "v" as a number rather than as true or false, and the Jackson constructor maps
     * "v" back to preValidated.
     */
    @JsonProperty(value = "v")
    @JsonFormat(shape = JsonFormat.Shape.NUMBER)
    @Override
    public boolean isValidated() {
        return validated;
    }

    public Expression getLeftExpression() {
        return leftExpression;
    }

    public String getCollate() {
        return collate;
    }

    @Override
    public String toString() {
        return leftExpression + " COLLATE " + collate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CollateExpression)) {
            return false;
        }
        CollateExpression that = (CollateExpression) o;
        // The validation flags are left out, so nodes with the same operand and name are equal
        // however they were built.
        return that.canEqual(this) && Objects.equals(leftExpression, that.leftExpression)
                && Objects.equals(collate, that.collate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(leftExpression, collate);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof CollateExpression;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(CollateExpression collateExpression) {
        return new Builder(collateExpression);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private Expression leftExpression;
        private String collate;

        private Builder() {
        }

        private Builder(CollateExpression source) {
            if (source == null) {
                return;
            }
            this.leftExpression = source.leftExpression;
            this.collate = source.collate;
            this.node = source.node;
        }

        public Builder withLeftExpression(Expression leftExpression) {
            this.leftExpression = leftExpression;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.NAME)
        public Builder withCollate(String collate) {
            this.collate = collate;
            return this;
        }

        @Override
        public CollateExpression build() {
            // Passes false for both flags, so every build, including one from newBuilder on an
            // already checked node, runs the blank check and parseName on the collation again.
            CollateExpression collateExpression = new CollateExpression(false, false, leftExpression, collate);
            collateExpression.setASTNode(node);
            return collateExpression;
        }
    }
}
