/*
 * Represents the SQL NULL literal with no state of its own beyond the parser node inherited from
 * ASTNodeAccessImpl. Every two NullValue instances that accept each other through canEqual are
 * equal. All of them share one constant hash, and each prints as "NULL". The nullValue factory and
 * the Builder each return a new instance rather than a shared one.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class NullValue extends ASTNodeAccessImpl implements Expression {

    protected NullValue() {
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public NullValue acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        return "NULL";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NullValue)) {
            return false;
        }
        // With no fields to compare, equality reduces to the type check in both directions through
        // canEqual.
        return ((NullValue) o).canEqual(this);
    }

    @Override
    public int hashCode() {
        // A constant derived from the class keeps the hash in line with equals, which treats every
        // instance alike.
        return NullValue.class.hashCode();
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof NullValue;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(NullValue nullValue) {
        return new Builder(nullValue);
    }

    /**
     * Returns a new instance on each call with a null parser node.
     */
    public static NullValue nullValue() {
        return builder().build();
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;

        private Builder(NullValue nullValue) {
            if (nullValue == null) {
                return;
            }
            // The parser node is the only thing to carry over from the source.
            this.node = nullValue.node;
        }

        @Override
        public NullValue build() {
            NullValue nullValue = new NullValue();
            nullValue.setASTNode(node);
            return nullValue;
        }
    }
}
