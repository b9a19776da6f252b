/*
 * Represents a MySQL GROUP_CONCAT call: an optional DISTINCT, the expressions to join, optional
 * ORDER BY items and an optional separator literal. Unless checking is skipped or vouched for, the
 * constructor checks only that a separator, when present, is a single-quoted SQL string. On every
 * path it replaces a null expression list with ExpressionList.list() and makes the order list
 * immutable. toString rebuilds the SQL, leaving out ORDER BY when there are no items and SEPARATOR
 * when it is null. Equality and hashing cover all four parts, and Builder's build step always
 * validates.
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
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * MySQL GROUP_CONCAT([DISTINCT] a, b [ORDER BY ...] [SEPARATOR 'x']).
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MySQLGroupConcat extends ASTNodeAccessImpl implements Expression, ValidatedJsqlObject {

    protected final boolean preValidated;
    protected final boolean validated;
    protected final boolean distinct;
    protected final ExpressionList expressionList;
    protected final ImmutableList<OrderByElement> orderByElements;
    /**
     * Stored with its quotes, for example ', '. Null means there is no SEPARATOR clause.
     */
    protected final String separator;

    @JsonCreator
    protected MySQLGroupConcat(@JsonProperty(value = "v") boolean preValidated,
                               @JsonProperty(value = "distinct") boolean distinct,
                               @JsonProperty(value = "expressionList") ExpressionList expressionList,
                               @JsonProperty(value = "orderByElements") List<OrderByElement> orderByElements,
                               @JsonProperty(value = "separator") String separator) {
        this(false, preValidated, distinct, expressionList, orderByElements, separator);
    }

    protected MySQLGroupConcat(boolean skipValidation, boolean preValidated, boolean distinct,
                               ExpressionList expressionList, List<OrderByElement> orderByElements, String separator) {
        this.preValidated = preValidated;
        if (skipValidation || preValidated) {
            this.validated = preValidated;
        }
        else {
            // The separator is kept as its quoted SQL literal.
            if (separator != null && !separator.matches("'(?:[^'\\\\]|''|\\\\.)*'")) {
                throw new IllegalArgumentException(String.format("illegal group concat separator \"%s\"", separator));
            }
            this.validated = true;
        }
        this.distinct = distinct;
        // Null is replaced so that toString, equals and hashCode can read the list without a null
        // check.
        this.expressionList = expressionList == null ? ExpressionList.list() : expressionList;
        this.orderByElements = ImmutableUtil.toImmutable(orderByElements);
        this.separator = separator;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public MySQLGroupConcat acceptJsqlVisitor(JsqlMutableVisitor visitor) {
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

    public boolean isDistinct() {
        return distinct;
    }

    public ExpressionList getExpressionList() {
        return expressionList;
    }

    public ImmutableList<OrderByElement> getOrderByElements() {
        return orderByElements;
    }

    public String getSeparator() {
        return separator;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("GROUP_CONCAT(");
        if (distinct) {
            b.append("DISTINCT ");
        }
        // For example, DISTINCT over a and b with separator ';' renders GROUP_CONCAT(DISTINCT a, b
        // SEPARATOR ';').
        b.append(FunctionBase.join(expressionList.getExpressions(), ", "));
        // ORDER BY is written only for a non-empty list, so an empty list and a missing list print
        // the same.
        if (!orderByElements.isEmpty()) {
            b.append(" ORDER BY ").append(FunctionBase.join(orderByElements, ", "));
        }
        if (separator != null) {
            b.append(" SEPARATOR ").append(separator);
        }
        return b.append(")").toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MySQLGroupConcat)) {
            return false;
        }
        MySQLGroupConcat that = (MySQLGroupConcat) o;
        // The separator is compared as stored text, so two literals written differently for the
        // same character are not equal.
        return that.canEqual(this) && distinct == that.distinct
                && Objects.equals(expressionList, that.expressionList)
                && orderByElements.equals(that.orderByElements)
                && Objects.equals(separator, that.separator);
    }

    @Override
    public int hashCode() {
        return Objects.hash(distinct, expressionList, orderByElements, separator);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof MySQLGroupConcat;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(MySQLGroupConcat mySQLGroupConcat) {
        return new Builder(mySQLGroupConcat);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private boolean distinct;
        private ExpressionList expressionList;
        private List<OrderByElement> orderByElements;
        private String separator;

        private Builder() {
        }

        private Builder(MySQLGroupConcat source) {
            if (source == null) {
                return;
            }
            this.distinct = source.distinct;
            // The source's list was already defaulted by its constructor, so a copied builder does
            // not pass null here.
            this.expressionList = source.expressionList;
            this.orderByElements = source.orderByElements;
            this.separator = source.separator;
            this.node = source.node;
        }

        public Builder withDistinct(boolean distinct) {
            this.distinct = distinct;
            return this;
        }

        public Builder withExpressionList(ExpressionList expressionList) {
            this.expressionList = expressionList;
            return this;
        }

        public Builder withOrderByElements(List<OrderByElement> orderByElements) {
            this.orderByElements = orderByElements;
            return this;
        }

        @JsqlBuilderMethod(type = JsqlValidationTypes.LITERAL)
        public Builder withSeparator(String separator) {
            this.separator = separator;
            return this;
        }

        @Override
        public MySQLGroupConcat build() {
            // Runs full validation, so a separator given without quotes, such as a plain comma,
            // throws here.
            MySQLGroupConcat groupConcat = new MySQLGroupConcat(false, false, distinct, expressionList,
                    orderByElements, separator);
            groupConcat.setASTNode(node);
            return groupConcat;
        }
    }
}
