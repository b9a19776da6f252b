/*
 * Immutable node for a type cast that records the operand, the target data type and which of two
 * spellings to print. The flag picks CAST(x AS type) when true and the x::type shorthand when
 * false. It takes part in equals and hashCode, so the two spellings of the same cast are different
 * values. Builder and the cast factories default the flag to true, as does the Jackson constructor
 * when the property is absent.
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
import net.sf.jsqlparser.util.JsonUtil;

/**
 * CAST(x AS type), or x::type when the cast keyword is off.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CastExpression extends ASTNodeAccessImpl implements Expression, ColDataTypeProvider {

    protected final Expression leftExpression;
    protected final ColDataType type;
    protected final boolean useCastKeyword;

    @JsonCreator
    protected CastExpression(@JsonProperty(value = "leftExpression") Expression leftExpression,
                             @JsonProperty(value = "type") ColDataType type,
                             @JsonProperty(value = "useCastKeyword") Boolean useCastKeyword) {
        this.leftExpression = leftExpression;
        this.type = type;
        // A null Boolean, as when the JSON has no useCastKeyword property, becomes true; only an
        // explicit false selects the :: form.
        this.useCastKeyword = useCastKeyword == null || useCastKeyword;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public CastExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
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

    /**
     * Whether this property appears in JSON is decided by JsonUtil.TrueFilter; when it is left
     * out, the constructor reads the missing value back as true.
     */
    @JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = JsonUtil.TrueFilter.class)
    public boolean isUseCastKeyword() {
        return useCastKeyword;
    }

    @Override
    public String toString() {
        // With operand col and a type that prints as INT, the keyword form is CAST(col AS INT) and
        // the other form is col::INT; the type's text comes from ColDataType.toString.
        return useCastKeyword ? "CAST(" + leftExpression + " AS " + type + ")" : leftExpression + "::" + type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CastExpression)) {
            return false;
        }
        CastExpression that = (CastExpression) o;
        // The flag is compared first, so a CAST form and a :: form of the same operand and type
        // are unequal.
        return that.canEqual(this) && useCastKeyword == that.useCastKeyword
                && Objects.equals(leftExpression, that.leftExpression) && Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(leftExpression, type, useCastKeyword);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof CastExpression;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(CastExpression castExpression) {
        return new Builder(castExpression);
    }

    public static CastExpression cast(Expression expression, String dataType) {
        // Delegates with the keyword form, matching the builder default.
        return cast(expression, dataType, true);
    }

    public static CastExpression cast(Expression expression, String dataType, boolean useCastKeyword) {
        // The type string goes through ColDataType.colDataType, so whatever that factory accepts
        // or rejects applies here as well.
        return builder().withLeftExpression(expression).withType(ColDataType.colDataType(dataType))
                .withUseCastKeyword(useCastKeyword).build();
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private Expression leftExpression;
        private ColDataType type;
        /**
         * Defaults to true, so a builder from builder() prints the CAST form unless
         * withUseCastKeyword(false) is called.
         */
        private boolean useCastKeyword = true;

        private Builder() {
        }

        private Builder(CastExpression source) {
            if (source == null) {
                return;
            }
            this.leftExpression = source.leftExpression;
            this.type = source.type;
            // Copies the flag too, so newBuilder keeps the source's spelling.
            this.useCastKeyword = source.useCastKeyword;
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

        public Builder withUseCastKeyword(boolean useCastKeyword) {
            this.useCastKeyword = useCastKeyword;
            return this;
        }

        @Override
        public CastExpression build() {
            CastExpression castExpression = new CastExpression(leftExpression, type, useCastKeyword);
            // Reattaches the parser node, which the constructor does not take.
            castExpression.setASTNode(node);
            return castExpression;
        }
    }
}
