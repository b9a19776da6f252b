/*
 * Holds a SQL hexadecimal literal as the exact text it was written in, either in 0x form or in
 * X'..' form. Instances are immutable. The JSON creator skips the pattern check only when the
 * serialized "v" flag says the text was checked before. Builder copies an existing value and its
 * parser node, and its build step always runs the check. toString returns the stored text
 * unchanged, and equality and hashing depend on that text alone.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.ValidatedJsqlObject;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class HexValue extends ASTNodeAccessImpl implements Expression, ValidatedJsqlObject {

    /**
     * Whether the creator vouched that the text was already checked. It is left out of JSON output
     * and plays no part in equality.
     */
    protected final boolean preValidated;
    /**
     * True when the pattern check passed, or when preValidated vouched for it. Serialized as "v"
     * in number shape rather than as a JSON boolean.
     */
    protected final boolean validated;
    protected final String value;

    @JsonCreator
    protected HexValue(
            @JsonProperty(value = "v") boolean preValidated,
            @JsonProperty(value = "value") String value) {
        this(false, preValidated, value);
    }

    protected HexValue(boolean skipValidation, boolean preValidated, String value) {
        this.preValidated = preValidated;
        // On these paths the text is stored without a check. With skipValidation set and
        // preValidated false, validated ends up false.
        if (skipValidation || preValidated) {
            this.validated = preValidated;
        }
        else {
            // Accepts text such as 0x1F or X'1f', and the quoted form may hold no digits at all
            // (X''). The 0x form needs at least one digit, so "0x", x'1g' and null all throw.
            if (value == null || !value.matches("0[xX][0-9A-Fa-f]+|[xX]'[0-9A-Fa-f]*'")) {
                throw new IllegalArgumentException(String.format("illegal hex value \"%s\"", value));
            }
            this.validated = true;
        }
        this.value = value;
    }

    @Override
    @JsonIgnore
    public boolean isPreValidated() {
        return preValidated;
    }

    @JsonProperty(value = "v")
    @JsonFormat(shape = JsonFormat.Shape.NUMBER)
    @Override
    public boolean isValidated() {
        return validated;
    }

    public String getValue() {
        return value;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public HexValue acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HexValue)) {
            return false;
        }
        HexValue that = (HexValue) o;
        // canEqual lets a subclass that overrides it refuse equality, which keeps equals
        // symmetric. The text is compared case-sensitively, so 0x1f and 0X1F are not equal.
        return that.canEqual(this) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof HexValue;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(HexValue hexValue) {
        return new Builder(hexValue);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private String value;

        private Builder(HexValue hexValue) {
            if (hexValue == null) {
                return;
            }
            this.value = hexValue.value;
            this.node = hexValue.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.HEX)
        public Builder withValue(String value) {
            this.value = value;
            return this;
        }

        @Override
        public HexValue build() {
            // Always validates, so a builder never yields an unchecked value. The source's parser
            // node is attached after construction.
            HexValue hexValue = new HexValue(false, false, value);
            hexValue.setASTNode(node);
            return hexValue;
        }
    }
}
