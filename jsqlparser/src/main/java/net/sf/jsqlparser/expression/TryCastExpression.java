/*
 * Represents TRY_CAST as an immutable syntax-tree node made of an operand expression and a target
 * ColDataType. The type is also exposed through ColDataTypeProvider.getType. Nothing is checked at
 * construction, either from Jackson or from Builder.build. Builder copies both fields and the AST
 * node so newBuilder can derive a changed copy, and equality and hashing use the operand and the
 * type only.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.statement.create.table.ColDataType;

/**
 * TRY_CAST(x AS type).
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TryCastExpression extends ASTNodeAccessImpl implements Expression, ColDataTypeProvider {

    protected final Expression leftExpression;
    protected final ColDataType type;

    @JsonCreator
    protected TryCastExpression(@JsonProperty(value = "leftExpression") Expression leftExpression,
                                @JsonProperty(value = "type") ColDataType type) {
        // Neither field is checked, so either may be null. toString then prints "null" in its
        // place.
        this.leftExpression = leftExpression;
        this.type = type;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        // Passes this exact type to the visitor's visitExpr, so overload resolution picks the
        // visitor's TRY_CAST handling.
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public TryCastExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    public Expression getLeftExpression() {
        return leftExpression;
    }

    @Override
    public ColDataType getType() {
        return type;
    }

    @Override
    public String toString() {
        // With an operand that prints as a and a type that prints as INT, the result is TRY_CAST(a
        // AS INT). The output depends on the toString of both parts.
        return "TRY_CAST(" + leftExpression + " AS " + type + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TryCastExpression)) {
            return false;
        }
        TryCastExpression that = (TryCastExpression) o;
        // The AST node is left out, so the same cast parsed from two places compares equal.
        return that.canEqual(this) && Objects.equals(leftExpression, that.leftExpression)
                && Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(leftExpression, type);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof TryCastExpression;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        // Both fields start null, and build accepts that because the constructor does no checks.
        return new Builder();
    }

    public static Builder builder(TryCastExpression tryCastExpression) {
        return new Builder(tryCastExpression);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private Expression leftExpression;
        private ColDataType type;

        private Builder() {
        }

        /**
         * A null source is reachable only through builder(null), and it gives the same empty state
         * as builder().
         */
        private Builder(TryCastExpression source) {
            if (source == null) {
                return;
            }
            this.leftExpression = source.leftExpression;
            this.type = source.type;
            this.node = source.node;
        }

        public Builder withLeftExpression(Expression leftExpression) {
            this.leftExpression = leftExpression;
            return this;
        }

        public Builder withType(ColDataType type) {
            this.type = type;
            return this;
        }

        @Override
        public TryCastExpression build() {
            // The node from the source, or null for a fresh builder, is handed to setASTNode on
            // the new instance.
            TryCastExpression tryCastExpression = new TryCastExpression(leftExpression, type);
            tryCastExpression.setASTNode(node);
            return tryCastExpression;
        }
    }
}
