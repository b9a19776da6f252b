/*
 * Represents a typed date/time literal such as DATE '2020-01-01' as an immutable expression node
 * holding the quoted text and one of three kinds. The Jackson constructor and the Builder both
 * lead into the four-argument constructor, which checks the quoting unless validation is skipped
 * or the input is already marked validated. The Builder copies the attached parse-tree node from
 * an existing instance, so newBuilder().build() gives an equal literal that keeps its node.
 * Visitors reach it through accept and the two acceptJsqlVisitor overloads, each of which passes
 * this to the visitor's matching method.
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

/**
 * A typed literal such as DATE '2020-01-01'; the value keeps its quotes.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DateTimeLiteralExpression extends ASTNodeAccessImpl implements Expression, ValidatedJsqlObject {

    public enum DateTime {
        DATE, TIME, TIMESTAMP
    }

    /**
     * Set when the caller vouches that the value was already checked; the constructor then copies
     * it into validated and runs no check.
     */
    protected final boolean preValidated;
    protected final boolean validated;
    protected final String value;
    protected final DateTime type;

    /**
     * Jackson entry point: the serialized "v" flag, written from isValidated, comes back as
     * preValidated, so a literal that was validated before skips the check when it is read back.
     */
    @JsonCreator
    protected DateTimeLiteralExpression(
            @JsonProperty(value = "v") boolean preValidated,
            @JsonProperty(value = "value") String value,
            @JsonProperty(value = "type") DateTime type) {
        this(false, preValidated, value, type);
    }

    protected DateTimeLiteralExpression(boolean skipValidation, boolean preValidated, String value, DateTime type) {
        this.preValidated = preValidated;
        // With skipValidation or preValidated, validated becomes preValidated: true when vouched
        // for, false when the check was only skipped. A null type or unquoted value is then stored
        // as given.
        if (skipValidation || preValidated) {
            this.validated = preValidated;
        }
        else {
            // The value must be one quoted SQL string with any inner quote doubled: "'2020-01-01'"
            // and "'it''s'" pass, while "2020-01-01" or "'a'b'" throws. Only the quoting is
            // checked, not whether the text inside is a real date or time.
            if (type == null || value == null || !value.matches("'([^']|'')*'")) {
                throw new IllegalArgumentException(String.format("illegal date time literal %s %s", type, value));
            }
            this.validated = true;
        }
        this.value = value;
        this.type = type;
    }

    @Override
    @JsonIgnore
    public boolean isPreValidated() {
        return preValidated;
    }

    /**
     * Requested as a numeric JSON shape under the key "v", which is the same key the Jackson
     * constructor reads back as preValidated.
     */
    @JsonProperty(value = "v")
    @JsonFormat(shape = JsonFormat.Shape.NUMBER)
    @Override
    public boolean isValidated() {
        return validated;
    }

    public String getValue() {
        return value;
    }

    public DateTime getType() {
        return type;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public DateTimeLiteralExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Writes the kind, then the stored text with its quotes, e.g. DATE '2020-01-01'.
        return type + " " + value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DateTimeLiteralExpression)) {
            return false;
        }
        DateTimeLiteralExpression that = (DateTimeLiteralExpression) o;
        // canEqual on the other side keeps equality symmetric with subclasses that override it.
        // Only value and type are compared, so the node and the validation flags affect neither
        // equals nor hashCode.
        return that.canEqual(this) && Objects.equals(value, that.value) && Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, type);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof DateTimeLiteralExpression;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(DateTimeLiteralExpression dateTimeLiteralExpression) {
        return new Builder(dateTimeLiteralExpression);
    }

    public static DateTimeLiteralExpression dateTimeLiteral(String value, DateTime type) {
        // The value must already include its quotes, e.g. dateTimeLiteral("'12:00:00'",
        // DateTime.TIME); build runs the check, so a bare 12:00:00 throws.
        return builder().withValue(value).withType(type).build();
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private String value;
        private DateTime type;

        private Builder(DateTimeLiteralExpression dateTimeLiteralExpression) {
            if (dateTimeLiteralExpression == null) {
                return;
            }
            this.value = dateTimeLiteralExpression.value;
            this.type = dateTimeLiteralExpression.type;
            this.node = dateTimeLiteralExpression.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.DATE)
        public Builder withValue(String value) {
            this.value = value;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.ENUM)
        public Builder withType(DateTime type) {
            this.type = type;
            return this;
        }

        @Override
        public DateTimeLiteralExpression build() {
            // Both flags are false, so every build runs the quoting check before the copied node
            // is reattached.
            DateTimeLiteralExpression dateTimeLiteralExpression = new DateTimeLiteralExpression(false, false, value, type);
            dateTimeLiteralExpression.setASTNode(node);
            return dateTimeLiteralExpression;
        }
    }
}
