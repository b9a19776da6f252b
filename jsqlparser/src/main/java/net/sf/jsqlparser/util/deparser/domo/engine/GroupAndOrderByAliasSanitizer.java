/*
 * Rewrites the GROUP BY and ORDER BY items of a PlainSelect into its builder by matching each
 * item's text against select item aliases and select expressions. The constructor indexes the
 * select list once. Aliases and expression texts go into two maps, and repeated aliases go into
 * two sets, split by whether every use has the same expression text. sanitizeGroupBy and
 * sanitizeOrderBy read the original select, write only to the builder, and return this so they can
 * be chained. A clause that is absent is left untouched in the builder.
 */
package net.sf.jsqlparser.util.deparser.domo.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.GroupByElement;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;

/**
 * Helps sanitize GROUP BY and ORDER BY clauses that refer to select item aliases,
 * replacing aliases by their select expressions or the other way round, depending
 * on the chosen {@link CleanupStrategy}. Aliases used for different select
 * expressions are never resolved.
 */
public class GroupAndOrderByAliasSanitizer {
    public enum CleanupStrategy {
        /**
         * Use an alias if we can.
         */
        PREFER_ALIASES,
        /**
         * Only remove colliding aliases, keep other aliases used in order by and group by.
         */
        ONLY_REMOVE_COLLIDING_ALIASES,
        /**
         * Remove all aliases in group by and order by.
         */
        REMOVE_ALIASES,
    }
    
    /**
     * Aliases given to select expressions with differing text; they are dropped from both maps, so
     * items using them are never rewritten.
     */
    private Set<String> unresolvableCollidingAliases = new HashSet<>();
    /**
     * Aliases repeated with the same expression text; only these are expanded under
     * ONLY_REMOVE_COLLIDING_ALIASES.
     */
    private Set<String> resolvableCollidingAliases = new HashSet<>();
    /**
     * Alias name, as written, mapped to the expression of its first select item.
     */
    private Map<String, Expression> aliasToSelectItemMap = new HashMap<>();
    /**
     * Expression text from toString, mapped to its alias; when two aliases share one expression,
     * the later alias wins.
     */
    private Map<String, String> selectItemStringToAliasMap = new HashMap<>();
    
    private PlainSelect plainSelect;
    private PlainSelect.Builder builder;
    
    public GroupAndOrderByAliasSanitizer(PlainSelect plainSelect, PlainSelect.Builder builder) {
        this.plainSelect = plainSelect;
        this.builder = builder;
        
        // The index is built only when there is something to rewrite; otherwise the maps and sets
        // stay empty.
        if (plainSelect.getGroupBy() != null || !plainSelect.getOrderByElements().isEmpty()) {
            for (SelectItem item : plainSelect.getSelectItems()) {
                // Every select item is cast, so the select list must hold only
                // SelectExpressionItem instances.
                SelectExpressionItem selectItem = (SelectExpressionItem) item;
                if (selectItem.getAlias() != null) {
                    String alias = selectItem.getAlias().getName();
                    Expression selectItemExpression = selectItem.getExpression();
                    String selectItemExpressionString = selectItemExpression.toString();
                    Expression existing = aliasToSelectItemMap.get(alias);
                    if (existing == null) {
                        aliasToSelectItemMap.put(alias, selectItemExpression);
                        selectItemStringToAliasMap.put(selectItemExpressionString, alias);
                    } else {
                        // Example: a AS x, b AS x makes x unresolvable, while a AS x, a AS x makes
                        // x resolvable.
                        if (!existing.toString().equals(selectItemExpressionString)) {
                            unresolvableCollidingAliases.add(alias);
                        } else {
                            resolvableCollidingAliases.add(alias);
                        }
                    }
                }
            }
            // prefer unresolvable colliding alias over resolvable colliding alias
            resolvableCollidingAliases.removeAll(unresolvableCollidingAliases);
            // don't store aliases of colliding aliases in our list of useful aliases
            aliasToSelectItemMap.entrySet().removeIf(e -> unresolvableCollidingAliases.contains(e.getKey()));
            // Removing entries by value as well stops an expression from being rewritten to an
            // alias that names two expressions.
            selectItemStringToAliasMap.entrySet().removeIf(e -> unresolvableCollidingAliases.contains(e.getValue()));
        }
    }

    public GroupAndOrderByAliasSanitizer sanitizeGroupBy(CleanupStrategy cleanupStrategy) {
        if (plainSelect.getGroupBy() != null) {
            List<Expression> newGroupBy = new ArrayList<>();
            for (Expression groupByExpr : plainSelect.getGroupBy().getGroupByExpressions()) {
                String groupByStr = groupByExpr.toString();
                // Matching is by exact text: alias is found when the item is a select expression,
                // and correspondingSelectItem is found when the item is an alias name.
                String alias = selectItemStringToAliasMap.get(groupByStr);
                Expression correspondingSelectItem = aliasToSelectItemMap.get(groupByStr);
                switch (cleanupStrategy) {
                // Example: with SELECT a + b AS s, GROUP BY a + b becomes GROUP BY s under
                // PREFER_ALIASES, and GROUP BY s becomes GROUP BY a + b under REMOVE_ALIASES.
                case PREFER_ALIASES:
                    if (alias != null) {
                        groupByExpr = Column.column(alias);
                    }
                    break;
                case REMOVE_ALIASES:
                    if (correspondingSelectItem != null) {
                        groupByExpr = correspondingSelectItem;
                    }
                    break;
                case ONLY_REMOVE_COLLIDING_ALIASES:
                    if (correspondingSelectItem != null && resolvableCollidingAliases.contains(groupByStr)) {
                        groupByExpr = correspondingSelectItem;
                    }
                    break;
                }
                newGroupBy.add(groupByExpr);
            }
            // Replaces the builder's group-by with a new element built from the rewritten list;
            // items that matched nothing are kept as they were, in their original order.
            builder.withGroupByElement(GroupByElement.groupByElement(newGroupBy));
        }
        return this;
    }

    public GroupAndOrderByAliasSanitizer sanitizeOrderBy(CleanupStrategy cleanupStrategy) {
        if (!plainSelect.getOrderByElements().isEmpty()) {

            List<OrderByElement> newOrderBy = new ArrayList<>();
            for (OrderByElement orderByElement : plainSelect.getOrderByElements()) {
                String orderByStr = orderByElement.getExpression().toString();
                String alias = selectItemStringToAliasMap.get(orderByStr);
                Expression correspondingSelectItem = aliasToSelectItemMap.get(orderByStr);
                switch (cleanupStrategy) {
                case PREFER_ALIASES:
                    if (alias != null) {
                        // Rebuilding from the element keeps its other settings and swaps only the
                        // expression.
                        orderByElement = OrderByElement.builder(orderByElement).withExpression(Column.column(alias)).build();
                    }
                    break;
                case REMOVE_ALIASES:
                    if (correspondingSelectItem != null) {
                        orderByElement = OrderByElement.builder(orderByElement).withExpression(correspondingSelectItem).build();
                    }
                    break;
                case ONLY_REMOVE_COLLIDING_ALIASES:
                    if (correspondingSelectItem != null && resolvableCollidingAliases.contains(orderByStr)) {
                        orderByElement = OrderByElement.builder(orderByElement).withExpression(correspondingSelectItem).build();
                    }
                    break;
                }
                newOrderBy.add(orderByElement);
            }
            // The whole order-by list in the builder is replaced, in the original order.
            builder.withOrderByElements(newOrderBy);
        }
        return this;
    }
}
