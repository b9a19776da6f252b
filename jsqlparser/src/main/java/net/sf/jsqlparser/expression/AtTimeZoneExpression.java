/*
 * Immutable node for a value converted with AT TIME ZONE, holding the converted expression and the
 * zone as a StringValue. Jackson builds it through the annotated constructor, and code builds or
 * edits it through Builder. newBuilder copies both operands and the parser node, and build
 * produces a new instance. equals and hashCode cover both operands but not the parser node.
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

/**
 * x AT TIME ZONE 'zone'.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AtTimeZoneExpression extends ASTNodeAccessImpl implements Expression {

    protected final Expression parameter;
    protected final StringValue timeZone;

    @JsonCreator
    protected AtTimeZoneExpression(@JsonProperty(value = "parameter") Expression parameter,
                                   @JsonProperty(value = "timeZone") StringValue timeZone) {
        this.parameter = parameter;
        this.timeZone = timeZone;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        // The visitor's return value is the result, letting it substitute another expression for
        // this one.
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public AtTimeZoneExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        // Returns the visitor's result typed as AtTimeZoneExpression, so a mutating visitor can
        // hand back a rebuilt copy.
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    public Expression getParameter() {
        return parameter;
    }

    public StringValue getTimeZone() {
        return timeZone;
    }

    @Override
    public String toString() {
        // Quoting of the zone comes from StringValue's own toString, not from this method.
        return parameter + " AT TIME ZONE " + timeZone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AtTimeZoneExpression)) {
            return false;
        }
        AtTimeZoneExpression that = (AtTimeZoneExpression) o;
        // Both sides must accept each other through canEqual before the operands are compared, so
        // equality stays symmetric with subclasses.
        return that.canEqual(this) && Objects.equals(parameter, that.parameter)
                && Objects.equals(timeZone, that.timeZone);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parameter, timeZone);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof AtTimeZoneExpression;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        // Starts with every field null; build performs no null check, so unset operands stay null
        // in the node.
        return new Builder();
    }

    public static Builder builder(AtTimeZoneExpression atTimeZoneExpression) {
        return new Builder(atTimeZoneExpression);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private Expression parameter;
        private StringValue timeZone;

        private Builder() {
        }

        private Builder(AtTimeZoneExpression source) {
            // A null source yields an empty builder, the same as builder().
            if (source == null) {
                return;
            }
            this.parameter = source.parameter;
            this.timeZone = source.timeZone;
            this.node = source.node;
        }

        public Builder withParameter(Expression parameter) {
            this.parameter = parameter;
            return this;
        }

        public Builder withTimeZone(StringValue timeZone) {
            this.timeZone = timeZone;
            return this;
        }

        @Override
        public AtTimeZoneExpression build() {
            AtTimeZoneExpression atTimeZoneExpression = new AtTimeZoneExpression(parameter, timeZone);
            // The parser node is set after construction because the Jackson-facing constructor
            // does not take it.
            atTimeZoneExpression.setASTNode(node);
            return atTimeZoneExpression;
        }
    }
}
