package com.selsavan.federated.translation.engines;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.statement.select.GroupByElement;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;

public class GroupAndOrderByAliasRemover {
    /**
     * Writes the rewritten GROUP BY and ORDER BY into the builder and leaves plainSelect
     * unchanged. Nothing is set when neither clause is present.
     */
    public void removeAliases(PlainSelect plainSelect, PlainSelect.Builder builder) {

        // Requires getOrderByElements to be non-null, and empty when there is no ORDER BY.
        if (plainSelect.getGroupBy() != null || !plainSelect.getOrderByElements().isEmpty()) {
           Map<String, Expression> selectItemAliasMap = new HashMap<>();
           Map<String, String> functionToAliasMap = new HashMap<>();
           for (SelectItem selectItem : plainSelect.getSelectItems()) {
               // Every select item must be a SelectExpressionItem. A "*" item fails this cast.
               SelectExpressionItem expressionItem = (SelectExpressionItem) selectItem;
               if (expressionItem.getAlias() != null) {
                   String alias = expressionItem.getAlias().getName();
                   Expression expression = expressionItem.getExpression();
                   String expressionString = expression.toString();

                   //Build a map <alias, expression/function>
                   Expression aliasCollidingSelectItemExpression = selectItemAliasMap.get(alias);
                   if (!selectItemAliasMap.containsKey(alias))
                       selectItemAliasMap.put(alias, expression);
                   else {
                       // The same alias on identical expression text stays usable. The same alias
                       // on different text makes it ambiguous, so it is dropped.
                       if (aliasCollidingSelectItemExpression != null && aliasCollidingSelectItemExpression.toString().equals(expressionString)) {
                           selectItemAliasMap.put(alias, expression);
                       } else {
                           //Mark the alias as ambiguous if a different function/expression has the same alias
                           selectItemAliasMap.put(alias, null);
                       }
                   }

                   //build a map <function/expression, alias>
                   String expressionCollidingAlias  = functionToAliasMap.get(expressionString);
                   // A second alias for the same expression text clears its alias, even when both
                   // aliases are equal. For example, "SUM(x) AS s, SUM(x) AS s" leaves no alias
                   // for "SUM(x)".
                   if (!functionToAliasMap.containsKey(expressionString)) {
                       functionToAliasMap.put(expressionString, alias);
                   } else {
                       //Clear the alias of the expression/function if it already has an alias
                       functionToAliasMap.put(expressionString, null) ;
                   }
               }
           }

            //now we check if group by expressions are using aliases, we replace group by expressions if they're aliases
            if (plainSelect.getGroupBy() != null) {
                List<Expression> newGroupByExpressions = alterGroupByExpressionsForAlias(plainSelect.getGroupBy().getGroupByExpressions(), selectItemAliasMap);
                // The GROUP BY is rebuilt even when no expression changed.
                builder.withGroupByElement(GroupByElement.groupByElement(newGroupByExpressions));
            }

            //Now we check order by expressions - aliases are replaced by their expressions unless the expression itself has a unique alias
            if (!plainSelect.getOrderByElements().isEmpty()) {
                builder.withOrderByElements(alterOrderByExpressionsForAlias(plainSelect.getOrderByElements(), functionToAliasMap, selectItemAliasMap));
            }
       }

    }

    private List<Expression> alterGroupByExpressionsForAlias(List<Expression> groupByExpressions, Map<String, Expression> selectItemAliasMap) {
        List<Expression> newGroupByExpressions = new ArrayList<>();
        for (Expression expression: groupByExpressions) {
            // Matching uses exact, case-sensitive text. With "SUM(x) AS s", GROUP BY s becomes
            // GROUP BY SUM(x), while GROUP BY S is kept as is.
            Expression newExpression = selectItemAliasMap.get(expression.toString());
            if (newExpression != null)
                newGroupByExpressions.add(newExpression);
            else
                newGroupByExpressions.add(expression);
        }
        return newGroupByExpressions;
     }

    private List<OrderByElement> alterOrderByExpressionsForAlias(List<OrderByElement> orderByElements, Map<String, String> functionToAliasMap, Map<String ,Expression> selectItemAliasMap) {
        List<OrderByElement> newOrderByElements = new ArrayList<>();
        for (OrderByElement orderByElement : orderByElements) {
            String orderByExpressionString = orderByElement.getExpression().toString();
            // An ORDER BY expression that has a unique alias of its own is left untouched. Only a
            // bare alias is swapped for its expression.
            String alias = functionToAliasMap.get(orderByExpressionString);
            if (alias == null) {
                //replace an alias with the expression it stands for
                Expression aliasExpression = selectItemAliasMap.get(orderByExpressionString);
                if (aliasExpression != null) {
                    newOrderByElements.add(OrderByElement.builder(orderByElement).withExpression(aliasExpression).build());
                } else {
                    newOrderByElements.add(orderByElement);
                }
            } else {
                newOrderByElements.add(orderByElement);
            }
        }
        return newOrderByElements;
    }
}
