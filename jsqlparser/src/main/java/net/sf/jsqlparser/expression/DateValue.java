/*
 * Represents a JDBC date escape {d '...'} as an immutable expression node holding the bare date
 * text. The Jackson constructor and the Builder's build both reject text that LocalDate cannot
 * parse, so every instance holds an ISO yyyy-MM-dd date. The Builder also carries the parse-tree
 * node across a rebuild.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;
import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * A JDBC date escape, {d 'yyyy-MM-dd'}. The value is kept without quotes.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DateValue extends ASTNodeAccessImpl implements Expression {

    protected final String value;

    @JsonCreator
    protected DateValue(@JsonProperty(value = "value") String value) {
        // LocalDate.parse uses the ISO local-date format, so "2020-01-31" passes while
        // "2020-13-01" or "01/31/2020" fails. Null fails too: its NullPointerException is a
        // RuntimeException and is wrapped the same way.
        try {
            LocalDate.parse(value);
        }
        catch (RuntimeException e) {
            throw new IllegalArgumentException(String.format("illegal date value \"%s\"", value), e);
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
    public DateValue acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Puts the braces and quotes back, so the value 2020-01-31 prints as {d '2020-01-31'}.
        return "{d '" + value + "'}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DateValue)) {
            return false;
        }
        DateValue that = (DateValue) o;
        // Equality is by the date text alone, so two instances holding "2020-01-31" are equal
        // whatever node each carries.
        return that.canEqual(this) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof DateValue;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(DateValue dateValue) {
        return new Builder(dateValue);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private String value;

        private Builder(DateValue dateValue) {
            if (dateValue == null) {
                return;
            }
            this.value = dateValue.value;
            // The node is copied so a value rebuilt through newBuilder keeps its place in the
            // parse tree.
            this.node = dateValue.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.DATE)
        public Builder withValue(String value) {
            this.value = value;
            return this;
        }

        @Override
        public DateValue build() {
            // Goes through the validating constructor, so a builder with no value set throws
            // IllegalArgumentException.
            DateValue dateValue = new DateValue(value);
            dateValue.setASTNode(node);
            return dateValue;
        }
    }
}
