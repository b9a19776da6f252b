/*
 * Wraps the single, required expression of an exclude constraint and prints it as "EXCLUDE WHERE
 * (expr)". The constructor rejects a null expression, and both Jackson deserialization and the
 * Builder go through it. Equality, hashing and printing depend on that expression alone, never on
 * the attached AST node.
 */
package net.sf.jsqlparser.statement.create.table;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlObject;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * NON_EMPTY leaves null or empty properties out of serialized JSON. Unknown properties in the
 * input are skipped rather than failing deserialization.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExcludeConstraint extends ASTNodeAccessImpl implements JsqlObject {

    protected final Expression expression;

    @JsonCreator
    public ExcludeConstraint(@JsonProperty("expression") Expression expression) {
        if (expression == null) {
            throw new IllegalArgumentException("illegal ExcludeConstraint expression can't be null");
        }
        this.expression = expression;
    }

    public Expression getExpression() {
        return expression;
    }

    @Override
    public ExcludeConstraint acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // The expression is always parenthesized: one printing as x > 0 gives "EXCLUDE WHERE (x >
        // 0)".
        return "EXCLUDE WHERE (" + expression + ")";
    }

    @Override
    public boolean equals(Object o) {
        // Calling canEqual on the other object keeps the comparison symmetric if a subclass
        // narrows what it equals.
        return this == o || o instanceof ExcludeConstraint that && that.canEqual(this)
                && Objects.equals(expression, that.expression);
    }

    @Override
    public int hashCode() {
        return Objects.hash(expression);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof ExcludeConstraint;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(ExcludeConstraint source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Expression expression;

        private Builder() {
        }

        /**
         * Copies the expression and the AST node, so newBuilder().build() returns an equal object
         * bound to the same node. A null source gives an empty builder.
         */
        private Builder(ExcludeConstraint source) {
            if (source == null) {
                return;
            }
            this.expression = source.expression;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.EXPRESSION)
        public Builder withExpression(Expression expression) {
            this.expression = expression;
            return this;
        }

        @Override
        public ExcludeConstraint build() {
            // A builder without an expression fails here with IllegalArgumentException, not in
            // withExpression.
            ExcludeConstraint result = new ExcludeConstraint(expression);
            result.setASTNode(node);
            return result;
        }
    }
}
