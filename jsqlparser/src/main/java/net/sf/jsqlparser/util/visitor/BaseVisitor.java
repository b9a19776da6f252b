/*
 * Walks a parsed SQL tree by plain recursion: each visit overload that has children hands them to
 * node or nodes, which pass this same visitor on, and the child's own visit overload then runs and
 * repeats the step one level down. Null children and null collections are skipped at the helper
 * level, so optional clauses need no checks in the visit methods. The binary and functionBase
 * helpers fix one child order for all two-operand expressions and for function calls. BaseVisitor
 * itself holds no fields. Subclasses add state by overriding visit methods, and they must call
 * super to keep descending below the node they override.
 */
package net.sf.jsqlparser.util.visitor;

import java.util.Collection;
import java.util.function.Consumer;

import net.sf.jsqlparser.JsqlObject;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.Alias;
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
import net.sf.jsqlparser.expression.ExtractExpression;
import net.sf.jsqlparser.expression.FixedExpression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.FunctionBase;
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
import net.sf.jsqlparser.statement.Statements;
import net.sf.jsqlparser.statement.UseStatement;
import net.sf.jsqlparser.statement.alter.Alter;
import net.sf.jsqlparser.statement.alter.AlterExpression;
import net.sf.jsqlparser.statement.alter.DeferrableConstraint;
import net.sf.jsqlparser.statement.alter.EnableConstraint;
import net.sf.jsqlparser.statement.alter.ValidateConstraint;
import net.sf.jsqlparser.statement.comment.Comment;
import net.sf.jsqlparser.statement.create.index.CreateIndex;
import net.sf.jsqlparser.statement.create.projection.CreateProjection;
import net.sf.jsqlparser.statement.create.projection.GroupedClause;
import net.sf.jsqlparser.statement.create.projection.HashSegmentationClause;
import net.sf.jsqlparser.statement.create.projection.ProjectionColumn;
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
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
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
 * Read-only depth-first walk: each visit reaches every non-null child of its node through
 * visitIfNotNull, so a subclass sees every node of the tree in its overrides and can keep the
 * enclosing objects on a stack (ContextAwareBaseVisitor). Leaf nodes have empty visits.
 */
public class BaseVisitor implements JsqlVisitor {

    /**
     * Every child is visited through here, never through acceptJsqlVisitor directly.
     */
    protected <C> void visitIfNotNull(C object, Consumer<C> accept) {
        // The null check lives here so that callers can pass getters straight through: a SELECT
        // without a WHERE gives getWhere() == null, and the consumer is never called. Subclasses
        // may pass any consumer, not only one that calls acceptJsqlVisitor, so this is also the
        // hook for acting on an optional value of another type.
        if (object != null) {
            accept.accept(object);
        }
    }

    /**
     * Hands this same instance to the child rather than a new visitor, so the overrides of a
     * subclass, and any state it holds, carry down the whole subtree. Each level of nesting in the
     * tree adds frames to the Java call stack, because the descent is direct recursion with no
     * work list.
     */
    private void node(JsqlObject child) {
        visitIfNotNull(child, c -> c.acceptJsqlVisitor(this));
    }

    /**
     * Tolerates nulls at two levels: a null collection is skipped here, and null elements inside a
     * non-null collection are skipped by node. Elements are visited in iteration order and without
     * de-duplication, so an object that appears twice in a list is visited twice, and an empty
     * list visits nothing.
     */
    private void nodes(Collection<? extends JsqlObject> children) {
        if (children != null) {
            children.forEach(this::node);
        }
    }

    /**
     * Shared by the arithmetic, logical and comparison visits that call it. Left is always visited
     * before right, so for a = 5 a subclass sees the Column a and then the literal 5.
     */
    private void binary(BinaryExpression expr) {
        node(expr.getLeftExpression());
        node(expr.getRightExpression());
    }

    /**
     * Shared by Function and FixedExpression so that both descend into their arguments the same
     * way: positional parameters, then named parameters, then the values of the USING map, then
     * the attribute and the KEEP clause.
     */
    private void functionBase(FunctionBase function) {
        node(function.getParameters());
        node(function.getNamedParameters());
        // Only the map's values are walked, never its keys. getUsingParameters() is dereferenced
        // without a null check, so a function object must return a map here, empty when there are
        // no USING parameters.
        nodes(function.getUsingParameters().values());
        node(function.getAttribute());
        node(function.getKeep());
    }

    @Override
    public void visit(Addition addition) {
        binary(addition);
    }

    @Override
    public void visit(BitwiseAnd bitwiseAnd) {
        binary(bitwiseAnd);
    }

    @Override
    public void visit(BitwiseLeftShift bitwiseLeftShift) {
        binary(bitwiseLeftShift);
    }

    @Override
    public void visit(BitwiseOr bitwiseOr) {
        binary(bitwiseOr);
    }

    @Override
    public void visit(BitwiseRightShift bitwiseRightShift) {
        binary(bitwiseRightShift);
    }

    @Override
    public void visit(BitwiseXor bitwiseXor) {
        binary(bitwiseXor);
    }

    @Override
    public void visit(Concat concat) {
        binary(concat);
    }

    @Override
    public void visit(Division division) {
        binary(division);
    }

    @Override
    public void visit(Modulo modulo) {
        binary(modulo);
    }

    @Override
    public void visit(Multiplication multiplication) {
        binary(multiplication);
    }

    @Override
    public void visit(Subtraction subtraction) {
        binary(subtraction);
    }

    @Override
    public void visit(AndExpression andExpression) {
        binary(andExpression);
    }

    @Override
    public void visit(OrExpression orExpression) {
        binary(orExpression);
    }

    @Override
    public void visit(Between between) {
        // Three children are visited in this order: for x BETWEEN 1 AND 5 the visits go to x, then
        // 1, then 5.
        node(between.getLeftExpression());
        node(between.getBetweenExpressionStart());
        node(between.getBetweenExpressionEnd());
    }

    @Override
    public void visit(EqualsTo equalsTo) {
        binary(equalsTo);
    }

    @Override
    public void visit(ExistsExpression existsExpression) {
        // EXISTS is walked through its right expression alone. It does not go through binary, so
        // there is no left operand to visit.
        node(existsExpression.getRightExpression());
    }

    @Override
    public void visit(ExpressionList expressionList) {
        // Elements go through nodes, so a Java null entry in the list is skipped rather than
        // causing a failure.
        nodes(expressionList.getExpressions());
    }

    @Override
    public void visit(GreaterThan greaterThan) {
        binary(greaterThan);
    }

    @Override
    public void visit(GreaterThanEquals greaterThanEquals) {
        binary(greaterThanEquals);
    }

    @Override
    public void visit(InExpression inExpression) {
        // Any of the three may be null and is then skipped, so IN forms that fill only some of
        // them need no branching here. The left parts always come before the right items list.
        node(inExpression.getLeftExpression());
        node(inExpression.getLeftItemsList());
        node(inExpression.getRightItemsList());
    }

    @Override
    public void visit(IsNullExpression isNullExpression) {
        node(isNullExpression.getLeftExpression());
    }

    @Override
    public void visit(JsonOperator jsonOperator) {
        binary(jsonOperator);
    }

    @Override
    public void visit(LikeExpression likeExpression) {
        binary(likeExpression);
    }

    @Override
    public void visit(Matches matches) {
        binary(matches);
    }

    @Override
    public void visit(MinorThan minorThan) {
        binary(minorThan);
    }

    @Override
    public void visit(MinorThanEquals minorThanEquals) {
        binary(minorThanEquals);
    }

    @Override
    public void visit(MultiExpressionList multiExpressionList) {
        nodes(multiExpressionList.getExprList());
    }

    @Override
    public void visit(NamedExpressionList namedExpressionList) {
        nodes(namedExpressionList.getExpressions());
    }

    @Override
    public void visit(NotEqualsTo notEqualsTo) {
        binary(notEqualsTo);
    }

    @Override
    public void visit(RegExpMatchOperator regExpMatchOperator) {
        binary(regExpMatchOperator);
    }

    @Override
    public void visit(RegExpMySQLOperator regExpMySQLOperator) {
        binary(regExpMySQLOperator);
    }

    /**
     * Alias has nothing below it. Table, select-item and subquery visits still pass their aliases
     * to node, so an override here fires once for each alias that is present.
     */
    @Override
    public void visit(Alias alias) {
    }

    @Override
    public void visit(AllComparisonExpression allComparisonExpression) {
        node(allComparisonExpression.getSubSelect());
    }

    @Override
    public void visit(AnalyticExpression analyticExpression) {
        // The analytic function's arguments come first, then PARTITION BY, KEEP, the ordering
        // inside OVER and the WITHIN GROUP ordering, with the USING values last. As in
        // functionBase, the USING map itself is read without a null check.
        node(analyticExpression.getExpressionList());
        node(analyticExpression.getPartitionBy());
        node(analyticExpression.getKeep());
        node(analyticExpression.getOrderByClause());
        node(analyticExpression.getWithinGroupOrderByClause());
        nodes(analyticExpression.getUsingParameters().values());
    }

    @Override
    public void visit(FixedExpression fixedExpression) {
        // The common function parts are walked first through functionBase, and then the two
        // expression lists that only this type carries.
        functionBase(fixedExpression);
        node(fixedExpression.getLevelExpressionList());
        node(fixedExpression.getFilterExpressionList());
    }

    @Override
    public void visit(AnyComparisonExpression anyComparisonExpression) {
        node(anyComparisonExpression.getSubSelect());
    }

    @Override
    public void visit(CaseExpression caseExpression) {
        // For a simple CASE x WHEN 1 THEN ... the switch expression x comes first; a searched CASE
        // has none, and the null is skipped. Each WhenClause follows in list order, reaching its
        // condition and result, and the ELSE expression comes last.
        node(caseExpression.getSwitchExpression());
        nodes(caseExpression.getWhenClauses());
        node(caseExpression.getElseExpression());
    }

    @Override
    public void visit(CastExpression castExpression) {
        node(castExpression.getLeftExpression());
        // The target type is passed to node so that a subclass overriding visit(ColDataType) also
        // sees cast types. The base visit for ColDataType is empty.
        node(castExpression.getType());
    }

    @Override
    public void visit(TryCastExpression tryCastExpression) {
        node(tryCastExpression.getLeftExpression());
        node(tryCastExpression.getType());
    }

    @Override
    public void visit(CollateExpression collateExpression) {
        node(collateExpression.getLeftExpression());
    }

    @Override
    public void visit(DateTimeLiteralExpression literal) {
    }

    @Override
    public void visit(DateValue dateValue) {
    }

    @Override
    public void visit(DoubleValue doubleValue) {
    }

    @Override
    public void visit(ExtractExpression eexpr) {
        node(eexpr.getExpression());
    }

    @Override
    public void visit(Function function) {
        functionBase(function);
    }

    @Override
    public void visit(HexValue hexValue) {
    }

    @Override
    public void visit(IntervalExpression intervalExpression) {
        node(intervalExpression.getParameter());
    }

    @Override
    public void visit(JdbcNamedParameter jdbcNamedParameter) {
    }

    @Override
    public void visit(JdbcParameter jdbcParameter) {
    }

    @Override
    public void visit(JsonExpression jsonExpr) {
        // Only the column is descended into. Through visit(Column) this also reaches the column's
        // table, if it has one.
        node(jsonExpr.getColumn());
    }

    @Override
    public void visit(KeepExpression aexpr) {
        // Reached from functionBase and from analytic expressions. Of its parts, only the ORDER BY
        // elements are walked.
        nodes(aexpr.getOrderByElements());
    }

    @Override
    public void visit(LongValue longValue) {
    }

    @Override
    public void visit(MySQLGroupConcat groupConcat) {
        node(groupConcat.getExpressionList());
        nodes(groupConcat.getOrderByElements());
    }

    @Override
    public void visit(MySQLIndexHint mySQLIndexHint) {
    }

    @Override
    public void visit(NextValExpression nextVal) {
    }

    @Override
    public void visit(NotExpression notExpression) {
        node(notExpression.getExpression());
    }

    @Override
    public void visit(NullValue nullValue) {
    }

    @Override
    public void visit(NumericBind bind) {
    }

    @Override
    public void visit(OracleHierarchicalExpression oexpr) {
        // The START WITH expression is visited before the CONNECT BY expression.
        node(oexpr.getStartExpression());
        node(oexpr.getConnectExpression());
    }

    @Override
    public void visit(OracleHint hint) {
    }

    @Override
    public void visit(OrderByClause orderBy) {
        // Sort elements come before the window frame, so in OVER (ORDER BY d ROWS ...) the column
        // d is visited before any frame bound.
        nodes(orderBy.getOrderByElements());
        node(orderBy.getWindowElement());
    }

    @Override
    public void visit(Parenthesis parenthesis) {
        // Parentheses form a node of their own. A subclass that matches on expression type sees
        // the Parenthesis first and the inner expression one level deeper.
        node(parenthesis.getExpression());
    }

    @Override
    public void visit(PartitionByClause partitionBy) {
        node(partitionBy.getPartitionExpressionList());
    }

    @Override
    public void visit(RowConstructor rowConstructor) {
        node(rowConstructor.getExprList());
    }

    @Override
    public void visit(SignedExpression signedExpression) {
        node(signedExpression.getExpression());
    }

    @Override
    public void visit(StringValue stringValue) {
    }

    @Override
    public void visit(TimeKeyExpression timeKeyExpression) {
    }

    @Override
    public void visit(TimestampValue timestampValue) {
    }

    @Override
    public void visit(TimeValue timeValue) {
    }

    @Override
    public void visit(UserVariable var) {
    }

    @Override
    public void visit(ValueListExpression valueList) {
        node(valueList.getExpressionList());
    }

    @Override
    public void visit(WhenClause whenClause) {
        // The condition is visited before the result.
        node(whenClause.getWhenExpression());
        node(whenClause.getThenExpression());
    }

    @Override
    public void visit(WindowElement windowElement) {
        // A frame is reached in layers: the element passes on its range and its offset, the range
        // passes on its start and end, and an offset passes on its expression.
        node(windowElement.getRange());
        node(windowElement.getOffset());
    }

    @Override
    public void visit(WindowOffset windowOffset) {
        node(windowOffset.getExpression());
    }

    @Override
    public void visit(WindowRange windowRange) {
        node(windowRange.getStart());
        node(windowRange.getEnd());
    }

    @Override
    public void visit(Column tableColumn) {
        // A qualified column such as t.x reaches a Table here, and through it the database and
        // server. A subclass that collects tables therefore also sees column qualifiers, not only
        // FROM items. When getTable() is null, nothing further is walked.
        node(tableColumn.getTable());
    }

    @Override
    public void visit(Database database) {
        node(database.getServer());
    }

    @Override
    public void visit(Server server) {
    }

    @Override
    public void visit(Table tableName) {
        // The database step continues to its server in visit(Database), so a fully qualified table
        // name reaches three nested nodes: Table, then Database, then Server. The alias, pivot and
        // index hint follow the database.
        node(tableName.getDatabase());
        node(tableName.getAlias());
        node(tableName.getPivot());
        node(tableName.getIndexHint());
    }

    @Override
    public void visit(Alter alter) {
        node(alter.getTable());
        nodes(alter.getAlterExpressions());
    }

    @Override
    public void visit(AlterExpression alterExpression) {
        // Column data types, the index and the constraint list are walked in that order, and any
        // of them that is null is skipped.
        nodes(alterExpression.getColDataTypeList());
        node(alterExpression.getIndex());
        nodes(alterExpression.getConstraints());
    }

    @Override
    public void visit(AlterExpression.ColumnDataType columnDataType) {
        node(columnDataType.getColDataType());
    }

    @Override
    public void visit(DeferrableConstraint constraint) {
    }

    @Override
    public void visit(EnableConstraint constraint) {
    }

    @Override
    public void visit(ValidateConstraint constraint) {
    }

    @Override
    public void visit(Comment comment) {
        // Both the table target and the column target are offered, and whichever is null is
        // skipped. The comment text is itself a node and is visited last.
        node(comment.getTable());
        node(comment.getColumn());
        node(comment.getComment());
    }

    @Override
    public void visit(CreateIndex createIndex) {
        node(createIndex.getTable());
        node(createIndex.getIndex());
    }

    @Override
    public void visit(CheckConstraint constraint) {
        node(constraint.getTable());
        node(constraint.getExpression());
    }

    @Override
    public void visit(CorrelationConstraint constraint) {
        node(constraint.getCorrelation());
        node(constraint.getDetermines());
        node(constraint.getStrength());
    }

    @Override
    public void visit(ColDataType colDataType) {
    }

    @Override
    public void visit(ColumnDefinition columnDefinition) {
        node(columnDefinition.getColDataType());
    }

    @Override
    public void visit(CreateTable createTable) {
        // The target table comes first, then the column definitions, then the query of a CREATE
        // TABLE ... AS SELECT. A table built from a query therefore has that query visited after
        // its columns.
        node(createTable.getTable());
        nodes(createTable.getColumnDefinitions());
        node(createTable.getSelect());
    }

    @Override
    public void visit(ExcludeConstraint constraint) {
        node(constraint.getExpression());
    }

    @Override
    public void visit(ForeignKeyIndex index) {
        node(index.getTable());
    }

    @Override
    public void visit(Index index) {
    }

    @Override
    public void visit(NamedConstraint constraint) {
    }

    @Override
    public void visit(AlterView alterView) {
        node(alterView.getView());
        node(alterView.getSelectBody());
    }

    @Override
    public void visit(CreateView createView) {
        node(createView.getView());
        node(createView.getSelect());
    }

    @Override
    public void visit(Delete delete) {
        // The target table comes first, then the table list and the joins, then WHERE, ORDER BY
        // and LIMIT. Each list may be null or empty.
        node(delete.getTable());
        nodes(delete.getTables());
        nodes(delete.getJoins());
        node(delete.getWhere());
        nodes(delete.getOrderByElements());
        node(delete.getLimit());
    }

    @Override
    public void visit(Drop drop) {
        node(drop.getName());
    }

    @Override
    public void visit(Execute execute) {
        node(execute.getExprList());
    }

    @Override
    public void visit(Insert insert) {
        // One pass covers the VALUES, SELECT, SET and duplicate-key update parts, and getters that
        // return null for absent parts are skipped. Column lists are visited before the values or
        // the query that fill them, and the RETURNING list comes last.
        node(insert.getTable());
        nodes(insert.getColumns());
        node(insert.getItemsList());
        node(insert.getSelect());
        nodes(insert.getSetColumns());
        nodes(insert.getSetExpressionList());
        nodes(insert.getDuplicateUpdateColumns());
        nodes(insert.getDuplicateUpdateExpressionList());
        nodes(insert.getReturningExpressionList());
    }

    @Override
    public void visit(Merge merge) {
        // The USING source is offered both as a table and as a subquery, and whichever is null is
        // skipped. The ON condition is visited before the update branch and the insert branch.
        node(merge.getTable());
        node(merge.getUsingTable());
        node(merge.getUsingSelect());
        node(merge.getUsingAlias());
        node(merge.getOnCondition());
        node(merge.getMergeUpdate());
        node(merge.getMergeInsert());
    }

    @Override
    public void visit(MergeInsert mergeInsert) {
        // The column list comes before the values, so the two are seen in the order in which they
        // pair up.
        nodes(mergeInsert.getColumns());
        nodes(mergeInsert.getValues());
    }

    @Override
    public void visit(MergeUpdate mergeUpdate) {
        nodes(mergeUpdate.getColumns());
        nodes(mergeUpdate.getValues());
        // After the SET columns and values, both the WHERE condition and the DELETE WHERE
        // condition of the update branch are visited.
        node(mergeUpdate.getWhereCondition());
        node(mergeUpdate.getDeleteWhereCondition());
    }

    @Override
    public void visit(Replace replace) {
        node(replace.getTable());
        nodes(replace.getColumns());
        nodes(replace.getExpressions());
        node(replace.getItemsList());
    }

    @Override
    public void visit(AllColumns allColumns) {
    }

    @Override
    public void visit(AllTableColumns allTableColumns) {
        // A t.* item reaches its Table here, so subclasses that collect tables see it as well.
        node(allTableColumns.getTable());
    }

    @Override
    public void visit(Distinct distinct) {
        // Only the ON items have children. With no ON items, the call visits nothing.
        nodes(distinct.getOnSelectItems());
    }

    @Override
    public void visit(ExceptOp exceptOp) {
    }

    @Override
    public void visit(ExpressionListItem expressionListItem) {
        node(expressionListItem.getExpressionList());
        node(expressionListItem.getAlias());
    }

    @Override
    public void visit(Fetch fetch) {
        node(fetch.getFetchJdbcParameter());
    }

    @Override
    public void visit(First first) {
        node(first.getJdbcParameter());
    }

    @Override
    public void visit(FunctionItem functionItem) {
        node(functionItem.getFunction());
        node(functionItem.getAlias());
    }

    @Override
    public void visit(GroupByElement groupBy) {
        // Plain grouping expressions come first, then the grouping sets, each set walked as a node
        // of its own.
        nodes(groupBy.getGroupByExpressions());
        nodes(groupBy.getGroupingSets());
    }

    @Override
    public void visit(IntersectOp intersectOp) {
    }

    @Override
    public void visit(Join join) {
        // The joined item is visited before its ON condition and its USING columns. The left side
        // of a join is not part of Join: it is the FROM item or an earlier join, already visited
        // by the enclosing select.
        node(join.getRightItem());
        node(join.getOnExpression());
        nodes(join.getUsingColumns());
        node(join.getJoinWindow());
    }

    @Override
    public void visit(KSQLJoinWindow kSQLJoinWindow) {
    }

    @Override
    public void visit(LateralSubSelect lateralSubSelect) {
        node(lateralSubSelect.getSubSelect());
        node(lateralSubSelect.getAlias());
        node(lateralSubSelect.getPivot());
    }

    @Override
    public void visit(Limit limit) {
        // The row count is visited before the offset.
        node(limit.getRowCount());
        node(limit.getOffset());
    }

    @Override
    public void visit(MinusOp minusOp) {
    }

    @Override
    public void visit(Offset offset) {
        node(offset.getOffsetJdbcParameter());
    }

    @Override
    public void visit(OptimizeFor optimizeFor) {
    }

    @Override
    public void visit(OrderByElement orderBy) {
        node(orderBy.getExpression());
    }

    @Override
    public void visit(ParenthesisFromItem parenthesisFromItem) {
        node(parenthesisFromItem.getFromItem());
        node(parenthesisFromItem.getAlias());
        node(parenthesisFromItem.getPivot());
    }

    @Override
    public void visit(Pivot pivot) {
        // Aggregates come first, then the FOR columns, then the single-value and multi-value IN
        // items, and the alias last.
        nodes(pivot.getFunctionItems());
        nodes(pivot.getForColumns());
        nodes(pivot.getSingleInItems());
        nodes(pivot.getMultiInItems());
        node(pivot.getAlias());
    }

    @Override
    public void visit(PivotXml pivot) {
        nodes(pivot.getFunctionItems());
        nodes(pivot.getForColumns());
        nodes(pivot.getSingleInItems());
        nodes(pivot.getMultiInItems());
        node(pivot.getAlias());
        // PIVOT XML adds an IN subquery, walked after the alias, on top of the same children as
        // Pivot.
        node(pivot.getInSelect());
    }

    @Override
    public void visit(PlainSelect plainSelect) {
        // The hint and row-limiting prefixes come first, then the select list, INTO, FROM and
        // joins, WHERE, CONNECT BY, GROUP BY, HAVING, ORDER BY, and finally LIMIT, OFFSET, FETCH,
        // OPTIMIZE FOR and the locking clauses. Subqueries in the select list are therefore walked
        // before the FROM item.
        node(plainSelect.getOracleHint());
        node(plainSelect.getSkip());
        node(plainSelect.getFirst());
        node(plainSelect.getDistinct());
        node(plainSelect.getTop());
        nodes(plainSelect.getSelectItems());
        nodes(plainSelect.getIntoTables());
        // The FROM item is visited before the join list, so in a chain of joins the leftmost
        // source comes before each joined item.
        node(plainSelect.getFromItem());
        nodes(plainSelect.getJoins());
        node(plainSelect.getWhere());
        node(plainSelect.getOracleHierarchical());
        node(plainSelect.getGroupBy());
        node(plainSelect.getHaving());
        nodes(plainSelect.getOrderByElements());
        node(plainSelect.getLimit());
        node(plainSelect.getOffset());
        node(plainSelect.getFetch());
        node(plainSelect.getOptimizeFor());
        node(plainSelect.getForUpdateTable());
        node(plainSelect.getWait());
    }

    @Override
    public void visit(Select select) {
        // WITH items are visited before the body, so each CTE query is fully walked before any
        // table reference in the body that uses its name.
        nodes(select.getWithItemsList());
        node(select.getSelectBody());
    }

    @Override
    public void visit(SelectExpressionItem selectExpressionItem) {
        node(selectExpressionItem.getExpression());
        node(selectExpressionItem.getAlias());
    }

    @Override
    public void visit(SetOperationList list) {
        // All branch selects come first and the operator nodes after them: for SELECT a UNION
        // SELECT b both SELECTs are walked before the UnionOp. The trailing ORDER BY, LIMIT,
        // OFFSET and FETCH of the whole list come last.
        nodes(list.getSelects());
        nodes(list.getOperations());
        nodes(list.getOrderByElements());
        node(list.getLimit());
        node(list.getOffset());
        node(list.getFetch());
    }

    @Override
    public void visit(Skip skip) {
        node(skip.getJdbcParameter());
    }

    @Override
    public void visit(SubJoin subjoin) {
        // The left item comes first, then each join in order, then the alias and the pivot.
        node(subjoin.getLeft());
        nodes(subjoin.getJoinList());
        node(subjoin.getAlias());
        node(subjoin.getPivot());
    }

    @Override
    public void visit(SubSelect subSelect) {
        // As with Select, the WITH items come before the body. The alias and pivot follow, so the
        // name of the derived table is seen only after its contents.
        nodes(subSelect.getWithItemsList());
        node(subSelect.getSelectBody());
        node(subSelect.getAlias());
        node(subSelect.getPivot());
    }

    @Override
    public void visit(TableFunction tableFunction) {
        node(tableFunction.getFunction());
        node(tableFunction.getAlias());
        node(tableFunction.getPivot());
    }

    @Override
    public void visit(Top top) {
        node(top.getExpression());
    }

    @Override
    public void visit(UnionOp unionOp) {
    }

    @Override
    public void visit(ValuesList aThis) {
        // The rows are visited before the alias.
        node(aThis.getMultiExpressionList());
        node(aThis.getAlias());
    }

    @Override
    public void visit(Wait wait) {
    }

    @Override
    public void visit(WithItem withItem) {
        // The item's own list is walked before its query.
        nodes(withItem.getWithItemList());
        node(withItem.getSelectBody());
    }

    @Override
    public void visit(Truncate truncate) {
        node(truncate.getTable());
    }

    @Override
    public void visit(Update update) {
        // The target tables, SET columns and expressions, and an optional sub-select come first.
        // Then come the FROM item and joins, WHERE, ORDER BY, LIMIT and the RETURNING list.
        nodes(update.getTables());
        nodes(update.getColumns());
        nodes(update.getExpressions());
        node(update.getSelect());
        node(update.getFromItem());
        nodes(update.getJoins());
        node(update.getWhere());
        nodes(update.getOrderByElements());
        node(update.getLimit());
        nodes(update.getReturningExpressionList());
    }

    @Override
    public void visit(Upsert upsert) {
        // Same order as Insert, with the target table first, without the SET and RETURNING parts.
        node(upsert.getTable());
        nodes(upsert.getColumns());
        node(upsert.getItemsList());
        node(upsert.getSelect());
        nodes(upsert.getDuplicateUpdateColumns());
        nodes(upsert.getDuplicateUpdateExpressionList());
    }

    @Override
    public void visit(ValuesStatement valuesStatement) {
        nodes(valuesStatement.getExpressions());
    }

    @Override
    public void visit(Block aThis) {
        // The statement container is passed as a single node, so the walk continues in
        // visit(Statements).
        node(aThis.getStatements());
    }

    @Override
    public void visit(Commit aThis) {
    }

    @Override
    public void visit(DescribeStatement aThis) {
        node(aThis.getTable());
    }

    @Override
    public void visit(ExplainStatement aThis) {
        // Only the explained statement is walked, so its whole tree is visited as if it stood
        // alone.
        node(aThis.getStatement());
    }

    @Override
    public void visit(SetStatement aThis) {
        // Each entry of the value list is walked in order.
        nodes(aThis.getValues());
    }

    @Override
    public void visit(SetStatement.NameExpr nameExpr) {
        // Only the assigned expression is walked.
        node(nameExpr.getExpression());
    }

    @Override
    public void visit(ShowStatement aThis) {
    }

    @Override
    public void visit(Statements stmts) {
        // The statements of a script are walked one after another in list order. Nothing is reset
        // between them, so any state a subclass keeps spans the whole script.
        nodes(stmts.getStatements());
    }

    @Override
    public void visit(UseStatement stmt) {
    }

    @Override
    public void visit(CreateProjection aThis) {
        // The order is the projection name, the column list, the select items, the source table,
        // ORDER BY and the segmentation clause. Each may be null and is then skipped.
        node(aThis.getName());
        nodes(aThis.getColumns());
        nodes(aThis.getSelectItems());
        node(aThis.getFromTable());
        nodes(aThis.getOrderByElements());
        node(aThis.getSegmentationSpec());
    }

    @Override
    public void visit(ProjectionColumn projectionColumn) {
        node(projectionColumn.getProjectionCol());
    }

    @Override
    public void visit(GroupedClause groupedClause) {
        nodes(groupedClause.getGroupedColumns());
    }

    @Override
    public void visit(UnsegmentedClause unsegmentedClause) {
    }

    @Override
    public void visit(HashSegmentationClause hashSegmentationClause) {
        node(hashSegmentationClause.getExpression());
    }

    @Override
    public void visit(PartitionClause partitionClause) {
        // The partition expression is visited before the group expression.
        node(partitionClause.getPartition());
        node(partitionClause.getGroup());
    }

    @Override
    public void visit(AtTimeZoneExpression aThis) {
        // The value comes before the zone, so for ts AT TIME ZONE 'UTC' the column ts is visited
        // before the string.
        node(aThis.getParameter());
        node(aThis.getTimeZone());
    }

    @Override
    public void visit(PrefixedExpression aThis) {
        node(aThis.getExpression());
    }

    @Override
    public void visit(KeyWordExpression aThis) {
    }
}
