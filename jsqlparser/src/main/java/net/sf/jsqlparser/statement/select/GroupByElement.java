/*
 * Models a GROUP BY clause with a list of plain grouping expressions and an optional list of
 * grouping sets, each set being an ExpressionList. Both lists pass through
 * ImmutableUtil.toImmutable at construction. The Builder and the groupByElement shortcut both end
 * in that constructor. toString prints the plain expressions first and the GROUPING SETS part only
 * when sets exist; equality and hashing use the two lists, not the parse node.
 */
package net.sf.jsqlparser.statement.select;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlObject;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * GROUP BY a, b [GROUPING SETS ((a), (a, b))].
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupByElement extends ASTNodeAccessImpl implements JsqlObject {

    protected final ImmutableList<Expression> groupByExpressions;
    protected final ImmutableList<ExpressionList> groupingSets;

    @JsonCreator
    public GroupByElement(@JsonProperty("groupByExpressions") List<Expression> groupByExpressions,
                          @JsonProperty("groupingSets") List<ExpressionList> groupingSets) {
        // The lists passed in go through ImmutableUtil.toImmutable and the results are stored, so
        // the getters hand out ImmutableList values.
        this.groupByExpressions = ImmutableUtil.toImmutable(groupByExpressions);
        this.groupingSets = ImmutableUtil.toImmutable(groupingSets);
    }

    public ImmutableList<Expression> getGroupByExpressions() {
        return groupByExpressions;
    }

    public ImmutableList<ExpressionList> getGroupingSets() {
        return groupingSets;
    }

    @Override
    public GroupByElement acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Example: expressions a and b with sets (a) and (a, b) print GROUP BY, then the joined
        // expressions, a space, and GROUPING SETS. Each set is printed by getStringList, and the
        // sets are joined by a comma and space inside one pair of parentheses.
        StringBuilder b = new StringBuilder("GROUP BY ")
                .append(PlainSelect.getStringList(groupByExpressions, true, false));
        if (!groupingSets.isEmpty()) {
            // The space before GROUPING SETS is added only when plain expressions exist, so with
            // no plain expressions nothing separates the empty expression text from GROUPING SETS.
            b.append(groupByExpressions.isEmpty() ? "" : " ").append("GROUPING SETS (")
                    .append(groupingSets.stream().map(s -> PlainSelect.getStringList(s.getExpressions(), true, true))
                            .collect(Collectors.joining(", ")))
                    .append(")");
        }
        return b.toString();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof GroupByElement that && that.canEqual(this)
                && Objects.equals(groupByExpressions, that.groupByExpressions)
                && Objects.equals(groupingSets, that.groupingSets);
    }

    @Override
    public int hashCode() {
        return Objects.hash(groupByExpressions, groupingSets);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof GroupByElement;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(GroupByElement source) {
        return new Builder(source);
    }

    /**
     * Shortcut for a clause without grouping sets: the sets list reaches the constructor as null.
     */
    public static GroupByElement groupByElement(List<Expression> groupByExpressions) {
        return builder().withGroupByExpressions(groupByExpressions).build();
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private List<Expression> groupByExpressions;
        private List<ExpressionList> groupingSets;

        private Builder() {
        }

        /**
         * Copies both immutable lists and the parse node into the builder's List fields; build
         * converts them again.
         */
        private Builder(GroupByElement source) {
            if (source == null) {
                return;
            }
            this.groupByExpressions = source.groupByExpressions;
            this.groupingSets = source.groupingSets;
            this.node = source.node;
        }

        public Builder withGroupByExpressions(List<Expression> groupByExpressions) {
            this.groupByExpressions = groupByExpressions;
            return this;
        }

        public Builder withGroupingSets(List<ExpressionList> groupingSets) {
            this.groupingSets = groupingSets;
            return this;
        }

        @Override
        public GroupByElement build() {
            // Ties the new element to the builder's parse node, which is null for a builder made
            // with builder().
            GroupByElement result = new GroupByElement(groupByExpressions, groupingSets);
            result.setASTNode(node);
            return result;
        }
    }
}
