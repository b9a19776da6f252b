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
 * An optimizer hint, printed as a hint comment that opens with a slash, star and plus.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class OracleHint extends ASTNodeAccessImpl implements Expression {

    protected final String value;

    @JsonCreator
    protected OracleHint(@JsonProperty(value = "value") String value) {
        if (value == null || value.contains("*/")) {
            throw new IllegalArgumentException(String.format("illegal hint \"%s\"", value));
        }
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public OracleHint acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        return "/*+ " + value + " */";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OracleHint)) {
            return false;
        }
        OracleHint that = (OracleHint) o;
        // Compares the raw text, so hints that differ only in case or spacing are not equal.
        return that.canEqual(this) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof OracleHint;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(OracleHint oracleHint) {
        return new Builder(oracleHint);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private String value;

        /**
         * Copies the text and parser node so a rebuilt hint keeps both unless they are replaced.
         */
        private Builder(OracleHint oracleHint) {
            if (oracleHint == null) {
                return;
            }
            this.value = oracleHint.value;
            this.node = oracleHint.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.HINT)
        public Builder withValue(String value) {
            this.value = value;
            return this;
        }

        @Override
        public OracleHint build() {
            // The constructor's check runs here, so a fresh builder without withValue throws
            // IllegalArgumentException.
            OracleHint oracleHint = new OracleHint(value);
            oracleHint.setASTNode(node);
            return oracleHint;
        }
    }
}
