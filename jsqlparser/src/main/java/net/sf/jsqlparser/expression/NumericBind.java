/*
 * Represents a numbered bind parameter printed as a colon followed by its integer. The single int
 * field drives printing, equality and hashing. The Builder copies the number and parser node from
 * an existing bind, or starts from zero.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class NumericBind extends ASTNodeAccessImpl implements Expression {

    protected final int bindId;

    /**
     * Any int is accepted without a range check, so zero and negatives are stored and print as
     * ":0" or ":-1".
     */
    @JsonCreator
    protected NumericBind(@JsonProperty(value = "bindId") int bindId) {
        this.bindId = bindId;
    }

    public int getBindId() {
        return bindId;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public NumericBind acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // A bindId of 3 prints as ":3".
        return ":" + bindId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NumericBind)) {
            return false;
        }
        NumericBind that = (NumericBind) o;
        return that.canEqual(this) && bindId == that.bindId;
    }

    @Override
    public int hashCode() {
        // Hashes the same int that equals compares.
        return Integer.hashCode(bindId);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof NumericBind;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(NumericBind numericBind) {
        return new Builder(numericBind);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        /**
         * A fresh builder leaves this at 0, so build() without withBindId yields ":0".
         */
        private int bindId;

        private Builder(NumericBind numericBind) {
            if (numericBind == null) {
                return;
            }
            this.bindId = numericBind.bindId;
            // Copies the number and parser node so a rebuilt bind keeps both unless they are
            // changed.
            this.node = numericBind.node;
        }

        public Builder withBindId(int bindId) {
            this.bindId = bindId;
            return this;
        }

        @Override
        public NumericBind build() {
            NumericBind numericBind = new NumericBind(bindId);
            numericBind.setASTNode(node);
            return numericBind;
        }
    }
}
