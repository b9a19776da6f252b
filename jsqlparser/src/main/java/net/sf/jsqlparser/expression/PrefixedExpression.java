/*
 * Models an expression preceded by one identifier-like keyword and prints it as the keyword, a
 * space and the expression. The constructor rejects a prefix that is null or not a plain
 * identifier. The Builder, newBuilder() and JSON deserialisation through the @JsonCreator
 * constructor all pass through that check, so each instance carries a checked prefix. The
 * expression itself is stored without checks, and equality and hashing use both prefix and
 * expression.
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
 * An expression preceded by a keyword, e.g. BINARY x.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrefixedExpression extends ASTNodeAccessImpl implements Expression {

    /**
     * Matches [A-Za-z_][A-Za-z0-9_]*, so it is a single word with no spaces or punctuation.
     */
    protected final String prefix;
    protected final Expression expression;

    @JsonCreator
    protected PrefixedExpression(
            @JsonProperty(value = "prefix") String prefix,
            @JsonProperty(value = "expression") Expression expression) {
        // String.matches needs the whole text to fit: BINARY and _utf8 pass, while "NOT NULL"
        // (space), 1X (leading digit) and the empty string fail; null is caught before matches is
        // called.
        if (prefix == null || !prefix.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException(String.format("illegal expression prefix \"%s\"", prefix));
        }
        this.prefix = prefix;
        this.expression = expression;
    }

    public String getPrefix() {
        return prefix;
    }

    public Expression getExpression() {
        return expression;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public PrefixedExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Because the prefix is a single checked word, the output is that word, one space and the
        // expression text, as in BINARY x.
        return prefix + " " + expression;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PrefixedExpression)) {
            return false;
        }
        PrefixedExpression that = (PrefixedExpression) o;
        // Uses canEqual on the other object for subclass symmetry; both fields are compared
        // null-safely, although prefix can never be null here.
        return that.canEqual(this)
                && Objects.equals(prefix, that.prefix)
                && Objects.equals(expression, that.expression);
    }

    @Override
    public int hashCode() {
        return Objects.hash(prefix, expression);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof PrefixedExpression;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(PrefixedExpression prefixedExpression) {
        return new Builder(prefixedExpression);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private String prefix;
        private Expression expression;

        private Builder(PrefixedExpression prefixedExpression) {
            if (prefixedExpression == null) {
                return;
            }
            this.prefix = prefixedExpression.prefix;
            this.expression = prefixedExpression.expression;
            // The parse node is copied along with the fields, so a rebuilt copy keeps its link to
            // the parse tree.
            this.node = prefixedExpression.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.PREFIX_STRING)
        public Builder withPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public Builder withExpression(Expression expression) {
            this.expression = expression;
            return this;
        }

        @Override
        public PrefixedExpression build() {
            // The prefix is checked here rather than in withPrefix, so a bad prefix only surfaces
            // as an IllegalArgumentException when build() is called.
            PrefixedExpression prefixedExpression = new PrefixedExpression(prefix, expression);
            prefixedExpression.setASTNode(node);
            return prefixedExpression;
        }
    }
}
