/*
 * Wraps one operand expression and prints it after the NOT keyword. The operand is never checked,
 * so a null operand is stored and prints as "NOT null". Instances come from the Builder or from
 * the static not helper, which goes through a fresh builder and so attaches a null parser node.
 * Equality and hashing depend only on the operand.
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

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotExpression extends ASTNodeAccessImpl implements Expression {

    protected final Expression expression;

    /**
     * Takes the operand as given, with no null or type check.
     */
    @JsonCreator
    protected NotExpression(@JsonProperty(value = "expression") Expression expression) {
        this.expression = expression;
    }

    public Expression getExpression() {
        return expression;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public NotExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // An operand printing as "a = 1" gives "NOT a = 1". No parentheses are added, so the
        // grouping of the printed text depends on the operand's own toString.
        return "NOT " + expression;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NotExpression)) {
            return false;
        }
        NotExpression that = (NotExpression) o;
        // Equal exactly when the operands are equal by their own equals, with null matching null.
        return that.canEqual(this) && Objects.equals(expression, that.expression);
    }

    @Override
    public int hashCode() {
        return Objects.hash(expression);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof NotExpression;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(NotExpression notExpression) {
        return new Builder(notExpression);
    }

    /**
     * Shorthand for builder().withExpression(expression).build(); the result carries no parser
     * node.
     */
    public static NotExpression not(Expression expression) {
        return builder().withExpression(expression).build();
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private Expression expression;

        /**
         * Copies the operand and parser node so that a rebuilt node keeps both unless they are
         * replaced.
         */
        private Builder(NotExpression notExpression) {
            if (notExpression == null) {
                return;
            }
            this.expression = notExpression.expression;
            this.node = notExpression.node;
        }

        public Builder withExpression(Expression expression) {
            this.expression = expression;
            return this;
        }

        @Override
        public NotExpression build() {
            NotExpression notExpression = new NotExpression(expression);
            notExpression.setASTNode(node);
            return notExpression;
        }
    }
}
