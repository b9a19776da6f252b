/*
 * Models one window frame bound as an immutable syntax-tree node: an optional expression plus a
 * PRECEDING, FOLLOWING or CURRENT kind. toString chooses between "CURRENT ROW", a bare expression,
 * "UNBOUNDED" with the kind, or the expression with the kind, based on which fields are null.
 * WindowElement and WindowRange hold instances of this class. Builder copies both fields and the
 * AST node for newBuilder.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlObject;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * One frame bound: "expr PRECEDING|FOLLOWING", "UNBOUNDED PRECEDING|FOLLOWING" (no expression) or
 * "CURRENT ROW".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WindowOffset extends ASTNodeAccessImpl implements JsqlObject {

    public enum Type {
        PRECEDING,
        FOLLOWING,
        CURRENT
    }

    /**
     * Null together with PRECEDING or FOLLOWING means an unbounded bound. It is ignored when the
     * type is CURRENT.
     */
    protected final Expression expression;
    /**
     * May be null, which makes toString print only the expression.
     */
    protected final Type type;

    @JsonCreator
    protected WindowOffset(@JsonProperty(value = "expression") Expression expression,
                           @JsonProperty(value = "type") Type type) {
        this.expression = expression;
        this.type = type;
    }

    @Override
    public WindowOffset acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    public Expression getExpression() {
        return expression;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        // Checked first, so any expression stored with CURRENT is dropped from the output.
        if (type == Type.CURRENT) {
            return "CURRENT ROW";
        }
        // With no type, an expression printing as 5 gives just "5". If the expression is also null
        // the output is "null".
        if (type == null) {
            return String.valueOf(expression);
        }
        // An expression printing as 3 with FOLLOWING gives "3 FOLLOWING". A null expression with
        // PRECEDING gives "UNBOUNDED PRECEDING".
        return (expression == null ? "UNBOUNDED" : expression.toString()) + " " + type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WindowOffset)) {
            return false;
        }
        WindowOffset that = (WindowOffset) o;
        // Compares the expression even for CURRENT, so two CURRENT bounds with different stored
        // expressions are unequal although both print "CURRENT ROW".
        return that.canEqual(this) && type == that.type && Objects.equals(expression, that.expression);
    }

    @Override
    public int hashCode() {
        return Objects.hash(expression, type);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof WindowOffset;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        // Both fields start null, which toString prints as "null".
        return new Builder();
    }

    public static Builder builder(WindowOffset windowOffset) {
        return new Builder(windowOffset);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private Expression expression;
        private Type type;

        private Builder() {
        }

        private Builder(WindowOffset source) {
            if (source == null) {
                return;
            }
            this.expression = source.expression;
            this.type = source.type;
            this.node = source.node;
        }

        public Builder withExpression(Expression expression) {
            this.expression = expression;
            return this;
        }

        public Builder withType(Type type) {
            this.type = type;
            return this;
        }

        @Override
        public WindowOffset build() {
            // No combination is rejected, so the builder can produce any pairing of expression and
            // type.
            WindowOffset windowOffset = new WindowOffset(expression, type);
            windowOffset.setASTNode(node);
            return windowOffset;
        }
    }
}
