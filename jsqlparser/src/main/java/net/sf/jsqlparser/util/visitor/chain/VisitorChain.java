/*
 * Runs each node handed to these overrides through three stages in order: a list of pre-visitors,
 * a base step (the inherited super.visit or a dispatch back into this object), and a list of
 * post-visitors. Each stage receives the previous stage's result, and a null from any stage drops
 * the node. Methods that must return the node's own class use visitChain and executeChain,
 * reaching each chained visitor through acceptJsqlVisitor or through a context entry such as
 * visitSelectWhere that also receives the owning node. The visitExpr, visitStatement, visitSelect,
 * visitFromItem, visitItemsList, visitSetOp, visitSelectItem and visitCase entries use
 * visitTypeChain and executeTypedChain, where a visitor may return another class of the same kind,
 * and the new node is then dispatched afresh through this object. The two visitor lists, fixed at
 * construction, are the only state, and this object is passed back into accept calls, so items
 * reached that way re-enter these overrides.
 */
package net.sf.jsqlparser.util.visitor.chain;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.sf.jsqlparser.JsqlObject;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.AllComparisonExpression;
import net.sf.jsqlparser.expression.AnalyticExpression;
import net.sf.jsqlparser.expression.AnyComparisonExpression;
import net.sf.jsqlparser.expression.AtTimeZoneExpression;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.CollateExpression;
import net.sf.jsqlparser.expression.DateTimeLiteralExpression;
import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitor;
import net.sf.jsqlparser.expression.ExtractExpression;
import net.sf.jsqlparser.expression.HexValue;
import net.sf.jsqlparser.expression.IntervalExpression;
import net.sf.jsqlparser.expression.JdbcNamedParameter;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.JsonExpression;
import net.sf.jsqlparser.expression.KeepExpression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.MySQLGroupConcat;
import net.sf.jsqlparser.expression.MySQLIndexHint;
import net.sf.jsqlparser.expression.NextValExpression;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.NumericBind;
import net.sf.jsqlparser.expression.OracleHierarchicalExpression;
import net.sf.jsqlparser.expression.OracleHint;
import net.sf.jsqlparser.expression.OrderByClause;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.PartitionByClause;
import net.sf.jsqlparser.expression.RowConstructor;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.expression.TimeValue;
import net.sf.jsqlparser.expression.TimestampValue;
import net.sf.jsqlparser.expression.UserVariable;
import net.sf.jsqlparser.expression.ValueListExpression;
import net.sf.jsqlparser.expression.WhenClause;
import net.sf.jsqlparser.expression.WindowElement;
import net.sf.jsqlparser.expression.WindowOffset;
import net.sf.jsqlparser.expression.WindowRange;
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
import net.sf.jsqlparser.expression.operators.relational.ItemsList;
import net.sf.jsqlparser.expression.operators.relational.ItemsListVisitor;
import net.sf.jsqlparser.expression.operators.relational.JsonOperator;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.Matches;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.MultiExpressionList;
import net.sf.jsqlparser.expression.operators.relational.NamedExpressionList;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.expression.operators.relational.RegExpMatchOperator;
import net.sf.jsqlparser.expression.operators.relational.RegExpMySQLOperator;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Database;
import net.sf.jsqlparser.schema.Server;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Block;
import net.sf.jsqlparser.statement.Commit;
import net.sf.jsqlparser.statement.DescribeStatement;
import net.sf.jsqlparser.statement.ExplainStatement;
import net.sf.jsqlparser.statement.SetStatement;
import net.sf.jsqlparser.statement.ShowStatement;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.StatementVisitor;
import net.sf.jsqlparser.statement.Statements;
import net.sf.jsqlparser.statement.UseStatement;
import net.sf.jsqlparser.statement.alter.Alter;
import net.sf.jsqlparser.statement.alter.AlterExpression;
import net.sf.jsqlparser.statement.alter.DeferrableConstraint;
import net.sf.jsqlparser.statement.alter.EnableConstraint;
import net.sf.jsqlparser.statement.alter.ValidateConstraint;
import net.sf.jsqlparser.statement.comment.Comment;
import net.sf.jsqlparser.statement.create.index.CreateIndex;
import net.sf.jsqlparser.statement.create.table.CheckConstraint;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.statement.create.table.ColumnDefinition;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.create.table.ExcludeConstraint;
import net.sf.jsqlparser.statement.create.table.ForeignKeyIndex;
import net.sf.jsqlparser.statement.create.table.Index;
import net.sf.jsqlparser.statement.create.table.NamedConstraint;
import net.sf.jsqlparser.statement.create.view.AlterView;
import net.sf.jsqlparser.statement.create.view.CreateView;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.drop.Drop;
import net.sf.jsqlparser.statement.execute.Execute;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.merge.Merge;
import net.sf.jsqlparser.statement.merge.MergeInsert;
import net.sf.jsqlparser.statement.merge.MergeUpdate;
import net.sf.jsqlparser.statement.replace.Replace;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.Distinct;
import net.sf.jsqlparser.statement.select.ExceptOp;
import net.sf.jsqlparser.statement.select.ExpressionListItem;
import net.sf.jsqlparser.statement.select.Fetch;
import net.sf.jsqlparser.statement.select.First;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.FromItemVisitor;
import net.sf.jsqlparser.statement.select.FunctionItem;
import net.sf.jsqlparser.statement.select.GroupByElement;
import net.sf.jsqlparser.statement.select.IntersectOp;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.KSQLJoinWindow;
import net.sf.jsqlparser.statement.select.LateralSubSelect;
import net.sf.jsqlparser.statement.select.Limit;
import net.sf.jsqlparser.statement.select.MinusOp;
import net.sf.jsqlparser.statement.select.Offset;
import net.sf.jsqlparser.statement.select.OptimizeFor;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.ParenthesisFromItem;
import net.sf.jsqlparser.statement.select.Pivot;
import net.sf.jsqlparser.statement.select.PivotXml;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SelectVisitor;
import net.sf.jsqlparser.statement.select.SetOperation;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.SetOperationVisitor;
import net.sf.jsqlparser.statement.select.Skip;
import net.sf.jsqlparser.statement.select.SubJoin;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.statement.select.TableFunction;
import net.sf.jsqlparser.statement.select.Top;
import net.sf.jsqlparser.statement.select.UnionOp;
import net.sf.jsqlparser.statement.select.ValuesList;
import net.sf.jsqlparser.statement.select.Wait;
import net.sf.jsqlparser.statement.select.WithItem;
import net.sf.jsqlparser.statement.truncate.Truncate;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.upsert.Upsert;
import net.sf.jsqlparser.statement.values.ValuesStatement;
import net.sf.jsqlparser.util.visitor.BaseMutableVisitor;
import net.sf.jsqlparser.util.visitor.FullMutableVisitor;

/**
 * Provides an intercepting/decoration chain of {@link ChainedVisitor}s to further beef up the
 * {@link BaseMutableVisitor} base-class.
 *
 * @param <X> the type parameter of the visitors applied before visiting
 * @param <Y> the type parameter of the visitors applied after visiting
 */
public class VisitorChain<X, Y> extends BaseMutableVisitor {

    /**
     * Pre-visitors run in list order before the base visit. The list is stored as passed, not
     * copied, so later changes the caller makes to it change this chain. The typed chains below
     * pass this list on as a list of FullMutableVisitor, so every ChainedVisitor must also serve
     * as a full visitor.
     */
    private final List<ChainedVisitor<X>> preVisitors;
    /**
     * Post-visitors run in list order on the base visit's result, under the same storage rule as
     * the pre-visitors.
     */
    private final List<ChainedVisitor<Y>> postVisitors;

    /**
     * Initializes the visitor.
     *
     * @param preVisitors visitor decorations to be applied before visiting.
     * @param postVisitors visitor decorations to be applied after visiting.
     */
    public VisitorChain(List<ChainedVisitor<X>> preVisitors, List<ChainedVisitor<Y>> postVisitors) {
        // Neither list is checked for null here. A null list fails with a NullPointerException
        // only when the first non-null node reaches it. X and Y only type the list elements: the
        // chaining code treats every visitor as ChainedVisitor<?>, so they never affect dispatch.
        this.preVisitors = preVisitors;
        // Nothing here sorts, filters or de-duplicates the lists. A visitor listed twice runs
        // twice per node, and its second call gets the first call's output.
        this.postVisitors = postVisitors;
    }

    /**
     *
     * @param <N> default parse-tree node.
     * @return null if the visit-result is not forwarded to the next visitor.
     */
    private <N> N visitChain(List<? extends ChainedVisitor<?>> visitors, N item,
            BiFunction<ChainedVisitor<?>, N, N> visitorFunc) {
        // Returning here keeps null from ever reaching a visitor.
        if (item == null) {
            return null;
        }
        // Each visitor receives the previous visitor's output, not the original item. An empty
        // list returns the item unchanged.
        for (ChainedVisitor<?> visitor : visitors) {
            // visitorFunc chooses which entry of the visitor runs: acceptJsqlVisitor on the node
            // for the plain visits, or a context method such as visitSelectLimit that also passes
            // the owning select.
            N visitVal = visitorFunc.apply(visitor, item);
            // don't forward visited value
            if (visitVal == null) {
                // Returning here skips every remaining visitor in the list. The caller reads the
                // null as a dropped node.
                return null;
            }
            // Example: with visitors A and B, if A replaces column x with column y, then B
            // receives y and the chain returns B's output for y. B never sees x.
            item = visitVal;
        }
        // Reached only when every visitor returned non-null, so the value is the last visitor's
        // output.
        return item;
    }

    /**
     * A null item returns null before any visitor runs. If the pre-chain yields null, visitChain
     * on the post-visitors returns null at once, so no post-visitor sees a dropped node.
     */
    private <N> N executeChain(N item, Function<N, N> baseVisitFunc,
            BiFunction<ChainedVisitor<?>, N, N> visitorFunc) {
        // Checking before the pre-chain means a null input never touches either list field. A null
        // list therefore fails only for non-null nodes.
        if (item == null) {
            return null;
        }
        // pre-visitors, then the base visit, then the post-visitors
        item = visitChain(this.preVisitors, item, visitorFunc);
        // The base step gets the pre-chain's output, so it works on the node a pre-visitor put in
        // place rather than the original. A null from the pre-chain is handed to the inherited
        // visitIfNotNull and not checked here.
        item = visitIfNotNull(item, baseVisitFunc);
        // Post-visitors receive the base visit's result, not the pre-chain's output. A null from
        // the base visit ends the chain with null.
        return visitChain(this.postVisitors, item, visitorFunc);
    }

    /**
     * Example: with pre-list [A] and post-list [B], visit(Division d) returns
     * B(super.visit(A(d))). A and B are each called as acceptJsqlVisitor on the node they receive.
     * The suppressed warning covers only the cast of acceptJsqlVisitor's result back to N.
     */
    @SuppressWarnings("unchecked")
    private <N extends JsqlObject> N executeChain(N item, Function<N, N> visitor) {
        // Chained visitors are reached through the node's acceptJsqlVisitor, not called directly.
        // The cast to N is unchecked. A visitor returning a node of another class leads to a
        // ClassCastException at the calling visit method, whose return type is the concrete node
        // class.
        return executeChain(item, visitor, (v, n) -> (N) n.acceptJsqlVisitor(v));
    }

    /**
     * Runs each visitor's typed entry, for example visitExpr or visitStatement, in list order.
     * Each visitor receives the previous visitor's result. A null item returns null, and an empty
     * list returns the item as given.
     */
    private <M, N> M visitTypeChain(List<? extends FullMutableVisitor> visitors, N item,
            BiFunction<FullMutableVisitor, N, M> visitorFunc) {
        // The null check comes before the first cast, so null input runs no visitor and returns
        // null.
        if (item == null) {
            return null;
        }
        // The casts between N and M are unchecked and erased at runtime. A visitor that returns an
        // unexpected kind of object therefore fails with a ClassCastException only where a
        // concrete type is first required, not in this method.
        M current = (M) item;
        // Visitors are passed as FullMutableVisitor here, so visitorFunc may call any typed entry,
        // such as visitStatement or visitFromItem, not only acceptJsqlVisitor.
        for (FullMutableVisitor visitor : visitors) {
            // The cast to N only satisfies the compiler. The loop continues only while the class
            // check passes, so each call inside it gets the item's class or a subclass.
            current = visitorFunc.apply(visitor, (N) current);
            // A null from any visitor drops the node. Later visitors in the list never run, and
            // the caller receives null.
            if (current == null) {
                return null;
            }
            // The check uses the runtime class of the original item, not a declared type. A
            // visitor that returns a subclass of that class keeps the loop going. Any other class,
            // even another implementation of the same interface such as a different Expression,
            // ends the loop. The remaining visitors in the list are skipped, and only the result
            // of the call made on this chain is returned.
            if (!item.getClass().isInstance(current)) {
                // the type changed: let this chain handle the new node AND return
                return (M) ((JsqlObject) current).acceptJsqlVisitor(this);
            }
        }
        // Reached when every visitor kept the item's class. For an empty list this is the item
        // itself.
        return current;
    }

    /**
     * Example: visitStatement(Delete d) with pre-list [A]. If A returns a Delete, the base step
     * and the post-visitors follow. If A returns an Update, visitTypeChain has already dispatched
     * that Update through this object, and its result is returned. A post-visitor that changes the
     * class also re-dispatches the new node through this object, and that dispatch may run the
     * pre-visitors on it again.
     */
    @SuppressWarnings("unchecked")
    private <M, N> M executeTypedChain(N item, BiFunction<FullMutableVisitor, N, M> visitorFunc) {
        if (item == null) {
            return null;
        }
        // execute the pre-chain
        M current = visitTypeChain(preVisitors, item, visitorFunc);
        // if the pre-chain result is no longer of the item's type, return as-is.
        if (!item.getClass().isInstance(current)) {
            // A null from the pre-chain also ends here, because isInstance(null) is false, so a
            // dropped node returns null without the base step. If the re-dispatched node comes
            // back as an instance of the original class, the check passes and the base and post
            // steps run on it as well.
            return current;
        }
        // visit the default visitor
        current = (M) ((JsqlObject) current).acceptJsqlVisitor(this);
        // execute the post-chain
        return visitTypeChain(postVisitors, (N) current, visitorFunc);
    }

    /**
     * Every plain visit override follows this pattern: chained visitors get the node through
     * acceptJsqlVisitor, and the base step is super.visit. Calling this.visit in the base step
     * would re-enter this override for the same node and recurse through the chain without end.
     * The result must stay of the declared class, or the return fails with a ClassCastException.
     */
    @Override
    public Addition visit(final Addition addition) {
        return executeChain(addition, (a) -> super.visit(a));
    }

    /**
     * Example: with pre-list [A, B] and an empty post-list, A gets the BitwiseAnd, B gets A's
     * result, and super.visit gets B's result. That result is returned as a BitwiseAnd.
     */
    @Override
    public BitwiseAnd visit(final BitwiseAnd bitwiseAnd) {
        return executeChain(bitwiseAnd, (bw) -> super.visit(bw));
    }

    /**
     * A pre-visitor that returns null here makes this method return null. Neither super.visit nor
     * any post-visitor sees the shift.
     */
    @Override
    public BitwiseLeftShift visit(final BitwiseLeftShift bitwiseLeftShift) {
        return executeChain(bitwiseLeftShift, (b) -> super.visit(b));
    }

    /**
     * Replacing a BitwiseOr with another expression class belongs in visitExpr(BitwiseOr), whose
     * typed chain accepts any Expression. This entry must hand back a BitwiseOr.
     */
    @Override
    public BitwiseOr visit(final BitwiseOr bitwiseOr) {
        return executeChain(bitwiseOr, (b) -> super.visit(b));
    }

    @Override
    public BitwiseRightShift visit(final BitwiseRightShift bitwiseRightShift) {
        return executeChain(bitwiseRightShift, (b) -> super.visit(b));
    }

    @Override
    public BitwiseXor visit(final BitwiseXor bitwiseXor) {
        return executeChain(bitwiseXor, (b) -> super.visit(b));
    }

    /**
     * A pre-visitor may build a new Concat object. The base step and the post-visitors then work
     * on that object, and the original Concat is not revisited.
     */
    @Override
    public Concat visit(final Concat concat) {
        return executeChain(concat, (b) -> super.visit(b));
    }

    /**
     * With both lists empty, visitChain returns the Division unchanged on each side, and the
     * result is exactly what super.visit returns.
     */
    @Override
    public Division visit(final Division division) {
        return executeChain(division, (d) -> super.visit(d));
    }

    @Override
    public Modulo visit(final Modulo modulo) {
        return executeChain(modulo, (m) -> super.visit(m));
    }

    @Override
    public Multiplication visit(final Multiplication multiplication) {
        return executeChain(multiplication, (m) -> super.visit(m));
    }

    @Override
    public Subtraction visit(final Subtraction subtraction) {
        return executeChain(subtraction, (s) -> super.visit(s));
    }

    /**
     * The AND and OR nodes run the same three stages. A visitor that drops one of them returns
     * null to whoever called this method, and the sibling operand is not touched here.
     */
    @Override
    public AndExpression visit(final AndExpression andExpression) {
        return executeChain(andExpression, (a) -> super.visit(a));
    }

    @Override
    public OrExpression visit(final OrExpression orExpression) {
        return executeChain(orExpression, (o) -> super.visit(o));
    }

    /**
     * The Between itself travels the chain. Its bounds reach the visitors only if the base step
     * dispatches them back into this object.
     */
    @Override
    public Between visit(final Between between) {
        return executeChain(between, (b) -> super.visit(b));
    }

    @Override
    public EqualsTo visit(final EqualsTo equalsTo) {
        return executeChain(equalsTo, (e) -> super.visit(e));
    }

    @Override
    public ExistsExpression visit(final ExistsExpression existsExpression) {
        return executeChain(existsExpression, (e) -> super.visit(e));
    }

    /**
     * ExpressionList also has a typed entry, visitItemsList(ExpressionList), where it may become
     * another ItemsList. Here it must remain an ExpressionList.
     */
    @Override
    public ExpressionList visit(final ExpressionList expressionList) {
        return executeChain(expressionList, (e) -> super.visit(e));
    }

    @Override
    public GreaterThan visit(final GreaterThan greaterThan) {
        return executeChain(greaterThan, (g) -> super.visit(g));
    }

    @Override
    public GreaterThanEquals visit(final GreaterThanEquals greaterThanEquals) {
        return executeChain(greaterThanEquals, (g) -> super.visit(g));
    }

    /**
     * A null from any stage makes this return null. What an enclosing node does with a null
     * InExpression depends on the caller.
     */
    @Override
    public InExpression visit(final InExpression inExpression) {
        return executeChain(inExpression, (i) -> super.visit(i));
    }

    @Override
    public IsNullExpression visit(final IsNullExpression isNullExpression) {
        return executeChain(isNullExpression, (i) -> super.visit(i));
    }

    @Override
    public JsonOperator visit(final JsonOperator jsonOperator) {
        return executeChain(jsonOperator, (j) -> super.visit(j));
    }

    @Override
    public LikeExpression visit(final LikeExpression likeExpression) {
        return executeChain(likeExpression, (l) -> super.visit(l));
    }

    @Override
    public Matches visit(final Matches matches) {
        return executeChain(matches, (m) -> super.visit(m));
    }

    @Override
    public MinorThan visit(final MinorThan minorThan) {
        return executeChain(minorThan, (m) -> super.visit(m));
    }

    @Override
    public MinorThanEquals visit(final MinorThanEquals minorThanEquals) {
        return executeChain(minorThanEquals, (m) -> super.visit(m));
    }

    /**
     * MultiExpressionList and NamedExpressionList follow the same plain chain and have typed
     * counterparts in the visitItemsList group.
     */
    @Override
    public MultiExpressionList visit(final MultiExpressionList multiExpressionList) {
        return executeChain(multiExpressionList, (m) -> super.visit(m));
    }

    @Override
    public NamedExpressionList visit(final NamedExpressionList namedExpressionList) {
        return executeChain(namedExpressionList, (n) -> super.visit(n));
    }

    @Override
    public NotEqualsTo visit(final NotEqualsTo notEqualsTo) {
        return executeChain(notEqualsTo, (n) -> super.visit(n));
    }

    @Override
    public RegExpMatchOperator visit(final RegExpMatchOperator regExpMatchOperator) {
        return executeChain(regExpMatchOperator, (e) -> super.visit(e));
    }

    @Override
    public RegExpMySQLOperator visit(final RegExpMySQLOperator regExpMySQLOperator) {
        return executeChain(regExpMySQLOperator, (e) -> super.visit(e));
    }

    /**
     * Alias has no typed entry in this class, so this plain chain is the only place here where
     * visitors can change an alias, and only into another Alias.
     */
    @Override
    public Alias visit(final Alias alias) {
        return executeChain(alias, (a) -> super.visit(a));
    }

    @Override
    public AllComparisonExpression visit(final AllComparisonExpression allComparisonExpression) {
        return executeChain(allComparisonExpression, (a) -> super.visit(a));
    }

    /**
     * The analytic parts have their own context entries further down: partition by, order by,
     * keep, parameters and the expression lists. Each runs the pre, base, post sequence on that
     * part.
     */
    @Override
    public AnalyticExpression visit(final AnalyticExpression analyticExpression) {
        return executeChain(analyticExpression, (a) -> super.visit(a));
    }

    @Override
    public AnyComparisonExpression visit(final AnyComparisonExpression anyComparisonExpression) {
        return executeChain(anyComparisonExpression, (a) -> super.visit(a));
    }

    /**
     * The switch, else, when and then parts have separate entries below that use the typed chain.
     * The CaseExpression itself stays a CaseExpression here.
     */
    @Override
    public CaseExpression visit(final CaseExpression caseExpression) {
        return executeChain(caseExpression, (c) -> super.visit(c));
    }

    @Override
    public Expression visitCaseSwitch(final CaseExpression caseExpression,
            final Expression switchExpression) {
        // The owning caseExpression is captured once and handed unchanged to every visitor; only
        // the switch expression travels along the chain. N is Expression here, so any Expression
        // passes the lambda. The loop still stops at the first result whose class differs from the
        // original switch expression. The else, when and then entries below follow the same rule.
        return executeTypedChain(switchExpression, (v, e) -> v.visitCaseSwitch(caseExpression, e));
    }

    /**
     * Example: if a visitor turns a LongValue else branch into a StringValue, the loop stops at
     * that visitor. The StringValue is dispatched through this object, and that result is returned
     * as the else expression.
     */
    @Override
    public Expression visitCaseElse(final CaseExpression caseExpression,
            final Expression elseExpression) {
        return executeTypedChain(elseExpression, (v, e) -> v.visitCaseElse(caseExpression, e));
    }

    /**
     * The WhenClause is context only, and the when condition is the value passed along. A null
     * condition skips every visitor and returns null.
     */
    @Override
    public Expression visitCaseWhen(final WhenClause whenClause, final Expression whenExpression) {
        return executeTypedChain(whenExpression, (v, e) -> v.visitCaseWhen(whenClause, e));
    }

    /**
     * After the pre-visitors, the then expression goes to this object's acceptJsqlVisitor for the
     * base step and then to the post-visitors. Each visitor receives whenClause unchanged.
     */
    @Override
    public Expression visitCaseThen(final WhenClause whenClause, final Expression thenExpression) {
        return executeTypedChain(thenExpression, (v, e) -> v.visitCaseThen(whenClause, e));
    }

    /**
     * The cast node keeps its class through this chain. Its type and operand change only if a
     * visitor or the base step returns a modified CastExpression.
     */
    @Override
    public CastExpression visit(final CastExpression castExpression) {
        return executeChain(castExpression, (c) -> super.visit(c));
    }

    @Override
    public CollateExpression visit(final CollateExpression collateExpression) {
        return executeChain(collateExpression, (c) -> super.visit(c));
    }

    @Override
    public AtTimeZoneExpression visit(final AtTimeZoneExpression atTimeZoneExpression) {
        return executeChain(atTimeZoneExpression, (a) -> super.visit(a));
    }

    @Override
    public DateTimeLiteralExpression visit(final DateTimeLiteralExpression dateTimeLiteralExpression) {
        return executeChain(dateTimeLiteralExpression, (d) -> super.visit(d));
    }

    /**
     * Date, double, hex, long, string, time and timestamp literals each use this same plain chain.
     * A visitor may return a fresh literal object of the same class.
     */
    @Override
    public DateValue visit(final DateValue dateValue) {
        return executeChain(dateValue, (d) -> super.visit(d));
    }

    @Override
    public DoubleValue visit(final DoubleValue doubleValue) {
        return executeChain(doubleValue, (d) -> super.visit(d));
    }

    @Override
    public ExtractExpression visit(final ExtractExpression extractExpression) {
        return executeChain(extractExpression, (e) -> super.visit(e));
    }

    /**
     * The fully qualified name is needed because java.util.function.Function is imported for the
     * chain helpers.
     */
    @Override
    public net.sf.jsqlparser.expression.Function visit(final net.sf.jsqlparser.expression.Function function) {
        return executeChain(function, (f) -> super.visit(f));
    }

    @Override
    public HexValue visit(final HexValue hexValue) {
        return executeChain(hexValue, (h) -> super.visit(h));
    }

    @Override
    public IntervalExpression visit(final IntervalExpression intervalExpression) {
        return executeChain(intervalExpression, (i) -> super.visit(i));
    }

    /**
     * Dropping a parameter by returning null returns null to the caller. Nothing in this method
     * renumbers or adjusts other parameters.
     */
    @Override
    public JdbcNamedParameter visit(final JdbcNamedParameter jdbcNamedParameter) {
        return executeChain(jdbcNamedParameter, (j) -> super.visit(j));
    }

    @Override
    public JdbcParameter visit(final JdbcParameter jdbcParameter) {
        return executeChain(jdbcParameter, (j) -> super.visit(j));
    }

    @Override
    public JsonExpression visit(final JsonExpression jsonExpression) {
        return executeChain(jsonExpression, (j) -> super.visit(j));
    }

    @Override
    public KeepExpression visit(final KeepExpression keepExpression) {
        return executeChain(keepExpression, (k) -> super.visit(k));
    }

    @Override
    public LongValue visit(final LongValue longValue) {
        // Example: pre-visitor A returns a new LongValue in place of the original. super.visit
        // gets A's object, and the post-visitors get whatever super.visit returns.
        return executeChain(longValue, (l) -> super.visit(l));
    }

    @Override
    public MySQLGroupConcat visit(final MySQLGroupConcat mySQLGroupConcat) {
        return executeChain(mySQLGroupConcat, (m) -> super.visit(m));
    }

    @Override
    public MySQLIndexHint visit(final MySQLIndexHint mySQLIndexHint) {
        return executeChain(mySQLIndexHint, (m) -> super.visit(m));
    }

    @Override
    public NextValExpression visit(final NextValExpression nextValExpression) {
        return executeChain(nextValExpression, (n) -> super.visit(n));
    }

    /**
     * A visitor that wants to remove the NOT and keep only its operand must use
     * visitExpr(NotExpression), because this entry has to return a NotExpression.
     */
    @Override
    public NotExpression visit(final NotExpression notExpression) {
        return executeChain(notExpression, (n) -> super.visit(n));
    }

    /**
     * A NullValue node is an ordinary object here. Its chain returns null only when some stage
     * returns null, not because of what the node represents.
     */
    @Override
    public NullValue visit(final NullValue nullValue) {
        return executeChain(nullValue, (n) -> super.visit(n));
    }

    @Override
    public NumericBind visit(final NumericBind numericBind) {
        return executeChain(numericBind, (n) -> super.visit(n));
    }

    @Override
    public OracleHierarchicalExpression visit(
            final OracleHierarchicalExpression oracleHierarchicalExpression) {
        return executeChain(oracleHierarchicalExpression, (o) -> super.visit(o));
    }

    @Override
    public OracleHint visit(final OracleHint oracleHint) {
        return executeChain(oracleHint, (o) -> super.visit(o));
    }

    @Override
    public OrderByClause visit(final OrderByClause orderByClause) {
        return executeChain(orderByClause, (o) -> super.visit(o));
    }

    /**
     * Parenthesis also has a typed visitExpr entry, where a visitor could unwrap it into another
     * Expression class. This entry keeps the Parenthesis.
     */
    @Override
    public Parenthesis visit(final Parenthesis parenthesis) {
        return executeChain(parenthesis, (p) -> super.visit(p));
    }

    @Override
    public PartitionByClause visit(final PartitionByClause partitionByClause) {
        return executeChain(partitionByClause, (p) -> super.visit(p));
    }

    @Override
    public RowConstructor visit(final RowConstructor rowConstructor) {
        return executeChain(rowConstructor, (r) -> super.visit(r));
    }

    @Override
    public SignedExpression visit(final SignedExpression signedExpression) {
        return executeChain(signedExpression, (s) -> super.visit(s));
    }

    /**
     * The chain never looks inside the string. Any change to its text comes from a visitor
     * returning a StringValue with different contents.
     */
    @Override
    public StringValue visit(final StringValue stringValue) {
        return executeChain(stringValue, (s) -> super.visit(s));
    }

    @Override
    public TimeKeyExpression visit(final TimeKeyExpression timeKeyExpression) {
        return executeChain(timeKeyExpression, (t) -> super.visit(t));
    }

    @Override
    public TimestampValue visit(final TimestampValue timestampValue) {
        return executeChain(timestampValue, (t) -> super.visit(t));
    }

    @Override
    public TimeValue visit(final TimeValue timeValue) {
        return executeChain(timeValue, (t) -> super.visit(t));
    }

    @Override
    public UserVariable visit(final UserVariable userVariable) {
        return executeChain(userVariable, (e) -> super.visit(e));
    }

    @Override
    public ValueListExpression visit(final ValueListExpression valueListExpression) {
        return executeChain(valueListExpression, (v) -> super.visit(v));
    }

    /**
     * visitExpr(WhenClause) uses this same plain chain, so both entries treat a WhenClause alike.
     */
    @Override
    public WhenClause visit(final WhenClause whenClause) {
        return executeChain(whenClause, (w) -> super.visit(w));
    }

    @Override
    public WindowElement visit(final WindowElement windowElement) {
        return executeChain(windowElement, (w) -> super.visit(w));
    }

    @Override
    public WindowOffset visit(final WindowOffset windowOffset) {
        return executeChain(windowOffset, (w) -> super.visit(w));
    }

    @Override
    public WindowRange visit(final WindowRange windowRange) {
        return executeChain(windowRange, (w) -> super.visit(w));
    }

    /**
     * Example: pre-visitor A returns a new Column for an existing one. super.visit receives A's
     * Column, and the post-visitors receive super.visit's result.
     */
    @Override
    public Column visit(final Column column) {
        return executeChain(column, (c) -> super.visit(c));
    }

    @Override
    public Database visit(final Database database) {
        return executeChain(database, (d) -> super.visit(d));
    }

    @Override
    public Server visit(final Server server) {
        return executeChain(server, (s) -> super.visit(s));
    }

    /**
     * Any table replacement here must still be a Table. Swapping a table for a subquery needs
     * visitFromItem(Table).
     */
    @Override
    public Table visit(final Table table) {
        return executeChain(table, (t) -> super.visit(t));
    }

    @Override
    public Alter visit(final Alter alter) {
        return executeChain(alter, (a) -> super.visit(a));
    }

    @Override
    public AlterExpression visit(final AlterExpression alterExpression) {
        return executeChain(alterExpression, (a) -> super.visit(a));
    }

    /**
     * The nested ColumnDataType class is reached through the same acceptJsqlVisitor route as any
     * top-level node.
     */
    @Override
    public AlterExpression.ColumnDataType visit(
            final AlterExpression.ColumnDataType columnDataType) {
        return executeChain(columnDataType, (c) -> super.visit(c));
    }

    @Override
    public DeferrableConstraint visit(final DeferrableConstraint deferrableConstraint) {
        return executeChain(deferrableConstraint, (v) -> super.visit(v));
    }

    @Override
    public EnableConstraint visit(final EnableConstraint enableConstraint) {
        return executeChain(enableConstraint, (e) -> super.visit(e));
    }

    @Override
    public ValidateConstraint visit(final ValidateConstraint validateConstraint) {
        return executeChain(validateConstraint, (v) -> super.visit(v));
    }

    /**
     * Comment, CreateIndex and the other statements also have typed visitStatement entries, where
     * a visitor may return another Statement class. Here they keep their class.
     */
    @Override
    public Comment visit(final Comment comment) {
        return executeChain(comment, (e) -> super.visit(e));
    }

    @Override
    public CreateIndex visit(final CreateIndex createIndex) {
        return executeChain(createIndex, (c) -> super.visit(c));
    }

    @Override
    public CheckConstraint visit(final CheckConstraint checkConstraint) {
        return executeChain(checkConstraint, (c) -> super.visit(c));
    }

    /**
     * ColDataType has no typed entry in this class, so visitors may only replace it with another
     * ColDataType.
     */
    @Override
    public ColDataType visit(final ColDataType colDataType) {
        return executeChain(colDataType, (c) -> super.visit(c));
    }

    @Override
    public ColumnDefinition visit(final ColumnDefinition columnDefinition) {
        return executeChain(columnDefinition, (c) -> super.visit(c));
    }

    /**
     * A CreateTable dropped by a pre-visitor returns null at once. The table's column definitions
     * then get no base visit through this call.
     */
    @Override
    public CreateTable visit(final CreateTable createTable) {
        return executeChain(createTable, (c) -> super.visit(c));
    }

    @Override
    public ExcludeConstraint visit(final ExcludeConstraint excludeConstraint) {
        return executeChain(excludeConstraint, (e) -> super.visit(e));
    }

    @Override
    public ForeignKeyIndex visit(final ForeignKeyIndex foreignKeyIndex) {
        return executeChain(foreignKeyIndex, (f) -> super.visit(f));
    }

    @Override
    public Index visit(final Index index) {
        return executeChain(index, (i) -> super.visit(i));
    }

    @Override
    public NamedConstraint visit(final NamedConstraint namedConstraint) {
        return executeChain(namedConstraint, (n) -> super.visit(n));
    }

    @Override
    public AlterView visit(final AlterView alterView) {
        return executeChain(alterView, (a) -> super.visit(a));
    }

    @Override
    public CreateView visit(final CreateView createView) {
        return executeChain(createView, (c) -> super.visit(c));
    }

    /**
     * A Delete dropped here returns null. visitStatement(Delete) is the entry where it may become
     * another Statement class.
     */
    @Override
    public Delete visit(final Delete delete) {
        return executeChain(delete, (d) -> super.visit(d));
    }

    @Override
    public Drop visit(final Drop drop) {
        return executeChain(drop, (d) -> super.visit(d));
    }

    @Override
    public Execute visit(final Execute execute) {
        return executeChain(execute, (e) -> super.visit(e));
    }

    /**
     * The Insert goes through pre-visitors, super.visit and post-visitors as one unit. Its own
     * items reach the chain only through whatever the base step dispatches back into this object.
     */
    @Override
    public Insert visit(final Insert insert) {
        return executeChain(insert, (i) -> super.visit(i));
    }

    /**
     * MergeInsert and MergeUpdate, just below, run their own chains, so a visitor sees them
     * separately from the Merge that holds them.
     */
    @Override
    public Merge visit(final Merge merge) {
        return executeChain(merge, (m) -> super.visit(m));
    }

    @Override
    public MergeInsert visit(final MergeInsert mergeInsert) {
        return executeChain(mergeInsert, (m) -> super.visit(m));
    }

    @Override
    public MergeUpdate visit(final MergeUpdate mergeUpdate) {
        return executeChain(mergeUpdate, (m) -> super.visit(m));
    }

    @Override
    public Replace visit(final Replace replace) {
        return executeChain(replace, (r) -> super.visit(r));
    }

    /**
     * AllColumns and AllTableColumns also have typed visitSelectItem entries. There a visitor may
     * return another SelectItem class, which this entry does not allow.
     */
    @Override
    public AllColumns visit(final AllColumns allColumns) {
        return executeChain(allColumns, (a) -> super.visit(a));
    }

    @Override
    public AllTableColumns visit(final AllTableColumns allTableColumns) {
        return executeChain(allTableColumns, (a) -> super.visit(a));
    }

    @Override
    public Distinct visit(final Distinct distinct) {
        return executeChain(distinct, (d) -> super.visit(d));
    }

    /**
     * Set operators keep their class here. visitSetOp allows swapping one operator class for
     * another.
     */
    @Override
    public ExceptOp visit(final ExceptOp exceptOp) {
        return executeChain(exceptOp, (e) -> super.visit(e));
    }

    @Override
    public ExpressionListItem visit(final ExpressionListItem expressionListItem) {
        return executeChain(expressionListItem, (e) -> super.visit(e));
    }

    @Override
    public Fetch visit(final Fetch fetch) {
        return executeChain(fetch, (f) -> super.visit(f));
    }

    @Override
    public First visit(final First first) {
        return executeChain(first, (f) -> super.visit(f));
    }

    @Override
    public FunctionItem visit(final FunctionItem functionItem) {
        return executeChain(functionItem, (f) -> super.visit(f));
    }

    /**
     * visitSelectGroupBy uses this override as its base step, so a GroupByElement reached from a
     * select meets the visitors twice, once per entry.
     */
    @Override
    public GroupByElement visit(final GroupByElement groupBy) {
        return executeChain(groupBy, (g) -> super.visit(g));
    }

    @Override
    public IntersectOp visit(final IntersectOp intersectOp) {
        return executeChain(intersectOp, (i) -> super.visit(i));
    }

    /**
     * visitSelectJoins passes each join through this method, so a join from a select meets the
     * pre- and post-visitors here after the list-level visitors.
     */
    @Override
    public Join visit(final Join join) {
        return executeChain(join, (j) -> super.visit(j));
    }

    @Override
    public KSQLJoinWindow visit(final KSQLJoinWindow ksqlJoinWindow) {
        return executeChain(ksqlJoinWindow, (k) -> super.visit(k));
    }

    @Override
    public LateralSubSelect visit(final LateralSubSelect lateralSubSelect) {
        return executeChain(lateralSubSelect, (l) -> super.visit(l));
    }

    /**
     * Example: visitSelectLimit with pre-list [A] and post-list [B]. A runs by visitSelectLimit,
     * then this method runs A and B again by acceptJsqlVisitor around super.visit, then B runs by
     * visitSelectLimit. So A and B each see the Limit twice.
     */
    @Override
    public Limit visit(final Limit limit) {
        return executeChain(limit, (l) -> super.visit(l));
    }

    @Override
    public MinusOp visit(final MinusOp minusOp) {
        return executeChain(minusOp, (m) -> super.visit(m));
    }

    @Override
    public Offset visit(final Offset offset) {
        return executeChain(offset, (o) -> super.visit(o));
    }

    @Override
    public OptimizeFor visit(final OptimizeFor optimizeFor) {
        return executeChain(optimizeFor, (o) -> super.visit(o));
    }

    /**
     * visitSelectOrderBy hands each element of its list to this method, so the element-level chain
     * runs once per element.
     */
    @Override
    public OrderByElement visit(final OrderByElement orderByElement) {
        return executeChain(orderByElement, (o) -> super.visit(o));
    }

    @Override
    public ParenthesisFromItem visit(final ParenthesisFromItem parenthesisFromItem) {
        return executeChain(parenthesisFromItem, (p) -> super.visit(p));
    }

    @Override
    public Pivot visit(final Pivot pivot) {
        return executeChain(pivot, (p) -> super.visit(p));
    }

    @Override
    public PivotXml visit(final PivotXml pivot) {
        return executeChain(pivot, (p) -> super.visit(p));
    }

    /**
     * PlainSelect also has visitSelect(PlainSelect), whose typed chain may return another
     * SelectBody class. This entry must return a PlainSelect.
     */
    @Override
    public PlainSelect visit(final PlainSelect plainSelect) {
        return executeChain(plainSelect, (p) -> super.visit(p));
    }

    @Override
    public Distinct visitSelectDistinct(final PlainSelect select, final Distinct distinct) {
        // Chained visitors get the visitSelectDistinct entry together with the owning select,
        // which is passed to each of them unchanged. The base step is super.visit on the Distinct
        // itself, so the pre- and post-visitors see the Distinct only once in this call.
        return executeChain(distinct, (d) -> super.visit(d), (v, d) -> v.visitSelectDistinct(select, d));
    }

    @Override
    public List<SelectItem> visitSelectSelectItems(final PlainSelect select,
            final List<SelectItem> selectItemList) {
        // The whole list travels along the chain as one value, and a visitor may return a
        // different list. A null list skips every step. An empty list is not null, so the visitors
        // still run on it. The base step dispatches each item through accept(this), so each item
        // also goes through this chain on its own.
        return executeChain(selectItemList, (s) -> visitList(s, x -> x.accept(this)),
                (v, s) -> v.visitSelectSelectItems(select, s));
    }

    @Override
    public List<Table> visitSelectIntoTables(final PlainSelect select,
            final List<Table> intoTables) {
        // this::visit resolves to this class's visit(Table) override. After the list-level
        // visitors, each table therefore passes through the pre- and post-visitors again, one
        // table at a time.
        return executeChain(intoTables, (i) -> visitList(i, this::visit),
                (v, t) -> v.visitSelectIntoTables(select, t));
    }

    @Override
    public FromItem visitSelectFromItem(final PlainSelect select, final FromItem fromItem) {
        // The base step dispatches by the FromItem's runtime class through accept(this). A visitor
        // that returns another FromItem class changes which overload handles the base step.
        return executeChain(fromItem, (f) -> f.accept(this), (v, f) -> v.visitSelectFromItem(select, f));
    }

    @Override
    public List<Join> visitSelectJoins(final PlainSelect select, final List<Join> joins) {
        // As with the into-tables, this::visit is this class's visit(Join). Each join also passes
        // individually through the pre- and post-visitors.
        return executeChain(joins, (j) -> visitList(j, this::visit), (v, j) -> v.visitSelectJoins(select, j));
    }

    @Override
    public Expression visitSelectWhere(final PlainSelect select, final Expression where) {
        // The where expression is dispatched by its runtime class through accept(this). A visitor
        // may replace it with any Expression before the base step.
        return executeChain(where, (w) -> w.accept(this), (v, w) -> v.visitSelectWhere(select, w));
    }

    @Override
    public GroupByElement visitSelectGroupBy(final PlainSelect select,
            final GroupByElement groupByElement) {
        // this::visit is this class's visit(GroupByElement) override, not super.visit. Inside the
        // base step the element therefore runs through the pre- and post-visitors a second time,
        // by their plain visit entry. The limit, offset, fetch, optimize-for, skip, first, top,
        // hierarchical expression, hint, for-update table and wait entries below behave the same
        // way.
        return executeChain(groupByElement, this::visit, (v, g) -> v.visitSelectGroupBy(select, g));
    }

    @Override
    public List<OrderByElement> visitSelectOrderBy(final PlainSelect select,
            final List<OrderByElement> orderByElements) {
        // Each OrderByElement is visited through this class's visit override, so each one again
        // passes through the pre- and post-visitors.
        return executeChain(orderByElements, (o) -> visitList(o, this::visit),
                (v, o) -> v.visitSelectOrderBy(select, o));
    }

    /**
     * Like the where entry, the having expression may be swapped for any Expression before the
     * base step, which dispatches it by its runtime class through accept(this).
     */
    @Override
    public Expression visitSelectHaving(final PlainSelect select, final Expression having) {
        return executeChain(having, (h) -> h.accept(this), (v, h) -> v.visitSelectHaving(select, h));
    }

    @Override
    public Limit visitSelectLimit(final PlainSelect select, final Limit limit) {
        return executeChain(limit, this::visit, (v, l) -> v.visitSelectLimit(select, l));
    }

    /**
     * The select is captured by the lambda and given to each visitor unchanged. Visitors can
     * replace only the Offset through this entry, not the PlainSelect.
     */
    @Override
    public Offset visitSelectOffset(final PlainSelect select, final Offset offset) {
        return executeChain(offset, this::visit, (v, l) -> v.visitSelectOffset(select, l));
    }

    /**
     * A null Fetch returns null at once. No visitSelectFetch call is made and visit(Fetch) is not
     * reached.
     */
    @Override
    public Fetch visitSelectFetch(final PlainSelect select, final Fetch fetch) {
        return executeChain(fetch, this::visit, (v, l) -> v.visitSelectFetch(select, l));
    }

    /**
     * A visitor may return a different OptimizeFor object. visit(OptimizeFor) then runs on that
     * one, and the post-visitors see visit's result.
     */
    @Override
    public OptimizeFor visitSelectOptimizeFor(final PlainSelect select,
            final OptimizeFor optimizeFor) {
        return executeChain(optimizeFor, this::visit, (v, l) -> v.visitSelectOptimizeFor(select, l));
    }

    /**
     * If a pre-visitor drops the Skip by returning null, visit(Skip) is not called and every
     * post-visitor is skipped as well.
     */
    @Override
    public Skip visitSelectSkip(final PlainSelect select, final Skip skip) {
        return executeChain(skip, this::visit, (v, l) -> v.visitSelectSkip(select, l));
    }

    /**
     * The caller receives either a First, possibly a different First object than was passed in, or
     * null.
     */
    @Override
    public First visitSelectFirst(final PlainSelect select, final First first) {
        return executeChain(first, this::visit, (v, l) -> v.visitSelectFirst(select, l));
    }

    /**
     * Top follows the same double pass as Limit: once by visitSelectTop and again through
     * visit(Top) in the base step.
     */
    @Override
    public Top visitSelectTop(final PlainSelect select, final Top top) {
        return executeChain(top, this::visit, (v, l) -> v.visitSelectTop(select, l));
    }

    /**
     * The typed counterpart, visitExpr(OracleHierarchicalExpression), lets the node change class.
     * This context entry does not.
     */
    @Override
    public OracleHierarchicalExpression visitSelectOracleHierarchicalExpression(
            final PlainSelect select, final OracleHierarchicalExpression oracleHierarchicalExpression) {
        return executeChain(oracleHierarchicalExpression, this::visit,
                (v, l) -> v.visitSelectOracleHierarchicalExpression(select, l));
    }

    /**
     * The hint is visited with the owning select as context. Returning null removes it from the
     * value this method returns.
     */
    @Override
    public OracleHint visitSelectOracleHint(final PlainSelect select, final OracleHint oracleHint) {
        return executeChain(oracleHint, this::visit, (v, l) -> v.visitSelectOracleHint(select, l));
    }

    /**
     * The post-visitors see visit(Table)'s result for whichever Table the pre-visitors left in
     * place. The original for-update table is not consulted again.
     */
    @Override
    public Table visitSelectForUpdateTable(final PlainSelect select, final Table forUpdateTable) {
        return executeChain(forUpdateTable, this::visit, (v, l) -> v.visitSelectForUpdateTable(select, l));
    }

    /**
     * A Wait replaced by a pre-visitor is the one visit(Wait) and the post-visitors work on.
     */
    @Override
    public Wait visitSelectWait(final PlainSelect select, final Wait wait) {
        return executeChain(wait, this::visit, (v, l) -> v.visitSelectWait(select, l));
    }

    @Override
    public SelectItem visitSelectItem(AllColumns allColumns) {
        // Visitors are reached through the item's accept and return a SelectItem. A visitor may
        // therefore hand back another SelectItem class, which ends the typed chain as described in
        // executeTypedChain.
        return executeTypedChain(allColumns, (v, s) -> s.accept(v));
    }

    /**
     * The class check uses AllTableColumns, so a visitor returning AllColumns or a
     * SelectExpressionItem ends the loop and re-dispatches that item through this object.
     */
    @Override
    public SelectItem visitSelectItem(AllTableColumns allTableColumns) {
        return executeTypedChain(allTableColumns, (v, s) -> s.accept(v));
    }

    /**
     * Because s.accept(v) is the visitor call, each visitor decides from the item's own accept
     * which of its methods runs.
     */
    @Override
    public SelectItem visitSelectItem(SelectExpressionItem selectExpressionItem) {
        return executeTypedChain(selectExpressionItem, (v, s) -> s.accept(v));
    }

    /**
     * Select also has visitStatement(Select), where it may become another Statement class. This
     * entry keeps a Select.
     */
    @Override
    public Select visit(final Select select) {
        return executeChain(select, (s) -> super.visit(s));
    }

    @Override
    public SelectExpressionItem visit(final SelectExpressionItem selectExpressionItem) {
        return executeChain(selectExpressionItem, (s) -> super.visit(s));
    }

    /**
     * SetOperationList has a typed twin in visitSelect(SetOperationList).
     */
    @Override
    public SetOperationList visit(final SetOperationList setOperationList) {
        return executeChain(setOperationList, (s) -> super.visit(s));
    }

    @Override
    public Skip visit(final Skip skip) {
        return executeChain(skip, (s) -> super.visit(s));
    }

    /**
     * SubJoin may be replaced by another FromItem class only through visitFromItem(SubJoin). Here
     * it stays a SubJoin.
     */
    @Override
    public SubJoin visit(final SubJoin subJoin) {
        return executeChain(subJoin, (s) -> super.visit(s));
    }

    /**
     * SubSelect has a plain entry here and three typed ones, under visitExpr, visitFromItem and
     * visitItemsList. Which one runs depends on the method the caller invokes.
     */
    @Override
    public SubSelect visit(final SubSelect subSelect) {
        return executeChain(subSelect, (s) -> super.visit(s));
    }

    @Override
    public TableFunction visit(final TableFunction tableFunction) {
        return executeChain(tableFunction, (t) -> super.visit(t));
    }

    @Override
    public Top visit(final Top top) {
        return executeChain(top, (t) -> super.visit(t));
    }

    @Override
    public UnionOp visit(final UnionOp unionOp) {
        return executeChain(unionOp, (u) -> super.visit(u));
    }

    /**
     * ValuesList also appears as a typed FromItem entry further down.
     */
    @Override
    public ValuesList visit(final ValuesList valuesList) {
        return executeChain(valuesList, (v) -> super.visit(v));
    }

    @Override
    public Wait visit(final Wait wait) {
        return executeChain(wait, (w) -> super.visit(w));
    }

    /**
     * WithItem has a typed twin in visitSelect(WithItem), where it may become another SelectBody.
     */
    @Override
    public WithItem visit(final WithItem withItem) {
        return executeChain(withItem, (w) -> super.visit(w));
    }

    @Override
    public Truncate visit(final Truncate truncate) {
        return executeChain(truncate, (t) -> super.visit(t));
    }

    /**
     * The Update keeps its class through this chain. Replacing it with another statement needs
     * visitStatement(Update).
     */
    @Override
    public Update visit(final Update update) {
        return executeChain(update, (u) -> super.visit(u));
    }

    @Override
    public Upsert visit(final Upsert upsert) {
        return executeChain(upsert, (v) -> super.visit(v));
    }

    @Override
    public ValuesStatement visit(final ValuesStatement valuesStatement) {
        return executeChain(valuesStatement, (v) -> super.visit(v));
    }

    /**
     * A Block is visited as one node. Its statements reach the chain only if the base step
     * dispatches them back into this object.
     */
    @Override
    public Block visit(final Block block) {
        return executeChain(block, (b) -> super.visit(b));
    }

    @Override
    public Commit visit(final Commit commit) {
        return executeChain(commit, (c) -> super.visit(c));
    }

    @Override
    public DescribeStatement visit(final DescribeStatement describeStatement) {
        return executeChain(describeStatement, (d) -> super.visit(d));
    }

    @Override
    public ExplainStatement visit(final ExplainStatement explainStatement) {
        return executeChain(explainStatement, (e) -> super.visit(e));
    }

    /**
     * SetStatement and its nested NameExpr, just below, run separate chains, so a visitor can
     * alter a single name-expression pair without handling the whole statement.
     */
    @Override
    public SetStatement visit(final SetStatement setStatement) {
        return executeChain(setStatement, (s) -> super.visit(s));
    }

    @Override
    public SetStatement.NameExpr visit(SetStatement.NameExpr nameExpr) {
        return executeChain(nameExpr, (s) -> super.visit(s));
    }

    @Override
    public ShowStatement visit(final ShowStatement showStatement) {
        return executeChain(showStatement, (s) -> super.visit(s));
    }

    /**
     * Returning null for Statements drops the whole batch in one step. A single statement inside
     * it can be dropped only if the base step routes each one back through this object.
     */
    @Override
    public Statements visit(final Statements statements) {
        return executeChain(statements, (s) -> super.visit(s));
    }

    @Override
    public UseStatement visit(final UseStatement useStatement) {
        return executeChain(useStatement, (u) -> super.visit(u));
    }

    @Override
    public Expression visitExpr(BitwiseRightShift expr) {
        // The result type is Expression, so a visitor may return a different Expression class
        // here. That is why this family uses the typed chain rather than the plain one.
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    /**
     * Example: a pre-visitor returns the shift unchanged, so the class check passes. The base step
     * and the post-visitors then follow, and the result is returned as an Expression.
     */
    @Override
    public Expression visitExpr(BitwiseLeftShift expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    /**
     * A visitor may turn a NullValue into any other Expression. The new node is then dispatched
     * through this object instead of continuing the loop.
     */
    @Override
    public Expression visitExpr(NullValue expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    /**
     * Same fully qualified Function type as in visit, because the imported
     * java.util.function.Function would otherwise shadow it.
     */
    @Override
    public Expression visitExpr(net.sf.jsqlparser.expression.Function expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(SignedExpression expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(JdbcParameter expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(JdbcNamedParameter expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    /**
     * Numeric and date-time literals share this typed path. A visitor folding or rewriting a
     * literal may return a literal of another class.
     */
    @Override
    public Expression visitExpr(DoubleValue expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(LongValue expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(HexValue expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(DateValue expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(TimeValue expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(TimestampValue expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    /**
     * A visitor may unwrap the parenthesis and return its inner expression. That new node then
     * goes through this object's dispatch, and its result is returned.
     */
    @Override
    public Expression visitExpr(Parenthesis expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(StringValue expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    /**
     * Example: a pre-visitor turns an Addition into a Column. The loop ends, the Column is
     * dispatched through this object, and executeTypedChain returns that result without the
     * Addition base step.
     */
    @Override
    public Expression visitExpr(Addition expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(Division expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(Multiplication expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(Subtraction expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    /**
     * AND and OR nodes may be replaced by any Expression here, including a single operand. Later
     * visitors in the same list are then skipped.
     */
    @Override
    public Expression visitExpr(AndExpression expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(OrExpression expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(Between expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    /**
     * The comparison entries below all keep the rule that a returned subclass of the original
     * class continues the loop, while any other class ends it.
     */
    @Override
    public Expression visitExpr(EqualsTo expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(GreaterThan expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(GreaterThanEquals expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    /**
     * A null from any visitor drops the IN expression. The caller receives null and decides what
     * that means for the enclosing node.
     */
    @Override
    public Expression visitExpr(InExpression expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(IsNullExpression expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(LikeExpression expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(MinorThan expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(MinorThanEquals expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(NotEqualsTo expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    /**
     * A Column turned into a LongValue ends the typed loop. The LongValue is dispatched anew
     * through this object.
     */
    @Override
    public Expression visitExpr(Column expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    /**
     * The class check is against SubSelect, so any other Expression a visitor returns, even one
     * wrapping the same query, ends the loop.
     */
    @Override
    public Expression visitExpr(SubSelect expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    /**
     * This replaces the CaseExpression as a whole. The case-specific entries above handle its
     * parts one at a time.
     */
    @Override
    public Expression visitExpr(CaseExpression expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public WhenClause visitExpr(WhenClause expr) {
        // Unlike the other visitExpr methods, this one returns WhenClause and uses the plain chain
        // with super.visit. A visitor reached here cannot substitute another class: the return
        // would fail with a ClassCastException.
        return executeChain(expr, (w) -> super.visit(w));
    }

    /**
     * EXISTS, ALL and ANY nodes may be rewritten into other Expression classes under the same
     * class check.
     */
    @Override
    public Expression visitExpr(ExistsExpression expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(AllComparisonExpression expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(AnyComparisonExpression expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    /**
     * Concat and Matches follow the same typed path as the arithmetic and relational operators
     * above.
     */
    @Override
    public Expression visitExpr(Concat expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(Matches expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(BitwiseAnd expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(BitwiseOr expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(BitwiseXor expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    /**
     * A visitor may strip the cast by returning its operand. The operand, being another class, is
     * then dispatched through this object.
     */
    @Override
    public Expression visitExpr(CastExpression expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(Modulo expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    /**
     * The whole AnalyticExpression may change class here. The context entries just below change
     * only its parts and keep their classes.
     */
    @Override
    public Expression visitExpr(AnalyticExpression expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public ExpressionList visitAnalyticLevelExpressionList(final AnalyticExpression analyticExpression,
            final ExpressionList levelExpressionList) {
        // The owning analytic expression is passed as context only. The base step is super.visit
        // on the list, so the list passes through the visitors once. A null list skips every step.
        return executeChain(levelExpressionList, (e) -> super.visit(e),
                (v, e) -> v.visitAnalyticLevelExpressionList(analyticExpression, e));
    }

    /**
     * The plain expression list follows the same path as the level list above: the context entry
     * on each visitor and super.visit on the list itself.
     */
    @Override
    public ExpressionList visitAnalyticExpressionList(final AnalyticExpression analyticExpression,
            final ExpressionList expressionList) {
        return executeChain(expressionList, (e) -> super.visit(e),
                (v, e) -> v.visitAnalyticExpressionList(analyticExpression, e));
    }

    @Override
    public Map<String, Expression> visitAnalyticParameters(final AnalyticExpression analyticExpression,
            final Map<String, Expression> parameters) {
        // The parameter map travels along the chain as one value. An empty map still reaches every
        // visitor, while a null map skips everything. The base step is visitExpressionMap on the
        // map the pre-chain produced.
        return executeChain(parameters, (e) -> visitExpressionMap(e),
                (v, e) -> v.visitAnalyticParameters(analyticExpression, e));
    }

    /**
     * The within-group and plain order-by entries both use super.visit on the OrderByClause as
     * their base step. Only the visitor entry called differs.
     */
    @Override
    public OrderByClause visitAnalyticWithinGroupOrderBy(final AnalyticExpression analyticExpression,
            final OrderByClause withinGroupOrderBy) {
        return executeChain(withinGroupOrderBy, (w) -> super.visit(w),
                (v, w) -> v.visitAnalyticWithinGroupOrderBy(analyticExpression, w));
    }

    @Override
    public OrderByClause visitAnalyticOrderBy(final AnalyticExpression analyticExpression,
            final OrderByClause orderBy) {
        return executeChain(orderBy, (o) -> super.visit(o), (v, o) -> v.visitAnalyticOrderBy(analyticExpression, o));
    }

    /**
     * A visitor returning null for the partition-by clause makes this return null. The analytic
     * expression passed as context is not changed here.
     */
    @Override
    public PartitionByClause visitAnalyticPartitionBy(final AnalyticExpression analyticExpression,
            final PartitionByClause partitionBy) {
        return executeChain(partitionBy, (p) -> super.visit(p),
                (v, p) -> v.visitAnalyticPartitionBy(analyticExpression, p));
    }

    /**
     * Unlike visitExpr(KeepExpression) further down, this entry must return a KeepExpression, so
     * the keep clause cannot change class here.
     */
    @Override
    public KeepExpression visitAnalyticKeep(final AnalyticExpression analyticExpression,
            final KeepExpression keep) {
        return executeChain(keep, (k) -> super.visit(k), (v, k) -> v.visitAnalyticKeep(analyticExpression, k));
    }

    /**
     * EXTRACT and INTERVAL nodes may be rewritten into any Expression class under the class check
     * in visitTypeChain.
     */
    @Override
    public Expression visitExpr(ExtractExpression expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(IntervalExpression expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(OracleHierarchicalExpression expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    /**
     * The regular-expression and JSON operator entries below run the same typed chain as every
     * other visitExpr method.
     */
    @Override
    public Expression visitExpr(RegExpMatchOperator expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(JsonExpression expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(JsonOperator expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(RegExpMySQLOperator expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    /**
     * A user variable may be replaced by any Expression, for instance a literal. The replacement
     * is dispatched through this object before returning.
     */
    @Override
    public Expression visitExpr(UserVariable expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(NumericBind expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    /**
     * The typed entry for KeepExpression, distinct from visitAnalyticKeep, lets the keep clause
     * become another Expression class.
     */
    @Override
    public Expression visitExpr(KeepExpression expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(MySQLGroupConcat expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    /**
     * ValueListExpression and RowConstructor both appear in this typed family and in the plain
     * visit entries above.
     */
    @Override
    public Expression visitExpr(ValueListExpression expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(RowConstructor expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(OracleHint expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(TimeKeyExpression expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(DateTimeLiteralExpression expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    /**
     * A visitor may return the negated operand instead of the NotExpression. That operand then
     * goes through this object's dispatch.
     */
    @Override
    public Expression visitExpr(NotExpression expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(NextValExpression expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public Expression visitExpr(CollateExpression expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    /**
     * AtTimeZoneExpression closes the visitExpr group. Every entry in it hands
     * ExpressionVisitor::visitExpr to executeTypedChain.
     */
    @Override
    public Expression visitExpr(AtTimeZoneExpression expr) {
        return executeTypedChain(expr, ExpressionVisitor::visitExpr);
    }

    @Override
    public FromItem visitFromItem(Table expr) {
        // The result type is FromItem, so a pre-visitor may swap a table for another FromItem. The
        // swapped node is returned without the base visit in this call.
        return executeTypedChain(expr, FromItemVisitor::visitFromItem);
    }

    /**
     * A subquery in a FROM clause may be swapped here for a Table or any other FromItem, which
     * ends the loop.
     */
    @Override
    public FromItem visitFromItem(SubSelect expr) {
        return executeTypedChain(expr, FromItemVisitor::visitFromItem);
    }

    @Override
    public FromItem visitFromItem(SubJoin expr) {
        return executeTypedChain(expr, FromItemVisitor::visitFromItem);
    }

    @Override
    public FromItem visitFromItem(LateralSubSelect expr) {
        return executeTypedChain(expr, FromItemVisitor::visitFromItem);
    }

    /**
     * The check uses ValuesList's runtime class, so returning a SubSelect or Table stops the
     * remaining visitors in that list.
     */
    @Override
    public FromItem visitFromItem(ValuesList expr) {
        return executeTypedChain(expr, FromItemVisitor::visitFromItem);
    }

    @Override
    public FromItem visitFromItem(TableFunction expr) {
        return executeTypedChain(expr, FromItemVisitor::visitFromItem);
    }

    /**
     * ParenthesisFromItem may be unwrapped to its inner FromItem here. The inner item is
     * dispatched through this object.
     */
    @Override
    public FromItem visitFromItem(ParenthesisFromItem expr) {
        return executeTypedChain(expr, FromItemVisitor::visitFromItem);
    }

    @Override
    public SelectBody visitSelect(PlainSelect expr) {
        // The result type is SelectBody, so a visitor may turn a PlainSelect into another
        // SelectBody class. Once that happens, the remaining visitors in the same list are
        // skipped.
        return executeTypedChain(expr, SelectVisitor::visitSelect);
    }

    /**
     * A SetOperationList may be collapsed into a PlainSelect by a visitor. That PlainSelect is
     * then dispatched afresh through this object.
     */
    @Override
    public SelectBody visitSelect(SetOperationList expr) {
        return executeTypedChain(expr, SelectVisitor::visitSelect);
    }

    @Override
    public SelectBody visitSelect(WithItem expr) {
        return executeTypedChain(expr, SelectVisitor::visitSelect);
    }

    /**
     * ValuesStatement is typed both as a SelectBody here and as a Statement in the visitStatement
     * group.
     */
    @Override
    public SelectBody visitSelect(ValuesStatement expr) {
        return executeTypedChain(expr, SelectVisitor::visitSelect);
    }

    @Override
    public ItemsList visitItemsList(SubSelect expr) {
        // The result type is ItemsList, so a visitor may return another ItemsList class, under the
        // same class check as the other typed entries.
        return executeTypedChain(expr, ItemsListVisitor::visitItemsList);
    }

    /**
     * An ExpressionList may be replaced with a SubSelect or another ItemsList class, which ends
     * the loop at that visitor.
     */
    @Override
    public ItemsList visitItemsList(ExpressionList expr) {
        return executeTypedChain(expr, ItemsListVisitor::visitItemsList);
    }

    @Override
    public ItemsList visitItemsList(NamedExpressionList expr) {
        return executeTypedChain(expr, ItemsListVisitor::visitItemsList);
    }

    @Override
    public ItemsList visitItemsList(MultiExpressionList expr) {
        return executeTypedChain(expr, ItemsListVisitor::visitItemsList);
    }

    @Override
    public SetOperation visitSetOp(ExceptOp expr) {
        // The result type is SetOperation, so one set operator may be replaced by another, for
        // example EXCEPT by UNION. That ends the typed chain for this call.
        return executeTypedChain(expr, SetOperationVisitor::visitSetOp);
    }

    /**
     * MINUS, INTERSECT and UNION entries follow the same rule as EXCEPT above.
     */
    @Override
    public SetOperation visitSetOp(MinusOp expr) {
        return executeTypedChain(expr, SetOperationVisitor::visitSetOp);
    }

    @Override
    public SetOperation visitSetOp(IntersectOp expr) {
        return executeTypedChain(expr, SetOperationVisitor::visitSetOp);
    }

    @Override
    public SetOperation visitSetOp(UnionOp expr) {
        return executeTypedChain(expr, SetOperationVisitor::visitSetOp);
    }

    @Override
    public Statement visitStatement(Comment expr) {
        // The result type is Statement, so a visitor may replace the statement with another
        // Statement class. Null from any stage drops the statement and returns null.
        return executeTypedChain(expr, StatementVisitor::visitStatement);
    }

    /**
     * Each visitStatement entry differs only in the class checked against. All of them pass
     * StatementVisitor::visitStatement to executeTypedChain.
     */
    @Override
    public Statement visitStatement(Commit expr) {
        return executeTypedChain(expr, StatementVisitor::visitStatement);
    }

    @Override
    public Statement visitStatement(Delete expr) {
        return executeTypedChain(expr, StatementVisitor::visitStatement);
    }

    @Override
    public Statement visitStatement(Update expr) {
        return executeTypedChain(expr, StatementVisitor::visitStatement);
    }

    /**
     * Example: a pre-visitor turns an Insert into an Upsert. The Upsert is dispatched through this
     * object, and executeTypedChain returns it without the Insert base step.
     */
    @Override
    public Statement visitStatement(Insert expr) {
        return executeTypedChain(expr, StatementVisitor::visitStatement);
    }

    @Override
    public Statement visitStatement(Replace expr) {
        return executeTypedChain(expr, StatementVisitor::visitStatement);
    }

    @Override
    public Statement visitStatement(Drop expr) {
        return executeTypedChain(expr, StatementVisitor::visitStatement);
    }

    @Override
    public Statement visitStatement(Truncate expr) {
        return executeTypedChain(expr, StatementVisitor::visitStatement);
    }

    @Override
    public Statement visitStatement(CreateIndex expr) {
        return executeTypedChain(expr, StatementVisitor::visitStatement);
    }

    @Override
    public Statement visitStatement(CreateTable expr) {
        return executeTypedChain(expr, StatementVisitor::visitStatement);
    }

    @Override
    public Statement visitStatement(CreateView expr) {
        return executeTypedChain(expr, StatementVisitor::visitStatement);
    }

    @Override
    public Statement visitStatement(AlterView expr) {
        return executeTypedChain(expr, StatementVisitor::visitStatement);
    }

    @Override
    public Statement visitStatement(Alter expr) {
        return executeTypedChain(expr, StatementVisitor::visitStatement);
    }

    /**
     * Statements may be returned as a different Statement class too, for instance a single
     * statement, under the same class check.
     */
    @Override
    public Statement visitStatement(Statements expr) {
        return executeTypedChain(expr, StatementVisitor::visitStatement);
    }

    @Override
    public Statement visitStatement(Execute expr) {
        return executeTypedChain(expr, StatementVisitor::visitStatement);
    }

    @Override
    public Statement visitStatement(SetStatement expr) {
        return executeTypedChain(expr, StatementVisitor::visitStatement);
    }

    @Override
    public Statement visitStatement(ShowStatement expr) {
        return executeTypedChain(expr, StatementVisitor::visitStatement);
    }

    @Override
    public Statement visitStatement(Merge expr) {
        return executeTypedChain(expr, StatementVisitor::visitStatement);
    }

    /**
     * A Select replaced by another Statement class skips the remaining visitors in its list, as
     * with every typed entry.
     */
    @Override
    public Statement visitStatement(Select expr) {
        return executeTypedChain(expr, StatementVisitor::visitStatement);
    }

    @Override
    public Statement visitStatement(Upsert expr) {
        return executeTypedChain(expr, StatementVisitor::visitStatement);
    }

    @Override
    public Statement visitStatement(UseStatement expr) {
        return executeTypedChain(expr, StatementVisitor::visitStatement);
    }

    @Override
    public Statement visitStatement(Block expr) {
        return executeTypedChain(expr, StatementVisitor::visitStatement);
    }

    @Override
    public Statement visitStatement(ValuesStatement expr) {
        return executeTypedChain(expr, StatementVisitor::visitStatement);
    }

    @Override
    public Statement visitStatement(DescribeStatement expr) {
        return executeTypedChain(expr, StatementVisitor::visitStatement);
    }

    /**
     * ExplainStatement ends the visitStatement group. Like the others, a null from any stage
     * returns null to the caller.
     */
    @Override
    public Statement visitStatement(ExplainStatement expr) {
        return executeTypedChain(expr, StatementVisitor::visitStatement);
    }
}
