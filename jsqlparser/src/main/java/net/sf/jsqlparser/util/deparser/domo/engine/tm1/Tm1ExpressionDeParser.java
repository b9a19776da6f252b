/*
 * Translates whole SQL clause expressions into MDX against a cube schema while still writing their
 * SQL text through the inherited SQL-92 writer. Every visitExpr override goes through visit, which
 * uses a depth counter so that only top-level expressions are passed to record. record reads the
 * clause flags of the current MdxStatementMetadata and routes the expression to the ORDER BY,
 * HAVING, GROUP BY, WHERE or SELECT handling. Those handlers call translate, a recursive
 * instanceof chain that builds MDX objects and rejects anything it cannot map. While translating,
 * column and reference fill the shared referenced map and usesMeasures flag, which WHERE then
 * reads to pick member restriction or row filtering. setMdxStatementMetadata must be called before
 * the first visit.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.tm1;

import com.selsavan.datashared.mdx.MDXExpression;
import com.selsavan.datashared.mdx.expression.BasicHierarchyExpression;
import com.selsavan.datashared.mdx.expression.BasicMemberExpression;
import com.selsavan.datashared.mdx.expression.BasicNumericExpression;
import com.selsavan.datashared.mdx.expression.BasicSetExpression;
import com.selsavan.datashared.mdx.expression.BasicStringExpression;
import com.selsavan.datashared.mdx.expression.LogicalExpression;
import com.selsavan.datashared.mdx.expression.MemberExpression;
import com.selsavan.datashared.mdx.expression.NullExpression;
import com.selsavan.datashared.mdx.expression.NumericExpression;
import com.selsavan.datashared.mdx.expression.SetExpression;
import com.selsavan.datashared.mdx.expression.StringExpression;
import com.selsavan.datashared.mdx.function.scalar.IIf;
import com.selsavan.datashared.mdx.function.set.Except;
import com.selsavan.datashared.mdx.function.set.Filter;
import com.selsavan.datashared.mdx.function.set.Members;
import com.selsavan.datashared.mdx.model.CubeSchema;
import com.selsavan.datashared.mdx.model.Hierarchy;
import com.selsavan.datashared.mdx.model.Member;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.sf.jsqlparser.expression.AllComparisonExpression;
import net.sf.jsqlparser.expression.AnalyticExpression;
import net.sf.jsqlparser.expression.AnyComparisonExpression;
import net.sf.jsqlparser.expression.AtTimeZoneExpression;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.CollateExpression;
import net.sf.jsqlparser.expression.DateTimeLiteralExpression;
import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExtractExpression;
import net.sf.jsqlparser.expression.FixedExpression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.HexValue;
import net.sf.jsqlparser.expression.IntervalExpression;
import net.sf.jsqlparser.expression.JdbcNamedParameter;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.JsonExpression;
import net.sf.jsqlparser.expression.KeepExpression;
import net.sf.jsqlparser.expression.KeyWordExpression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.MySQLGroupConcat;
import net.sf.jsqlparser.expression.NextValExpression;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.NumericBind;
import net.sf.jsqlparser.expression.OracleHierarchicalExpression;
import net.sf.jsqlparser.expression.OracleHint;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.PrefixedExpression;
import net.sf.jsqlparser.expression.RowConstructor;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.expression.TimeValue;
import net.sf.jsqlparser.expression.TimestampValue;
import net.sf.jsqlparser.expression.TryCastExpression;
import net.sf.jsqlparser.expression.UserVariable;
import net.sf.jsqlparser.expression.ValueListExpression;
import net.sf.jsqlparser.expression.WhenClause;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseAnd;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseLeftShift;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseOr;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseRightShift;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseXor;
import net.sf.jsqlparser.expression.operators.arithmetic.Concat;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.arithmetic.Modulo;
import net.sf.jsqlparser.expression.operators.arithmetic.Multiplication;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExistsExpression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.JsonOperator;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.Matches;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.expression.operators.relational.RegExpMatchOperator;
import net.sf.jsqlparser.expression.operators.relational.RegExpMySQLOperator;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.Sql92ExpressionDeParser;

/**
 * Writes expressions as the SQL-92 deparser does, and translates each expression that a clause
 * of the statement hands over whole (a select item, the WHERE or HAVING condition, a GROUP BY or
 * ORDER BY item) into MDX on the cube, recorded into the statement's MdxStatementMetadata. What the
 * cube cannot answer fails with Tm1LimitationException; the rules are in MdxStatementMetadata.
 * <p>
 * Column names are matched against the cube's hierarchies, then its measures. A hierarchy inside
 * an expression stands for the name of its current member; a measure outside an aggregate for its
 * consolidated value (as SUM of it). String literals become MDX strings, numbers stay numbers.
 */
public class Tm1ExpressionDeParser extends Sql92ExpressionDeParser {

    /**
     * Function names are upper-cased before this lookup, so sum(x) and Sum(x) match as well; any
     * other name is rejected in function.
     */
    private static final Set<String> AGGREGATES = Set.of("SUM", "MIN", "MAX", "AVG", "COUNT");

    /**
     * Every column name is resolved here, first as a hierarchy and then as a measure; the schema
     * stays fixed for the life of the deparser.
     */
    private final CubeSchema cubeSchema;
    /**
     * Read without a null check by record on every top-level visit, so a visit before
     * setMdxStatementMetadata fails with a NullPointerException; its clause flags decide where
     * each expression goes.
     */
    private MdxStatementMetadata metadata;
    /** How deep inside an expression the writing is; 0 between expressions. */
    private int depth;
    /** The hierarchies the condition being translated refers to, by unique name. */
    private final Map<String, Hierarchy> referenced = new LinkedHashMap<>();
    /** Whether it refers to measures or aggregates. */
    private boolean usesMeasures;

    /**
     * The config goes to the SQL-92 writer; the schema is kept for name lookups during
     * translation.
     */
    public Tm1ExpressionDeParser(DeParserConfig config, CubeSchema cubeSchema) {
        super(config);
        this.cubeSchema = cubeSchema;
    }

    /**
     * Set before deparsing a statement; translations are recorded into this object, and its
     * isIn... and getOrderBy state decides how each top-level expression is treated.
     */
    public void setMdxStatementMetadata(MdxStatementMetadata mdxStatementMetadata) {
        this.metadata = mdxStatementMetadata;
    }

    public CubeSchema getCubeSchema() {
        return cubeSchema;
    }

    /**
     * Every visit comes here: an expression met between expressions is a whole one of its clause
     * and is translated before it is written; its parts are only written.
     */
    private <T extends Expression> T visit(T expression, UnaryOperator<T> writer) {
        // Depth 0 means no enclosing visit is running, so this is a whole clause item; it is
        // translated before any text is written, and a limitation therefore stops the writing
        // early.
        if (depth == 0) {
            record(expression);
        }
        // Raised before the inherited writer runs, so any nested visit it makes through these
        // overrides sees a depth above 0 and only writes text, without being translated a second
        // time.
        depth++;
        try {
            return writer.apply(expression);
        }
        finally {
            // Runs in finally so a failed write still brings depth back to 0; otherwise every
            // later clause item would be treated as a nested part and never translated.
            depth--;
        }
    }

    /**
     * Checks run in a fixed order: ORDER BY first, then HAVING, GROUP BY, WHERE and SELECT. An
     * expression that matches none of them is rejected.
     */
    private void record(Expression expression) {
        // The shared state is reset for each whole expression, so hierarchies and measures seen in
        // one clause item never leak into the next.
        referenced.clear();
        usesMeasures = false;
        // LIMIT and OFFSET values are written but have no MDX translation.
        if (metadata.isInLimitOffset()) {
            return;
        }
        if (metadata.getOrderBy() != null) {
            // A bare number is read as a select-item position, so ORDER BY 2 sorts by whatever
            // select item 2 stands for: a hierarchy gives its current member name, a calculated
            // column gives its value.
            MDXExpression key = expression instanceof LongValue
                    ? reference(metadata.getSelectColumn(((LongValue) expression).getValue()))
                    : translate(expression, false);
            // Only sortable values are accepted; a condition such as ORDER BY a = b translates to
            // a LogicalExpression and is rejected here.
            if (!(key instanceof NumericExpression || key instanceof StringExpression)) {
                throw MdxStatementMetadata.limitation("ORDER BY " + expression + " is not a number or a string");
            }
            // The hierarchies the key refers to are passed along with it, collected by currentName
            // while the key was translated.
            metadata.setOrderKey(key, referenced.values());
        }
        else if (metadata.isInHaving()) {
            // A HAVING condition always becomes a row filter, even when it touches a single
            // hierarchy, unlike WHERE.
            metadata.filterRows(logical(expression, false), referenced.values());
        }
        else if (metadata.isInGroupBy()) {
            // A GROUP BY item adds no expression of its own; it only puts a hierarchy on rows.
            metadata.addRowHierarchy(groupedHierarchy(expression));
        }
        else if (metadata.isInWhere()) {
            where(expression);
        }
        else if (metadata.isInSelect()) {
            // The buffer check in select depends on this running before the item's text is
            // written, which visit ensures.
            select(expression);
        }
        else {
            throw MdxStatementMetadata.limitation(expression + " is not supported on a TM1 cube");
        }
    }

    /**
     * A plain column naming a hierarchy becomes a shown hierarchy; anything else becomes a
     * calculated value.
     */
    private void select(Expression expression) {
        // The items of a sub-select in FROM come after the outer ones, with nothing to tell them
        // apart but the text written so far.
        if (buffer.indexOf("(SELECT ") >= 0) {
            throw MdxStatementMetadata.limitation("A sub-select is not supported on a TM1 cube");
        }
        // Only an unqualified-looking match on the name counts here; a hierarchy inside a larger
        // expression falls through to translate and stands for its current member name.
        if (expression instanceof Column) {
            String name = JsqlUtil.unescapeName(((Column) expression).getColumnName());
            Hierarchy hierarchy = cubeSchema.findHierarchy(name);
            if (hierarchy != null) {
                metadata.selectHierarchy(hierarchy, name);
                return;
            }
        }
        // Measures outside an aggregate come back wrapped in SUM, so SELECT Sales yields the
        // consolidated value of the Sales measure.
        MDXExpression value = translate(expression, false);
        // Hierarchies a calculated column shows a member of must be on rows.
        referenced.values().forEach(metadata::addRowHierarchy);
        // The label is the unescaped column name for a bare column, otherwise the expression's SQL
        // text, so SUM(Sales) is labelled "SUM(Sales)".
        metadata.selectValue(value, expression instanceof Column ? JsqlUtil.unescapeName(((Column) expression).getColumnName()) : expression.toString());
    }

    /**
     * Each AND-ed condition on one hierarchy alone restricts its members; any other filters the
     * rows.
     */
    private void where(Expression expression) {
        // Conjuncts are split recursively so that a = 'x' AND b = 'y' restricts two hierarchies
        // separately; OR is not split and goes whole to the row filter.
        if (expression instanceof AndExpression) {
            where(((AndExpression) expression).getLeftExpression());
            where(((AndExpression) expression).getRightExpression());
            return;
        }
        // Parentheses are only peeled off; a parenthesised OR still arrives below as one
        // condition.
        if (expression instanceof Parenthesis) {
            where(((Parenthesis) expression).getExpression());
            return;
        }
        // Reset per conjunct, because record cleared the state only once for the whole WHERE
        // expression.
        referenced.clear();
        usesMeasures = false;
        // Throws for a non-condition, such as WHERE Sales, before any restriction is recorded.
        LogicalExpression condition = logical(expression, false);
        // Example: Region = 'East' refers to one hierarchy and no measure and restricts Region;
        // Sales > 10 sets usesMeasures and becomes a row filter instead.
        if (referenced.size() == 1 && !usesMeasures) {
            Hierarchy hierarchy = referenced.values().iterator().next();
            if (!restrictToMembers(hierarchy, expression)) {
                // Shapes restrictToMembers cannot turn into a member list, such as Region > 'M',
                // keep all members of the hierarchy for which the condition holds.
                metadata.restrict(hierarchy, new Filter(members(hierarchy), condition), null);
            }
        }
        else {
            // Conditions over several hierarchies, or over none, or with measures, filter rows and
            // carry the hierarchies they mention.
            metadata.filterRows(condition, referenced.values());
        }
    }

    /**
     * The full member set of the hierarchy, used as the base for Filter and Except.
     */
    private static SetExpression members(Hierarchy hierarchy) {
        return new Members(new BasicHierarchyExpression(MdxStatementMetadata.uniqueName(hierarchy)));
    }

    /**
     * h = 'x', h <> 'x', h IN ('x', 'y') and h NOT IN (...) as member sets; false for any other
     * shape.
     */
    private boolean restrictToMembers(Hierarchy hierarchy, Expression expression) {
        List<?> values;
        boolean not;
        // Operator precedence makes this (EqualsTo and not negated) or NotEqualsTo; a negated
        // EqualsTo falls to the else branch and returns false.
        if (expression instanceof EqualsTo && !((EqualsTo) expression).isNot() || expression instanceof NotEqualsTo) {
            BinaryExpression comparison = (BinaryExpression) expression;
            // One side must be a column; the other side is then taken as the value to match.
            if (!(comparison.getLeftExpression() instanceof Column) && !(comparison.getRightExpression() instanceof Column)) {
                return false;
            }
            // With a column on the left the right side is the value; otherwise the left side is.
            // When both are columns, the right column is the value, literal gives null and the
            // shape is declined.
            values = List.of(comparison.getLeftExpression() instanceof Column ? comparison.getRightExpression() : comparison.getLeftExpression());
            not = expression instanceof NotEqualsTo;
        }
        else if (expression instanceof InExpression && ((InExpression) expression).getLeftExpression() instanceof Column
                && ((InExpression) expression).getRightItemsList() instanceof ExpressionList) {
            // Only a literal value list qualifies; IN with a sub-select fails the ExpressionList
            // test and returns false.
            values = ((ExpressionList<?>) ((InExpression) expression).getRightItemsList()).getExpressions();
            not = ((InExpression) expression).isNot();
        }
        else {
            return false;
        }
        List<MemberExpression> members = new ArrayList<>();
        for (Object value : values) {
            // A single non-literal value, as in h IN ('a', x), declines the whole shape so the
            // caller falls back to Filter, and nothing is restricted here.
            String name = literal((Expression) value);
            if (name == null) {
                return false;
            }
            // memberName can throw a limitation when the hierarchy lists its members and the name
            // is not among them.
            members.add(new BasicMemberExpression(memberName(hierarchy, name)));
        }
        SetExpression set = new BasicSetExpression(members);
        // NOT cases keep every member except the listed ones. Only a positive single-value match
        // passes its member as the last argument: h = 'x' passes that member, while h IN ('x',
        // 'y') and h <> 'x' pass null.
        metadata.restrict(hierarchy, not ? new Except(members(hierarchy), set) : set, !not && members.size() == 1 ? members.get(0) : null);
        return true;
    }

    /**
     * Strings give their unescaped text and numbers their written text, so Year = 2020 looks for a
     * member named 2020; any other value kind gives null.
     */
    private static String literal(Expression expression) {
        if (expression instanceof StringValue) {
            return ((StringValue) expression).getNotEscapedValue();
        }
        if (expression instanceof LongValue) {
            return ((LongValue) expression).getStringValue();
        }
        if (expression instanceof DoubleValue) {
            return ((DoubleValue) expression).getStringValue();
        }
        return null;
    }

    /**
     * The member's unique name; when the hierarchy lists its members, the name must be one of them.
     */
    private static String memberName(Hierarchy hierarchy, String name) {
        // Member lookup by name in the hierarchy; null when not found.
        Member member = CubeSchema.findMember(hierarchy, name);
        // A hierarchy with a null or empty member list accepts any name, which is then used as
        // given.
        if (member == null && hierarchy.getMembers() != null && !hierarchy.getMembers().isEmpty()) {
            throw MdxStatementMetadata.limitation("'" + name + "' is not a member of " + hierarchy.getName());
        }
        // Builds the unique name from the member if found, or from the raw name otherwise.
        return MdxStatementMetadata.uniqueName(hierarchy, member, name);
    }

    /**
     * A GROUP BY item: a hierarchy, or a select item (by name or position) that is one.
     */
    private Hierarchy groupedHierarchy(Expression expression) {
        // Null means no select item was found; checked below.
        MdxStatementMetadata.SelectColumn selected = null;
        if (expression instanceof LongValue) {
            // GROUP BY 1 refers to the select item at that position, as getSelectColumn numbers
            // them.
            selected = metadata.getSelectColumn(((LongValue) expression).getValue());
        }
        else if (expression instanceof Column) {
            String name = JsqlUtil.unescapeName(((Column) expression).getColumnName());
            // A hierarchy name wins over a select alias of the same name.
            Hierarchy hierarchy = cubeSchema.findHierarchy(name);
            if (hierarchy != null) {
                return hierarchy;
            }
            selected = metadata.findSelectColumn(name);
        }
        // A select item that is a calculated value has no hierarchy, so GROUP BY on it is
        // rejected, as is any other expression kind.
        if (selected == null || selected.hierarchy == null) {
            throw MdxStatementMetadata.limitation("GROUP BY takes hierarchies of the cube, not " + expression);
        }
        return selected.hierarchy;
    }

    /**
     * What a select item stands for in HAVING and ORDER BY.
     */
    private MDXExpression reference(MdxStatementMetadata.SelectColumn selected) {
        // A hierarchy item yields its current member name and records the hierarchy; a calculated
        // item yields its stored MDX value and marks measure use.
        if (selected.hierarchy != null) {
            return currentName(selected.hierarchy);
        }
        usesMeasures = true;
        return selected.value;
    }

    private StringExpression currentName(Hierarchy hierarchy) {
        // Keyed by unique name, so a hierarchy mentioned twice is recorded once; the LinkedHashMap
        // keeps the order of first mention.
        referenced.put(MdxStatementMetadata.uniqueName(hierarchy), hierarchy);
        return new BasicHierarchyExpression(MdxStatementMetadata.uniqueName(hierarchy)).currentMember().name();
    }

    // ---------------------------------------------------------------- translation

    private static String quote(String value) {
        // Embedded double quotes are doubled inside the quotes: He said "hi" becomes "He said
        // ""hi""".
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }

    /**
     * The inAggregate flag is true only inside an aggregate argument; it changes how columns
     * resolve and forbids nested aggregates.
     */
    private MDXExpression translate(Expression expression, boolean inAggregate) {
        if (expression instanceof Parenthesis) {
            return translate(((Parenthesis) expression).getExpression(), inAggregate);
        }
        if (expression instanceof Column) {
            return column((Column) expression, inAggregate);
        }
        if (expression instanceof LongValue) {
            // Integer literals keep their numeric value; decimals below keep their written text.
            return new BasicNumericExpression(((LongValue) expression).getValue());
        }
        if (expression instanceof DoubleValue) {
            return new BasicNumericExpression(((DoubleValue) expression).getStringValue());
        }
        if (expression instanceof StringValue) {
            return new BasicStringExpression(quote(((StringValue) expression).getNotEscapedValue()));
        }
        if (expression instanceof NullValue) {
            return new NullExpression();
        }
        if (expression instanceof Function) {
            return function((Function) expression, inAggregate);
        }
        // Unary minus and plus map to MDX; the bitwise '~' sign falls through to the final
        // limitation.
        if (expression instanceof SignedExpression && ((SignedExpression) expression).getSign() != '~') {
            NumericExpression operand = numeric(((SignedExpression) expression).getExpression(), inAggregate);
            return ((SignedExpression) expression).getSign() == '-' ? operand.negative() : operand.positive();
        }
        // Both operands must translate to numbers; Modulo and bitwise operators are not in this
        // list and end as limitations.
        if (expression instanceof Addition || expression instanceof Subtraction || expression instanceof Multiplication
                || expression instanceof Division) {
            NumericExpression left = numeric(((BinaryExpression) expression).getLeftExpression(), inAggregate);
            NumericExpression right = numeric(((BinaryExpression) expression).getRightExpression(), inAggregate);
            if (expression instanceof Addition) {
                return left.add(right);
            }
            if (expression instanceof Subtraction) {
                return left.subtract(right);
            }
            return expression instanceof Multiplication ? left.multiply(right) : left.divide(right);
        }
        // Both sides must be strings; a hierarchy qualifies because it stands for its current
        // member name, so Region || '-x' is accepted.
        if (expression instanceof Concat) {
            return string(((Concat) expression).getLeftExpression(), inAggregate)
                    .concatenate(string(((Concat) expression).getRightExpression(), inAggregate));
        }
        // Both sides must already be conditions; a bare number or string operand is rejected by
        // logical.
        if (expression instanceof AndExpression || expression instanceof OrExpression) {
            LogicalExpression left = logical(((BinaryExpression) expression).getLeftExpression(), inAggregate);
            LogicalExpression right = logical(((BinaryExpression) expression).getRightExpression(), inAggregate);
            return expression instanceof AndExpression ? left.and(right) : left.or(right);
        }
        if (expression instanceof NotExpression) {
            return logical(((NotExpression) expression).getExpression(), inAggregate).not();
        }
        if (expression instanceof EqualsTo || expression instanceof NotEqualsTo || expression instanceof GreaterThan
                || expression instanceof GreaterThanEquals || expression instanceof MinorThan || expression instanceof MinorThanEquals) {
            return comparison((BinaryExpression) expression, inAggregate);
        }
        if (expression instanceof IsNullExpression) {
            // Any operand may be tested for null, whatever its MDX type.
            LogicalExpression isNull = translate(((IsNullExpression) expression).getLeftExpression(), inAggregate).isNull();
            return ((IsNullExpression) expression).isNot() ? isNull.not() : isNull;
        }
        if (expression instanceof Between) {
            Between between = (Between) expression;
            MDXExpression left = translate(between.getLeftExpression(), inAggregate);
            // BETWEEN a AND b becomes left >= a AND left <= b, with the left side translated once
            // and used in both comparisons.
            LogicalExpression within = left.greaterThanOrEqualTo(translate(between.getBetweenExpressionStart(), inAggregate))
                    .and(left.lessThanOrEqualTo(translate(between.getBetweenExpressionEnd(), inAggregate)));
            return between.isNot() ? within.not() : within;
        }
        // A left side is required and the right side must be a value list; IN with a sub-select
        // ends as a limitation.
        if (expression instanceof InExpression && ((InExpression) expression).getLeftExpression() != null
                && ((InExpression) expression).getRightItemsList() instanceof ExpressionList) {
            return in((InExpression) expression, inAggregate);
        }
        if (expression instanceof CaseExpression) {
            return caseExpression((CaseExpression) expression, inAggregate);
        }
        // Every other expression kind, such as LIKE, CAST or a sub-select, is rejected here.
        throw MdxStatementMetadata.limitation(expression + " is not supported on a TM1 cube");
    }

    /**
     * Name resolution order: select alias (only unqualified, outside aggregates, in HAVING or
     * ORDER BY), then hierarchy, then measure.
     */
    private MDXExpression column(Column column, boolean inAggregate) {
        String name = JsqlUtil.unescapeName(column.getColumnName());
        // A table-qualified column is never taken as a select alias, only as a hierarchy or
        // measure.
        boolean qualified = column.getTable() != null && column.getTable().getName() != null;
        if (!qualified && !inAggregate && (metadata.isInHaving() || metadata.getOrderBy() != null)) {
            MdxStatementMetadata.SelectColumn selected = metadata.findSelectColumn(name);
            if (selected != null) {
                return reference(selected);
            }
        }
        Hierarchy hierarchy = cubeSchema.findHierarchy(name);
        if (hierarchy != null) {
            // SUM(Region) is rejected; aggregates only take measures.
            if (inAggregate) {
                throw MdxStatementMetadata.limitation("An aggregate takes measures, not the hierarchy " + hierarchy.getName());
            }
            return currentName(hierarchy);
        }
        // A name matching neither a hierarchy nor a measure fails with the cube's name in the
        // message.
        Member measure = cubeSchema.findMeasure(name);
        if (measure == null) {
            throw MdxStatementMetadata.limitation("Column " + name + " is neither a hierarchy nor a measure of cube " + cubeSchema.getName());
        }
        usesMeasures = true;
        MemberExpression member = new BasicMemberExpression(MdxStatementMetadata.uniqueName(cubeSchema.getMeasures(), measure, name));
        // Inside an aggregate the bare member is returned so SUM(Sales) is not wrapped twice;
        // outside one the measure becomes SUM of itself.
        return inAggregate ? member : metadata.aggregate("SUM", member);
    }

    /**
     * SUM, MIN, MAX, AVG and COUNT of a measure expression; no other function.
     */
    private MDXExpression function(Function function, boolean inAggregate) {
        String name = function.getName().toUpperCase();
        // Nested aggregates such as SUM(MAX(x)) fail because inAggregate is already true; DISTINCT
        // aggregates fail too.
        if (!AGGREGATES.contains(name) || inAggregate || function.isDistinct()) {
            throw MdxStatementMetadata.limitation(function + " is not supported on a TM1 cube");
        }
        usesMeasures = true;
        // COUNT(*) passes no argument; plain COUNT(x) below does the same after checking x.
        if (name.equals("COUNT") && function.isAllColumns()) {
            return metadata.aggregate(name, null);
        }
        // Aggregates other than COUNT(*) need exactly one argument expression.
        if (function.getParameters() == null || function.getParameterExprs().size() != 1) {
            throw MdxStatementMetadata.limitation(function + " takes one argument");
        }
        // Translated with inAggregate true so a measure stays a bare member. COUNT still requires
        // a numeric argument but discards it, so COUNT(Sales) and COUNT(*) produce the same
        // aggregate.
        NumericExpression argument = numeric(function.getParameterExprs().get(0), true);
        return metadata.aggregate(name, name.equals("COUNT") ? null : argument);
    }

    private LogicalExpression comparison(BinaryExpression comparison, boolean inAggregate) {
        MDXExpression left = translate(comparison.getLeftExpression(), inAggregate);
        MDXExpression right = translate(comparison.getRightExpression(), inAggregate);
        if (comparison instanceof EqualsTo) {
            // A negated EqualsTo becomes NOT (a = b).
            return ((EqualsTo) comparison).isNot() ? left.equalTo(right).not() : left.equalTo(right);
        }
        if (comparison instanceof NotEqualsTo) {
            return left.notEqualTo(right);
        }
        if (comparison instanceof GreaterThan) {
            return left.greaterThan(right);
        }
        if (comparison instanceof GreaterThanEquals) {
            return left.greaterThanOrEqualTo(right);
        }
        // The remaining two comparison kinds are told apart here: MinorThan maps to lessThan, and
        // anything else reaching this line is MinorThanEquals.
        return comparison instanceof MinorThan ? left.lessThan(right) : left.lessThanOrEqualTo(right);
    }

    /**
     * x IN (a, b) as (x = a) OR (x = b).
     */
    private LogicalExpression in(InExpression in, boolean inAggregate) {
        // The left side is translated once; x IN (1, 2, 3) becomes ((x = 1) OR (x = 2)) OR (x =
        // 3).
        MDXExpression left = translate(in.getLeftExpression(), inAggregate);
        LogicalExpression any = null;
        for (Expression value : ((ExpressionList<?>) in.getRightItemsList()).getExpressions()) {
            LogicalExpression equal = left.equalTo(translate(value, inAggregate));
            any = any == null ? equal : any.or(equal);
        }
        // An empty value list leaves no condition, which is rejected rather than read as false.
        if (any == null) {
            throw MdxStatementMetadata.limitation(in + " has no values");
        }
        return in.isNot() ? any.not() : any;
    }

    /**
     * CASE as nested IIf; without ELSE the last branch gives NULL.
     */
    private MDXExpression caseExpression(CaseExpression caseExpression, boolean inAggregate) {
        // Built from the end backwards: CASE WHEN a THEN 1 WHEN b THEN 2 ELSE 3 gives IIf(a, 1,
        // IIf(b, 2, 3)).
        MDXExpression result = caseExpression.getElseExpression() == null
                ? new NullExpression() : translate(caseExpression.getElseExpression(), inAggregate);
        List<WhenClause> whenClauses = caseExpression.getWhenClauses();
        for (int i = whenClauses.size() - 1; i >= 0; i--) {
            WhenClause whenClause = whenClauses.get(i);
            // A simple CASE with a switch value compares it to each WHEN value, translating the
            // switch again for every branch; a searched CASE takes each WHEN as a condition.
            LogicalExpression test = caseExpression.getSwitchExpression() == null
                    ? logical(whenClause.getWhenExpression(), inAggregate)
                    : translate(caseExpression.getSwitchExpression(), inAggregate).equalTo(translate(whenClause.getWhenExpression(), inAggregate));
            result = new IIf(test, translate(whenClause.getThenExpression(), inAggregate), result);
        }
        return result;
    }

    /**
     * Rejects values that translate to something other than a number, such as a hierarchy's
     * current member name used in arithmetic.
     */
    private NumericExpression numeric(Expression expression, boolean inAggregate) {
        MDXExpression translated = translate(expression, inAggregate);
        if (translated instanceof NumericExpression) {
            return (NumericExpression) translated;
        }
        throw MdxStatementMetadata.limitation(expression + " is not a number on a TM1 cube");
    }

    /**
     * Rejects non-strings, such as a measure's value used in concatenation.
     */
    private StringExpression string(Expression expression, boolean inAggregate) {
        MDXExpression translated = translate(expression, inAggregate);
        if (translated instanceof StringExpression) {
            return (StringExpression) translated;
        }
        throw MdxStatementMetadata.limitation(expression + " is not a string on a TM1 cube");
    }

    /**
     * Rejects values that are not conditions, such as a measure or a literal used where a
     * condition is needed.
     */
    private LogicalExpression logical(Expression expression, boolean inAggregate) {
        MDXExpression translated = translate(expression, inAggregate);
        if (translated instanceof LogicalExpression) {
            return (LogicalExpression) translated;
        }
        throw MdxStatementMetadata.limitation(expression + " is not a condition on a TM1 cube");
    }

    // ---------------------------------------------------------------- visits

    @Override
    public NullValue visitExpr(NullValue nullValue) {
        // Each override below hands the inherited writer to visit, so translation at depth 0 and
        // depth tracking apply to every expression kind the parser can produce.
        return visit(nullValue, super::visitExpr);
    }

    @Override
    public JdbcParameter visitExpr(JdbcParameter jdbcParameter) {
        return visit(jdbcParameter, super::visitExpr);
    }

    @Override
    public JdbcNamedParameter visitExpr(JdbcNamedParameter jdbcNamedParameter) {
        return visit(jdbcNamedParameter, super::visitExpr);
    }

    @Override
    public DoubleValue visitExpr(DoubleValue doubleValue) {
        return visit(doubleValue, super::visitExpr);
    }

    /**
     * A top-level number here may be an ORDER BY or GROUP BY position rather than a value.
     */
    @Override
    public LongValue visitExpr(LongValue longValue) {
        return visit(longValue, super::visitExpr);
    }

    @Override
    public HexValue visitExpr(HexValue hexValue) {
        // Kinds translate has no branch for, such as this one, fail as limitations at depth 0
        // before any text is written.
        return visit(hexValue, super::visitExpr);
    }

    @Override
    public DateValue visitExpr(DateValue dateValue) {
        return visit(dateValue, super::visitExpr);
    }

    @Override
    public TimeValue visitExpr(TimeValue timeValue) {
        return visit(timeValue, super::visitExpr);
    }

    @Override
    public TimestampValue visitExpr(TimestampValue timestampValue) {
        return visit(timestampValue, super::visitExpr);
    }

    @Override
    public StringValue visitExpr(StringValue stringValue) {
        return visit(stringValue, super::visitExpr);
    }

    @Override
    public UserVariable visitExpr(UserVariable userVariable) {
        return visit(userVariable, super::visitExpr);
    }

    @Override
    public NumericBind visitExpr(NumericBind numericBind) {
        return visit(numericBind, super::visitExpr);
    }

    @Override
    public OracleHint visitExpr(OracleHint oracleHint) {
        return visit(oracleHint, super::visitExpr);
    }

    @Override
    public NextValExpression visitExpr(NextValExpression nextValExpression) {
        return visit(nextValExpression, super::visitExpr);
    }

    @Override
    public KeyWordExpression visitExpr(KeyWordExpression keyWordExpression) {
        return visit(keyWordExpression, super::visitExpr);
    }

    @Override
    public DateTimeLiteralExpression visitExpr(DateTimeLiteralExpression dateTimeLiteralExpression) {
        return visit(dateTimeLiteralExpression, super::visitExpr);
    }

    @Override
    public TimeKeyExpression visitExpr(TimeKeyExpression timeKeyExpression) {
        return visit(timeKeyExpression, super::visitExpr);
    }

    @Override
    public BitwiseRightShift visitExpr(BitwiseRightShift bitwiseRightShift) {
        return visit(bitwiseRightShift, super::visitExpr);
    }

    @Override
    public BitwiseLeftShift visitExpr(BitwiseLeftShift bitwiseLeftShift) {
        return visit(bitwiseLeftShift, super::visitExpr);
    }

    @Override
    public Addition visitExpr(Addition addition) {
        return visit(addition, super::visitExpr);
    }

    @Override
    public Division visitExpr(Division division) {
        return visit(division, super::visitExpr);
    }

    @Override
    public Multiplication visitExpr(Multiplication multiplication) {
        return visit(multiplication, super::visitExpr);
    }

    @Override
    public Subtraction visitExpr(Subtraction subtraction) {
        return visit(subtraction, super::visitExpr);
    }

    @Override
    public Modulo visitExpr(Modulo modulo) {
        return visit(modulo, super::visitExpr);
    }

    @Override
    public Concat visitExpr(Concat concat) {
        return visit(concat, super::visitExpr);
    }

    @Override
    public BitwiseAnd visitExpr(BitwiseAnd bitwiseAnd) {
        return visit(bitwiseAnd, super::visitExpr);
    }

    @Override
    public BitwiseOr visitExpr(BitwiseOr bitwiseOr) {
        return visit(bitwiseOr, super::visitExpr);
    }

    @Override
    public BitwiseXor visitExpr(BitwiseXor bitwiseXor) {
        return visit(bitwiseXor, super::visitExpr);
    }

    @Override
    public AndExpression visitExpr(AndExpression andExpression) {
        return visit(andExpression, super::visitExpr);
    }

    @Override
    public OrExpression visitExpr(OrExpression orExpression) {
        return visit(orExpression, super::visitExpr);
    }

    @Override
    public EqualsTo visitExpr(EqualsTo equalsTo) {
        return visit(equalsTo, super::visitExpr);
    }

    @Override
    public GreaterThan visitExpr(GreaterThan greaterThan) {
        return visit(greaterThan, super::visitExpr);
    }

    @Override
    public GreaterThanEquals visitExpr(GreaterThanEquals greaterThanEquals) {
        return visit(greaterThanEquals, super::visitExpr);
    }

    @Override
    public MinorThan visitExpr(MinorThan minorThan) {
        return visit(minorThan, super::visitExpr);
    }

    @Override
    public MinorThanEquals visitExpr(MinorThanEquals minorThanEquals) {
        return visit(minorThanEquals, super::visitExpr);
    }

    @Override
    public NotEqualsTo visitExpr(NotEqualsTo notEqualsTo) {
        return visit(notEqualsTo, super::visitExpr);
    }

    @Override
    public Matches visitExpr(Matches matches) {
        return visit(matches, super::visitExpr);
    }

    @Override
    public RegExpMatchOperator visitExpr(RegExpMatchOperator regExpMatchOperator) {
        return visit(regExpMatchOperator, super::visitExpr);
    }

    @Override
    public RegExpMySQLOperator visitExpr(RegExpMySQLOperator regExpMySQLOperator) {
        return visit(regExpMySQLOperator, super::visitExpr);
    }

    @Override
    public JsonOperator visitExpr(JsonOperator jsonOperator) {
        return visit(jsonOperator, super::visitExpr);
    }

    @Override
    public LikeExpression visitExpr(LikeExpression likeExpression) {
        return visit(likeExpression, super::visitExpr);
    }

    @Override
    public SignedExpression visitExpr(SignedExpression signedExpression) {
        return visit(signedExpression, super::visitExpr);
    }

    @Override
    public Parenthesis visitExpr(Parenthesis parenthesis) {
        // Parentheses are peeled off during translation, so (a) and a translate the same way.
        return visit(parenthesis, super::visitExpr);
    }

    @Override
    public NotExpression visitExpr(NotExpression notExpression) {
        return visit(notExpression, super::visitExpr);
    }

    @Override
    public Between visitExpr(Between between) {
        return visit(between, super::visitExpr);
    }

    @Override
    public InExpression visitExpr(InExpression inExpression) {
        return visit(inExpression, super::visitExpr);
    }

    @Override
    public IsNullExpression visitExpr(IsNullExpression isNullExpression) {
        return visit(isNullExpression, super::visitExpr);
    }

    @Override
    public ExistsExpression visitExpr(ExistsExpression existsExpression) {
        // WHERE EXISTS (...) is translated at depth 0 and fails as a limitation.
        return visit(existsExpression, super::visitExpr);
    }

    @Override
    public AllComparisonExpression visitExpr(AllComparisonExpression allComparisonExpression) {
        return visit(allComparisonExpression, super::visitExpr);
    }

    @Override
    public AnyComparisonExpression visitExpr(AnyComparisonExpression anyComparisonExpression) {
        return visit(anyComparisonExpression, super::visitExpr);
    }

    @Override
    public CollateExpression visitExpr(CollateExpression collateExpression) {
        return visit(collateExpression, super::visitExpr);
    }

    @Override
    public AtTimeZoneExpression visitExpr(AtTimeZoneExpression atTimeZoneExpression) {
        return visit(atTimeZoneExpression, super::visitExpr);
    }

    @Override
    public PrefixedExpression visitExpr(PrefixedExpression prefixedExpression) {
        return visit(prefixedExpression, super::visitExpr);
    }

    @Override
    public JsonExpression visitExpr(JsonExpression jsonExpression) {
        return visit(jsonExpression, super::visitExpr);
    }

    @Override
    public OracleHierarchicalExpression visitExpr(OracleHierarchicalExpression oracleHierarchicalExpression) {
        return visit(oracleHierarchicalExpression, super::visitExpr);
    }

    @Override
    public Column visitExpr(Column column) {
        // A top-level column is where select resolves a hierarchy item by name.
        return visit(column, super::visitExpr);
    }

    @Override
    public SubSelect visitExpr(SubSelect subSelect) {
        // A sub-select passed whole to a clause fails in translate; its inner items are caught by
        // the buffer check in select.
        return visit(subSelect, super::visitExpr);
    }

    @Override
    public CaseExpression visitExpr(CaseExpression caseExpression) {
        return visit(caseExpression, super::visitExpr);
    }

    @Override
    public WhenClause visitExpr(WhenClause whenClause) {
        // A WHEN clause is normally reached inside its CASE at depth above 0, so it is only
        // written.
        return visit(whenClause, super::visitExpr);
    }

    @Override
    public CastExpression visitExpr(CastExpression castExpression) {
        return visit(castExpression, super::visitExpr);
    }

    @Override
    public TryCastExpression visitExpr(TryCastExpression tryCastExpression) {
        return visit(tryCastExpression, super::visitExpr);
    }

    @Override
    public Function visitExpr(Function function) {
        return visit(function, super::visitExpr);
    }

    @Override
    public FixedExpression visitExpr(FixedExpression fixedExpression) {
        return visit(fixedExpression, super::visitExpr);
    }

    @Override
    public AnalyticExpression visitExpr(AnalyticExpression analyticExpression) {
        // A windowed aggregate is an AnalyticExpression, not a Function, so translate rejects it
        // even for SUM.
        return visit(analyticExpression, super::visitExpr);
    }

    @Override
    public KeepExpression visitExpr(KeepExpression keepExpression) {
        return visit(keepExpression, super::visitExpr);
    }

    @Override
    public MySQLGroupConcat visitExpr(MySQLGroupConcat mySQLGroupConcat) {
        return visit(mySQLGroupConcat, super::visitExpr);
    }

    @Override
    public ExtractExpression visitExpr(ExtractExpression extractExpression) {
        return visit(extractExpression, super::visitExpr);
    }

    @Override
    public IntervalExpression visitExpr(IntervalExpression intervalExpression) {
        return visit(intervalExpression, super::visitExpr);
    }

    @Override
    public ValueListExpression visitExpr(ValueListExpression valueListExpression) {
        return visit(valueListExpression, super::visitExpr);
    }

    @Override
    public RowConstructor visitExpr(RowConstructor rowConstructor) {
        // Row constructors, like the other kinds without a translate branch, end in a limitation
        // at depth 0.
        return visit(rowConstructor, super::visitExpr);
    }
}
