/*
 * Declares one void visit overload for each parsed SQL element type, from operators and literals
 * through schema names, DDL and DML statements, select clauses and statement lists, so one class
 * can handle every node kind. Java picks the overload from the argument's declared type at compile
 * time, so a caller must hold the concrete type to reach the matching method. No method returns a
 * value, so an implementation keeps whatever it computes, such as generated text, collected names
 * or found problems, in its own fields and reads them after the calls. The interface walks nothing
 * itself: whether and in which order child nodes are visited is decided by each implementation.
 * Every method is abstract, so adding a node type here breaks the build of every implementing
 * class until it adds the matching method.
 */
package net.sf.jsqlparser;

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
 * Every method is named visit and differs only in its parameter type, so a class that is not
 * abstract must declare all of them, with empty bodies for the kinds it ignores.
 */
public interface JsqlVisitor {

    // Expressions arithmetic
    void visit(Addition addition);

    /**
     * The five bitwise operators each get their own overload rather than one shared operator
     * method, so a visitor that maps operators to SQL symbols handles each of them separately.
     */
    void visit(BitwiseAnd bitwiseAnd);

    void visit(BitwiseLeftShift bitwiseLeftShift);

    void visit(BitwiseOr bitwiseOr);

    void visit(BitwiseRightShift bitwiseRightShift);

    void visit(BitwiseXor bitwiseXor);

    /**
     * Concat sits among the arithmetic operators, so a visitor that treats this group as numeric
     * must decide on its own how string concatenation is handled.
     */
    void visit(Concat concat);

    void visit(Division division);

    void visit(Modulo modulo);

    void visit(Multiplication multiplication);

    void visit(Subtraction subtraction);

    // Expressions conditional
    void visit(AndExpression andExpression);

    /**
     * AND and OR are separate overloads; a visitor that tracks nesting or precedence must update
     * the same state from both, or mixed conditions will be handled inconsistently.
     */
    void visit(OrExpression orExpression);

    // Expressions relational
    void visit(Between between);

    void visit(EqualsTo equalsTo);

    void visit(ExistsExpression existsExpression);

    /**
     * ExpressionList, MultiExpressionList and NamedExpressionList are declared among the
     * relational operators, so a visitor handling value lists must implement them alongside the
     * comparison overloads.
     */
    void visit(ExpressionList expressionList);

    void visit(GreaterThan greaterThan);

    void visit(GreaterThanEquals greaterThanEquals);

    void visit(InExpression inExpression);

    void visit(IsNullExpression isNullExpression);

    void visit(JsonOperator jsonOperator);

    void visit(LikeExpression likeExpression);

    void visit(Matches matches);

    void visit(MinorThan minorThan);

    void visit(MinorThanEquals minorThanEquals);

    void visit(MultiExpressionList multiExpressionList);

    void visit(NamedExpressionList namedExpressionList);

    void visit(NotEqualsTo notEqualsTo);

    void visit(RegExpMatchOperator regExpMatchOperator);

    void visit(RegExpMySQLOperator regExpMySQLOperator);

    /**
     * From here on no group header appears; the remaining expression overloads cover aliases,
     * comparison qualifiers, casts, literals, functions, parameters, hints and clause fragments.
     */
    void visit(Alias alias);

    void visit(AllComparisonExpression allComparisonExpression);

    void visit(AnalyticExpression analyticExpression);

    void visit(FixedExpression fixedExpression);

    void visit(AnyComparisonExpression anyComparisonExpression);

    void visit(CaseExpression caseExpression);

    void visit(CastExpression castExpression);

    void visit(TryCastExpression tryCastExpression);

    void visit(CollateExpression collateExpression);

    void visit(DateTimeLiteralExpression literal);

    /**
     * DateValue, DoubleValue, HexValue, LongValue, NullValue, StringValue, TimeValue and
     * TimestampValue each have their own overload, so a visitor that treats all literals alike
     * must repeat or share that handling across these methods.
     */
    void visit(DateValue dateValue);

    void visit(DoubleValue doubleValue);

    void visit(ExtractExpression eexpr);

    void visit(Function function);

    void visit(HexValue hexValue);

    void visit(IntervalExpression intervalExpression);

    /**
     * JdbcNamedParameter, JdbcParameter and NumericBind are distinct overloads, so a visitor
     * collecting parameters must implement each one to see every one of these forms.
     */
    void visit(JdbcNamedParameter jdbcNamedParameter);

    void visit(JdbcParameter jdbcParameter);

    void visit(JsonExpression jsonExpr);

    void visit(KeepExpression aexpr);

    void visit(LongValue longValue);

    void visit(MySQLGroupConcat groupConcat);

    void visit(MySQLIndexHint mySQLIndexHint);

    void visit(NextValExpression nextVal);

    void visit(NotExpression notExpression);

    void visit(NullValue nullValue);

    void visit(NumericBind bind);

    void visit(OracleHierarchicalExpression oexpr);

    void visit(OracleHint hint);

    /**
     * OrderByClause here and OrderByElement further down are different parameter types, so each
     * needs its own method body even when both are treated alike.
     */
    void visit(OrderByClause orderBy);

    void visit(Parenthesis parenthesis);

    void visit(PartitionByClause partitionBy);

    void visit(RowConstructor rowConstructor);

    void visit(SignedExpression signedExpression);

    void visit(StringValue stringValue);

    void visit(TimeKeyExpression timeKeyExpression);

    void visit(TimestampValue timestampValue);

    void visit(TimeValue timeValue);

    void visit(UserVariable var);

    void visit(ValueListExpression valueList);

    void visit(WhenClause whenClause);

    /**
     * WindowElement, WindowOffset and WindowRange are three separate overloads, so a visitor that
     * prints or checks window frames must implement all three.
     */
    void visit(WindowElement windowElement);

    void visit(WindowOffset windowOffset);

    void visit(WindowRange windowRange);

    /**
     * Schema names arrive through these four overloads; since visit returns nothing, a visitor
     * that records referenced tables or columns stores them in its own fields.
     */
    void visit(Column tableColumn);

    void visit(Database database);

    void visit(Server server);

    void visit(Table tableName);

    /**
     * The interface does not descend from an Alter into its AlterExpression parts; an
     * implementation that needs them must reach them from its own Alter method.
     */
    void visit(Alter alter);

    void visit(AlterExpression alterExpression);

    /**
     * The nested AlterExpression.ColumnDataType type has an overload of its own, separate from the
     * one for AlterExpression.
     */
    void visit(AlterExpression.ColumnDataType columnDataType);

    /**
     * Constraint kinds are spread across overloads, Deferrable, Enable and Validate here and
     * Check, Correlation, Exclude and Named with table creation below, so constraint handling must
     * be written in each of them.
     */
    void visit(DeferrableConstraint constraint);

    void visit(EnableConstraint constraint);

    void visit(ValidateConstraint constraint);

    void visit(Comment comment);

    void visit(CreateIndex createIndex);

    void visit(CheckConstraint constraint);

    void visit(CorrelationConstraint constraint);

    /**
     * Column types and column definitions are visited separately from CreateTable, so a visitor
     * checking column types sees them only if its CreateTable method reaches them.
     */
    void visit(ColDataType colDataType);

    void visit(ColumnDefinition columnDefinition);

    void visit(CreateTable createTable);

    void visit(ExcludeConstraint constraint);

    void visit(ForeignKeyIndex index);

    void visit(Index index);

    void visit(NamedConstraint constraint);

    /**
     * AlterView and CreateView are separate overloads, so view handling must be written twice even
     * when both are treated the same.
     */
    void visit(AlterView alterView);

    void visit(CreateView createView);

    /**
     * Each data change or drop statement kind has its own overload, so a visitor that allows or
     * rejects statement kinds makes that choice inside each method.
     */
    void visit(Delete delete);

    void visit(Drop drop);

    void visit(Execute execute);

    void visit(Insert insert);

    void visit(Merge merge);

    /**
     * MergeInsert and MergeUpdate are visited apart from Merge, so a visitor that needs the insert
     * or update branch reaches it from its Merge method.
     */
    void visit(MergeInsert mergeInsert);

    void visit(MergeUpdate mergeUpdate);

    void visit(Replace replace);

    void visit(AllColumns allColumns);

    void visit(AllTableColumns allTableColumns);

    void visit(Distinct distinct);

    /**
     * ExceptOp, IntersectOp, MinusOp and UnionOp are separate from SetOperationList below, so
     * handling the list does not by itself cover each operator.
     */
    void visit(ExceptOp exceptOp);

    void visit(ExpressionListItem expressionListItem);

    /**
     * Fetch, First, Limit, Offset, Skip, Top, Wait and OptimizeFor each have an overload, so a
     * visitor that reads or rewrites row limits must implement all of them.
     */
    void visit(Fetch fetch);

    void visit(First first);

    void visit(FunctionItem functionItem);

    void visit(GroupByElement groupBy);

    void visit(IntersectOp intersectOp);

    /**
     * Join, KSQLJoinWindow, LateralSubSelect, SubJoin and ParenthesisFromItem are distinct
     * overloads, so a visitor collecting FROM sources must cover each one.
     */
    void visit(Join join);

    void visit(KSQLJoinWindow kSQLJoinWindow);

    void visit(LateralSubSelect lateralSubSelect);

    void visit(Limit limit);

    void visit(MinusOp minusOp);

    void visit(Offset offset);

    void visit(OptimizeFor optimizeFor);

    void visit(OrderByElement orderBy);

    void visit(ParenthesisFromItem parenthesisFromItem);

    /**
     * PivotXml has an overload next to Pivot, so both need bodies even when a visitor handles them
     * alike.
     */
    void visit(Pivot pivot);

    void visit(PivotXml pivot);

    /**
     * PlainSelect, Select, SetOperationList and SubSelect are separate overloads; a visitor
     * descending through a query reaches the inner parts only by calling them itself.
     */
    void visit(PlainSelect plainSelect);

    void visit(Select select);

    void visit(SelectExpressionItem selectExpressionItem);

    void visit(SetOperationList list);

    void visit(Skip skip);

    void visit(SubJoin subjoin);

    void visit(SubSelect subSelect);

    void visit(TableFunction tableFunction);

    void visit(Top top);

    void visit(UnionOp unionOp);

    void visit(ValuesList aThis);

    void visit(Wait wait);

    void visit(WithItem withItem);

    void visit(Truncate truncate);

    void visit(Update update);

    void visit(Upsert upsert);

    void visit(ValuesStatement valuesStatement);

    /**
     * Block, Commit, DescribeStatement, ExplainStatement, SetStatement, ShowStatement and
     * UseStatement each take their own overload.
     */
    void visit(Block aThis);

    void visit(Commit aThis);

    void visit(DescribeStatement aThis);

    void visit(ExplainStatement aThis);

    void visit(SetStatement aThis);

    /**
     * The nested SetStatement.NameExpr type is visited apart from SetStatement, so its names and
     * values are seen only when the SetStatement method reaches them.
     */
    void visit(SetStatement.NameExpr nameExpr);

    void visit(ShowStatement aThis);

    /**
     * Visiting Statements does not by itself visit its members; the implementation must call visit
     * on each one.
     */
    void visit(Statements stmts);

    void visit(UseStatement stmt);

    /**
     * CreateProjection and its clause types ProjectionColumn, GroupedClause, UnsegmentedClause and
     * HashSegmentationClause are separate overloads, each needing its own body.
     */
    void visit(CreateProjection aThis);

    void visit(ProjectionColumn projectionColumn);

    void visit(GroupedClause groupedClause);

    void visit(UnsegmentedClause unsegmentedClause);

    void visit(HashSegmentationClause hashSegmentationClause);

    void visit(PartitionClause partitionClause);

    /**
     * AtTimeZoneExpression, PrefixedExpression and KeyWordExpression are the last overloads, each
     * required like the rest.
     */
    void visit(AtTimeZoneExpression aThis);

    void visit(PrefixedExpression aThis);

    void visit(KeyWordExpression aThis);
}
