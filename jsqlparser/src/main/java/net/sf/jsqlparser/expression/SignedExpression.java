/*
 * Models a unary +, - or ~ applied to an expression and prints the sign directly before the
 * operand. The constructor accepts only those three characters, so each instance carries one of
 * them, including instances read from JSON through the @JsonCreator constructor. The Builder and
 * newBuilder() copy and rebuild the node as the other nodes in this package do, and equality
 * compares sign and operand.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * A unary sign (+, - or ~) in front of an expression.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SignedExpression extends ASTNodeAccessImpl implements Expression {

    /**
     * One of '+', '-' or '~'; stored as a primitive char, so equals compares it with ==.
     */
    protected final char sign;
    protected final Expression expression;

    @JsonCreator
    protected SignedExpression(
            @JsonProperty(value = "sign") char sign,
            @JsonProperty(value = "expression") Expression expression) {
        // A Builder that never called withSign still holds the char default of zero, which fails
        // this test, so withSign must be called before build().
        if (sign != '+' && sign != '-' && sign != '~') {
            throw new IllegalArgumentException(String.format("illegal sign \"%s\"", sign));
        }
        this.sign = sign;
        this.expression = expression;
    }

    public char getSign() {
        return sign;
    }

    public Expression getExpression() {
        return expression;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public SignedExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Only a nested SignedExpression gets the space, so -5 and ~x print with none, while a plus
     * before a signed operand also prints as + +5.
     */
    @Override
    public String toString() {
        // a space keeps "- -5" from printing as the comment "--5"
        return sign + (expression instanceof SignedExpression ? " " : "") + expression;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SignedExpression)) {
            return false;
        }
        SignedExpression that = (SignedExpression) o;
        // The sign is compared with == because it is a char, and the operand is compared
        // null-safely; canEqual on the other object keeps equality symmetric with subclasses.
        return that.canEqual(this) && sign == that.sign && Objects.equals(expression, that.expression);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sign, expression);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof SignedExpression;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(SignedExpression signedExpression) {
        return new Builder(signedExpression);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private char sign;
        private Expression expression;

        private Builder(SignedExpression signedExpression) {
            if (signedExpression == null) {
                return;
            }
            this.sign = signedExpression.sign;
            this.expression = signedExpression.expression;
            // Copies the parse node with the fields so a rebuilt copy keeps its parse-tree link.
            this.node = signedExpression.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.SIGN)
        public Builder withSign(char sign) {
            this.sign = sign;
            return this;
        }

        public Builder withExpression(Expression expression) {
            this.expression = expression;
            return this;
        }

        @Override
        public SignedExpression build() {
            // The sign is checked here, so an illegal character set by withSign only fails, with
            // IllegalArgumentException, at build().
            SignedExpression signedExpression = new SignedExpression(sign, expression);
            signedExpression.setASTNode(node);
            return signedExpression;
        }
    }
}
