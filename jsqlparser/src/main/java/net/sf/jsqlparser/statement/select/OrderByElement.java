/*
 * Models one ORDER BY item: a required expression, a sort direction, whether the direction was
 * written out, and an optional nulls ordering. The constructor rejects a missing expression and
 * turns a missing direction into ascending, and the Builder's default of true matches that rule.
 * toString uses the two direction flags to reproduce the text as written. Equality covers all four
 * fields but not the AST node. The orderBy factory and the Builder both end in the constructor, so
 * its checks apply on every path.
 */
package net.sf.jsqlparser.statement.select;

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
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.util.JsonUtil;

/**
 * "expression [ASC|DESC] [NULLS FIRST|LAST]". DESC is always printed; ASC only when ascDescPresent.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderByElement extends ASTNodeAccessImpl implements JsqlObject {

    /**
     * toString prints each constant with its underscore replaced by a space, so NULLS_LAST becomes
     * "NULLS LAST"; renaming a constant changes the SQL output.
     */
    public enum NullOrdering {
        NULLS_FIRST,
        NULLS_LAST
    }

    protected final Expression expression;
    protected final boolean asc;
    /**
     * This flag only decides whether ASC is printed; a descending element prints DESC whatever its
     * value.
     */
    protected final boolean ascDescPresent;
    protected final NullOrdering nullOrdering;

    /**
     * A missing asc flag means ascending.
     */
    @JsonCreator
    public OrderByElement(@JsonProperty("expression") Expression expression,
                          @JsonProperty("asc") Boolean asc,
                          @JsonProperty("ascDescPresent") boolean ascDescPresent,
                          @JsonProperty("nullOrdering") NullOrdering nullOrdering) {
        if (expression == null) {
            throw new IllegalArgumentException("illegal OrderByElement expression can't be null");
        }
        this.expression = expression;
        // Both Boolean.TRUE and null give true, and only an explicit false gives descending. The
        // null test comes first, so a null argument is never unboxed.
        this.asc = asc == null || asc;
        this.ascDescPresent = ascDescPresent;
        this.nullOrdering = nullOrdering;
    }

    public Expression getExpression() {
        return expression;
    }

    /**
     * Whether the flag is written to JSON is decided by JsonUtil.TrueFilter. When the field is
     * absent on reading, the constructor treats the element as ascending.
     */
    @JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = JsonUtil.TrueFilter.class)
    public boolean isAsc() {
        return asc;
    }

    public boolean isAscDescPresent() {
        return ascDescPresent;
    }

    public NullOrdering getNullOrdering() {
        return nullOrdering;
    }

    @Override
    public OrderByElement acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Examples: asc false gives "x DESC"; asc true with ascDescPresent gives "x ASC"; asc true
        // without it gives just "x"; NULLS_FIRST adds " NULLS FIRST" to any of these.
        return expression + (!asc ? " DESC" : ascDescPresent ? " ASC" : "")
                + (nullOrdering == null ? "" : " " + nullOrdering.name().replace('_', ' '));
    }

    @Override
    public boolean equals(Object o) {
        // Because ascDescPresent is compared, "x" and "x ASC" are unequal even though both sort
        // ascending.
        return this == o || o instanceof OrderByElement that && that.canEqual(this) && asc == that.asc
                && ascDescPresent == that.ascDescPresent && Objects.equals(expression, that.expression)
                && nullOrdering == that.nullOrdering;
    }

    @Override
    public int hashCode() {
        return Objects.hash(expression, asc, ascDescPresent, nullOrdering);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof OrderByElement;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(OrderByElement source) {
        return new Builder(source);
    }

    /**
     * ascDescPresent stays false, so an ascending element prints bare while a descending one still
     * prints DESC.
     */
    public static OrderByElement orderBy(Expression expression, boolean asc) {
        return builder().withExpression(expression).withAsc(asc).build();
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Expression expression;
        /**
         * Defaults to ascending, so a builder given only an expression agrees with the
         * constructor's rule that null means ascending.
         */
        private boolean asc = true;
        private boolean ascDescPresent;
        private NullOrdering nullOrdering;

        private Builder() {
        }

        /**
         * A null source leaves no expression, so build() throws unless withExpression is called.
         */
        private Builder(OrderByElement source) {
            if (source == null) {
                return;
            }
            this.expression = source.expression;
            this.asc = source.asc;
            this.ascDescPresent = source.ascDescPresent;
            this.nullOrdering = source.nullOrdering;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.EXPRESSION)
        public Builder withExpression(Expression expression) {
            this.expression = expression;
            return this;
        }

        public Builder withAsc(boolean asc) {
            this.asc = asc;
            return this;
        }

        public Builder withAscDescPresent(boolean ascDescPresent) {
            this.ascDescPresent = ascDescPresent;
            return this;
        }

        public Builder withNullOrdering(NullOrdering nullOrdering) {
            this.nullOrdering = nullOrdering;
            return this;
        }

        @Override
        public OrderByElement build() {
            OrderByElement result = new OrderByElement(expression, asc, ascDescPresent, nullOrdering);
            result.setASTNode(node);
            return result;
        }
    }
}
