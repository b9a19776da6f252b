/*
 * Represents a JSON operator applied to two operands as an immutable binary expression that also
 * stores the operator symbol. The constructor accepts only symbols from a fixed set and throws
 * otherwise, so every instance holds a non-null, known operator. The nested builder, seeded by
 * builder() or newBuilder, collects the operator alongside the inherited operands. The operator is
 * validated only when build() calls the constructor.
 */
package net.sf.jsqlparser.expression.operators.relational;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;

import java.util.Objects;

import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitor;

/**
 * JSON access {@code a -> b}, {@code a ->> b} and the other JSON operators.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonOperator extends BinaryExpression {

    /**
     * These are the only symbols the constructor accepts; matching is exact, so a symbol with
     * surrounding spaces is rejected.
     */
    private static final ImmutableSet<String> OPERATORS = ImmutableSet.of("->", "->>", "#>", "#>>", "@>", "<@", "?", "?|", "?&", "#-");

    protected final String operator;

    @JsonCreator
    protected JsonOperator(@JsonProperty(value = "leftExpression") Expression leftExpression,
            @JsonProperty(value = "rightExpression") Expression rightExpression,
            @JsonProperty(value = "operator") String operator) {
        super(leftExpression, rightExpression);
        // A null or unknown symbol fails here, because ImmutableSet.contains returns false for
        // null; both cases throw an IllegalArgumentException naming the value, such as illegal
        // json operator "=>".
        if (!OPERATORS.contains(operator)) {
            throw new IllegalArgumentException(String.format("illegal json operator \"%s\"", operator));
        }
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }

    @Override
    public String getStringExpression() {
        // The stored symbol is also what this node reports as its operator, for example ->> when
        // the node was built with that symbol.
        return operator;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public JsonOperator acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean equals(Object o) {
        // The operator is compared only after the inherited comparison succeeds, and it is never
        // null here because the constructor rejects null.
        return super.equals(o) && operator.equals(((JsonOperator) o).operator);
    }

    @Override
    public int hashCode() {
        return Objects.hash(operator, super.hashCode());
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(JsonOperator jsonOperator) {
        return new Builder(jsonOperator);
    }

    public static final class Builder extends BinaryExpression.Builder<Builder> {

        private String operator;

        private Builder(JsonOperator jsonOperator) {
            super(jsonOperator);
            if (jsonOperator != null) {
                this.operator = jsonOperator.operator;
            }
        }

        /**
         * Marked required: if the operator is never set, build() throws, since the constructor
         * rejects null.
         */
        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSON_OPERATOR)
        public Builder withOperator(String operator) {
            this.operator = operator;
            return this;
        }

        @Override
        public JsonOperator build() {
            // Validation happens here, so an invalid or missing operator surfaces at build time
            // and not when withOperator is called.
            JsonOperator jsonOperator = new JsonOperator(leftExpression, rightExpression, operator);
            jsonOperator.setASTNode(node);
            return jsonOperator;
        }
    }
}
