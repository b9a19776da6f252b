/*
 * Models a JSON path applied to a column, pairing each arrow-style operator with the key or index
 * written after it. The constructor first freezes both lists. Unless checking is skipped or
 * vouched for, it then requires equal, non-empty lengths, a known operator in each slot, and an
 * ident that is quoted or numeric. toString writes the column text followed by each operator and
 * ident pair. Equality compares the column and both lists in order. Builder copies a source's
 * parts and node, and its build step always runs the checks.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.ValidatedJsqlObject;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * A JSON path on a column, e.g. {@code data->'a'->>'b'}: operators[i] is followed by idents[i].
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonExpression extends ASTNodeAccessImpl implements Expression, ValidatedJsqlObject {

    /**
     * The only operators validation accepts. Membership is an exact string match, so any change in
     * case or spacing is rejected.
     */
    private static final Set<String> OPERATORS = ImmutableSet.of("->", "->>", "#>", "#>>");

    protected final boolean preValidated;
    protected final boolean validated;
    protected final Column column;
    /**
     * idents[i] is the operand written directly after operators[i].
     */
    protected final ImmutableList<String> idents;
    protected final ImmutableList<String> operators;

    @JsonCreator
    protected JsonExpression(@JsonProperty(value = "v") boolean preValidated,
                             @JsonProperty(value = "column") Column column,
                             @JsonProperty(value = "idents") List<String> idents,
                             @JsonProperty(value = "operators") List<String> operators) {
        this(false, preValidated, column, idents, operators);
    }

    protected JsonExpression(boolean skipValidation, boolean preValidated, Column column, List<String> idents,
                             List<String> operators) {
        this.preValidated = preValidated;
        // The lists are made immutable before checking, so validation reads the same lists that
        // end up stored.
        this.idents = ImmutableUtil.toImmutable(idents);
        this.operators = ImmutableUtil.toImmutable(operators);
        if (skipValidation || preValidated) {
            this.validated = preValidated;
        }
        else {
            // Both lists must be the same length and hold at least one entry. For example,
            // operators [->, ->>] with idents ['a'] throws.
            if (this.idents.isEmpty() || this.idents.size() != this.operators.size()) {
                throw new IllegalArgumentException("illegal json expression: each operator needs one ident");
            }
            for (int i = 0; i < this.idents.size(); i++) {
                if (!OPERATORS.contains(this.operators.get(i))) {
                    throw new IllegalArgumentException(String.format("illegal json expression operator \"%s\"",
                            this.operators.get(i)));
                }
                // An ident is either a single-quoted string with any inner quotes doubled, such as
                // 'it''s', or digits only, such as 2. A bare name such as a, or a double-quoted
                // one, throws.
                if (!this.idents.get(i).matches("'(?:[^']|'')*'|\\d+")) {
                    throw new IllegalArgumentException(String.format("illegal json expression ident \"%s\"",
                            this.idents.get(i)));
                }
            }
            this.validated = true;
        }
        // The column is stored without any check.
        this.column = column;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public JsonExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @JsonIgnore
    @Override
    public boolean isPreValidated() {
        return preValidated;
    }

    @JsonProperty(value = "v")
    @JsonFormat(shape = JsonFormat.Shape.NUMBER)
    @Override
    public boolean isValidated() {
        return validated;
    }

    public Column getColumn() {
        return column;
    }

    public ImmutableList<String> getIdents() {
        return idents;
    }

    public ImmutableList<String> getOperators() {
        return operators;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(String.valueOf(column));
        // The loop is bounded by both sizes, so lists of unequal length stored on a skipped-check
        // path still render. For example, column data with operators [->, ->>] and idents ['a',
        // 'b'] gives data->'a'->>'b'.
        for (int i = 0; i < idents.size() && i < operators.size(); i++) {
            b.append(operators.get(i)).append(idents.get(i));
        }
        return b.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JsonExpression)) {
            return false;
        }
        JsonExpression that = (JsonExpression) o;
        return that.canEqual(this) && Objects.equals(column, that.column) && idents.equals(that.idents)
                && operators.equals(that.operators);
    }

    @Override
    public int hashCode() {
        return Objects.hash(column, idents, operators);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof JsonExpression;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(JsonExpression jsonExpression) {
        return new Builder(jsonExpression);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private Column column;
        private List<String> idents;
        private List<String> operators;

        private Builder() {
        }

        private Builder(JsonExpression source) {
            if (source == null) {
                return;
            }
            this.column = source.column;
            // The source's lists are already immutable, so the builder can share them with the
            // source without copying.
            this.idents = source.idents;
            this.operators = source.operators;
            this.node = source.node;
        }

        public Builder withColumn(Column column) {
            this.column = column;
            return this;
        }

        public Builder withIdents(List<String> idents) {
            this.idents = idents;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSON_EXP_OPERATOR)
        public Builder withOperators(List<String> operators) {
            this.operators = operators;
            return this;
        }

        @Override
        public JsonExpression build() {
            // Runs full validation, so a path made by the builder always has matching, well-formed
            // operator and ident pairs.
            JsonExpression jsonExpression = new JsonExpression(false, false, column, idents, operators);
            jsonExpression.setASTNode(node);
            return jsonExpression;
        }
    }
}
