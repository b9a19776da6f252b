/*
 * Rewrites a parsed statement into BigQuery SQL by overriding visitor methods of
 * AbstractStatementTranslator. Single-node visits adjust syntax: null-safe equality is expanded,
 * BETWEEN operands are cast to a conversion function's output type, INTEGER and LONG casts become
 * INT64, time keywords take function form, ORDER BY always states ASC/DESC, LIMIT uses OFFSET, and
 * string literals use backslash escaping. Select item aliases are rewritten to backquoted,
 * identifier-safe names and recorded in maps that the column, GROUP BY and ORDER BY steps later
 * read. For a select with GROUP BY, after all clauses are visited, grouped expressions missing
 * from the select list are added with generated aliases, grouped and ordered expressions are
 * replaced by alias references, and non-aggregated aliased function items are appended to GROUP
 * BY. The maps, sets and counter live on the instance and are never cleared, so every select
 * visited by one translator shares them.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.bigquery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.AnalyticExpression;
import net.sf.jsqlparser.expression.AnalyticType;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.statement.select.GroupByElement;
import net.sf.jsqlparser.statement.select.Limit;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.supportedfunctions.SQLFunction;
import net.sf.jsqlparser.supportedfunctions.SupportedSQLFunctions;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.Sql92ExpressionDeParser;
import net.sf.jsqlparser.util.deparser.domo.engine.AbstractStatementTranslator;

public class BigQueryStatementTranslator extends AbstractStatementTranslator {
    //Keys = xxxx(expression) (that have Alias) & value = Alias
    private final Map<String, String> functionToAliasMap;
    /**
     * Maps the identifier-safe alias text, without backquotes, to the unescaped alias it came
     * from; two aliases that escape to the same text share one key, and the later one overwrites.
     */
    private final Map<String, String> replacementToAliasMap;
    /**
     * Text of each grouped expression plus every alias added to GROUP BY; its size sets the number
     * in generated alias names.
     */
    private final Set<String> allGroupByItems;
    /**
     * Text of each select expression and each select alias name, used to tell whether a grouped
     * expression already appears in the select list.
     */
    private final Set<String> allSelectItems;
    /**
     * Unescaped select aliases, consulted by visit(Column) to decide whether a column reference
     * names an alias.
     */
    private Set<String> allAliases;
    /**
     * Running total of grouped expressions added to select lists; it is never reset, so it adds up
     * across every select this instance visits.
     */
    private int extraItemsInSelectCount = 0;

    /**
     * Both constructors start with empty collections and differ only in how tables are handed to
     * the superclass.
     */
    public BigQueryStatementTranslator(Statement statement, Table standardCalendarTable, Table mainTable) {
        super(statement, new BigQueryFunctionTranslator(), standardCalendarTable, mainTable);
        this.functionToAliasMap = new HashMap<>();
        this.replacementToAliasMap = new HashMap<>();
        this.allAliases = new HashSet<>();
        this.allGroupByItems = new HashSet<>();
        this.allSelectItems = new HashSet<>();
    }

    public BigQueryStatementTranslator(Statement statement, Map<String, Table> tableMap) {
        super(statement, new BigQueryFunctionTranslator(), tableMap);
        this.functionToAliasMap = new HashMap<>();
        this.replacementToAliasMap = new HashMap<>();
        this.allAliases = new HashSet<>();
        this.allGroupByItems = new HashSet<>();
        this.allSelectItems = new HashSet<>();
    }

    public Map<String, String> getReplacementToAliasMap() {
        return replacementToAliasMap;
    }

    public int getExtraItemsInSelectCount() {
        return extraItemsInSelectCount;
    }

    @Override
    public Expression visitExpr(EqualsTo equalsTo) {
        // Null-safe equality a <=> b becomes (a = b OR (a IS NULL AND b IS NULL)). The negated
        // form becomes ((a <> b OR (a IS NULL OR b IS NULL)) AND NOT (a IS NULL AND b IS NULL)).
        // Each operand is visited once and reused in both halves.
        if (equalsTo.isNullSafe()) {
            // The operands are visited once here and the same objects are reused in each generated
            // subexpression.
            Expression left = visitExprIfNotNull(equalsTo.getLeftExpression());
            Expression right = visitExprIfNotNull(equalsTo.getRightExpression());
            Expression nullExpr = Parenthesis.paren(AndExpression.and(IsNullExpression.isNull(left), IsNullExpression.isNull(right)));
            if (equalsTo.isNot()) {
                Expression anyNull = Parenthesis.paren(OrExpression.or(IsNullExpression.isNull(left), IsNullExpression.isNull(right)));
                // With a = 1 and b = NULL, a <> b is NULL but the any-null test is true and the
                // both-null test is false, so the result is true; with both NULL, the NOT term
                // makes it false.
                return Parenthesis.paren(AndExpression.and(Parenthesis.paren(OrExpression.or(EqualsTo.equalsTo(left, right, true), anyNull)), NotExpression.not(nullExpr)));
            }
            // isNot() is always false here because the negated case has already returned, so this
            // builds a plain equality.
            return Parenthesis.paren(OrExpression.or(EqualsTo.equalsTo(left, right, equalsTo.isNot()), nullExpr));
        } else {
            // Ordinary equality is left to the superclass.
            return super.visit(equalsTo);
        }
    }

    @Override
    public Between visit(Between between) {
        // The first Function found, checking left, then start, then end, decides the target type;
        // operands that are functions are never cast. For example, TO_NUMBER(col) BETWEEN 1 AND 10
        // becomes TO_NUMBER(col) BETWEEN CAST(1 AS NUMERIC) AND CAST(10 AS NUMERIC).
        Expression leftExp = between.getLeftExpression();
        Expression startExp = between.getBetweenExpressionStart();
        Expression endExp = between.getBetweenExpressionEnd();

        Function func = null;
        if (leftExp instanceof Function) {
            func = (Function) leftExp;
        } else if (startExp instanceof Function) {
            func = (Function) startExp;
        } else if (endExp instanceof Function) {
            func = (Function) endExp;
        }

        if (func != null) {
            // cast the non-function operands to the output type of the function
            String functionName = func.getName().toUpperCase();
            if (!(leftExp instanceof Function)) {
                leftExp = castToIdenticalOutputType(leftExp, functionName);
            }
            if (!(startExp instanceof Function)) {
                startExp = castToIdenticalOutputType(startExp, functionName);
            }
            if (!(endExp instanceof Function)) {
                endExp = castToIdenticalOutputType(endExp, functionName);
            }
        }

        return super.visit(Between.builder(between)
                .withLeftExpression(leftExp)
                .withBetweenExpressionStart(startExp)
                .withBetweenExpressionEnd(endExp)
                .build());
    }

    /**
     * syntax for select query
     * [WITH CTEs] SELECT ALL|DISTINCT select Which columns to return as the result of this query, and possibly
     * FROM [AS OF] Tables to read, optionally with joins
     * WHERE Filter records based on a Boolean expression
     * GROUP BY [GROUPING SETS|CUBE|ROLLUP ] Group by an expression
     * HAVING Filter rows after GROUP BY, based on an aggregate expression
     * WINDOW B Which returns details the expressions used by Name in WINDOW clauses
     * QUALIFY Filter out rows by the result of applying an analytic function.
     * UNION/INTERSECT/EXCEPT  Combine results from multiple queries. The queries must each return the same number(s) and type(s) of columns.  All Filter rows from the output
     * ORDER BY Sort rows in the output
     * LIMIT Limit the number of rows in the output
     */
    @Override
    public PlainSelect visit(PlainSelect plainSelect) {
        PlainSelect.Builder builder = PlainSelect.builder(plainSelect);

        // mandatory, has to be visited always first
        builder.withFromItem(visitSelectFromItem(plainSelect, plainSelect.getFromItem()));
        // Select items are visited right after FROM and before the other clauses, so the alias
        // maps filled by visit(SelectExpressionItem) are in place when visit(Column) and the swap
        // steps read them.
        builder.withSelectItems(visitSelectSelectItems(plainSelect, plainSelect.getSelectItems()));

        // then visit rest of the parts ...
        if (plainSelect.getJoins() != null) {
            builder.withJoins(visitSelectJoins(plainSelect, plainSelect.getJoins()));
        }
        if (plainSelect.getWhere() != null) {
            builder.withWhere(visitSelectWhere(plainSelect, plainSelect.getWhere()));
        }
        if (plainSelect.getGroupBy() != null) {
            builder.withGroupBy(visitSelectGroupBy(plainSelect, plainSelect.getGroupBy()));
        }
        if (plainSelect.getOrderByElements() != null) {
            builder.withOrderByElements(visitSelectOrderBy(plainSelect, plainSelect.getOrderByElements()));
        }
        if (plainSelect.getLimit() != null) {
            builder.withLimit(visitSelectLimit(plainSelect, plainSelect.getLimit()));
        }
        if (plainSelect.getHaving() != null) {
            builder.withHaving(visitSelectHaving(plainSelect, plainSelect.getHaving()));
        }

        // now it can actually build the group by - select items rearrangement on the visited internal builder object
        plainSelect = builder.build();
        if (plainSelect.getGroupBy() != null) {

            // The sets are filled from the visited items, so they hold the backquoted replacement
            // aliases rather than the aliases as written.
            initializeSelectAndGroupBySets(plainSelect);
            // Must run before the swap: it registers generated aliases in functionToAliasMap,
            // which swapGroupByExpressionWithAlias then uses to replace those same grouped
            // expressions.
            addGroupByItemsToSelectItems(plainSelect, builder);
            swapGroupByExpressionWithAlias(plainSelect, builder);
            if (plainSelect.getOrderByElements() != null) {
                swapOrderByExpressionWithAlias(plainSelect, builder);
            }
            // Runs last and reads the builder, so it sees the swapped GROUP BY and any appended
            // select items; aliases the swap already put in allGroupByItems are not appended a
            // second time.
            addNonAggSelectItemsToGroupBy(builder);
        }

        return builder.build();
    }

    private Expression castToIdenticalOutputType(Expression expr, String functionName) {
        // A null type means the function has no listed conversion, and the operand is returned as
        // is.
        String outputType = getConversionOutputType(functionName);
        // cast is possible and necessary?
        if (outputType != null) {
            return CastExpression.builder()
                    .withLeftExpression(expr)
                    .withType(ColDataType.colDataType(outputType))
                    .build();
        } else {
            return expr;
        }
    }

    private String getConversionOutputType(String functionName) {
        switch (functionName) {
            case "TO_NUMBER":
                return "NUMERIC";
            case "TO_DATE":
            case "STR_TO_DATE":
            case "PARSE_DATETIME":
                return "DATETIME";
            case "PARSE_TIMESTAMP":
                return "TIMESTAMP";
            case "TO_DAYS":
                return "INT64";
            default:
                return null;
        }
    }

    /*
     * Stores all column and alias of group by in allGroupByItems
     * Stores all column and alias of select in allSelectItems
     */
    private void initializeSelectAndGroupBySets(PlainSelect plainSelect) {
        // Entries are compared as text, so a grouped expression counts as selected only when its
        // toString matches a select expression or alias exactly.
        List<Expression> groupByExpressions = plainSelect.getGroupBy().getGroupByExpressions();
        for (Expression groupByItem : groupByExpressions) {
            allGroupByItems.add(groupByItem.toString());
        }

        for (SelectItem selectItem : plainSelect.getSelectItems()) {
            if (selectItem instanceof SelectExpressionItem) {
                allSelectItems.add(((SelectExpressionItem) selectItem).getExpression().toString());
                if (((SelectExpressionItem) selectItem).getAlias() != null) {
                    allSelectItems.add(((SelectExpressionItem) selectItem).getAlias().getName());
                }
            }
        }
    }

    /**
     * For each aliased select item whose expression is a Function, the item counts as an aggregate
     * if the function itself is registered as an aggregation in SupportedSQLFunctions or any
     * parameter contains one; the other items get their alias appended to GROUP BY. If SUM is
     * registered as an aggregation, CONCAT(a, SUM(b)) AS c is skipped while UPPER(a) AS u adds a
     * column reference to u.
     */
    private void addNonAggSelectItemsToGroupBy(PlainSelect.Builder builder) {
        PlainSelect plainSelect = builder.build();
        List<SelectItem> selectItems = plainSelect.getSelectItems();
        // Copied so that appending aliases does not modify the visited GROUP BY list.
        List<Expression> groupByExpressions = new ArrayList<>(plainSelect.getGroupBy().getGroupByExpressions());
        for (SelectItem selectItem : selectItems) {
            if (selectItem instanceof SelectExpressionItem && ((SelectExpressionItem) selectItem).getAlias() != null) {
                SelectExpressionItem selectExpressionItem = (SelectExpressionItem) selectItem;

                if (selectExpressionItem.getExpression() instanceof Function) {
                    Function function = (Function) selectExpressionItem.getExpression();
                    SQLFunction sqlFunction = SupportedSQLFunctions.getSupportedFunctions()
                            .get(function.getName().toUpperCase());
                    boolean isAggregation = (sqlFunction != null && sqlFunction.isAggregation());
                    if (function.getParameters() != null) {
                        Iterator<Expression> iter = function.getParameters().getExpressions().stream().iterator();
                        // Stops at the first parameter that contains an aggregate.
                        while(iter.hasNext() && !isAggregation) {
                            Expression currentExpression = iter.next();
                            isAggregation = checkExpressionForAggregates(currentExpression);
                        }
                    }
                    // non-aggregated aliased select items are added to the group by
                    if (!isAggregation) {
                        String alias = selectExpressionItem.getAlias().getName();
                        // An alias already grouped, for example one the swap step added, is not
                        // appended again.
                        boolean found = allGroupByItems.contains(alias);
                        if (!found) {
                            functionToAliasMap.put(selectExpressionItem.toString(), alias);
                            groupByExpressions.add(Column.column(alias));
                            allGroupByItems.add(alias);
                        }
                    }
                }
            }
        }
        builder.withGroupBy(groupByExpressions);
    }

    private void addGroupByItemsToSelectItems(PlainSelect plainSelect, PlainSelect.Builder builder) {
        // Every grouped expression that is not a literal or column and whose text is missing from
        // allSelectItems is appended to a copy of the select list under a generated backquoted
        // alias.
        List<SelectItem> selectItems = new ArrayList<>(plainSelect.getSelectItems());
        List<Expression> groupByExpressions = plainSelect.getGroupBy().getGroupByExpressions();
        List<String> groupByAliases = new ArrayList<>();
        for (Expression groupByItem : groupByExpressions) {
            if (!allSelectItems.contains(groupByItem.toString()) && !isSimpleExpression(groupByItem)) {
                // Found some column in 'group by' which isn't in select items, hence need to add
                extraItemsInSelectCount++;
                String expressionString = groupByItem.toString();
                StringBuilder aliasNameBuilder = new StringBuilder();
                // The number is the current size of allGroupByItems plus one; with allGroupByItems
                // = {YEAR(d)}, grouping by YEAR(d) without selecting it yields `_domo_alias_2`,
                // and the set then grows to 2.
                aliasNameBuilder.append("`_domo_alias_").append(allGroupByItems.size() + 1).append("`");
                String aliasName = aliasNameBuilder.toString();
                SelectExpressionItem groupBySelectItem = SelectExpressionItem.selectItem(groupByItem, aliasName);
                selectItems.add(groupBySelectItem);
                groupByAliases.add(aliasName);

                allGroupByItems.add(aliasName);
                // Recording the expression text here lets swapGroupByExpressionWithAlias and
                // swapOrderByExpressionWithAlias replace it with the new alias.
                functionToAliasMap.put(expressionString, aliasName);
            }
        }
        //replace all selectItems
        if(extraItemsInSelectCount > 0) {
            builder.withSelectItems(selectItems);
        }
    }

    private boolean isSimpleExpression(Expression e) {
        // Long literals, string literals and columns are the only expressions left without
        // generated aliases or alias swaps.
        return (e instanceof LongValue) || (e instanceof StringValue) || (e instanceof net.sf.jsqlparser.schema.Column);
    }

    /**
     * Searches recursively through function parameters, cast operands, parentheses and both sides
     * of binary expressions; any other expression type counts as no aggregate. CAST(SUM(x) AS
     * INT64) + 1 finds SUM through the binary and cast layers.
     */
    private boolean checkExpressionForAggregates(Expression currentExpression) {
        if (currentExpression instanceof Function) {
            Function currentFunction = (Function) currentExpression;
            SQLFunction sqlFunction = SupportedSQLFunctions.getSupportedFunctions()
                    .get(currentFunction.getName().toUpperCase());
            boolean isAggregation = (sqlFunction != null && sqlFunction.isAggregation());
            if (currentFunction.getParameters() != null && !isAggregation) {
                Iterator<Expression> iter = currentFunction.getParameters().getExpressions().stream().iterator();
                while (iter.hasNext()) {
                    if (checkExpressionForAggregates(iter.next())) {
                        return true;
                    }
                }
            }
            return isAggregation;
        } else if (currentExpression instanceof CastExpression) {
            CastExpression castExpression = (CastExpression) currentExpression;
            return checkExpressionForAggregates(castExpression.getLeftExpression());
        } else if (currentExpression instanceof Parenthesis) {
            Parenthesis parenthesisExp = (Parenthesis) currentExpression;
            return checkExpressionForAggregates(parenthesisExp.getExpression());
        } else if (currentExpression instanceof BinaryExpression) {
            BinaryExpression binaryExp = (BinaryExpression) currentExpression;
            return checkExpressionForAggregates(binaryExp.getLeftExpression())
                    || checkExpressionForAggregates(binaryExp.getRightExpression());
        }
        return false;
    }

    @Override
    public SelectExpressionItem visit(SelectExpressionItem selectExpressionItem) {
        // Any expression other than a literal or column that has no alias gets its own text, in
        // backquotes, as its alias, so each such select item becomes addressable by name.
        SelectExpressionItem.Builder builder = SelectExpressionItem.builder(selectExpressionItem);

        if (!isSimpleExpression(selectExpressionItem.getExpression())) {
            if ((selectExpressionItem.getAlias() == null || selectExpressionItem.getAlias().getName() == null)) {
                builder.withAlias(Alias.alias(("`" + selectExpressionItem.toString() + "`")));
            }
        }

        // The superclass visits the item with the added alias; the alias is read back from its
        // result.
        selectExpressionItem = super.visit(builder.build());
        builder = SelectExpressionItem.builder(selectExpressionItem);

        if (selectExpressionItem.getAlias() != null && selectExpressionItem.getAlias().getName() != null) {
            // The alias is unescaped with JsqlUtil.unescapeName before it is recorded and turned
            // into an identifier-safe name.
            String alias = JsqlUtil.unescapeName(selectExpressionItem.getAlias().getName());
            allAliases.add(alias);

            String replacement = escapeAlias(alias);

            replacementToAliasMap.put(replacement, alias);
            // The item is re-aliased with the identifier-safe replacement in backquotes, for
            // example total sales becomes `total_sales`.
            builder.withAlias(Alias.builder(selectExpressionItem.getAlias()).withName("`" + replacement + "`").build());
            selectExpressionItem = builder.build();
            String newName = selectExpressionItem.getAlias().getName();
            // Keys cover the visited expression text and the alias as written and unescaped, so
            // GROUP BY, ORDER BY and column references using any of these forms resolve to the new
            // name.
            functionToAliasMap.put(selectExpressionItem.getExpression().toString(), newName);
            functionToAliasMap.put(alias, newName);
            functionToAliasMap.put(JsqlUtil.unescapeName(alias), newName);
        }
        return selectExpressionItem;
    }

    /**
     * Rebuilds GROUP BY: analytic expressions are dropped, and expressions other than columns
     * whose text has a recorded alias are replaced by a column reference to that alias, which is
     * also added to allGroupByItems.
     */
    private void swapGroupByExpressionWithAlias(PlainSelect plainSelect, PlainSelect.Builder builder) {
        List<Expression> newGroupByExpressions = new ArrayList<>();
        for (Expression expression : plainSelect.getGroupBy().getGroupByExpressions()) {
            if (expression instanceof AnalyticExpression) {
                // Analytic expressions are removed from GROUP BY entirely, not kept.
                continue;
            }
            if (!(expression instanceof net.sf.jsqlparser.schema.Column)) {
                String alias = functionToAliasMap.get(expression.toString());
                if (alias != null) {
                    newGroupByExpressions.add(Column.column(alias));
                    allGroupByItems.add(alias);
                } else {
                    newGroupByExpressions.add(expression);
                }
            } else {
                newGroupByExpressions.add(expression);
            }
        }

        builder.withGroupBy(GroupByElement.builder(plainSelect.getGroupBy()).withGroupByExpressions(newGroupByExpressions).build());
    }

    /**
     * Only called when the select has GROUP BY; ORDER BY expressions other than literals and
     * columns whose text matches a recorded alias are replaced by that alias.
     */
    private void swapOrderByExpressionWithAlias(PlainSelect plainSelect, PlainSelect.Builder builder) {
        List<OrderByElement> newOrderByElements = new ArrayList<>();
        for (OrderByElement orderByElement : plainSelect.getOrderByElements()) {
            OrderByElement.Builder orderByBuilder = OrderByElement.builder(orderByElement);
            if (!isSimpleExpression(orderByElement.getExpression())) {
                String alias = functionToAliasMap.get(orderByElement.getExpression().toString());
                if (alias != null) {
                    orderByBuilder.withExpression(Column.column(alias));
                }
            }

            newOrderByElements.add(orderByBuilder.build());
        }
        builder.withOrderByElements(newOrderByElements);
    }

    @Override
    public TimeKeyExpression visit(TimeKeyExpression timeKeyExpression) {

        // Lowercasing and removing "()" lets now, NOW() and CURRENT_TIMESTAMP share one case;
        // now() records NOW in functions and is written as CURRENT_TIMESTAMP(). Other keywords are
        // returned unchanged and not recorded.
        switch ( timeKeyExpression.getStringValue().toLowerCase().replace("()", "")) {
            case "current_date" :
                functions.add(timeKeyExpression.getStringValue().replace("()","").toUpperCase());
                return TimeKeyExpression.builder(timeKeyExpression).withStringValue("CURRENT_DATE()").build();
            case "current_time" :
                functions.add(timeKeyExpression.getStringValue().replace("()","").toUpperCase());
                return TimeKeyExpression.builder(timeKeyExpression).withStringValue("CURRENT_TIME()").build();
            case "now" :
            case "current_timestamp" :
                functions.add(timeKeyExpression.getStringValue().replace("()","").toUpperCase());
                return TimeKeyExpression.builder(timeKeyExpression).withStringValue("CURRENT_TIMESTAMP()").build();
            default :
                return timeKeyExpression;
        }
    }

    @Override
    public CastExpression visit(CastExpression castExpression) {

        ColDataType colDataType = castExpression.getType();
        // Both checks read the type of the original cast, so INTEGER and LONG each end up as
        // INT64.
        if (colDataType != null && colDataType.getDataType().equalsIgnoreCase("INTEGER")) {
            castExpression = CastExpression.builder(castExpression).withType(ColDataType.colDataType("INT64")).build();
        }
        // BigQuery does not have keyword LONG. Use INT64 instead.
        if (colDataType != null && colDataType.getDataType().equalsIgnoreCase("LONG")) {
            castExpression = CastExpression.builder(castExpression).withType(ColDataType.colDataType("INT64")).build();
        }

        // CAST is recorded in functions for every cast, whether or not its type was changed.
        functions.add("CAST");
        return super.visit(castExpression);
    }

    @Override
    public net.sf.jsqlparser.schema.Column visit(net.sf.jsqlparser.schema.Column column) {
        // Only a column whose unescaped name is a recorded select alias is renamed, so a WHERE or
        // HAVING reference to total sales becomes `total_sales` to match the rewritten select
        // item.
        String unescapedColumnName = JsqlUtil.unescapeName(column.getColumnName());
        if (allAliases.contains(unescapedColumnName)) {
            String newName = functionToAliasMap.get(unescapedColumnName);
            if (newName != null) {
                column = net.sf.jsqlparser.schema.Column.builder(column).withColumnName(newName).build();
            }
        }
        return super.visit(column);
    }

    @Override
    public AnalyticExpression visit(AnalyticExpression analyticExpression) {
        // always write the OVER form
        if (analyticExpression != null) {
            AnalyticExpression.Builder builder = AnalyticExpression.builder(analyticExpression);
            builder.withType(AnalyticType.OVER);
            // percentile_cont gets the WITHIN GROUP expression as its first argument
            if (analyticExpression.getName().equalsIgnoreCase("percentile_cont")
                    && !analyticExpression.getWithinGroupOrderBy().isEmpty()) {
                // PERCENTILE_CONT(0.5) WITHIN GROUP (ORDER BY x) gets the arguments (x, 0.5). This
                // needs a non-null WITHIN GROUP list and at least one existing argument.
                builder.withExpressionList(
                        analyticExpression.getWithinGroupOrderBy().get(0).getExpression(),
                        analyticExpression.getExpressionList().getExpressions().get(0)
                );
            }
            analyticExpression = builder.build();

            return super.visit(analyticExpression);
        } else {
            // A null input is passed through as null.
            return null;
        }
    }

    @Override
    public OrderByElement visit(OrderByElement orderByElement) {
        // always write ASC/DESC explicitly
        OrderByElement.Builder builder = OrderByElement.builder(orderByElement);
        if (!orderByElement.isAscDescPresent()) {
            builder.withAscDescPresent(true);
        }

        if (null != orderByElement.getExpression()) {
            // The expression is visited with this translator, so its overridden methods, such as
            // the column alias renaming, apply inside ORDER BY.
            builder.withExpression(orderByElement.getExpression().accept(this));
        }

        return builder.build();
    }

    @Override
    public LikeExpression visit(LikeExpression likeExpression) {
        return super.visit(Sql92ExpressionDeParser.toSimulatedIlikeOrStandardLike(likeExpression));
    }

    @Override
    public StringValue visit(StringValue stringValue) {

        // double backslash escaping for '\' and backslash escaping instead of '' for "'"

        return StringValue.builder().withEscapedValue(
                stringValue.getEscapedValue()
                        .replace("\\", "\\\\")
                        .replace("''", "\\'")
        ).buildUnsafe();

    }

    /**
     * The alias is unescaped again before replacement, so for example 1st total becomes
     * _1st_total. An empty alias makes charAt(0) throw StringIndexOutOfBoundsException.
     */
    private String escapeAlias(String alias) {
        // replace every char other than digits, letters and underscore

        String replacement = JsqlUtil.unescapeName(alias).replaceAll("[^\\p{IsDigit}\\p{IsAlphabetic}_]", "_");

        // prefix an underscore if it starts with a digit
        if (Character.isDigit(replacement.charAt(0))) {
            replacement = "_" + replacement;
        }

        return replacement;
    }

    @Override
    public Limit visit(Limit limit) {
        // write the offset with the OFFSET keyword
        return Limit.builder(limit).withOffset(visitExprIfNotNull(limit.getOffset())).withRowCount(visitExprIfNotNull(limit.getRowCount()))
                .withUsingOffsetKeyword(true).build();
    }

}
