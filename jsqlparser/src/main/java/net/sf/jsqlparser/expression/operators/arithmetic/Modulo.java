/*
 * Represents a modulo operation between two expressions in either of two spellings, % or MOD,
 * chosen by the modKeyword flag. The flag is fixed at construction and getStringExpression reads
 * it to pick the operator text. The Builder keeps its own copy of the flag, taken from the source
 * node when there is one, so newBuilder followed by build keeps the spelling unless withModKeyword
 * changes it. Build always yields a new Modulo carrying the builder's operands, flag and parse
 * node.
 */
package net.sf.jsqlparser.expression.operators.arithmetic;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitor;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Modulo extends BinaryExpression {

    /** True when written as MOD rather than %; a spelling only, so equals ignores it. */
    protected final boolean modKeyword;

    /**
     * Jackson fills the flag from the modKeyword JSON property alongside the two operands.
     */
    @JsonCreator
    protected Modulo(@JsonProperty(value = "leftExpression") Expression leftExpression,
            @JsonProperty(value = "rightExpression") Expression rightExpression,
            @JsonProperty(value = "modKeyword") boolean modKeyword) {
        super(leftExpression, rightExpression);
        this.modKeyword = modKeyword;
    }

    public boolean isModKeyword() {
        return modKeyword;
    }

    @Override
    public String getStringExpression() {
        // For example, a Modulo built after withModKeyword(true) reports MOD, while one from
        // builder() with no flag set reports %.
        return modKeyword ? "MOD" : "%";
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public Modulo acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(Modulo modulo) {
        return new Builder(modulo);
    }

    public static final class Builder extends BinaryExpression.Builder<Builder> {

        /**
         * Kept here because build must pass it to the three-argument constructor.
         */
        private boolean modKeyword;

        private Builder(Modulo modulo) {
            super(modulo);
            // The null check covers builder(), which passes null; a fresh builder therefore starts
            // with the % spelling.
            this.modKeyword = modulo != null && modulo.modKeyword;
        }

        public Builder withModKeyword(boolean modKeyword) {
            this.modKeyword = modKeyword;
            return this;
        }

        @Override
        public Modulo build() {
            // The flag travels through the constructor, while the parse node is attached
            // afterwards.
            Modulo modulo = new Modulo(leftExpression, rightExpression, modKeyword);
            modulo.setASTNode(node);
            return modulo;
        }
    }
}
