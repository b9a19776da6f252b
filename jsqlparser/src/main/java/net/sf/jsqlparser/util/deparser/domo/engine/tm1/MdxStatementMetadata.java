package net.sf.jsqlparser.util.deparser.domo.engine.tm1;

import com.selsavan.datashared.mdx.MDXExpression;
import com.selsavan.datashared.mdx.expression.BasicHierarchyExpression;
import com.selsavan.datashared.mdx.expression.BasicMemberExpression;
import com.selsavan.datashared.mdx.expression.BasicNumericExpression;
import com.selsavan.datashared.mdx.expression.BasicSetExpression;
import com.selsavan.datashared.mdx.expression.BasicTupleExpression;
import com.selsavan.datashared.mdx.expression.LogicalExpression;
import com.selsavan.datashared.mdx.expression.MemberExpression;
import com.selsavan.datashared.mdx.expression.NumericExpression;
import com.selsavan.datashared.mdx.expression.SetExpression;
import com.selsavan.datashared.mdx.expression.StringExpression;
import com.selsavan.datashared.mdx.function.numeric.Avg;
import com.selsavan.datashared.mdx.function.numeric.Count;
import com.selsavan.datashared.mdx.function.numeric.Max;
import com.selsavan.datashared.mdx.function.numeric.Min;
import com.selsavan.datashared.mdx.function.numeric.Sum;
import com.selsavan.datashared.mdx.function.set.CrossJoin;
import com.selsavan.datashared.mdx.function.set.Filter;
import com.selsavan.datashared.mdx.function.set.Intersect;
import com.selsavan.datashared.mdx.function.set.Members;
import com.selsavan.datashared.mdx.function.set.Order;
import com.selsavan.datashared.mdx.function.set.Subset;
import com.selsavan.datashared.mdx.model.CubeSchema;
import com.selsavan.datashared.mdx.model.Hierarchy;
import com.selsavan.datashared.mdx.model.MdxContext;
import com.selsavan.datashared.mdx.model.Member;
import com.selsavan.datashared.mdx.select.SelectQueryAxis;
import com.selsavan.datashared.mdx.select.SelectSlicerAxis;
import com.selsavan.datashared.mdx.select.SelectStatement;
import com.selsavan.datashared.mdx.select.SelectSubcube;
import com.selsavan.datashared.mdx.select.SelectWithMember;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.util.JsqlUtil;

/**
 * What a SELECT on a TM1 cube asks, gathered while the statement is visited, and the MDX made of
 * it.
 * <p>
 * The cube reads as a table with one row per combination of members of the hierarchies on rows
 * (those selected, grouped by or used in a calculated column) and a column per select item. A
 * measure is the cube's consolidated cell for the row. SUM, MIN, MAX, AVG and COUNT fold the
 * members that WHERE picks on hierarchies not on rows; without such a pick a row is one cell, so
 * SUM(m) is m and COUNT(*) is 1.
 * <ul>
 * <li>select items: a hierarchy goes on rows (axis 1), a measure on columns (axis 0); any other
 * expression becomes a calculated member of the measures hierarchy on columns;</li>
 * <li>WHERE: each AND-ed condition on one hierarchy alone restricts its members (= and IN give
 * member sets, others a Filter on its members). A restricted hierarchy on rows is listed with
 * those members; one not on rows goes to the slicer when it is a single member, else it is folded
 * by the aggregates. Other conditions, and HAVING, filter the rows;</li>
 * <li>ORDER BY orders the rows (Order with BASC/BDESC); LIMIT and OFFSET take a Subset of them.</li>
 * </ul>
 */
public class MdxStatementMetadata {

    /**
     * A column of the SQL result: a hierarchy on rows, or a value on columns. measure is the
     * unique name of the measure the value shows unchanged unless WHERE folds members.
     */
    static final class SelectColumn {
        String sqlName;
        Hierarchy hierarchy;
        MDXExpression value;
        String measure;
    }

    /**
     * A row filter or an order key, with the hierarchies it needs on rows.
     */
    private static final class Condition {
        final MDXExpression expression;
        final List<Hierarchy> hierarchies;
        boolean ascending;

        Condition(MDXExpression expression, Collection<Hierarchy> hierarchies) {
            this.expression = expression;
            this.hierarchies = new ArrayList<>(hierarchies);
        }
    }

    /**
     * The members WHERE leaves of a hierarchy; single is set when that is one member named by =.
     */
    private static final class Restriction {
        final SetExpression set;
        final MemberExpression single;

        Restriction(SetExpression set, MemberExpression single) {
            this.set = set;
            this.single = single;
        }
    }

    /**
     * An aggregate of a measure expression, folded over the members WHERE picks off rows, which
     * are known only once the statement has been visited.
     */
    private final class Aggregate implements NumericExpression {
        private final String function;
        private final NumericExpression argument;

        Aggregate(String function, NumericExpression argument) {
            this.function = function;
            this.argument = argument;
        }

        String plainMeasure() {
            if (function.equals("COUNT") || !(argument instanceof BasicMemberExpression)) {
                return null;
            }
            StringBuilder name = new StringBuilder();
            argument.toMdx(name);
            return name.toString();
        }

        @Override
        public void toMdx(StringBuilder stringBuilder) {
            NumericExpression folded;
            if (foldSet == null) {
                folded = argument == null || function.equals("COUNT") ? new BasicNumericExpression(1) : argument;
            }
            else if (function.equals("SUM")) {
                folded = new Sum(foldSet, argument);
            }
            else if (function.equals("MIN")) {
                folded = new Min(foldSet, argument);
            }
            else if (function.equals("MAX")) {
                folded = new Max(foldSet, argument);
            }
            else if (function.equals("AVG")) {
                folded = new Avg(foldSet, argument);
            }
            else {
                folded = new Count(foldSet);
            }
            folded.toMdx(stringBuilder);
        }
    }

    private boolean inWhere;
    private boolean inGroupBy;
    private boolean inHaving;
    private boolean inLimitOffset;
    private CubeSchema cubeSchema;
    private boolean starSelect;
    private SelectColumn currentSelect;
    private final List<SelectColumn> selectColumns = new ArrayList<>();
    /** By unique name, in the order they were met. */
    private final Map<String, Hierarchy> rowHierarchies = new LinkedHashMap<>();
    private final Map<String, Restriction> restrictions = new LinkedHashMap<>();
    private final List<Condition> rowFilters = new ArrayList<>();
    private final Deque<OrderByElement> orderByStack = new ArrayDeque<>();
    private Condition orderKey;
    private final List<Condition> orderKeys = new ArrayList<>();
    private String limit;
    private String offset;
    /** The members WHERE picks off rows, crossjoined; null when none. Set by toMdx. */
    private SetExpression foldSet;
    private PostProcessingMetadata postProcessingMetadata;

    public void reset() {
        inWhere = false;
        inGroupBy = false;
        inHaving = false;
        inLimitOffset = false;
        starSelect = false;
        currentSelect = null;
        selectColumns.clear();
        rowHierarchies.clear();
        restrictions.clear();
        rowFilters.clear();
        orderByStack.clear();
        orderKey = null;
        orderKeys.clear();
        limit = null;
        offset = null;
        foldSet = null;
        postProcessingMetadata = null;
    }

    static Tm1LimitationException limitation(String message) {
        return new Tm1LimitationException(message);
    }

    // ---------------------------------------------------------------- MDX names

    static String bracket(String name) {
        return "[" + name.replace("]", "]]") + "]";
    }

    static String uniqueName(Hierarchy hierarchy) {
        return hierarchy.getId() != null ? hierarchy.getId() : bracket(hierarchy.getName()) + "." + bracket(hierarchy.getName());
    }

    /**
     * The member's id, or its name (the given one when it has none) under the hierarchy.
     */
    static String uniqueName(Hierarchy hierarchy, Member member, String name) {
        if (member != null && member.getId() != null) {
            return member.getId();
        }
        return uniqueName(hierarchy) + "." + bracket(member != null && member.getName() != null ? member.getName() : name);
    }

    // ---------------------------------------------------------------- clause flags

    public boolean isInWhere() {
        return inWhere;
    }

    public void setInWhere(boolean inWhere) {
        this.inWhere = inWhere;
    }

    public boolean isInGroupBy() {
        return inGroupBy;
    }

    public void setInGroupBy(boolean inGroupBy) {
        this.inGroupBy = inGroupBy;
    }

    public boolean isInHaving() {
        return inHaving;
    }

    public void setInHaving(boolean inHaving) {
        this.inHaving = inHaving;
    }

    public boolean isInLimitOffset() {
        return inLimitOffset;
    }

    public void setInLimitOffset(boolean inLimitOffset) {
        this.inLimitOffset = inLimitOffset;
    }

    public boolean isInSelect() {
        return currentSelect != null;
    }

    // ---------------------------------------------------------------- select items

    /**
     * SELECT *: every hierarchy on rows and every measure on columns. It must be the only item.
     */
    public void addStarSelect(CubeSchema cubeSchema) {
        if (starSelect || !selectColumns.isEmpty()) {
            throw limitation("SELECT * takes no other select items on a TM1 cube");
        }
        this.cubeSchema = cubeSchema;
        starSelect = true;
        if (cubeSchema.getHierarchies() != null) {
            for (Hierarchy hierarchy : cubeSchema.getHierarchies()) {
                SelectColumn column = new SelectColumn();
                column.sqlName = hierarchy.getName();
                column.hierarchy = hierarchy;
                selectColumns.add(column);
                addRowHierarchy(hierarchy);
            }
        }
        Hierarchy measures = cubeSchema.getMeasures();
        if (measures != null && measures.getMembers() != null) {
            for (Map.Entry<String, Member> entry : measures.getMembers().entrySet()) {
                String name = entry.getValue().getName() != null ? entry.getValue().getName() : entry.getKey();
                SelectColumn column = new SelectColumn();
                setValue(column, name, aggregate("SUM", new BasicMemberExpression(uniqueName(measures, entry.getValue(), name))));
                selectColumns.add(column);
            }
        }
    }

    public void startProcessingSelect() {
        if (starSelect) {
            throw limitation("SELECT * takes no other select items on a TM1 cube");
        }
        currentSelect = new SelectColumn();
    }

    void selectHierarchy(Hierarchy hierarchy, String sqlName) {
        currentSelect.sqlName = sqlName;
        currentSelect.hierarchy = hierarchy;
        addRowHierarchy(hierarchy);
    }

    void selectValue(MDXExpression value, String sqlName) {
        setValue(currentSelect, sqlName, value);
    }

    private static void setValue(SelectColumn column, String sqlName, MDXExpression value) {
        column.sqlName = sqlName;
        column.value = value;
        column.measure = value instanceof Aggregate ? ((Aggregate) value).plainMeasure() : null;
    }

    public void finishProcessingSelect(CubeSchema cubeSchema, Alias alias) {
        this.cubeSchema = cubeSchema;
        if (alias != null && alias.getName() != null) {
            currentSelect.sqlName = JsqlUtil.unescapeName(alias.getName());
        }
        selectColumns.add(currentSelect);
        currentSelect = null;
    }

    /**
     * The select item whose column name (alias, or name of a plain column) is the given one, or
     * null.
     */
    SelectColumn findSelectColumn(String name) {
        for (SelectColumn column : selectColumns) {
            if (name.equalsIgnoreCase(column.sqlName)) {
                return column;
            }
        }
        return null;
    }

    /**
     * The select item at a 1-based position, as in ORDER BY 2.
     */
    SelectColumn getSelectColumn(long position) {
        if (position < 1 || position > selectColumns.size()) {
            throw limitation("There is no select item " + position);
        }
        return selectColumns.get((int) position - 1);
    }

    NumericExpression aggregate(String function, NumericExpression argument) {
        return new Aggregate(function, argument);
    }

    // ---------------------------------------------------------------- rows

    void addRowHierarchy(Hierarchy hierarchy) {
        rowHierarchies.putIfAbsent(uniqueName(hierarchy), hierarchy);
    }

    /**
     * Keeps only the given members of a hierarchy; a second restriction intersects with the first.
     */
    void restrict(Hierarchy hierarchy, SetExpression set, MemberExpression single) {
        Restriction old = restrictions.get(uniqueName(hierarchy));
        restrictions.put(uniqueName(hierarchy), old == null ? new Restriction(set, single) : new Restriction(new Intersect(old.set, set), null));
    }

    void filterRows(LogicalExpression condition, Collection<Hierarchy> hierarchies) {
        rowFilters.add(new Condition(condition, hierarchies));
    }

    // ---------------------------------------------------------------- ORDER BY, LIMIT, OFFSET

    public void pushOrderBy(OrderByElement orderByElement) {
        orderByStack.push(orderByElement);
    }

    /**
     * The ORDER BY element being visited, or null.
     */
    OrderByElement getOrderBy() {
        return orderByStack.peek();
    }

    void setOrderKey(MDXExpression key, Collection<Hierarchy> hierarchies) {
        orderKey = new Condition(key, hierarchies);
    }

    public void orderByItemPostProcessing() {
        if (orderKey != null) {
            orderKey.ascending = orderByStack.peek().isAsc();
            orderKeys.add(orderKey);
            orderKey = null;
        }
    }

    public void popOrderBy() {
        orderByStack.pop();
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    // ---------------------------------------------------------------- MDX

    private void requireOnRows(Condition condition, String what) {
        for (Hierarchy hierarchy : condition.hierarchies) {
            if (!rowHierarchies.containsKey(uniqueName(hierarchy))) {
                throw limitation(what + " on " + hierarchy.getName() + " needs it selected or in GROUP BY");
            }
        }
    }

    private static SetExpression crossJoin(List<SetExpression> sets) {
        return sets.size() == 1 ? sets.get(0) : new CrossJoin(sets);
    }

    /**
     * The rows: restricted members or all members of each row hierarchy, crossjoined, filtered,
     * ordered and cut by LIMIT and OFFSET; null without row hierarchies.
     */
    private SetExpression rows() {
        List<SetExpression> sets = new ArrayList<>();
        for (Map.Entry<String, Hierarchy> entry : rowHierarchies.entrySet()) {
            Restriction restriction = restrictions.get(entry.getKey());
            sets.add(restriction != null ? restriction.set : new Members(new BasicHierarchyExpression(entry.getKey())));
        }
        if (sets.isEmpty()) {
            if (!rowFilters.isEmpty()) {
                throw limitation("A condition on measures or on several hierarchies needs a hierarchy selected or in GROUP BY");
            }
            return null;
        }
        SetExpression rows = crossJoin(sets);
        LogicalExpression filter = null;
        for (Condition condition : rowFilters) {
            requireOnRows(condition, "A condition");
            LogicalExpression expression = (LogicalExpression) condition.expression;
            filter = filter == null ? expression : filter.and(expression);
        }
        if (filter != null) {
            rows = new Filter(rows, filter);
        }
        // Nested from the last key out, so the first key sorts last and decides.
        for (int i = orderKeys.size() - 1; i >= 0; i--) {
            Condition key = orderKeys.get(i);
            requireOnRows(key, "ORDER BY");
            Order.Sort sort = key.ascending ? Order.Sort.BASC : Order.Sort.BDESC;
            rows = key.expression instanceof NumericExpression
                    ? new Order(rows, (NumericExpression) key.expression, sort)
                    : new Order(rows, (StringExpression) key.expression, sort);
        }
        if (limit != null || offset != null) {
            rows = new Subset(rows, new BasicNumericExpression(offset != null ? offset : "0"),
                    limit != null ? new BasicNumericExpression(limit) : null);
        }
        return rows;
    }

    /**
     * The MDX of the statement; it also fixes the post-processing metadata.
     */
    public String toMdx(CubeSchema cubeSchema, MdxContext mdxContext) {
        MdxContext context = mdxContext != null ? mdxContext : new MdxContext();
        List<MemberExpression> slicer = new ArrayList<>();
        List<SetExpression> folded = new ArrayList<>();
        for (Map.Entry<String, Restriction> entry : restrictions.entrySet()) {
            if (!rowHierarchies.containsKey(entry.getKey())) {
                if (entry.getValue().single != null) {
                    slicer.add(entry.getValue().single);
                }
                else {
                    folded.add(entry.getValue().set);
                }
            }
        }
        foldSet = folded.isEmpty() ? null : crossJoin(folded);

        SelectStatement.Builder builder = new SelectStatement.Builder();
        List<MDXExpression> columns = new ArrayList<>();
        List<String> sqlColumns = new ArrayList<>();
        List<String> mdxColumns = new ArrayList<>();
        Set<String> taken = new HashSet<>();
        Hierarchy measures = cubeSchema.getMeasures();
        if (measures != null && measures.getMembers() != null) {
            for (Map.Entry<String, Member> entry : measures.getMembers().entrySet()) {
                taken.add(entry.getKey().toLowerCase());
                if (entry.getValue().getName() != null) {
                    taken.add(entry.getValue().getName().toLowerCase());
                }
            }
        }
        for (SelectColumn column : selectColumns) {
            sqlColumns.add(column.sqlName);
            if (column.hierarchy != null) {
                mdxColumns.add(uniqueName(column.hierarchy));
            }
            else if (column.measure != null && foldSet == null) {
                columns.add(new BasicMemberExpression(column.measure));
                mdxColumns.add(column.measure);
            }
            else {
                if (measures == null) {
                    throw limitation("Cube " + cubeSchema.getName() + " has no measures dimension for the calculated column " + column.sqlName);
                }
                String name = column.sqlName;
                for (int n = 2; !taken.add(name.toLowerCase()); n++) {
                    name = column.sqlName + " " + n;
                }
                SelectWithMember member = new SelectWithMember(uniqueName(measures, null, name), column.value);
                builder.addSelectWith(member);
                columns.add(member.getReferenceExpression());
                mdxColumns.add(member.getName());
            }
        }
        builder.addSelectQueryAxis(new SelectQueryAxis(new BasicSetExpression(columns), 0, context.isNonEmptyColumns()));
        SetExpression rows = rows();
        if (rows != null) {
            builder.addSelectQueryAxis(new SelectQueryAxis(rows, 1, context.isNonEmptyRows()));
        }
        builder.setSelectSubcube(new SelectSubcube(bracket(cubeSchema.getName())));
        if (!slicer.isEmpty()) {
            builder.setSelectSlicerAxis(new SelectSlicerAxis(new BasicTupleExpression(slicer)));
        }
        postProcessingMetadata = new PostProcessingMetadata(sqlColumns, mdxColumns);
        StringBuilder mdx = new StringBuilder();
        builder.build().toMdx(mdx);
        return mdx.toString().trim();
    }

    /**
     * The SQL columns in select order, each with the hierarchy or member of the MDX result that
     * fills it. Hierarchies only grouped by are not listed.
     */
    public PostProcessingMetadata getPostProcessingMetadata() {
        if (postProcessingMetadata == null) {
            toMdx(cubeSchema, null);
        }
        return postProcessingMetadata;
    }
}
