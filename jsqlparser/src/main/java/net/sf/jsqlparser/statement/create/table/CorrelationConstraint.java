/*
 * Models a correlation constraint with two required expressions and an optional numeric strength,
 * fixed after construction. The constructor is the single checkpoint: Jackson's @JsonCreator and
 * the Builder's build() both pass through it. A null correlation or determines is therefore
 * rejected on every path, while a null strength simply means no STRENGTH clause. equals, hashCode
 * and toString all treat strength as optional.
 */
package net.sf.jsqlparser.statement.create.table;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlObject;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * "CORRELATION (a) DETERMINES (b) [STRENGTH s]" of a projection table.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CorrelationConstraint extends ASTNodeAccessImpl implements JsqlObject {

    protected final Expression correlation;
    protected final Expression determines;
    /**
     * May be null. toString then drops the STRENGTH part, and equals treats two null strengths as
     * equal.
     */
    protected final DoubleValue strength;

    /**
     * Only correlation and determines are checked. strength is stored as given, null included.
     */
    @JsonCreator
    public CorrelationConstraint(@JsonProperty("correlation") Expression correlation,
                                 @JsonProperty("determines") Expression determines,
                                 @JsonProperty("strength") DoubleValue strength) {
        if (correlation == null) {
            throw new IllegalArgumentException("illegal CorrelationConstraint correlation can't be null");
        }
        if (determines == null) {
            throw new IllegalArgumentException("illegal CorrelationConstraint determines can't be null");
        }
        this.correlation = correlation;
        this.determines = determines;
        this.strength = strength;
    }

    public Expression getCorrelation() {
        return correlation;
    }

    public Expression getDetermines() {
        return determines;
    }

    public DoubleValue getStrength() {
        return strength;
    }

    @Override
    public CorrelationConstraint acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Each expression is wrapped in parentheses, and the strength suffix appears only when
        // set. With expressions printing as a and b and no strength, the result is "CORRELATION
        // (a) DETERMINES (b)". With a strength printing as 0.5, it gains " STRENGTH 0.5".
        return "CORRELATION (" + correlation + ") DETERMINES (" + determines + ")" + (strength == null ? "" : " STRENGTH " + strength);
    }

    @Override
    public boolean equals(Object o) {
        // All three fields must match, strength included. Objects.equals handles the null case,
        // and the AST node plays no part.
        return this == o || o instanceof CorrelationConstraint that && that.canEqual(this)
                && Objects.equals(correlation, that.correlation) && Objects.equals(determines, that.determines)
                && Objects.equals(strength, that.strength);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects have equal hash
        // codes.
        return Objects.hash(correlation, determines, strength);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof CorrelationConstraint;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(CorrelationConstraint source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Expression correlation;
        private Expression determines;
        private DoubleValue strength;

        private Builder() {
        }

        /**
         * Copies the three values and the AST node. A copied builder that changes only the
         * strength still keeps the source's expressions and node.
         */
        private Builder(CorrelationConstraint source) {
            if (source == null) {
                return;
            }
            this.correlation = source.correlation;
            this.determines = source.determines;
            this.strength = source.strength;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.EXPRESSION)
        public Builder withCorrelation(Expression correlation) {
            this.correlation = correlation;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.EXPRESSION)
        public Builder withDetermines(Expression determines) {
            this.determines = determines;
            return this;
        }

        /**
         * Carries no required marker, matching the constructor's acceptance of a null strength.
         */
        public Builder withStrength(DoubleValue strength) {
            this.strength = strength;
            return this;
        }

        @Override
        public CorrelationConstraint build() {
            CorrelationConstraint result = new CorrelationConstraint(correlation, determines, strength);
            result.setASTNode(node);
            return result;
        }
    }
}
