/*
 * Immutable node for an aggregate or window call. The name is checked in the constructor unless
 * validation is skipped or the value arrives pre-validated. USING parameters are held as an
 * ImmutableMap, and a null type becomes OVER. toString rebuilds the SQL from these parts and uses
 * the type to choose between the OVER clause and the WITHIN GROUP clause. Equality compares the
 * name lowercased and unquoted plus every part except the validation flags and AST node. The
 * Builder copies all parts, and build always rechecks the name.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
import net.sf.jsqlparser.util.JsqlUtil;

/**
 * An aggregate or window function call with OVER (...) and/or WITHIN GROUP (ORDER BY ...), e.g.
 * {@code SUM(x) OVER (PARTITION BY a ORDER BY b ROWS BETWEEN UNBOUNDED PRECEDING AND CURRENT ROW)}.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnalyticExpression extends ASTNodeAccessImpl implements Expression, ValidatedJsqlObject {

    /**
     * Read from JSON property v; says the name was checked before.
     */
    protected final boolean preValidated;
    /**
     * True after this constructor checked the name, or when it was marked as checked on input.
     */
    protected final boolean validated;
    protected final String name;
    protected final ExpressionList expressionList;
    protected final boolean allColumns;
    protected final boolean distinct;
    /**
     * Held immutable so callers of the getter cannot change it; getUsingParametersCopy hands out a
     * mutable copy instead.
     */
    protected final ImmutableMap<String, Expression> usingParameters;
    protected final KeepExpression keep;
    /**
     * Never null after construction; it selects which trailing clauses toString prints.
     */
    protected final AnalyticType type;
    protected final PartitionByClause partitionBy;
    /**
     * The ORDER BY that goes inside OVER (...).
     */
    protected final OrderByClause orderBy;
    /**
     * The ORDER BY printed inside WITHIN GROUP (...).
     */
    protected final OrderByClause withinGroupOrderBy;

    /**
     * The JSON names orderByClause and withinGroupOrderByClause match the getters getOrderByClause
     * and getWithinGroupOrderByClause, not the field names, so written JSON reads back in.
     */
    @JsonCreator
    protected AnalyticExpression(@JsonProperty(value = "v") boolean preValidated,
                                 @JsonProperty(value = "name") String name,
                                 @JsonProperty(value = "expressionList") ExpressionList expressionList,
                                 @JsonProperty(value = "allColumns") boolean allColumns,
                                 @JsonProperty(value = "distinct") boolean distinct,
                                 @JsonProperty(value = "usingParameters") Map<String, Expression> usingParameters,
                                 @JsonProperty(value = "keep") KeepExpression keep,
                                 @JsonProperty(value = "type") AnalyticType type,
                                 @JsonProperty(value = "partitionBy") PartitionByClause partitionBy,
                                 @JsonProperty(value = "orderByClause") OrderByClause orderBy,
                                 @JsonProperty(value = "withinGroupOrderByClause") OrderByClause withinGroupOrderBy) {
        this(false, preValidated, name, expressionList, allColumns, distinct, usingParameters, keep, type, partitionBy,
                orderBy, withinGroupOrderBy);
    }

    protected AnalyticExpression(boolean skipValidation, boolean preValidated, String name,
                                 ExpressionList expressionList, boolean allColumns, boolean distinct,
                                 Map<String, Expression> usingParameters, KeepExpression keep, AnalyticType type,
                                 PartitionByClause partitionBy, OrderByClause orderBy,
                                 OrderByClause withinGroupOrderBy) {
        this.preValidated = preValidated;
        // With skipValidation or preValidated the name is kept verbatim. validated copies
        // preValidated, so skipValidation alone gives false.
        if (skipValidation || preValidated) {
            this.validated = preValidated;
        }
        else {
            // Null, empty and all-blank names are rejected before parsing, so parseNameExt2 never
            // sees them.
            if (name == null || name.trim().isEmpty()) {
                throw new IllegalArgumentException("illegal analytic expression name can't be null or empty");
            }
            String parsedName = JsqlUtil.parseNameExt2(name);
            if (parsedName == null) {
                throw new IllegalArgumentException(String.format("illegal analytic expression name \"%s\"", name));
            }
            // The parsed form replaces the input, so getName may differ from the text passed in.
            name = parsedName;
            this.validated = true;
        }
        this.name = name;
        this.expressionList = expressionList;
        this.allColumns = allColumns;
        this.distinct = distinct;
        this.usingParameters = ImmutableUtil.toImmutable(usingParameters);
        this.keep = keep;
        // A null type becomes OVER, so an expression built without a type prints an OVER clause.
        this.type = type == null ? AnalyticType.OVER : type;
        this.partitionBy = partitionBy;
        this.orderBy = orderBy;
        this.withinGroupOrderBy = withinGroupOrderBy;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public AnalyticExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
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

    public ExpressionList getExpressionList() {
        return expressionList;
    }

    public boolean isAllColumns() {
        return allColumns;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public ImmutableMap<String, Expression> getUsingParameters() {
        return usingParameters;
    }

    @JsonIgnore
    public Map<String, Expression> getUsingParametersCopy() {
        // A LinkedHashMap keeps the ImmutableMap's iteration order, so the copy lists parameters
        // in the same order.
        return new LinkedHashMap<>(usingParameters);
    }

    public KeepExpression getKeep() {
        return keep;
    }

    public AnalyticType getType() {
        return type;
    }

    public PartitionByClause getPartitionBy() {
        return partitionBy;
    }

    public OrderByClause getOrderByClause() {
        return orderBy;
    }

    public OrderByClause getWithinGroupOrderByClause() {
        return withinGroupOrderBy;
    }

    @JsonIgnore
    public List<OrderByElement> getWithinGroupOrderBy() {
        // Returns an empty list when there is no WITHIN GROUP clause, so callers can iterate
        // without a null check.
        return withinGroupOrderBy == null ? ImmutableList.of() : withinGroupOrderBy.getOrderByElements();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(name).append("(");
        if (distinct) {
            b.append("DISTINCT ");
        }
        List<Expression> args = expressionList == null ? ImmutableList.of() : expressionList.getExpressions();
        // * is printed only when there are no arguments and allColumns is set. With arguments
        // present, allColumns has no effect on the text, so COUNT(*) needs an empty or null
        // expression list.
        if (args.isEmpty() && allColumns) {
            b.append("*");
        }
        else {
            b.append(FunctionBase.join(args, ", "));
        }
        // The last argument says whether an argument or * was already printed inside the
        // parentheses.
        FunctionBase.appendUsingParameters(b, usingParameters, !args.isEmpty() || allColumns);
        b.append(")");
        if (keep != null) {
            b.append(" ").append(keep);
        }
        // Printed for any type except OVER, and only when a within-group order exists.
        if (type != AnalyticType.OVER && withinGroupOrderBy != null) {
            b.append(" WITHIN GROUP (").append(withinGroupOrderBy).append(")");
        }
        // An OVER type prints only the window, and WITHIN_GROUP only the WITHIN GROUP part. The
        // window is P and O joined by one space when both are non-empty, so a bare call gives "
        // OVER ()", and a call with only an ORDER BY gives " OVER (ORDER BY …)" with no leading
        // space.
        if (type != AnalyticType.WITHIN_GROUP) {
            String window = partitionBy == null ? "" : partitionBy.toString();
            String order = orderBy == null ? "" : orderBy.toString();
            String sep = window.isEmpty() || order.isEmpty() ? "" : " ";
            b.append(" OVER (").append(window).append(sep).append(order).append(")");
        }
        return b.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AnalyticExpression)) {
            return false;
        }
        AnalyticExpression that = (AnalyticExpression) o;
        // The name is compared normalized, so sum(x) equals SUM(x). The validated flags and the
        // AST node are left out.
        return that.canEqual(this)
                && allColumns == that.allColumns
                && distinct == that.distinct
                && type == that.type
                && Objects.equals(getNormalizedName(), that.getNormalizedName())
                && Objects.equals(expressionList, that.expressionList)
                && Objects.equals(usingParameters, that.usingParameters)
                && Objects.equals(keep, that.keep)
                && Objects.equals(partitionBy, that.partitionBy)
                && Objects.equals(orderBy, that.orderBy)
                && Objects.equals(withinGroupOrderBy, that.withinGroupOrderBy);
    }

    @Override
    public int hashCode() {
        // Uses the same parts as equals, with the normalized name, so equal expressions hash
        // alike.
        return Objects.hash(getNormalizedName(), expressionList, allColumns, distinct, usingParameters, keep, type,
                partitionBy, orderBy, withinGroupOrderBy);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof AnalyticExpression;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(AnalyticExpression analyticExpression) {
        return new Builder(analyticExpression);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private String name;
        private ExpressionList expressionList;
        private boolean allColumns;
        private boolean distinct;
        private Map<String, Expression> usingParameters;
        private KeepExpression keep;
        private AnalyticType type;
        private PartitionByClause partitionBy;
        private OrderByClause orderBy;
        private OrderByClause withinGroupOrderBy;

        private Builder() {
        }

        /**
         * A null source leaves every field at its default, the same as builder().
         */
        private Builder(AnalyticExpression source) {
            if (source == null) {
                return;
            }
            this.name = source.name;
            this.expressionList = source.expressionList;
            this.allColumns = source.allColumns;
            this.distinct = source.distinct;
            // The ImmutableMap reference is copied as is; build passes it through the constructor
            // again.
            this.usingParameters = source.usingParameters;
            this.keep = source.keep;
            this.type = source.type;
            this.partitionBy = source.partitionBy;
            this.orderBy = source.orderBy;
            this.withinGroupOrderBy = source.withinGroupOrderBy;
            // Carrying the AST node over keeps the source position on a rebuilt expression.
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.NAME)
        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withExpressionList(ExpressionList expressionList) {
            this.expressionList = expressionList;
            return this;
        }

        public Builder withExpressionList(Expression... expressions) {
            // Turns the varargs into an ExpressionList through ExpressionList.list.
            this.expressionList = ExpressionList.list(expressions);
            return this;
        }

        public Builder withAllColumns(boolean allColumns) {
            this.allColumns = allColumns;
            return this;
        }

        public Builder withDistinct(boolean distinct) {
            this.distinct = distinct;
            return this;
        }

        public Builder withUsingParameters(Map<String, Expression> usingParameters) {
            this.usingParameters = usingParameters;
            return this;
        }

        public Builder withKeep(KeepExpression keep) {
            this.keep = keep;
            return this;
        }

        public Builder withType(AnalyticType type) {
            this.type = type;
            return this;
        }

        public Builder withPartitionBy(PartitionByClause partitionBy) {
            this.partitionBy = partitionBy;
            return this;
        }

        public Builder withOrderBy(OrderByClause orderBy) {
            this.orderBy = orderBy;
            return this;
        }

        public Builder withWithinGroupOrderBy(OrderByClause withinGroupOrderBy) {
            this.withinGroupOrderBy = withinGroupOrderBy;
            return this;
        }

        @Override
        public AnalyticExpression build() {
            // Always validates: a blank or unparseable name throws IllegalArgumentException, and a
            // null type still becomes OVER.
            AnalyticExpression analyticExpression = new AnalyticExpression(false, false, name, expressionList,
                    allColumns, distinct, usingParameters, keep, type, partitionBy, orderBy, withinGroupOrderBy);
            analyticExpression.setASTNode(node);
            return analyticExpression;
        }
    }
}
