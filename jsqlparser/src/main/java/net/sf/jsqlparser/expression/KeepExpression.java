/*
 * Represents an Oracle KEEP clause: a ranking name, a choice of FIRST or LAST, and the ORDER BY
 * items it applies to. Unless checking is skipped or vouched for, the constructor rejects a blank
 * name. It then replaces the name with the result of JsqlUtil.parseName and throws when that
 * result is null. Equality and hashing use the name lower-cased and passed through
 * JsqlUtil.removeQuotes, so names that differ only in case compare equal, while toString prints
 * the stored name. Builder copies a source's parts and node, and its build step always validates.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.ValidatedJsqlObject;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.util.ImmutableUtil;
import net.sf.jsqlparser.util.JsqlUtil;

/**
 * Oracle KEEP (DENSE_RANK FIRST|LAST ORDER BY ...).
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class KeepExpression extends ASTNodeAccessImpl implements Expression, ValidatedJsqlObject {

    protected final boolean preValidated;
    protected final boolean validated;
    protected final String name;
    /**
     * True renders FIRST, and false renders LAST.
     */
    protected final boolean first;
    protected final ImmutableList<OrderByElement> orderByElements;

    @JsonCreator
    protected KeepExpression(@JsonProperty(value = "v") boolean preValidated,
                             @JsonProperty(value = "name") String name,
                             @JsonProperty(value = "first") boolean first,
                             @JsonProperty(value = "orderByElements") List<OrderByElement> orderByElements) {
        this(false, preValidated, name, first, orderByElements);
    }

    protected KeepExpression(boolean skipValidation, boolean preValidated, String name, boolean first,
                             List<OrderByElement> orderByElements) {
        this.preValidated = preValidated;
        if (skipValidation || preValidated) {
            this.validated = preValidated;
        }
        else {
            // trim() also rejects whitespace-only names such as "  ", which throw here before
            // parseName sees them.
            if (name == null || name.trim().isEmpty()) {
                throw new IllegalArgumentException("illegal keep expression name can't be null or empty");
            }
            String parsedName = JsqlUtil.parseName(name);
            if (parsedName == null) {
                throw new IllegalArgumentException(String.format("illegal keep expression name \"%s\"", name));
            }
            // The stored name is the parsed form, not the input. On the skipped-check path, the
            // input is stored unchanged.
            name = parsedName;
            this.validated = true;
        }
        this.name = name;
        this.first = first;
        this.orderByElements = ImmutableUtil.toImmutable(orderByElements);
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public KeepExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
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

    public String getName() {
        return name;
    }

    @JsonIgnore
    public String getNormalizedName() {
        if (name == null) {
            return null;
        }
        return JsqlUtil.removeQuotes(name.toLowerCase());
    }

    public boolean isFirst() {
        return first;
    }

    public ImmutableList<OrderByElement> getOrderByElements() {
        return orderByElements;
    }

    @Override
    public String toString() {
        // Produces KEEP (name FIRST ORDER BY items), or the same with LAST. It prints the stored
        // name, not the normalized one.
        return "KEEP (" + name + (first ? " FIRST" : " LAST") + " ORDER BY "
                + FunctionBase.join(orderByElements, ", ") + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof KeepExpression)) {
            return false;
        }
        KeepExpression that = (KeepExpression) o;
        // Compares normalized names so that equals agrees with hashCode, which hashes the same
        // normalized form.
        return that.canEqual(this) && first == that.first
                && Objects.equals(getNormalizedName(), that.getNormalizedName())
                && orderByElements.equals(that.orderByElements);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getNormalizedName(), first, orderByElements);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof KeepExpression;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(KeepExpression keepExpression) {
        return new Builder(keepExpression);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private String name;
        private boolean first;
        private List<OrderByElement> orderByElements;

        private Builder() {
        }

        private Builder(KeepExpression source) {
            if (source == null) {
                return;
            }
            this.name = source.name;
            this.first = source.first;
            this.orderByElements = source.orderByElements;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.NAME)
        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withFirst(boolean first) {
            this.first = first;
            return this;
        }

        public Builder withOrderByElements(List<OrderByElement> orderByElements) {
            this.orderByElements = orderByElements;
            return this;
        }

        @Override
        public KeepExpression build() {
            // Full validation runs here, so a builder that never had a name set throws.
            KeepExpression keepExpression = new KeepExpression(false, false, name, first, orderByElements);
            keepExpression.setASTNode(node);
            return keepExpression;
        }
    }
}
