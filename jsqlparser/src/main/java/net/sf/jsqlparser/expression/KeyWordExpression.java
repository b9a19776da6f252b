/*
 * Wraps a bare SQL keyword, or a run of keywords, used where a value is expected. The constructor
 * checks that the text is one or more identifier-like words separated by single spaces. There is
 * no skip flag, so the JSON creator and the Builder both run the check. toString returns the text
 * as given. Equality and hashing compare that text exactly, including case.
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
 * A bare SQL keyword used as a value, e.g. DEFAULT.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyWordExpression extends ASTNodeAccessImpl implements Expression {

    protected final String stringValue;

    @JsonCreator
    protected KeyWordExpression(@JsonProperty(value = "stringValue") String stringValue) {
        // Each word starts with a letter or underscore, followed by letters, digits or
        // underscores, and words are joined by exactly one space. DEFAULT and NOT NULL pass. Null,
        // empty text, two spaces between words, a leading space, or a word such as 1ST all throw.
        if (stringValue == null || !stringValue.matches("[A-Za-z_][A-Za-z0-9_]*( [A-Za-z_][A-Za-z0-9_]*)*")) {
            throw new IllegalArgumentException(String.format("illegal keyword \"%s\"", stringValue));
        }
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public KeyWordExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        return stringValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof KeyWordExpression)) {
            return false;
        }
        KeyWordExpression that = (KeyWordExpression) o;
        // The comparison is case-sensitive, so DEFAULT and default are not equal.
        return that.canEqual(this) && Objects.equals(stringValue, that.stringValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(stringValue);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof KeyWordExpression;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(KeyWordExpression keyWordExpression) {
        return new Builder(keyWordExpression);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private String stringValue;

        private Builder(KeyWordExpression keyWordExpression) {
            if (keyWordExpression == null) {
                return;
            }
            this.stringValue = keyWordExpression.stringValue;
            this.node = keyWordExpression.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.KEYWORD_STRING)
        public Builder withStringValue(String stringValue) {
            this.stringValue = stringValue;
            return this;
        }

        @Override
        public KeyWordExpression build() {
            // An empty builder holds a null value, so build throws.
            KeyWordExpression keyWordExpression = new KeyWordExpression(stringValue);
            keyWordExpression.setASTNode(node);
            return keyWordExpression;
        }
    }
}
