/*
 * Rebuilds a JSqlParser statement or expression tree from the bottom up. Each visit method takes a
 * node, visits its child nodes and returns a node built by a builder that holds the visited
 * children, while leaf nodes such as literals come back as the same instance. Child visits go to
 * the delegate field rather than to this, either through accept(delegate), which picks the method
 * by the child's runtime type, or through delegate::visit, which picks the overload from the
 * getter's declared type when the code is compiled. Null children stay null, and the list helpers
 * drop any element whose visit returns null, so an override that returns null removes that element
 * from its list. The visitExpr, visitFromItem, visitStatement and similar adapters only forward to
 * the concrete visit, while PlainSelect, AnalyticExpression, CaseExpression and WhenClause route
 * their parts through hooks that also receive the parent node.
 */
package net.sf.jsqlparser.util.visitor;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nonnull;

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
import net.sf.jsqlparser.expression.ExtractExpression;
import net.sf.jsqlparser.expression.FixedExpression;
import net.sf.jsqlparser.expression.HexValue;
import net.sf.jsqlparser.expression.IntervalExpression;
import net.sf.jsqlparser.expression.JdbcNamedParameter;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.JsonExpression;
import net.sf.jsqlparser.expression.KeepExpression;
import net.sf.jsqlparser.expression.KeyWordExpression;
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
import net.sf.jsqlparser.statement.Statements;
import net.sf.jsqlparser.statement.UseStatement;
import net.sf.jsqlparser.statement.alter.Alter;
import net.sf.jsqlparser.statement.alter.AlterExpression;
import net.sf.jsqlparser.statement.alter.ConstraintState;
import net.sf.jsqlparser.statement.alter.DeferrableConstraint;
import net.sf.jsqlparser.statement.alter.EnableConstraint;
import net.sf.jsqlparser.statement.alter.ValidateConstraint;
import net.sf.jsqlparser.statement.comment.Comment;
import net.sf.jsqlparser.statement.create.index.CreateIndex;
import net.sf.jsqlparser.statement.create.projection.CreateProjection;
import net.sf.jsqlparser.statement.create.projection.GroupedClause;
import net.sf.jsqlparser.statement.create.projection.HashSegmentationClause;
import net.sf.jsqlparser.statement.create.projection.ProjectionColumn;
import net.sf.jsqlparser.statement.create.projection.ProjectionColumnDefinition;
import net.sf.jsqlparser.statement.create.projection.SegmentationSpec;
import net.sf.jsqlparser.statement.create.projection.UnsegmentedClause;
import net.sf.jsqlparser.statement.create.table.CheckConstraint;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.statement.create.table.ColumnDefinition;
import net.sf.jsqlparser.statement.create.table.CorrelationConstraint;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.create.table.ExcludeConstraint;
import net.sf.jsqlparser.statement.create.table.ForeignKeyIndex;
import net.sf.jsqlparser.statement.create.table.Index;
import net.sf.jsqlparser.statement.create.table.NamedConstraint;
import net.sf.jsqlparser.statement.create.table.PartitionClause;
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
import net.sf.jsqlparser.statement.select.SetOperation;
import net.sf.jsqlparser.statement.select.SetOperationList;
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

/**
 * Gives default rebuild behaviour for the FullMutableVisitor callbacks below. A subclass overrides
 * only the node kinds it wants to change, and a call to super from such an override still rebuilds
 * that node's children through delegate.
 */
public abstract class BaseMutableVisitor implements FullMutableVisitor {

    /**
     * Receiver of the child visits made by this class; it defaults to this. If it is set to
     * another visitor, that visitor handles the children while this object only handles the node
     * it was called with. For example, visit(Addition) on this object sends both operands to
     * delegate.
     */
    protected BaseMutableVisitor delegate = this;

    /**
     * Makes the visitor its own delegate, so the recursion stays inside this object and its
     * overrides.
     */
    public BaseMutableVisitor() {
        this.delegate = this;
    }

    /**
     * Sends child visits to the given visitor. With a null delegate, the first child visit made
     * through delegate::visit or delegate.visitX fails with a NullPointerException, because Java
     * evaluates the null receiver.
     */
    public BaseMutableVisitor(BaseMutableVisitor delegate) {
        this.delegate = delegate;
    }

    /**
     * Visits each value and keeps its key, returning an ImmutableMap in the input map's iteration
     * order. Guava's builder rejects null values, so a null value in paramMap, or a visit that
     * returns null, throws NullPointerException. paramMap must not be null either, because
     * entrySet is called on it directly. Example: {"p": a+b} becomes {"p": whatever delegate
     * returns for that Addition}.
     */
    @Nonnull
    protected Map<String, Expression> visitExpressionMap(@Nonnull Map<String, Expression> paramMap) {
        ImmutableMap.Builder<String, Expression> builder = ImmutableMap.builder();
        for (Map.Entry<String, Expression> entry : paramMap.entrySet()) {
            builder.put(entry.getKey(), visitExprIfNotNull(entry.getValue()));
        }
        return builder.build();
    }

    /**
     * Uses accept so that the runtime type of the items list picks the delegate method. A null
     * list is returned as null and nothing is visited.
     */
    protected ItemsList visitItemsListIfNotNull(ItemsList itemsList) {
        if (itemsList != null) {
            return itemsList.accept(delegate);
        } else {
            return itemsList;
        }
    }

    /**
     * Main entry for visiting one child expression: accept(delegate) lets the runtime type of expr
     * choose which delegate method runs. Null in gives null out. The result may be a different
     * node, or null if an override returns null, and the caller passes it to the builder
     * unchanged.
     */
    protected Expression visitExprIfNotNull(Expression expr) {
        if (expr != null) {
            return expr.accept(delegate);
        } else {
            return expr;
        }
    }

    /**
     * Builds a new immutable list from the visited elements. Null elements and elements whose
     * visit returns null are skipped, and the skip is required because ImmutableList.Builder.add
     * throws on null. Example: [a, null, b], where b's visit returns null, yields [a'] of length
     * one. list itself must not be null, since forEach is called on it.
     */
    protected List<Expression> visitExprList(List<? extends Expression> list) {
        ImmutableList.Builder<Expression> listBuilder = ImmutableList.builder();
        list.forEach(i -> {
            Expression test = visitExprIfNotNull(i);
            if (test != null) {
                listBuilder.add(test);
            }
        });
        return listBuilder.build();
    }

    /**
     * Generic form of visitExprList for any node type, keeping the input order. accept is applied
     * to every element, null ones included, so either accept handles null or the list holds none.
     * Null results are dropped, for the same ImmutableList reason, so the result can be shorter
     * than list.
     */
    @Nonnull
    protected <C> List<C> visitList(@Nonnull List<C> list, Function<C, C> accept) {
        ImmutableList.Builder<C> listBuilder = ImmutableList.builder();
        list.forEach(i -> {
            C c = accept.apply(i);
            if (c != null) {
                listBuilder.add(c);
            }
        });
        return listBuilder.build();
    }

    /**
     * Calls accept only for a non-null object. For null, accept is never called and null is
     * returned, so the builder's with* method receives null and an absent part stays absent.
     */
    protected <C> C visitIfNotNull(C object, Function<C, C> accept) {
        if (object != null) {
            return accept.apply(object);
        } else {
            return object;
        }
    }

    /**
     * Rebuilds from the node's own newBuilder and replaces only the left and right operands with
     * their visited forms. The argument order means the left operand is visited before the right,
     * so a stateful visitor sees operands from left to right. The same shape repeats for the other
     * binary operators below.
     */
    @Override
    public Addition visit(Addition addition) {
        return addition
                .newBuilder()
                .withLeftExpression(visitExprIfNotNull(addition.getLeftExpression()))
                .withRightExpression(visitExprIfNotNull(addition.getRightExpression()))
                .build();
    }

    @Override
    public BitwiseAnd visit(BitwiseAnd bitwiseAnd) {
        return bitwiseAnd
                .newBuilder()
                .withLeftExpression(visitExprIfNotNull(bitwiseAnd.getLeftExpression()))
                .withRightExpression(visitExprIfNotNull(bitwiseAnd.getRightExpression()))
                .build();
    }

    @Override
    public BitwiseLeftShift visit(BitwiseLeftShift bitwiseLeftShift) {
        return bitwiseLeftShift
                .newBuilder()
                .withLeftExpression(visitExprIfNotNull(bitwiseLeftShift.getLeftExpression()))
                .withRightExpression(visitExprIfNotNull(bitwiseLeftShift.getRightExpression()))
                .build();
    }

    @Override
    public BitwiseOr visit(BitwiseOr bitwiseOr) {
        return bitwiseOr
                .newBuilder()
                .withLeftExpression(visitExprIfNotNull(bitwiseOr.getLeftExpression()))
                .withRightExpression(visitExprIfNotNull(bitwiseOr.getRightExpression()))
                .build();
    }

    @Override
    public BitwiseRightShift visit(BitwiseRightShift bitwiseRightShift) {
        return bitwiseRightShift
                .newBuilder()
                .withLeftExpression(visitExprIfNotNull(bitwiseRightShift.getLeftExpression()))
                .withRightExpression(visitExprIfNotNull(bitwiseRightShift.getRightExpression()))
                .build();
    }

    @Override
    public BitwiseXor visit(BitwiseXor bitwiseXor) {
        return bitwiseXor
                .newBuilder()
                .withLeftExpression(visitExprIfNotNull(bitwiseXor.getLeftExpression()))
                .withRightExpression(visitExprIfNotNull(bitwiseXor.getRightExpression()))
                .build();
    }

    @Override
    public Concat visit(Concat concat) {
        return concat
                .newBuilder()
                .withLeftExpression(visitExprIfNotNull(concat.getLeftExpression()))
                .withRightExpression(visitExprIfNotNull(concat.getRightExpression()))
                .build();
    }

    /**
     * Same operand-only rebuild as Addition. Any other attribute carried by newBuilder is left as
     * it is.
     */
    @Override
    public Division visit(Division division) {
        return division
                .newBuilder()
                .withLeftExpression(visitExprIfNotNull(division.getLeftExpression()))
                .withRightExpression(visitExprIfNotNull(division.getRightExpression()))
                .build();
    }

    @Override
    public Modulo visit(Modulo modulo) {
        return modulo
                .newBuilder()
                .withLeftExpression(visitExprIfNotNull(modulo.getLeftExpression()))
                .withRightExpression(visitExprIfNotNull(modulo.getRightExpression()))
                .build();
    }

    @Override
    public Multiplication visit(Multiplication multiplication) {
        return multiplication
                .newBuilder()
                .withLeftExpression(visitExprIfNotNull(multiplication.getLeftExpression()))
                .withRightExpression(visitExprIfNotNull(multiplication.getRightExpression()))
                .build();
    }

    @Override
    public Subtraction visit(Subtraction subtraction) {
        return subtraction
                .newBuilder()
                .withLeftExpression(visitExprIfNotNull(subtraction.getLeftExpression()))
                .withRightExpression(visitExprIfNotNull(subtraction.getRightExpression()))
                .build();
    }

    /**
     * If an override returns null for one side, the rebuilt AndExpression gets a null operand.
     * Nothing here collapses the node to its remaining side.
     */
    @Override
    public AndExpression visit(AndExpression andExpression) {
        return andExpression
                .newBuilder()
                .withLeftExpression(visitExprIfNotNull(andExpression.getLeftExpression()))
                .withRightExpression(visitExprIfNotNull(andExpression.getRightExpression()))
                .build();
    }

    /**
     * Like AndExpression: both sides are visited, and a null result for one side is stored as
     * null.
     */
    @Override
    public OrExpression visit(OrExpression orExpression) {
        return orExpression
                .newBuilder()
                .withLeftExpression(visitExprIfNotNull(orExpression.getLeftExpression()))
                .withRightExpression(visitExprIfNotNull(orExpression.getRightExpression()))
                .build();
    }

    /**
     * Starts from the static Between.builder(between) instead of newBuilder and sets three
     * children in this order: the tested expression, the lower bound, then the upper bound.
     */
    @Override
    public Between visit(Between between) {
        return Between
                .builder(between)
                .withLeftExpression(visitExprIfNotNull(between.getLeftExpression()))
                .withBetweenExpressionStart(visitExprIfNotNull(between.getBetweenExpressionStart()))
                .withBetweenExpressionEnd(visitExprIfNotNull(between.getBetweenExpressionEnd()))
                .build();
    }

    @Override
    public EqualsTo visit(EqualsTo equalsTo) {
        return equalsTo
                .newBuilder()
                .withLeftExpression(visitExprIfNotNull(equalsTo.getLeftExpression()))
                .withRightExpression(visitExprIfNotNull(equalsTo.getRightExpression()))
                .build();
    }

    /**
     * Only the right expression is visited and replaced, because this node has a single operand.
     */
    @Override
    public ExistsExpression visit(ExistsExpression existsExpression) {
        return ExistsExpression
                .builder(existsExpression)
                .withRightExpression(visitExprIfNotNull(existsExpression.getRightExpression()))
                .build();
    }

    /**
     * Goes through visitExprList, so null entries and entries visited to null are removed.
     * Example: for a list of three expressions where an override returns null for the second, the
     * rebuilt list has two entries.
     */
    @Override
    public ExpressionList visit(ExpressionList expressionList) {
        return ExpressionList
                .builder(expressionList)
                .withExpressions(visitExprList(expressionList.getExpressions()))
                .build();
    }

    @Override
    public GreaterThan visit(GreaterThan greaterThan) {
        return greaterThan
                .newBuilder()
                .withLeftExpression(visitExprIfNotNull(greaterThan.getLeftExpression()))
                .withRightExpression(visitExprIfNotNull(greaterThan.getRightExpression()))
                .build();
    }

    @Override
    public GreaterThanEquals visit(GreaterThanEquals greaterThanEquals) {
        return greaterThanEquals
                .newBuilder()
                .withLeftExpression(visitExprIfNotNull(greaterThanEquals.getLeftExpression()))
                .withRightExpression(visitExprIfNotNull(greaterThanEquals.getRightExpression()))
                .build();
    }

    /**
     * The left side can appear as a single expression or as a left items list. Both getters are
     * visited independently, and either may be null. The items lists go through
     * visitItemsListIfNotNull, so their runtime type decides which visit runs.
     */
    @Override
    public InExpression visit(InExpression inExpression) {
        return InExpression
                .builder(inExpression)
                .withLeftExpression(visitExprIfNotNull(inExpression.getLeftExpression()))
                .withLeftItemsList(visitItemsListIfNotNull(inExpression.getLeftItemsList()))
                .withRightItemsList(visitItemsListIfNotNull(inExpression.getRightItemsList()))
                .build();
    }

    /**
     * Only the tested expression is visited.
     */
    @Override
    public IsNullExpression visit(IsNullExpression isNullExpression) {
        return IsNullExpression
                .builder(isNullExpression)
                .withLeftExpression(visitExprIfNotNull(isNullExpression.getLeftExpression()))
                .build();
    }

    /**
     * Operand-only rebuild, like the arithmetic operators.
     */
    @Override
    public JsonOperator visit(JsonOperator jsonOperator) {
        return jsonOperator
                .newBuilder()
                .withLeftExpression(visitExprIfNotNull(jsonOperator.getLeftExpression()))
                .withRightExpression(visitExprIfNotNull(jsonOperator.getRightExpression()))
                .build();
    }

    /**
     * Operand-only rebuild. Any escape or case setting stays with the builder.
     */
    @Override
    public LikeExpression visit(LikeExpression likeExpression) {
        return likeExpression
                .newBuilder()
                .withLeftExpression(visitExprIfNotNull(likeExpression.getLeftExpression()))
                .withRightExpression(visitExprIfNotNull(likeExpression.getRightExpression()))
                .build();
    }

    @Override
    public Matches visit(Matches matches) {
        return matches
                .newBuilder()
                .withLeftExpression(visitExprIfNotNull(matches.getLeftExpression()))
                .withRightExpression(visitExprIfNotNull(matches.getRightExpression()))
                .build();
    }

    @Override
    public MinorThan visit(MinorThan minorThan) {
        return minorThan
                .newBuilder()
                .withLeftExpression(visitExprIfNotNull(minorThan.getLeftExpression()))
                .withRightExpression(visitExprIfNotNull(minorThan.getRightExpression()))
                .build();
    }

    @Override
    public MinorThanEquals visit(MinorThanEquals minorThanEquals) {
        return minorThanEquals
                .newBuilder()
                .withLeftExpression(visitExprIfNotNull(minorThanEquals.getLeftExpression()))
                .withRightExpression(visitExprIfNotNull(minorThanEquals.getRightExpression()))
                .build();
    }

    /**
     * Each inner ExpressionList goes through delegate.visit(ExpressionList), and visitList drops
     * any inner list whose visit returns null. An override of visit(ExpressionList) that returns
     * null therefore removes whole inner lists. An inner list that merely becomes empty is kept.
     * getExprList must not return null.
     */
    @Override
    public MultiExpressionList visit(MultiExpressionList multiExpressionList) {
        return MultiExpressionList
                .builder(multiExpressionList)
                .withExpressionLists(visitList(multiExpressionList.getExprList(), delegate::visit))
                .build();
    }

    /**
     * Only the expressions are rebuilt, through visitExprList. This method does not touch the
     * names.
     */
    @Override
    public NamedExpressionList visit(NamedExpressionList namedExpressionList) {
        return NamedExpressionList
                .builder(namedExpressionList)
                .withExpressions(visitExprList(namedExpressionList.getExpressions()))
                .build();
    }

    /**
     * Operand-only rebuild, like EqualsTo.
     */
    @Override
    public NotEqualsTo visit(NotEqualsTo notEqualsTo) {
        return notEqualsTo
                .newBuilder()
                .withLeftExpression(visitExprIfNotNull(notEqualsTo.getLeftExpression()))
                .withRightExpression(visitExprIfNotNull(notEqualsTo.getRightExpression()))
                .build();
    }

    @Override
    public RegExpMatchOperator visit(RegExpMatchOperator regExpMatchOperator) {
        return regExpMatchOperator
                .newBuilder()
                .withLeftExpression(visitExprIfNotNull(regExpMatchOperator.getLeftExpression()))
                .withRightExpression(visitExprIfNotNull(regExpMatchOperator.getRightExpression()))
                .build();
    }

    @Override
    public RegExpMySQLOperator visit(RegExpMySQLOperator regExpMySQLOperator) {
        return regExpMySQLOperator
                .newBuilder()
                .withLeftExpression(visitExprIfNotNull(regExpMySQLOperator.getLeftExpression()))
                .withRightExpression(visitExprIfNotNull(regExpMySQLOperator.getRightExpression()))
                .build();
    }

    /**
     * Returns the same Alias instance, so the input and output trees share Alias objects. Renaming
     * aliases needs an override here, and nodes such as Table, SubSelect and Pivot pick that
     * override up because they visit their alias through delegate.
     */
    @Override
    public Alias visit(Alias alias) {
        return alias;
    }

    /**
     * The sub-select is visited through delegate.visit(SubSelect). If it is null, the result keeps
     * null.
     */
    @Override
    public AllComparisonExpression visit(AllComparisonExpression allComparisonExpression) {
        return AllComparisonExpression
                .builder(allComparisonExpression)
                .withSubSelect(visitIfNotNull(allComparisonExpression.getSubSelect(), delegate::visit))
                .build();
    }

    /**
     * Each optional part goes to a hook on delegate that also receives the whole
     * AnalyticExpression. An override can therefore change only, say, the ORDER BY of analytic
     * functions while seeing the function it belongs to. A null part skips its hook and stays
     * null. The parts are visited in this order: arguments, PARTITION BY, KEEP, ORDER BY, WITHIN
     * GROUP ORDER BY, USING parameters.
     */
    @Override
    public AnalyticExpression visit(AnalyticExpression analyticExpression) {
        return AnalyticExpression
                .builder(analyticExpression)
                .withExpressionList(visitIfNotNull(analyticExpression.getExpressionList(),
                        p -> delegate.visitAnalyticExpressionList(analyticExpression, p)))
                .withPartitionBy(visitIfNotNull(analyticExpression.getPartitionBy(),
                        p -> delegate.visitAnalyticPartitionBy(analyticExpression, p)))
                .withKeep(visitIfNotNull(analyticExpression.getKeep(), k -> delegate.visitAnalyticKeep(analyticExpression, k)))
                .withOrderBy(visitIfNotNull(analyticExpression.getOrderByClause(),
                        o -> delegate.visitAnalyticOrderBy(analyticExpression, o)))
                .withWithinGroupOrderBy(visitIfNotNull(analyticExpression.getWithinGroupOrderByClause(),
                        w -> delegate.visitAnalyticWithinGroupOrderBy(analyticExpression, w)))
                .withUsingParameters(visitIfNotNull(analyticExpression.getUsingParametersCopy(),
                        p -> delegate.visitAnalyticParameters(analyticExpression, p)))
                .build();
    }

    @Override
    public ExpressionList visitAnalyticLevelExpressionList(AnalyticExpression analyticExpression, ExpressionList levelExpressionList) {
        return visitIfNotNull(levelExpressionList, delegate::visit);
    }

    /**
     * The default hook ignores the parent and visits the list with delegate.visit(ExpressionList).
     * Null gives null.
     */
    @Override
    public ExpressionList visitAnalyticExpressionList(AnalyticExpression analyticExpression, ExpressionList expressionList) {
        return visitIfNotNull(expressionList, delegate::visit);
    }

    @Override
    public Map<String, Expression> visitAnalyticParameters(AnalyticExpression analyticExpression, Map<String, Expression> parameters) {
        return visitExpressionMap(analyticExpression.getUsingParameters());
    }

    @Override
    public OrderByClause visitAnalyticWithinGroupOrderBy(AnalyticExpression analyticExpression, OrderByClause withinGroupOrderBy) {
        return visitIfNotNull(analyticExpression.getWithinGroupOrderByClause(), delegate::visit);
    }

    @Override
    public OrderByClause visitAnalyticOrderBy(AnalyticExpression analyticExpression, OrderByClause orderBy) {
        return visitIfNotNull(analyticExpression.getOrderByClause(), delegate::visit);
    }

    @Override
    public PartitionByClause visitAnalyticPartitionBy(AnalyticExpression analyticExpression, PartitionByClause partitionBy) {
        return visitIfNotNull(analyticExpression.getPartitionBy(), delegate::visit);
    }

    @Override
    public KeepExpression visitAnalyticKeep(AnalyticExpression analyticExpression, KeepExpression keep) {
        return visitIfNotNull(analyticExpression.getKeep(), delegate::visit);
    }

    /**
     * The parameters, level expression list and filter expression list are visited independently,
     * in that order. Each is left null if absent.
     */
    @Override
    public FixedExpression visit(FixedExpression fixedExpression) {
        return FixedExpression
                .builder(fixedExpression)
                .withParameters(visitIfNotNull(fixedExpression.getParameters(), delegate::visit))
                .withLevelExpressionList(visitIfNotNull(fixedExpression.getLevelExpressionList(), delegate::visit))
                .withFilterExpressionList(visitIfNotNull(fixedExpression.getFilterExpressionList(), delegate::visit))
                .build();
    }

    /**
     * Mirrors AllComparisonExpression: only the sub-select is visited.
     */
    @Override
    public AnyComparisonExpression visit(AnyComparisonExpression anyComparisonExpression) {
        return AnyComparisonExpression
                .builder(anyComparisonExpression)
                .withSubSelect(visitIfNotNull(anyComparisonExpression.getSubSelect(), delegate::visit))
                .build();
    }

    /**
     * The switch operand and ELSE go through hooks that receive this CaseExpression. Each WHEN
     * clause is visited as a whole with delegate.visit(WhenClause), which then calls visitCaseWhen
     * and visitCaseThen. A WHEN clause whose visit returns null is dropped by visitList, and
     * getWhenClauses must not be null.
     */
    @Override
    public CaseExpression visit(CaseExpression caseExpression) {
        return CaseExpression
                .builder(caseExpression)
                .withSwitchExpression(visitIfNotNull(caseExpression.getSwitchExpression(),
                        s -> delegate.visitCaseSwitch(caseExpression, s)))
                .withWhenClauses(visitList(caseExpression.getWhenClauses(), delegate::visit))
                .withElseExpression(visitIfNotNull(caseExpression.getElseExpression(),
                        e -> delegate.visitCaseElse(caseExpression, e)))
                .build();
    }

    /**
     * The default ignores the enclosing CASE and visits the operand as a normal expression. An
     * override can use caseExpression to treat the switch operand differently from other
     * expressions.
     */
    @Override
    public Expression visitCaseSwitch(CaseExpression caseExpression, Expression switchExpression) {
        return visitExprIfNotNull(switchExpression);
    }

    /**
     * Same as visitCaseSwitch but for ELSE. If this returns null, the rebuilt CASE has no ELSE
     * part.
     */
    @Override
    public Expression visitCaseElse(CaseExpression caseExpression, Expression elseExpression) {
        return visitExprIfNotNull(elseExpression);
    }

    /**
     * Called from visit(WhenClause) with the clause as context. It returns the visited condition,
     * or null for null.
     */
    @Override
    public Expression visitCaseWhen(WhenClause whenClause, Expression whenExpression) {
        return visitExprIfNotNull(whenExpression);
    }

    /**
     * Counterpart of visitCaseWhen for the THEN result.
     */
    @Override
    public Expression visitCaseThen(WhenClause whenClause, Expression thenExpression) {
        return visitExprIfNotNull(thenExpression);
    }

    /**
     * The target type is visited before the operand. visit(ColDataType) returns its argument
     * unchanged, so by default only the operand can change.
     */
    @Override
    public CastExpression visit(CastExpression castExpression) {
        return CastExpression
                .builder(castExpression)
                .withType(visitIfNotNull(castExpression.getType(), delegate::visit))
                .withLeftExpression(visitExprIfNotNull(castExpression.getLeftExpression()))
                .build();
    }

    /**
     * Same order and behaviour as CastExpression: the type first, then the operand.
     */
    @Override
    public TryCastExpression visit(TryCastExpression tryCastExpression) {
        return TryCastExpression.builder(tryCastExpression)
                .withType(visitIfNotNull(tryCastExpression.getType(), delegate::visit))
                .withLeftExpression(visitExprIfNotNull(tryCastExpression.getLeftExpression()))
                .build();
    }

    /**
     * Only the operand is visited. The collation stays as the builder holds it.
     */
    @Override
    public CollateExpression visit(CollateExpression collateExpression) {
        return CollateExpression
                .builder(collateExpression)
                .withLeftExpression(visitExprIfNotNull(collateExpression.getLeftExpression()))
                .build();
    }

    /**
     * Handle the visitor for AT TIME ZONE expressions.
     *
     * @param atTimeZoneExpression The expression to visit.
     * @return Return visited expression.
     */
    @Override
    public AtTimeZoneExpression visit(AtTimeZoneExpression atTimeZoneExpression) {
        // The parameter is dispatched through accept, so its runtime type picks the method. The
        // time zone goes through delegate::visit, whose overload is fixed by the getter's declared
        // type.
        return AtTimeZoneExpression.builder(atTimeZoneExpression)
                .withParameter(visitExprIfNotNull(atTimeZoneExpression.getParameter()))
                .withTimeZone(visitIfNotNull(atTimeZoneExpression.getTimeZone(), delegate::visit))
                .build();
    }

    @Override
    public PrefixedExpression visit(PrefixedExpression prefixedExpression) {
        // Only the prefixed inner expression is rebuilt.
        return PrefixedExpression.builder(prefixedExpression)
                .withExpression(visitExprIfNotNull(prefixedExpression.getExpression()))
                .build();
    }

    /**
     * Leaf: the same instance is returned, so the result tree holds this object. The literal and
     * parameter visits below (date, double, hex, long, string, time and timestamp values, JDBC
     * parameters, NULL) behave the same way.
     */
    @Override
    public KeyWordExpression visit(KeyWordExpression keyWordExpression) {
        return keyWordExpression;
    }

    @Override
    public DateTimeLiteralExpression visit(DateTimeLiteralExpression dateTimeLiteralExpression) {
        return dateTimeLiteralExpression;
    }

    @Override
    public DateValue visit(DateValue dateValue) {
        return dateValue;
    }

    @Override
    public DoubleValue visit(DoubleValue doubleValue) {
        return doubleValue;
    }

    @Override
    public ExtractExpression visit(ExtractExpression extractExpression) {
        // Only the expression that the field is extracted from is visited.
        return ExtractExpression.builder(extractExpression)
                .withExpression(visitExprIfNotNull(extractExpression.getExpression()))
                .build();
    }

    /**
     * Visits the positional parameters, the named parameters, the USING map, the attribute and
     * KEEP, in that order. visitExpressionMap is called without a null check, so
     * getUsingParameters must return a non-null map with non-null values here.
     */
    @Override
    public net.sf.jsqlparser.expression.Function visit(net.sf.jsqlparser.expression.Function function) {
        return net.sf.jsqlparser.expression.Function.builder(function)
                .withParameters(visitIfNotNull(function.getParameters(), delegate::visit))
                .withNamedParameters(visitIfNotNull(function.getNamedParameters(), delegate::visit))
                .withUsingParameters(visitExpressionMap(function.getUsingParameters()))
                .withAttribute(visitExprIfNotNull(function.getAttribute()))
                .withKeep(visitIfNotNull(function.getKeep(), delegate::visit))
                .build();
    }

    @Override
    public HexValue visit(HexValue hexValue) {
        return hexValue;
    }

    @Override
    public IntervalExpression visit(IntervalExpression intervalExpression) {
        // Only the interval's parameter expression is visited.
        return IntervalExpression.builder(intervalExpression)
                .withParameter(visitExprIfNotNull(intervalExpression.getParameter()))
                .build();
    }

    @Override
    public JdbcNamedParameter visit(JdbcNamedParameter jdbcNamedParameter) {
        return jdbcNamedParameter;
    }

    @Override
    public JdbcParameter visit(JdbcParameter jdbcParameter) {
        return jdbcParameter;
    }

    @Override
    public JsonExpression visit(JsonExpression jsonExpression) {
        // Only the column is visited, through visit(Column), which by default rebuilds it and
        // copies its table without visiting it.
        return JsonExpression.builder(jsonExpression)
                .withColumn(visitIfNotNull(jsonExpression.getColumn(), delegate::visit))
                .build();
    }

    @Override
    public KeepExpression visit(KeepExpression keepExpression) {
        // The ORDER BY elements pass through visitList, so getOrderByElements must be non-null,
        // and an element visited to null is removed from KEEP.
        return KeepExpression.builder(keepExpression)
                .withOrderByElements(visitList(keepExpression.getOrderByElements(), delegate::visit))
                .build();
    }

    @Override
    public LongValue visit(LongValue longValue) {
        return longValue;
    }

    @Override
    public MySQLGroupConcat visit(MySQLGroupConcat mySQLGroupConcat) {
        // The expression list is optional and stays null if absent. The ORDER BY list is not
        // optional: visitList needs it non-null.
        return MySQLGroupConcat.builder(mySQLGroupConcat)
                .withExpressionList(visitIfNotNull(mySQLGroupConcat.getExpressionList(), delegate::visit))
                .withOrderByElements(visitList(mySQLGroupConcat.getOrderByElements(), delegate::visit))
                .build();
    }

    @Override
    public MySQLIndexHint visit(MySQLIndexHint mySQLIndexHint) {
        return mySQLIndexHint;
    }

    @Override
    public NextValExpression visit(NextValExpression nextValExpression) {
        return nextValExpression;
    }

    /**
     * Starts from a builder seeded with notExpression, so the result keeps the original node's
     * other attributes and replaces only the inner expression with its visited form.
     */
    @Override
    public NotExpression visit(NotExpression notExpression) {
        return NotExpression.builder(notExpression)
                .withExpression(visitExprIfNotNull(notExpression.getExpression()))
                .build();
    }

    @Override
    public NullValue visit(NullValue nullValue) {
        return nullValue;
    }

    @Override
    public NumericBind visit(NumericBind numericBind) {
        return numericBind;
    }

    @Override
    public OracleHierarchicalExpression visit(OracleHierarchicalExpression oracleHierarchicalExpression) {
        // Visits CONNECT BY first, then START WITH. Either may be null.
        return OracleHierarchicalExpression.builder(oracleHierarchicalExpression)
                .withConnectExpression(visitExprIfNotNull(oracleHierarchicalExpression.getConnectExpression()))
                .withStartExpression(visitExprIfNotNull(oracleHierarchicalExpression.getStartExpression()))
                .build();
    }

    @Override
    public OracleHint visit(OracleHint oracleHint) {
        return oracleHint;
    }

    @Override
    public OrderByClause visit(OrderByClause orderByClause) {
        // The ORDER BY elements are visited one by one, then the optional window frame through
        // visit(WindowElement), which goes down to the range and the offset.
        return OrderByClause.builder(orderByClause)
                .withOrderByElements(visitList(orderByClause.getOrderByElements(), delegate::visit))
                .withWindowElement(visitIfNotNull(orderByClause.getWindowElement(), delegate::visit))
                .build();
    }

    @Override
    public Parenthesis visit(Parenthesis parenthesis) {
        // If the inner expression is visited to null, the result is a Parenthesis holding null,
        // not null itself.
        return Parenthesis.builder(parenthesis)
                .withExpression(visitExprIfNotNull(parenthesis.getExpression()))
                .build();
    }

    @Override
    public PartitionByClause visit(PartitionByClause partitionByClause) {
        // The partition expression list is optional. When present it goes through
        // visit(ExpressionList), which drops null entries.
        return PartitionByClause.builder(partitionByClause)
                .withPartitionExpressionList(visitIfNotNull(partitionByClause.getPartitionExpressionList(), delegate::visit))
                .build();
    }

    @Override
    public RowConstructor visit(RowConstructor rowConstructor) {
        // Same as PartitionByClause, but for the row's expression list.
        return RowConstructor.builder(rowConstructor)
                .withExprList(visitIfNotNull(rowConstructor.getExprList(), delegate::visit))
                .build();
    }

    @Override
    public SignedExpression visit(SignedExpression signedExpression) {
        // The sign stays with the builder, and only the operand is rebuilt.
        return SignedExpression.builder(signedExpression)
                .withExpression(visitExprIfNotNull(signedExpression.getExpression()))
                .build();
    }

    @Override
    public StringValue visit(StringValue stringValue) {
        return stringValue;
    }

    @Override
    public TimeKeyExpression visit(TimeKeyExpression timeKeyExpression) {
        return timeKeyExpression;
    }

    @Override
    public TimestampValue visit(TimestampValue timestampValue) {
        return timestampValue;
    }

    @Override
    public TimeValue visit(TimeValue timeValue) {
        return timeValue;
    }

    @Override
    public UserVariable visit(UserVariable userVariable) {
        return userVariable;
    }

    @Override
    public ValueListExpression visit(ValueListExpression valueListExpression) {
        // Only the wrapped expression list is visited.
        return ValueListExpression.builder(valueListExpression)
                .withExpressionList(visitIfNotNull(valueListExpression.getExpressionList(), delegate::visit))
                .build();
    }

    @Override
    public WhenClause visit(WhenClause whenClause) {
        // WHEN and THEN each go through a hook on delegate that receives this clause, so an
        // override can tell a condition apart from a result. Either part stays null if absent.
        return WhenClause
                .builder(whenClause)
                .withWhenExpression(visitIfNotNull(whenClause.getWhenExpression(),
                        w -> delegate.visitCaseWhen(whenClause, w)))
                .withThenExpression(visitIfNotNull(whenClause.getThenExpression(),
                        t -> delegate.visitCaseThen(whenClause, t)))
                .build();
    }

    @Override
    public WindowElement visit(WindowElement windowElement) {
        // The range and the offset are visited separately. Each may be null, and each goes to its
        // own overload by declared type.
        return WindowElement.builder(windowElement)
                .withRange(visitIfNotNull(windowElement.getRange(), delegate::visit))
                .withOffset(visitIfNotNull(windowElement.getOffset(), delegate::visit))
                .build();
    }

    @Override
    public WindowOffset visit(WindowOffset windowOffset) {
        // Only the offset expression is visited, by its runtime type.
        return WindowOffset.builder(windowOffset)
                .withExpression(visitExprIfNotNull(windowOffset.getExpression()))
                .build();
    }

    @Override
    public WindowRange visit(WindowRange windowRange) {
        return WindowRange.builder()
                .withStart(visitIfNotNull(windowRange.getStart(), delegate::visit))
                .withEnd(visitIfNotNull(windowRange.getEnd(), delegate::visit))
                .build();
    }

    /**
     * The table qualifier is copied over without being visited, so an override of visit(Table)
     * does not see the qualifier of a column reference. Override this method to change it.
     */
    @Override
    public Column visit(Column column) {
        return Column.builder(column)
                .withTable(column.getTable())
                .build();
    }

    @Override
    public Database visit(Database database) {
        // The server is visited, but visit(Server) returns the same instance, so by default the
        // database keeps its server object.
        return Database.builder(database)
                .withServer(visitIfNotNull(database.getServer(), delegate::visit))
                .build();
    }

    @Override
    public Server visit(Server server) {
        return server;
    }

    /**
     * The alias, pivot and index hint are visited; the table's name parts are not. Renaming a
     * table therefore needs an override of this method.
     */
    @Override
    public Table visit(Table table) {
        return Table.builder(table)
                .withAlias(visitIfNotNull(table.getAlias(), delegate::visit))
                .withPivot(visitIfNotNull(table.getPivot(), delegate::visit))
                .withHint(visitIfNotNull(table.getIndexHint(), delegate::visit))
                .build();
    }

    @Override
    public Alter visit(Alter alter) {
        // The table is visited first, then each alter expression. getAlterExpressions must be
        // non-null for visitList.
        return Alter.builder(alter)
                .withTable(visitIfNotNull(alter.getTable(), delegate::visit))
                .withAlterExpressions(visitList(alter.getAlterExpressions(), delegate::visit))
                .build();
    }

    @Override
    public AlterExpression visit(AlterExpression alterExpression) {
        // acceptJsqlVisitor's result is cast back to ConstraintState, so the visit for a
        // constraint must return a ConstraintState, or the cast throws ClassCastException. By
        // default the constraint-state visits below return the same instance, so the cast holds.
        return AlterExpression.builder(alterExpression)
                .withColDataTypeList(visitList(alterExpression.getColDataTypeList(), delegate::visit))
                .withIndex(visitIfNotNull(alterExpression.getIndex(), delegate::visit))
                .withConstraints(visitList(alterExpression.getConstraints(), c -> (ConstraintState) c.acceptJsqlVisitor(delegate)))
                .build();
    }

    @Override
    public AlterExpression.ColumnDataType visit(AlterExpression.ColumnDataType columnDataType) {
        // Only the inner data type is visited, and its visit returns it unchanged.
        return AlterExpression.ColumnDataType.builder(columnDataType)
                .withColDataType(visitIfNotNull(columnDataType.getColDataType(), delegate::visit))
                .build();
    }

    /**
     * Constraint-state leaves return the same instance. These are what AlterExpression's cast
     * receives by default.
     */
    @Override
    public DeferrableConstraint visit(DeferrableConstraint deferrableConstraint) {
        return deferrableConstraint;
    }

    @Override
    public EnableConstraint visit(EnableConstraint enableConstraint) {
        return enableConstraint;
    }

    @Override
    public ValidateConstraint visit(ValidateConstraint validateConstraint) {
        return validateConstraint;
    }

    @Override
    public Comment visit(Comment comment) {
        // The column and table are copied without being visited. Only the comment text node goes
        // through delegate.
        return Comment.builder(comment)
                .withColumn(comment.getColumn())
                .withTable(comment.getTable())
                .withComment(visitIfNotNull(comment.getComment(), delegate::visit))
                .build();
    }

    @Override
    public CreateIndex visit(CreateIndex createIndex) {
        // The table is visited first, then the index. visit(Index) returns its argument unchanged.
        return CreateIndex.builder(createIndex)
                .withTable(visitIfNotNull(createIndex.getTable(), delegate::visit))
                .withIndex(visitIfNotNull(createIndex.getIndex(), delegate::visit))
                .build();
    }

    @Override
    public CheckConstraint visit(CheckConstraint checkConstraint) {
        return CheckConstraint.builder()
                .withExpression(visitExprIfNotNull(checkConstraint.getExpression()))
                .withTable(visitIfNotNull(checkConstraint.getTable(), delegate::visit))
                .build();
    }

    @Override
    public CorrelationConstraint visit(CorrelationConstraint correlationConstraint) {
        return CorrelationConstraint.builder()
                .withCorrelation(visitExprIfNotNull(correlationConstraint.getCorrelation()))
                .withDetermines(visitExprIfNotNull(correlationConstraint.getDetermines()))
                .withStrength(visitIfNotNull(correlationConstraint.getStrength(), delegate::visit))
                .build();
    }

    @Override
    public ColDataType visit(ColDataType colDataType) {
        // Returns the same data type, which is why casts and column definitions keep their type
        // objects unless this is overridden.
        return colDataType;
    }

    @Override
    public ColumnDefinition visit(ColumnDefinition columnDefinition) {
        // Only the data type is visited. By default the rebuilt definition holds the same type
        // object.
        return ColumnDefinition.builder(columnDefinition)
                .withColDataType(visitIfNotNull(columnDefinition.getColDataType(), delegate::visit))
                .build();
    }

    @Override
    public CreateTable visit(CreateTable createTable) {
        // Order: column definitions, the target table, then the optional query of a CREATE TABLE
        // ... AS. getColumnDefinitions must be non-null for visitList.
        return CreateTable.builder(createTable)
                .withColumnDefinitions(visitList(createTable.getColumnDefinitions(), delegate::visit))
                .withTable(visitIfNotNull(createTable.getTable(), delegate::visit))
                .withSelect(visitIfNotNull(createTable.getSelect(), delegate::visit))
                .build();
    }

    @Override
    public ExcludeConstraint visit(ExcludeConstraint excludeConstraint) {
        return ExcludeConstraint.builder()
                .withExpression(visitExprIfNotNull(excludeConstraint.getExpression()))
                .build();
    }

    @Override
    public ForeignKeyIndex visit(ForeignKeyIndex foreignKeyIndex) {
        // The referenced table is visited, so visit(Table) overrides also see foreign-key targets.
        return ForeignKeyIndex.builder(foreignKeyIndex)
                .withTable(visitIfNotNull(foreignKeyIndex.getTable(), delegate::visit))
                .build();
    }

    @Override
    public Index visit(Index index) {
        return index;
    }

    @Override
    public NamedConstraint visit(NamedConstraint namedConstraint) {
        return namedConstraint;
    }

    @Override
    public AlterView visit(AlterView alterView) {
        // The select body is dispatched with accept, so its runtime kind chooses among the
        // visitSelect overloads. The view name is visited through visit(Table).
        return AlterView.builder(alterView)
                .withSelectBody(visitIfNotNull(alterView.getSelectBody(), s -> s.accept(delegate)))
                .withView(visitIfNotNull(alterView.getView(), delegate::visit))
                .build();
    }

    @Override
    public CreateView visit(CreateView createView) {
        // The view name is visited before the query.
        return CreateView.builder(createView)
                .withView(visitIfNotNull(createView.getView(), delegate::visit))
                .withSelect(visitIfNotNull(createView.getSelect(), delegate::visit))
                .build();
    }

    @Override
    public Delete visit(Delete delete) {
        // Order: target table, extra tables, joins, WHERE, LIMIT, ORDER BY. The three lists go
        // through visitList, so each getter must return a non-null list, and a join visited to
        // null is removed.
        return Delete.builder(delete)
                .withTable(visitIfNotNull(delete.getTable(), delegate::visit))
                .withTables(visitList(delete.getTables(), delegate::visit))
                .withJoins(visitList(delete.getJoins(), delegate::visit))
                .withWhere(visitExprIfNotNull(delete.getWhere()))
                .withLimit(visitIfNotNull(delete.getLimit(), delegate::visit))
                .withOrderByElements(visitList(delete.getOrderByElements(), delegate::visit))
                .build();
    }

    @Override
    public Drop visit(Drop drop) {
        // The dropped object's name is a Table and is visited like any other table.
        return Drop.builder(drop)
                .withName(visitIfNotNull(drop.getName(), delegate::visit))
                .build();
    }

    @Override
    public Execute visit(Execute execute) {
        // Only the argument list is visited.
        return Execute.builder(execute)
                .withExprList(visitIfNotNull(execute.getExprList(), delegate::visit))
                .build();
    }

    @Override
    public Insert visit(Insert insert) {
        // Visits the target table, the column list, the VALUES items (by accept, so the items
        // list's runtime type picks the method), the INSERT ... SELECT, the ON DUPLICATE columns
        // and expressions, the RETURNING items, and the SET columns and expressions. Each list
        // drops its own null results independently, so an override that removes a SET column
        // should also remove the matching expression to keep the lists the same length.
        return Insert.builder(insert)
                .withTable(visitIfNotNull(insert.getTable(), delegate::visit))
                .withColumns(visitList(insert.getColumns(), delegate::visit))
                .withItemsList(visitIfNotNull(insert.getItemsList(), c -> c.accept(delegate)))
                .withSelect(visitIfNotNull(insert.getSelect(), delegate::visit))
                .withDuplicateUpdateColumns(visitList(insert.getDuplicateUpdateColumns(), delegate::visit))
                .withDuplicateUpdateExpressionList(visitExprList(insert.getDuplicateUpdateExpressionList()))
                .withReturningExpressionList(visitList(insert.getReturningExpressionList(), delegate::visit))
                .withSetColumns(visitList(insert.getSetColumns(), delegate::visit))
                .withSetExpressionList(visitExprList(insert.getSetExpressionList()))
                .build();
    }

    @Override
    public Merge visit(Merge merge) {
        // Order: target table, USING table, USING select, ON condition, USING alias, then the
        // insert and update branches. Each is optional and stays null if absent.
        return Merge.builder(merge)
                .withTable(visitIfNotNull(merge.getTable(), delegate::visit))
                .withUsingTable(visitIfNotNull(merge.getUsingTable(), delegate::visit))
                .withUsingSelect(visitIfNotNull(merge.getUsingSelect(), delegate::visit))
                .withOnCondition(visitExprIfNotNull(merge.getOnCondition()))
                .withUsingAlias(visitIfNotNull(merge.getUsingAlias(), delegate::visit))
                .withMergeInsert(visitIfNotNull(merge.getMergeInsert(), delegate::visit))
                .withMergeUpdate(visitIfNotNull(merge.getMergeUpdate(), delegate::visit))
                .build();
    }

    @Override
    public MergeInsert visit(MergeInsert mergeInsert) {
        // The columns and values are visited as two separate lists. Each drops its own nulls.
        return MergeInsert.builder(mergeInsert)
                .withColumns(visitList(mergeInsert.getColumns(), delegate::visit))
                .withValues(visitExprList(mergeInsert.getValues()))
                .build();
    }

    @Override
    public MergeUpdate visit(MergeUpdate mergeUpdate) {
        // Visits the columns, the values, the WHERE condition and the DELETE WHERE condition, in
        // that order. The last two may be null.
        return MergeUpdate.builder(mergeUpdate)
                .withColumns(visitList(mergeUpdate.getColumns(), delegate::visit))
                .withValues(visitExprList(mergeUpdate.getValues()))
                .withWhereCondition(visitExprIfNotNull(mergeUpdate.getWhereCondition()))
                .withDeleteWhereCondition(visitExprIfNotNull(mergeUpdate.getDeleteWhereCondition()))
                .build();
    }

    @Override
    public Replace visit(Replace replace) {
        // Like Insert: table, columns, the items list by runtime type, then the plain expression
        // list.
        return Replace.builder(replace)
                .withTable(visitIfNotNull(replace.getTable(), delegate::visit))
                .withColumns(visitList(replace.getColumns(), delegate::visit))
                .withItemsList(visitIfNotNull(replace.getItemsList(), c -> c.accept(delegate)))
                .withExpressions(visitExprList(replace.getExpressions()))
                .build();
    }

    @Override
    public AllColumns visit(AllColumns allColumns) {
        // Leaf: the same instance is returned.
        return allColumns;
    }

    @Override
    public AllTableColumns visit(AllTableColumns allTableColumns) {
        // The table is copied without being visited, as in visit(Column).
        return AllTableColumns.builder(allTableColumns)
                .withTable(allTableColumns.getTable())
                .build();
    }

    @Override
    public Distinct visit(Distinct distinct) {
        // The ON select items are dispatched by accept, so each item kind reaches its own visit.
        // getOnSelectItems must be non-null for visitList.
        return Distinct.builder(distinct)
                .withOnSelectItems(visitList(distinct.getOnSelectItems(), c -> c.accept(delegate)))
                .build();
    }

    /**
     * Set-operator leaves return the same instance. IntersectOp, MinusOp and UnionOp below do the
     * same.
     */
    @Override
    public ExceptOp visit(ExceptOp exceptOp) {
        return exceptOp;
    }

    @Override
    public ExpressionListItem visit(ExpressionListItem expressionListItem) {
        // The alias is visited before the expression list.
        return ExpressionListItem.builder(expressionListItem)
                .withAlias(visitIfNotNull(expressionListItem.getAlias(), delegate::visit))
                .withExpressionList(visitIfNotNull(expressionListItem.getExpressionList(), delegate::visit))
                .build();
    }

    @Override
    public Fetch visit(Fetch fetch) {
        // Only the JDBC parameter is visited, and only if present.
        return Fetch.builder(fetch)
                .withFetchJdbcParameter(visitIfNotNull(fetch.getFetchJdbcParameter(), delegate::visit))
                .build();
    }

    @Override
    public First visit(First first) {
        // Same as Fetch, for FIRST's JDBC parameter.
        return First.builder(first)
                .withJdbcParameter(visitIfNotNull(first.getJdbcParameter(), delegate::visit))
                .build();
    }

    @Override
    public FunctionItem visit(FunctionItem functionItem) {
        // The alias is visited before the wrapped function.
        return FunctionItem.builder(functionItem)
                .withAlias(visitIfNotNull(functionItem.getAlias(), delegate::visit))
                .withFunction(visitIfNotNull(functionItem.getFunction(), delegate::visit))
                .build();
    }

    @Override
    public GroupByElement visit(GroupByElement groupBy) {
        // The plain GROUP BY expressions go through visitExprList, and each grouping set goes
        // through delegate.visit. Both lists drop null results and must be non-null.
        return GroupByElement.builder(groupBy)
                .withGroupByExpressions(visitExprList(groupBy.getGroupByExpressions()))
                .withGroupingSets(visitList(groupBy.getGroupingSets(), delegate::visit))
                .build();
    }

    @Override
    public IntersectOp visit(IntersectOp intersectOp) {
        return intersectOp;
    }

    @Override
    public Join visit(Join join) {
        // The right item is dispatched by accept, then come the ON condition, the USING columns,
        // and the join window. visit(KSQLJoinWindow) returns the window unchanged.
        return Join.builder(join)
                .withRightItem(visitIfNotNull(join.getRightItem(), c -> c.accept(delegate)))
                .withOnExpression(visitExprIfNotNull(join.getOnExpression()))
                .withUsingColumns(visitList(join.getUsingColumns(), delegate::visit))
                .withJoinWindow(visitIfNotNull(join.getJoinWindow(), delegate::visit))
                .build();
    }

    @Override
    public KSQLJoinWindow visit(KSQLJoinWindow ksqlJoinWindow) {
        return ksqlJoinWindow;
    }

    @Override
    public LateralSubSelect visit(LateralSubSelect lateralSubSelect) {
        // Alias, sub-select and pivot are visited in that order. Each is optional.
        return LateralSubSelect.builder(lateralSubSelect)
                .withAlias(visitIfNotNull(lateralSubSelect.getAlias(), delegate::visit))
                .withSubSelect(visitIfNotNull(lateralSubSelect.getSubSelect(), delegate::visit))
                .withPivot(visitIfNotNull(lateralSubSelect.getPivot(), delegate::visit))
                .build();
    }

    @Override
    public Limit visit(Limit limit) {
        // The offset is visited before the row count. Both are expressions, dispatched by runtime
        // type.
        return Limit.builder(limit)
                .withOffset(visitExprIfNotNull(limit.getOffset()))
                .withRowCount(visitExprIfNotNull(limit.getRowCount()))
                .build();
    }

    @Override
    public MinusOp visit(MinusOp minusOp) {
        return minusOp;
    }

    @Override
    public Offset visit(Offset offset) {
        // The JDBC parameter goes through visitExprIfNotNull, so it is dispatched by its runtime
        // type rather than by overload.
        return Offset.builder(offset)
                .withOffsetJdbcParameter(visitExprIfNotNull(offset.getOffsetJdbcParameter()))
                .build();
    }

    @Override
    public OptimizeFor visit(OptimizeFor optimizeFor) {
        return optimizeFor;
    }

    @Override
    public OrderByElement visit(OrderByElement orderByElement) {
        // Only the sort expression is visited.
        return OrderByElement.builder(orderByElement)
                .withExpression(visitExprIfNotNull(orderByElement.getExpression()))
                .build();
    }

    @Override
    public ParenthesisFromItem visit(ParenthesisFromItem parenthesisFromItem) {
        // The wrapped from item is dispatched by accept, then its alias and pivot are visited.
        return ParenthesisFromItem.builder(parenthesisFromItem)
                .withFromItem(visitIfNotNull(parenthesisFromItem.getFromItem(), f -> f.accept(delegate)))
                .withAlias(visitIfNotNull(parenthesisFromItem.getAlias(), delegate::visit))
                .withPivot(visitIfNotNull(parenthesisFromItem.getPivot(), delegate::visit))
                .build();
    }

    @Override
    public Pivot visit(Pivot pivot) {
        // Visits the alias, the FOR columns, the aggregate function items, and both IN item lists.
        // All four lists must be non-null, and each drops null results.
        return Pivot.builder(pivot)
                .withAlias(visitIfNotNull(pivot.getAlias(), delegate::visit))
                .withForColumns(visitList(pivot.getForColumns(), delegate::visit))
                .withFunctionItems(visitList(pivot.getFunctionItems(), delegate::visit))
                .withMultiInItems(visitList(pivot.getMultiInItems(), delegate::visit))
                .withSingleInItems(visitList(pivot.getSingleInItems(), delegate::visit))
                .build();
    }

    @Override
    public PivotXml visit(PivotXml pivot) {
        // Same as Pivot, plus the IN select body, which is visited first and dispatched by accept.
        return PivotXml.builder(pivot)
                .withInSelect(visitIfNotNull(pivot.getInSelect(), c -> c.accept(delegate)))
                .withAlias(visitIfNotNull(pivot.getAlias(), delegate::visit))
                .withForColumns(visitList(pivot.getForColumns(), delegate::visit))
                .withFunctionItems(visitList(pivot.getFunctionItems(), delegate::visit))
                .withMultiInItems(visitList(pivot.getMultiInItems(), delegate::visit))
                .withSingleInItems(visitList(pivot.getSingleInItems(), delegate::visit))
                .build();
    }

    @Override
    public GroupedClause visit(GroupedClause groupedClause) {
        // Each grouped column is visited through delegate.visit, and null results are dropped.
        return GroupedClause.builder(groupedClause)
                .withGroupedColumns(visitList(groupedClause.getGroupedColumnsCopy(), delegate::visit))
                .build();
    }

    @Override
    public HashSegmentationClause visit(HashSegmentationClause hashSegmentationClause) {
        // No null check: the expression must be present, or getExpression().accept throws
        // NullPointerException.
        return HashSegmentationClause.builder(hashSegmentationClause)
                .withExpression(hashSegmentationClause.getExpression().accept(delegate))
                .build();
    }

    @Override
    public ProjectionColumn visit(ProjectionColumn projectionColumn) {
        // The column is visited without a null check, so it is expected to be present.
        return ProjectionColumn.builder(projectionColumn)
                .withColumn(delegate.visit(projectionColumn.getProjectionCol()))
                .build();
    }

    @Override
    public UnsegmentedClause visit(UnsegmentedClause unsegmentedClause) {
        // Nothing inside is visited. The node is only passed through its builder.
        return UnsegmentedClause.builder(unsegmentedClause)
                .build();
    }

    @Override
    public CreateProjection visit(CreateProjection createProjection) {
        // The name and the FROM table are visited without null checks, so both must be present.
        // The columns and select items go through accept so each kind reaches its own visit. The
        // segmentation spec is optional.
        return CreateProjection.builder(createProjection)
                .withName(delegate.visit(createProjection.getName()))
                .withColumns(visitList(createProjection.getColumnsCopy(), c -> c.accept(delegate)))
                .withSelectItems(visitList(createProjection.getSelectItemsCopy(), c -> c.accept(delegate)))
                .withFromTable(delegate.visit(createProjection.getFromTable()))
                .withOrderByElements(visitList(createProjection.getOrderByElementsCopy(), delegate::visit))
                .withSegmentationSpec(visitIfNotNull(createProjection.getSegmentationSpec(), s -> s.accept(delegate)))
                .build();
    }

    @Override
    public PartitionClause visit(PartitionClause partitionClause) {
        // The partition expression is required, because accept is called on it directly. The GROUP
        // BY expression is optional.
        return PartitionClause.builder(partitionClause)
                .withPartitionExpression(partitionClause.getPartition().accept(delegate))
                .withGroupByExpression(visitIfNotNull(partitionClause.getGroup(), g -> g.accept(delegate)))
                .build();
    }

    @Override
    public PlainSelect visit(PlainSelect plainSelect) {
        // Each clause goes to a visitSelectX hook on delegate that receives this PlainSelect, and
        // only when the clause is non-null. The argument order fixes the visiting order: FROM,
        // joins, INTO, DISTINCT, select items, WHERE, GROUP BY, ORDER BY, HAVING, LIMIT, OFFSET,
        // FETCH, OPTIMIZE FOR, SKIP, FIRST, TOP, hierarchy, hint, FOR UPDATE table, WAIT. A
        // stateful visitor therefore sees the FROM tables before the select items.
        return PlainSelect.builder(plainSelect)
                .withFromItem(visitIfNotNull(plainSelect.getFromItem(), c -> delegate.visitSelectFromItem(plainSelect, c)))
                .withJoins(visitIfNotNull(plainSelect.getJoinsCopy(), c -> delegate.visitSelectJoins(plainSelect, c)))
                .withIntoTables(visitIfNotNull(plainSelect.getIntoTablesCopy(), c -> delegate.visitSelectIntoTables(plainSelect, c)))
                .withDistinct(visitIfNotNull(plainSelect.getDistinct(), distinct -> delegate.visitSelectDistinct(plainSelect, distinct)))
                .withSelectItems(visitIfNotNull(plainSelect.getSelectItemsCopy(), c -> delegate.visitSelectSelectItems(plainSelect, c)))
                .withWhere(visitIfNotNull(plainSelect.getWhere(), c -> delegate.visitSelectWhere(plainSelect, c)))
                .withGroupBy(visitIfNotNull(plainSelect.getGroupBy(), c -> delegate.visitSelectGroupBy(plainSelect, c)))
                .withOrderByElements(visitIfNotNull(plainSelect.getOrderByElementsCopy(), c -> delegate.visitSelectOrderBy(plainSelect, c)))
                .withHaving(visitIfNotNull(plainSelect.getHaving(), c -> delegate.visitSelectHaving(plainSelect, c)))
                .withLimit(visitIfNotNull(plainSelect.getLimit(), c -> delegate.visitSelectLimit(plainSelect, c)))
                .withOffset(visitIfNotNull(plainSelect.getOffset(), c -> delegate.visitSelectOffset(plainSelect, c)))
                .withFetch(visitIfNotNull(plainSelect.getFetch(), c -> delegate.visitSelectFetch(plainSelect, c)))
                .withOptimizeFor(visitIfNotNull(plainSelect.getOptimizeFor(), c -> delegate.visitSelectOptimizeFor(plainSelect, c)))
                .withSkip(visitIfNotNull(plainSelect.getSkip(), c -> delegate.visitSelectSkip(plainSelect, c)))
                .withFirst(visitIfNotNull(plainSelect.getFirst(), c -> delegate.visitSelectFirst(plainSelect, c)))
                .withTop(visitIfNotNull(plainSelect.getTop(), c -> delegate.visitSelectTop(plainSelect, c)))
                .withOracleHierarchical(visitIfNotNull(plainSelect.getOracleHierarchical(), c -> delegate.visitSelectOracleHierarchicalExpression(plainSelect, c)))
                .withOracleHint(visitIfNotNull(plainSelect.getOracleHint(), c -> delegate.visitSelectOracleHint(plainSelect, c)))
                .withForUpdateTable(visitIfNotNull(plainSelect.getForUpdateTable(), c -> delegate.visitSelectForUpdateTable(plainSelect, c)))
                .withWait(visitIfNotNull(plainSelect.getWait(), c -> delegate.visitSelectWait(plainSelect, c)))
                .build();
    }

    /**
     * The default hook ignores the parent select and visits DISTINCT, including its ON items.
     */
    @Override
    public Distinct visitSelectDistinct(PlainSelect select, Distinct distinct) {
        return visitIfNotNull(distinct, delegate::visit);
    }

    /**
     * Each select item is dispatched by accept, so column, table-star and expression items reach
     * their own visit. Items visited to null are dropped from the SELECT list.
     */
    @Override
    public List<SelectItem> visitSelectSelectItems(PlainSelect select, List<SelectItem> selectItemList) {
        return visitList(selectItemList, c -> c.accept(delegate));
    }

    @Override
    public List<Table> visitSelectIntoTables(PlainSelect select, List<Table> intoTables) {
        return visitList(intoTables, delegate::visit);
    }

    /**
     * No null check here. visit(PlainSelect) only calls this hook for a non-null FROM item, but a
     * direct caller must not pass null.
     */
    @Override
    public FromItem visitSelectFromItem(PlainSelect select, FromItem fromItem) {
        return fromItem.accept(delegate);
    }


    /**
     * Joins visited to null are dropped, which removes them from the rebuilt select.
     */
    @Override
    public List<Join> visitSelectJoins(PlainSelect select, List<Join> joins) {
        return visitList(joins, delegate::visit);
    }

    /**
     * If an override returns null, the WHERE clause is removed, because visit(PlainSelect) passes
     * the result straight to withWhere.
     */
    @Override
    public Expression visitSelectWhere(PlainSelect select, Expression where) {
        return visitExprIfNotNull(where);
    }

    @Override
    public GroupByElement visitSelectGroupBy(PlainSelect select, GroupByElement groupByElement) {
        return visitIfNotNull(groupByElement, delegate::visit);
    }

    /**
     * ORDER BY elements visited to null are dropped from the list.
     */
    @Override
    public List<OrderByElement> visitSelectOrderBy(PlainSelect select, List<OrderByElement> orderByElements) {
        return visitList(orderByElements, delegate::visit);
    }

    /**
     * Same as visitSelectWhere: returning null drops HAVING.
     */
    @Override
    public Expression visitSelectHaving(PlainSelect select, Expression having) {
        return visitExprIfNotNull(having);
    }

    /**
     * The default hooks from here down ignore the select and only visit the clause. Each returns
     * null for null.
     */
    @Override
    public Limit visitSelectLimit(PlainSelect select, Limit limit) {
        return visitIfNotNull(limit, delegate::visit);
    }

    @Override
    public Offset visitSelectOffset(PlainSelect select, Offset offset) {
        return visitIfNotNull(offset, delegate::visit);
    }

    @Override
    public Fetch visitSelectFetch(PlainSelect select, Fetch fetch) {
        return visitIfNotNull(fetch, delegate::visit);
    }

    @Override
    public OptimizeFor visitSelectOptimizeFor(PlainSelect select, OptimizeFor optimizeFor) {
        return visitIfNotNull(optimizeFor, delegate::visit);
    }

    @Override
    public Skip visitSelectSkip(PlainSelect select, Skip skip) {
        return visitIfNotNull(skip, delegate::visit);
    }

    @Override
    public First visitSelectFirst(PlainSelect select, First first) {
        return visitIfNotNull(first, delegate::visit);
    }

    @Override
    public Top visitSelectTop(PlainSelect select, Top top) {
        return visitIfNotNull(top, delegate::visit);
    }

    @Override
    public OracleHierarchicalExpression visitSelectOracleHierarchicalExpression(PlainSelect select, OracleHierarchicalExpression oracleHierarchicalExpression) {
        return visitIfNotNull(oracleHierarchicalExpression, delegate::visit);
    }

    @Override
    public OracleHint visitSelectOracleHint(PlainSelect select, OracleHint oracleHint) {
        return visitIfNotNull(oracleHint, delegate::visit);
    }

    @Override
    public Table visitSelectForUpdateTable(PlainSelect select, Table forUpdateTable) {
        return visitIfNotNull(forUpdateTable, delegate::visit);
    }

    @Override
    public Wait visitSelectWait(PlainSelect select, Wait wait) {
        return visitIfNotNull(wait, delegate::visit);
    }

    @Override
    public Select visit(Select select) {
        // The WITH items are visited before the body, so a stateful visitor sees the common table
        // expressions before the main query. getWithItemsList must be non-null.
        return Select.builder(select)
                .withWithItemsList(visitList(select.getWithItemsList(), delegate::visit))
                .withSelectBody(visitIfNotNull(select.getSelectBody(), c -> c.accept(delegate)))
                .build();
    }

    @Override
    public SelectExpressionItem visit(SelectExpressionItem selectExpressionItem) {
        // The alias is visited before the expression.
        return SelectExpressionItem.builder(selectExpressionItem)
                .withAlias(visitIfNotNull(selectExpressionItem.getAlias(), delegate::visit))
                .withExpression(visitExprIfNotNull(selectExpressionItem.getExpression()))
                .build();
    }

    @Override
    public SetOperationList visit(SetOperationList setOperationList) {
        // The member selects and the operators between them are separate lists, visited one after
        // the other and each dropping its own nulls. They are followed by ORDER BY, LIMIT, OFFSET
        // and FETCH for the whole set operation.
        return SetOperationList.builder(setOperationList)
                .withSelects(visitList(setOperationList.getSelects(), c -> c.accept(delegate)))
                .withOperations(visitList(setOperationList.getOperations(), c -> c.accept(delegate)))
                .withOrderByElements(visitList(setOperationList.getOrderByElements(), delegate::visit))
                .withLimit(visitIfNotNull(setOperationList.getLimit(), delegate::visit))
                .withOffset(visitIfNotNull(setOperationList.getOffset(), delegate::visit))
                .withFetch(visitIfNotNull(setOperationList.getFetch(), delegate::visit))
                .build();
    }

    /**
     * Adapters that visit the concrete set operator through delegate and return it as
     * SetOperation. Null gives null.
     */
    @Override
    public SetOperation visitSetOp(ExceptOp exceptOp) {
        return visitIfNotNull(exceptOp, delegate::visit);
    }

    @Override
    public SetOperation visitSetOp(MinusOp minusOp) {
        return visitIfNotNull(minusOp, delegate::visit);
    }

    @Override
    public SetOperation visitSetOp(IntersectOp intersectOp) {
        return visitIfNotNull(intersectOp, delegate::visit);
    }

    @Override
    public SetOperation visitSetOp(UnionOp unionOp) {
        return visitIfNotNull(unionOp, delegate::visit);
    }

    @Override
    public Skip visit(Skip skip) {
        // Only SKIP's JDBC parameter is visited.
        return Skip.builder(skip)
                .withJdbcParameter(visitIfNotNull(skip.getJdbcParameter(), delegate::visit))
                .build();
    }

    @Override
    public SubJoin visit(SubJoin subJoin) {
        // Order: alias, join list, the left from item (dispatched by accept), then the pivot.
        // getJoinList must be non-null.
        return SubJoin.builder(subJoin)
                .withAlias(visitIfNotNull(subJoin.getAlias(), delegate::visit))
                .withJoinList(visitList(subJoin.getJoinList(), delegate::visit))
                .withLeft(visitIfNotNull(subJoin.getLeft(), c -> c.accept(delegate)))
                .withPivot(visitIfNotNull(subJoin.getPivot(), delegate::visit))
                .build();
    }

    @Override
    public SubSelect visit(SubSelect subSelect) {
        // The body is visited first and dispatched by accept, then the alias, the WITH items and
        // the pivot.
        return SubSelect.builder(subSelect)
                .withSelectBody(visitIfNotNull(subSelect.getSelectBody(), c -> c.accept(delegate)))
                .withAlias(visitIfNotNull(subSelect.getAlias(), delegate::visit))
                .withWithItemsList(visitList(subSelect.getWithItemsList(), delegate::visit))
                .withPivot(visitIfNotNull(subSelect.getPivot(), delegate::visit))
                .build();
    }

    @Override
    public TableFunction visit(TableFunction tableFunction) {
        // The alias is visited before the function and the pivot.
        return TableFunction.builder(tableFunction)
                .withAlias(visitIfNotNull(tableFunction.getAlias(), delegate::visit))
                .withFunction(visitIfNotNull(tableFunction.getFunction(), delegate::visit))
                .withPivot(visitIfNotNull(tableFunction.getPivot(), delegate::visit))
                .build();
    }

    @Override
    public Top visit(Top top) {
        // Only TOP's expression is visited.
        return Top.builder(top)
                .withExpression(visitExprIfNotNull(top.getExpression()))
                .build();
    }

    @Override
    public UnionOp visit(UnionOp unionOp) {
        return unionOp;
    }

    @Override
    public ValuesList visit(ValuesList valuesList) {
        // The alias is visited first, then the rows through visit(MultiExpressionList).
        return ValuesList.builder(valuesList)
                .withAlias(visitIfNotNull(valuesList.getAlias(), delegate::visit))
                .withMultiExpressionList(visitIfNotNull(valuesList.getMultiExpressionList(), delegate::visit))
                .build();
    }

    @Override
    public Wait visit(Wait wait) {
        return wait;
    }

    @Override
    public WithItem visit(WithItem withItem) {
        // The nested WITH item list entries and the body are both dispatched by accept, so each
        // reaches the visit for its runtime kind.
        return WithItem.builder(withItem)
                .withWithItemList(visitList(withItem.getWithItemList(), c -> c.accept(delegate)))
                .withSelectBody(visitIfNotNull(withItem.getSelectBody(), c -> c.accept(delegate)))
                .build();
    }

    @Override
    public Truncate visit(Truncate truncate) {
        // Only the truncated table is visited.
        return Truncate.builder(truncate)
                .withTable(visitIfNotNull(truncate.getTable(), delegate::visit))
                .build();
    }

    @Override
    public Update visit(Update update) {
        // Order: tables, WHERE, SET columns, SET expressions, FROM item, joins, sub-select, ORDER
        // BY, LIMIT, RETURNING items. The SET columns and expressions are separate lists, so
        // removing one without the other leaves them different in length.
        return Update.builder(update)
                .withTables(visitList(update.getTables(), delegate::visit))
                .withWhere(visitExprIfNotNull(update.getWhere()))
                .withColumns(visitList(update.getColumns(), delegate::visit))
                .withExpressions(visitExprList(update.getExpressions()))
                .withFromItem(visitIfNotNull(update.getFromItem(), fi -> fi.accept(delegate)))
                .withJoins(visitList(update.getJoins(), delegate::visit))
                .withSelect(visitIfNotNull(update.getSelect(), delegate::visit))
                .withOrderByElements(visitList(update.getOrderByElements(), delegate::visit))
                .withLimit(visitIfNotNull(update.getLimit(), delegate::visit))
                .withReturningExpressionList(visitList(update.getReturningExpressionList(), delegate::visit))
                .build();
    }

    @Override
    public Upsert visit(Upsert upsert) {
        // Same pattern as Insert, without the RETURNING and SET lists.
        return Upsert.builder(upsert)
                .withTable(visitIfNotNull(upsert.getTable(), delegate::visit))
                .withColumns(visitList(upsert.getColumns(), delegate::visit))
                .withItemsList(visitIfNotNull(upsert.getItemsList(), i -> i.accept(delegate)))
                .withSelect(visitIfNotNull(upsert.getSelect(), delegate::visit))
                .withDuplicateUpdateColumns(visitList(upsert.getDuplicateUpdateColumns(), delegate::visit))
                .withDuplicateUpdateExpressionList(visitExprList(upsert.getDuplicateUpdateExpressionList()))
                .build();
    }

    @Override
    public ValuesStatement visit(ValuesStatement valuesStatement) {
        // The expressions go through visitExprList, so null results are removed.
        return ValuesStatement.builder(valuesStatement)
                .withExpressions(visitExprList(valuesStatement.getExpressions()))
                .build();
    }

    @Override
    public Block visit(Block block) {
        // The block's statements go through visit(Statements), which visits each statement by its
        // runtime type.
        return Block.builder(block)
                .withStatements(visitIfNotNull(block.getStatements(), delegate::visit))
                .build();
    }

    @Override
    public Commit visit(Commit commit) {
        // Leaf: the same instance is returned.
        return commit;
    }

    @Override
    public DescribeStatement visit(DescribeStatement describeStatement) {
        // Only the described table is visited.
        return DescribeStatement.builder(describeStatement)
                .withTable(visitIfNotNull(describeStatement.getTable(), delegate::visit))
                .build();
    }

    @Override
    public ExplainStatement visit(ExplainStatement explainStatement) {
        // The explained statement is visited through the overload matching its getter's declared
        // type, then set with withSelect.
        return ExplainStatement.builder(explainStatement)
                .withSelect(visitIfNotNull(explainStatement.getStatement(), delegate::visit))
                .build();
    }

    @Override
    public SetStatement visit(SetStatement setStatement) {
        // Each name/value pair goes through visit(NameExpr). getValues must be non-null.
        return SetStatement.builder(setStatement)
                .withValues(visitList(setStatement.getValues(), delegate::visit))
                .build();
    }

    @Override
    public SetStatement.NameExpr visit(SetStatement.NameExpr nameExpr) {
        // Only the assigned expression is visited.
        return SetStatement.NameExpr.builder(nameExpr)
                .withExpression(visitExprIfNotNull(nameExpr.getExpression()))
                .build();
    }

    @Override
    public ShowStatement visit(ShowStatement showStatement) {
        return showStatement;
    }

    @Override
    public Statements visit(Statements statements) {
        // Each statement is dispatched by accept. A statement visited to null is dropped from the
        // rebuilt list.
        return Statements.builder(statements)
                .withStatements(visitList(statements.getStatements(), s -> s.accept(delegate)))
                .build();
    }

    @Override
    public UseStatement visit(UseStatement useStatement) {
        return useStatement;
    }

    /**
     * SelectBody adapters: each forwards to the concrete visit through delegate and widens the
     * result. Null gives null.
     */
    @Override
    public SelectBody visitSelect(PlainSelect plainSelect) {
        return visitIfNotNull(plainSelect, delegate::visit);
    }

    @Override
    public SelectBody visitSelect(SetOperationList setOpList) {
        return visitIfNotNull(setOpList, delegate::visit);
    }

    @Override
    public SelectBody visitSelect(WithItem withItem) {
        return visitIfNotNull(withItem, delegate::visit);
    }

    @Override
    public SelectBody visitSelect(ValuesStatement valuesStatement) {
        return visitIfNotNull(valuesStatement, delegate::visit);
    }

    /**
     * FromItem adapters: the concrete from-item visit runs through delegate, and the result is
     * returned as FromItem.
     */
    @Override
    public FromItem visitFromItem(Table tableName) {
        return visitIfNotNull(tableName, delegate::visit);
    }

    @Override
    public FromItem visitFromItem(SubSelect subSelect) {
        return visitIfNotNull(subSelect, delegate::visit);
    }

    @Override
    public FromItem visitFromItem(SubJoin subjoin) {
        return visitIfNotNull(subjoin, delegate::visit);
    }

    @Override
    public FromItem visitFromItem(LateralSubSelect lateralSubSelect) {
        return visitIfNotNull(lateralSubSelect, delegate::visit);
    }

    @Override
    public FromItem visitFromItem(ValuesList valuesList) {
        return visitIfNotNull(valuesList, delegate::visit);
    }

    @Override
    public FromItem visitFromItem(TableFunction tableFunction) {
        return visitIfNotNull(tableFunction, delegate::visit);
    }

    @Override
    public FromItem visitFromItem(ParenthesisFromItem parenthesisFromItem) {
        return visitIfNotNull(parenthesisFromItem, delegate::visit);
    }

    /**
     * Expression adapters: each forwards the node to delegate.visit and returns the result as
     * Expression. A null node returns null without calling delegate. Overriding the concrete visit
     * is enough, because these adapters reach it through delegate.
     */
    @Override
    public Expression visitExpr(BitwiseRightShift bitwiseRightShift) {
        return visitIfNotNull(bitwiseRightShift, delegate::visit);
    }

    @Override
    public Expression visitExpr(BitwiseLeftShift bitwiseLeftShift) {
        return visitIfNotNull(bitwiseLeftShift, delegate::visit);
    }

    @Override
    public Expression visitExpr(NullValue nullValue) {
        return visitIfNotNull(nullValue, delegate::visit);
    }

    @Override
    public Expression visitExpr(net.sf.jsqlparser.expression.Function function) {
        return visitIfNotNull(function, delegate::visit);
    }

    @Override
    public Expression visitExpr(SignedExpression signedExpression) {
        return visitIfNotNull(signedExpression, delegate::visit);
    }

    @Override
    public Expression visitExpr(JdbcParameter jdbcParameter) {
        return visitIfNotNull(jdbcParameter, delegate::visit);
    }

    @Override
    public Expression visitExpr(JdbcNamedParameter jdbcNamedParameter) {
        return visitIfNotNull(jdbcNamedParameter, delegate::visit);
    }

    @Override
    public Expression visitExpr(DoubleValue doubleValue) {
        return visitIfNotNull(doubleValue, delegate::visit);
    }

    @Override
    public Expression visitExpr(LongValue longValue) {
        return visitIfNotNull(longValue, delegate::visit);
    }

    @Override
    public Expression visitExpr(HexValue hexValue) {
        return visitIfNotNull(hexValue, delegate::visit);
    }

    @Override
    public Expression visitExpr(DateValue dateValue) {
        return visitIfNotNull(dateValue, delegate::visit);
    }

    @Override
    public Expression visitExpr(TimeValue timeValue) {
        return visitIfNotNull(timeValue, delegate::visit);
    }

    @Override
    public Expression visitExpr(TimestampValue timestampValue) {
        return visitIfNotNull(timestampValue, delegate::visit);
    }

    @Override
    public Expression visitExpr(Parenthesis parenthesis) {
        return visitIfNotNull(parenthesis, delegate::visit);
    }

    @Override
    public Expression visitExpr(StringValue stringValue) {
        return visitIfNotNull(stringValue, delegate::visit);
    }

    @Override
    public Expression visitExpr(Addition addition) {
        return visitIfNotNull(addition, delegate::visit);
    }

    @Override
    public Expression visitExpr(Division division) {
        return visitIfNotNull(division, delegate::visit);
    }

    @Override
    public Expression visitExpr(Multiplication multiplication) {
        return visitIfNotNull(multiplication, delegate::visit);
    }

    @Override
    public Expression visitExpr(Subtraction subtraction) {
        return visitIfNotNull(subtraction, delegate::visit);
    }

    @Override
    public Expression visitExpr(AndExpression andExpression) {
        return visitIfNotNull(andExpression, delegate::visit);
    }

    @Override
    public Expression visitExpr(OrExpression orExpression) {
        return visitIfNotNull(orExpression, delegate::visit);
    }

    @Override
    public Expression visitExpr(Between between) {
        return visitIfNotNull(between, delegate::visit);
    }

    @Override
    public Expression visitExpr(EqualsTo equalsTo) {
        return visitIfNotNull(equalsTo, delegate::visit);
    }

    @Override
    public Expression visitExpr(GreaterThan greaterThan) {
        return visitIfNotNull(greaterThan, delegate::visit);
    }

    @Override
    public Expression visitExpr(GreaterThanEquals greaterThanEquals) {
        return visitIfNotNull(greaterThanEquals, delegate::visit);
    }

    @Override
    public Expression visitExpr(InExpression inExpression) {
        return visitIfNotNull(inExpression, delegate::visit);
    }

    @Override
    public Expression visitExpr(IsNullExpression isNullExpression) {
        return visitIfNotNull(isNullExpression, delegate::visit);
    }

    @Override
    public Expression visitExpr(LikeExpression likeExpression) {
        return visitIfNotNull(likeExpression, delegate::visit);
    }

    @Override
    public Expression visitExpr(MinorThan minorThan) {
        return visitIfNotNull(minorThan, delegate::visit);
    }

    @Override
    public Expression visitExpr(MinorThanEquals minorThanEquals) {
        return visitIfNotNull(minorThanEquals, delegate::visit);
    }

    @Override
    public Expression visitExpr(NotEqualsTo notEqualsTo) {
        return visitIfNotNull(notEqualsTo, delegate::visit);
    }

    /**
     * Column references come through here too, so by default their table qualifiers stay
     * unvisited.
     */
    @Override
    public Expression visitExpr(Column tableColumn) {
        return visitIfNotNull(tableColumn, delegate::visit);
    }

    @Override
    public Expression visitExpr(SubSelect subSelect) {
        return visitIfNotNull(subSelect, delegate::visit);
    }

    @Override
    public Expression visitExpr(CaseExpression caseExpression) {
        return visitIfNotNull(caseExpression, delegate::visit);
    }

    /**
     * This adapter returns the narrower WhenClause type, unlike its neighbours.
     */
    @Override
    public WhenClause visitExpr(WhenClause whenClause) {
        return visitIfNotNull(whenClause, delegate::visit);
    }

    @Override
    public Expression visitExpr(ExistsExpression existsExpression) {
        return visitIfNotNull(existsExpression, delegate::visit);
    }

    @Override
    public Expression visitExpr(AllComparisonExpression allComparisonExpression) {
        return visitIfNotNull(allComparisonExpression, delegate::visit);
    }

    @Override
    public Expression visitExpr(AnyComparisonExpression anyComparisonExpression) {
        return visitIfNotNull(anyComparisonExpression, delegate::visit);
    }

    @Override
    public Expression visitExpr(Concat concat) {
        return visitIfNotNull(concat, delegate::visit);
    }

    @Override
    public Expression visitExpr(Matches matches) {
        return visitIfNotNull(matches, delegate::visit);
    }

    @Override
    public Expression visitExpr(BitwiseAnd bitwiseAnd) {
        return visitIfNotNull(bitwiseAnd, delegate::visit);
    }

    @Override
    public Expression visitExpr(BitwiseOr bitwiseOr) {
        return visitIfNotNull(bitwiseOr, delegate::visit);
    }

    @Override
    public Expression visitExpr(BitwiseXor bitwiseXor) {
        return visitIfNotNull(bitwiseXor, delegate::visit);
    }

    @Override
    public Expression visitExpr(CastExpression cast) {
        return visitIfNotNull(cast, delegate::visit);
    }

    @Override
    public Expression visitExpr(TryCastExpression tryCast) {
        return visitIfNotNull(tryCast, delegate::visit);
    }

    @Override
    public Expression visitExpr(Modulo modulo) {
        return visitIfNotNull(modulo, delegate::visit);
    }

    /**
     * Forwards to visit(AnalyticExpression), which then runs the per-part analytic hooks.
     */
    @Override
    public Expression visitExpr(AnalyticExpression aexpr) {
        return visitIfNotNull(aexpr, delegate::visit);
    }

    @Override
    public Expression visitExpr(FixedExpression fexpr) {
        return visitIfNotNull(fexpr, delegate::visit);
    }

    @Override
    public Expression visitExpr(ExtractExpression eexpr) {
        return visitIfNotNull(eexpr, delegate::visit);
    }

    @Override
    public Expression visitExpr(IntervalExpression iexpr) {
        return visitIfNotNull(iexpr, delegate::visit);
    }

    @Override
    public Expression visitExpr(OracleHierarchicalExpression oexpr) {
        return visitIfNotNull(oexpr, delegate::visit);
    }

    @Override
    public Expression visitExpr(RegExpMatchOperator rexpr) {
        return visitIfNotNull(rexpr, delegate::visit);
    }

    @Override
    public Expression visitExpr(JsonExpression jsonExpr) {
        return visitIfNotNull(jsonExpr, delegate::visit);
    }

    @Override
    public Expression visitExpr(JsonOperator jsonExpr) {
        return visitIfNotNull(jsonExpr, delegate::visit);
    }

    @Override
    public Expression visitExpr(RegExpMySQLOperator regExpMySQLOperator) {
        return visitIfNotNull(regExpMySQLOperator, delegate::visit);
    }

    @Override
    public Expression visitExpr(UserVariable var) {
        return visitIfNotNull(var, delegate::visit);
    }

    @Override
    public Expression visitExpr(NumericBind bind) {
        return visitIfNotNull(bind, delegate::visit);
    }

    @Override
    public Expression visitExpr(KeepExpression keepExpression) {
        return visitIfNotNull(keepExpression, delegate::visit);
    }

    @Override
    public Expression visitExpr(MySQLGroupConcat groupConcat) {
        return visitIfNotNull(groupConcat, delegate::visit);
    }

    @Override
    public Expression visitExpr(ValueListExpression valueList) {
        return visitIfNotNull(valueList, delegate::visit);
    }

    @Override
    public Expression visitExpr(RowConstructor rowConstructor) {
        return visitIfNotNull(rowConstructor, delegate::visit);
    }

    @Override
    public Expression visitExpr(OracleHint hint) {
        return visitIfNotNull(hint, delegate::visit);
    }

    @Override
    public Expression visitExpr(TimeKeyExpression timeKeyExpression) {
        return visitIfNotNull(timeKeyExpression, delegate::visit);
    }

    @Override
    public Expression visitExpr(DateTimeLiteralExpression dateTimeLiteralExpression) {
        return visitIfNotNull(dateTimeLiteralExpression, delegate::visit);
    }

    /**
     * Forwards to visit(NotExpression), which rebuilds only the negated expression.
     */
    @Override
    public Expression visitExpr(NotExpression notExpression) {
        return visitIfNotNull(notExpression, delegate::visit);
    }

    @Override
    public Expression visitExpr(NextValExpression nextValExpression) {
        return visitIfNotNull(nextValExpression, delegate::visit);
    }

    @Override
    public Expression visitExpr(CollateExpression collateExpression) {
        return visitIfNotNull(collateExpression, delegate::visit);
    }

    @Override
    public Expression visitExpr(AtTimeZoneExpression atTimeZoneExpression) {
        return visitIfNotNull(atTimeZoneExpression, delegate::visit);
    }

    @Override
    public Expression visitExpr(PrefixedExpression prefixedExpression) {
        return visitIfNotNull(prefixedExpression, delegate::visit);
    }

    @Override
    public Expression visitExpr(KeyWordExpression keyWordExpression) {
        return visitIfNotNull(keyWordExpression, delegate::visit);
    }

    /**
     * ItemsList adapters used for IN, VALUES and similar lists. They forward to the concrete visit
     * through delegate.
     */
    @Override
    public ItemsList visitItemsList(SubSelect subSelect) {
        return visitIfNotNull(subSelect, delegate::visit);
    }

    @Override
    public ItemsList visitItemsList(ExpressionList expressionList) {
        return visitIfNotNull(expressionList, delegate::visit);
    }

    @Override
    public ItemsList visitItemsList(NamedExpressionList namedExpressionList) {
        return visitIfNotNull(namedExpressionList, delegate::visit);
    }

    @Override
    public ItemsList visitItemsList(MultiExpressionList multiExprList) {
        return visitIfNotNull(multiExprList, delegate::visit);
    }

    /**
     * SelectItem adapters: column, table-star and expression items each reach their own visit.
     */
    @Override
    public SelectItem visitSelectItem(AllColumns allColumns) {
        return visitIfNotNull(allColumns, delegate::visit);
    }

    @Override
    public SelectItem visitSelectItem(AllTableColumns allTableColumns) {
        return visitIfNotNull(allTableColumns, delegate::visit);
    }

    @Override
    public SelectItem visitSelectItem(SelectExpressionItem selectExpressionItem) {
        return visitIfNotNull(selectExpressionItem, delegate::visit);
    }

    /**
     * Projection column adapters for CREATE PROJECTION column entries.
     */
    @Override
    public ProjectionColumnDefinition visitProjColDef(GroupedClause groupedClause) {
        return visitIfNotNull(groupedClause, delegate::visit);
    }

    @Override
    public ProjectionColumnDefinition visitProjColDef(ProjectionColumn projectionColumn) {
        return visitIfNotNull(projectionColumn, delegate::visit);
    }

    /**
     * Segmentation adapters. The hash form requires a non-null expression, and the unsegmented
     * form visits nothing.
     */
    @Override
    public SegmentationSpec visitSegSpec(HashSegmentationClause hashSegmentationClause) {
        return visitIfNotNull(hashSegmentationClause, delegate::visit);
    }

    @Override
    public SegmentationSpec visitSegSpec(UnsegmentedClause unsegmentedClause) {
        return visitIfNotNull(unsegmentedClause, delegate::visit);
    }

    /**
     * Statement adapters: each forwards to the concrete statement visit through delegate and
     * returns it as Statement. Null gives null.
     */
    @Override
    public Statement visitStatement(Comment comment) {
        return visitIfNotNull(comment, delegate::visit);
    }

    @Override
    public Statement visitStatement(Commit commit) {
        return visitIfNotNull(commit, delegate::visit);
    }

    @Override
    public Statement visitStatement(Delete delete) {
        return visitIfNotNull(delete, delegate::visit);
    }

    @Override
    public Statement visitStatement(Update update) {
        return visitIfNotNull(update, delegate::visit);
    }

    @Override
    public Statement visitStatement(Insert insert) {
        return visitIfNotNull(insert, delegate::visit);
    }

    @Override
    public Statement visitStatement(Replace replace) {
        return visitIfNotNull(replace, delegate::visit);
    }

    @Override
    public Statement visitStatement(Drop drop) {
        return visitIfNotNull(drop, delegate::visit);
    }

    @Override
    public Statement visitStatement(Truncate truncate) {
        return visitIfNotNull(truncate, delegate::visit);
    }

    @Override
    public Statement visitStatement(CreateIndex createIndex) {
        return visitIfNotNull(createIndex, delegate::visit);
    }

    @Override
    public Statement visitStatement(CreateTable createTable) {
        return visitIfNotNull(createTable, delegate::visit);
    }

    @Override
    public Statement visitStatement(CreateView createView) {
        return visitIfNotNull(createView, delegate::visit);
    }

    @Override
    public Statement visitStatement(AlterView alterView) {
        return visitIfNotNull(alterView, delegate::visit);
    }

    @Override
    public Statement visitStatement(Alter alter) {
        return visitIfNotNull(alter, delegate::visit);
    }

    /**
     * Forwards to visit(Statements), where statements visited to null are dropped.
     */
    @Override
    public Statement visitStatement(Statements stmts) {
        return visitIfNotNull(stmts, delegate::visit);
    }

    @Override
    public Statement visitStatement(Execute execute) {
        return visitIfNotNull(execute, delegate::visit);
    }

    @Override
    public Statement visitStatement(SetStatement set) {
        return visitIfNotNull(set, delegate::visit);
    }

    @Override
    public Statement visitStatement(ShowStatement show) {
        return visitIfNotNull(show, delegate::visit);
    }

    @Override
    public Statement visitStatement(Merge merge) {
        return visitIfNotNull(merge, delegate::visit);
    }

    /**
     * Forwards to visit(Select), which visits the WITH items before the body.
     */
    @Override
    public Statement visitStatement(Select select) {
        return visitIfNotNull(select, delegate::visit);
    }

    @Override
    public Statement visitStatement(Upsert upsert) {
        return visitIfNotNull(upsert, delegate::visit);
    }

    @Override
    public Statement visitStatement(UseStatement use) {
        return visitIfNotNull(use, delegate::visit);
    }

    @Override
    public Statement visitStatement(Block block) {
        return visitIfNotNull(block, delegate::visit);
    }

    @Override
    public Statement visitStatement(ValuesStatement values) {
        return visitIfNotNull(values, delegate::visit);
    }

    @Override
    public Statement visitStatement(DescribeStatement describe) {
        return visitIfNotNull(describe, delegate::visit);
    }

    @Override
    public Statement visitStatement(ExplainStatement explainStatement) {
        return visitIfNotNull(explainStatement, delegate::visit);
    }

    /**
     * Forwards to visit(CreateProjection), whose name and FROM table must be non-null.
     */
    @Override
    public Statement visitStatement(CreateProjection createProjection) {
        return visitIfNotNull(createProjection, delegate::visit);
    }

}
