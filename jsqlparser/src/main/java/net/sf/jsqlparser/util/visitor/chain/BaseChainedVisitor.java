/*
 * Supplies a pass-through base for chained visitors over the parsed SQL tree: every hook returns
 * one of its own arguments, so a subclass overrides only the hooks it needs and leaves the rest
 * unchanged. The hooks come in families. The visit overloads return the argument's own type. The
 * visitExpr, visitStatement, visitFromItem, visitItemsList, visitSelectItem, visitSelect and
 * visitSetOp overloads return a wider interface type. The parent-plus-child hooks, such as
 * visitSelectWhere or visitCaseWhen, receive the owning node and return only the child. The only
 * state is the final supplier set by the constructor and returned by getStateSupplier, which this
 * class never invokes. Nothing here walks into child nodes.
 */
package net.sf.jsqlparser.util.visitor.chain;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.AllComparisonExpression;
import net.sf.jsqlparser.expression.AnalyticExpression;
import net.sf.jsqlparser.expression.AnyComparisonExpression;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.CollateExpression;
import net.sf.jsqlparser.expression.DateTimeLiteralExpression;
import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExtractExpression;
import net.sf.jsqlparser.expression.Function;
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
 * This class implements the {@link ChainedVisitor} interface with methods that return the
 * visited element unchanged. So this class can be used as base for other classes
 * that only add functionality for the desired language elements.
 * <p>
 * This base class also holds a supplier for the visitor state.
 *
 * @param <X> type of the visitor state
 */
public abstract class BaseChainedVisitor<X> implements ChainedVisitor<X> {

    /**
     * Assigned once in the constructor and never reassigned. This class only stores and returns it
     * and never calls get on it, so the base class creates no state object itself. When and how
     * often a state value is produced is decided wherever getStateSupplier is used.
     */
    protected final Supplier<X> stateSupplier;

    /**
     * Stores the argument without a null check. A null supplier is accepted here and later handed
     * back unchanged by getStateSupplier, so any failure from it would appear only where the
     * supplier is used.
     */
    public BaseChainedVisitor(Supplier<X> stateSupplier) {
        this.stateSupplier = stateSupplier;
    }

    /**
     * Returns the same supplier reference given to the constructor on each call, not a wrapper, so
     * two calls yield references that compare equal with ==.
     */
    @Override
    public Supplier<X> getStateSupplier() {
        return stateSupplier;
    }

    /**
     * The visit overloads from here on declare the argument's own class as the result. An override
     * may return a different Addition instance, but not some other kind of expression. The base
     * returns the argument itself, so a null argument comes back as null.
     */
    @Override
    public Addition visit(Addition addition) {
        return addition;
    }

    /**
     * The bitwise hooks, like the arithmetic ones around them, read nothing but their argument and
     * share no state. Overriding one of them does not change what any other hook returns.
     */
    @Override
    public BitwiseAnd visit(BitwiseAnd bitwiseAnd) {
        return bitwiseAnd;
    }

    @Override
    public BitwiseLeftShift visit(BitwiseLeftShift bitwiseLeftShift) {
        return bitwiseLeftShift;
    }

    @Override
    public BitwiseOr visit(BitwiseOr bitwiseOr) {
        return bitwiseOr;
    }

    @Override
    public BitwiseRightShift visit(BitwiseRightShift bitwiseRightShift) {
        return bitwiseRightShift;
    }

    @Override
    public BitwiseXor visit(BitwiseXor bitwiseXor) {
        return bitwiseXor;
    }

    @Override
    public Concat visit(Concat concat) {
        return concat;
    }

    @Override
    public Division visit(Division division) {
        return division;
    }

    @Override
    public Modulo visit(Modulo modulo) {
        return modulo;
    }

    @Override
    public Multiplication visit(Multiplication multiplication) {
        return multiplication;
    }

    @Override
    public Subtraction visit(Subtraction subtraction) {
        return subtraction;
    }

    /**
     * AndExpression and OrExpression each have this visit overload and a visitExpr overload
     * further down, and the two differ only in declared result type. Replacing an AND node with
     * some other kind of expression is therefore possible only through visitExpr, whose result is
     * Expression.
     */
    @Override
    public AndExpression visit(AndExpression andExpression) {
        return andExpression;
    }

    @Override
    public OrExpression visit(OrExpression orExpression) {
        return orExpression;
    }

    /**
     * From Between to RegExpMySQLOperator the relational operators follow the same identity
     * pattern. The node comes back without its operands being read, so none of its sub-expressions
     * are visited by this base class.
     */
    @Override
    public Between visit(Between between) {
        return between;
    }

    @Override
    public EqualsTo visit(EqualsTo equalsTo) {
        return equalsTo;
    }

    @Override
    public ExistsExpression visit(ExistsExpression existsExpression) {
        return existsExpression;
    }

    /**
     * ExpressionList reaches this class in three roles: this overload returning ExpressionList,
     * visitItemsList returning the wider ItemsList, and the child argument of the analytic list
     * hooks. Each returns its argument, but they are separate methods and must be overridden
     * separately.
     */
    @Override
    public ExpressionList visit(ExpressionList expressionList) {
        return expressionList;
    }

    @Override
    public GreaterThan visit(GreaterThan greaterThan) {
        return greaterThan;
    }

    @Override
    public GreaterThanEquals visit(GreaterThanEquals greaterThanEquals) {
        return greaterThanEquals;
    }

    @Override
    public InExpression visit(InExpression inExpression) {
        return inExpression;
    }

    @Override
    public IsNullExpression visit(IsNullExpression isNullExpression) {
        return isNullExpression;
    }

    @Override
    public JsonOperator visit(JsonOperator jsonOperator) {
        return jsonOperator;
    }

    @Override
    public LikeExpression visit(LikeExpression likeExpression) {
        return likeExpression;
    }

    @Override
    public Matches visit(Matches matches) {
        return matches;
    }

    @Override
    public MinorThan visit(MinorThan minorThan) {
        return minorThan;
    }

    @Override
    public MinorThanEquals visit(MinorThanEquals minorThanEquals) {
        return minorThanEquals;
    }

    /**
     * MultiExpressionList and NamedExpressionList also have matching visitItemsList overloads
     * further down. An override here must keep the concrete type, while the visitItemsList form
     * lets an override return, for example, a SubSelect in their place.
     */
    @Override
    public MultiExpressionList visit(MultiExpressionList multiExpressionList) {
        return multiExpressionList;
    }

    @Override
    public NamedExpressionList visit(NamedExpressionList namedExpressionList) {
        return namedExpressionList;
    }

    @Override
    public NotEqualsTo visit(NotEqualsTo notEqualsTo) {
        return notEqualsTo;
    }

    @Override
    public RegExpMatchOperator visit(RegExpMatchOperator regExpMatchOperator) {
        return regExpMatchOperator;
    }

    @Override
    public RegExpMySQLOperator visit(RegExpMySQLOperator regExpMySQLOperator) {
        return regExpMySQLOperator;
    }

    /**
     * Alias has this concrete-typed hook but no visitExpr counterpart in this class, so an
     * override here is the only way to act on an Alias.
     */
    @Override
    public Alias visit(Alias alias) {
        return alias;
    }

    @Override
    public AllComparisonExpression visit(AllComparisonExpression allComparisonExpression) {
        return allComparisonExpression;
    }

    /**
     * Returns the whole analytic node. The seven visitAnalytic hooks after it each take the same
     * node plus one of its parts and return only that part. Each of them ignores the node
     * argument, so the part is returned whether or not the node is null.
     */
    @Override
    public AnalyticExpression visit(AnalyticExpression analyticExpression) {
        return analyticExpression;
    }

    /**
     * For a null level list null is returned. For a non-null list the identical reference comes
     * back, so any element changes an override makes to it act on the list object it was given.
     */
    @Override
    public ExpressionList visitAnalyticLevelExpressionList(AnalyticExpression analyticExpression, ExpressionList levelExpressionList) {
        return levelExpressionList;
    }

    /**
     * A separate hook from visitAnalyticLevelExpressionList even though both take and return an
     * ExpressionList. Overriding one leaves the other returning its argument.
     */
    @Override
    public ExpressionList visitAnalyticExpressionList(AnalyticExpression analyticExpression, ExpressionList expressionList) {
        return expressionList;
    }

    /**
     * Returns the very map it received, not a copy. An override that builds a new map can return
     * that map instead, as long as it keeps String keys mapped to Expression values.
     */
    @Override
    public Map<String, Expression> visitAnalyticParameters(AnalyticExpression analyticExpression, Map<String, Expression> parameters) {
        return parameters;
    }

    /**
     * An analytic node has two OrderByClause hooks, this within-group one and visitAnalyticOrderBy
     * below. They share a signature shape but are distinct methods, so overriding
     * visitAnalyticOrderBy does not touch the within-group clause.
     */
    @Override
    public OrderByClause visitAnalyticWithinGroupOrderBy(AnalyticExpression analyticExpression, OrderByClause withinGroupOrderBy) {
        return withinGroupOrderBy;
    }

    @Override
    public OrderByClause visitAnalyticOrderBy(AnalyticExpression analyticExpression, OrderByClause orderBy) {
        return orderBy;
    }

    /**
     * Like the other analytic part hooks, this takes the owning node only as context and returns
     * the partition clause it was given.
     */
    @Override
    public PartitionByClause visitAnalyticPartitionBy(AnalyticExpression analyticExpression, PartitionByClause partitionBy) {
        return partitionBy;
    }

    /**
     * A KeepExpression can come through three methods in this class: this parent-plus-child hook,
     * visit(KeepExpression) and visitExpr(KeepExpression). Each returns its keep argument
     * independently of the others.
     */
    @Override
    public KeepExpression visitAnalyticKeep(AnalyticExpression analyticExpression, KeepExpression keep) {
        return keep;
    }

    @Override
    public AnyComparisonExpression visit(AnyComparisonExpression anyComparisonExpression) {
        return anyComparisonExpression;
    }

    /**
     * Only the whole CASE node comes back here. Its switch, else, when and then parts have their
     * own hooks near the end of the class, which receive the enclosing CASE or WHEN clause
     * alongside the child.
     */
    @Override
    public CaseExpression visit(CaseExpression caseExpression) {
        return caseExpression;
    }

    /**
     * CastExpression and TryCastExpression are separate types with separate hooks. An override
     * that should act on both kinds of cast must cover both methods.
     */
    @Override
    public CastExpression visit(CastExpression castExpression) {
        return castExpression;
    }

    @Override
    public TryCastExpression visit(TryCastExpression tryCastExpression) {
        return tryCastExpression;
    }

    @Override
    public CollateExpression visit(CollateExpression collateExpression) {
        return collateExpression;
    }

    /**
     * The literal hooks from DateTimeLiteralExpression through TimeValue keep the concrete type.
     * To swap a literal for a different kind, for example to return a LongValue holding 2 for a
     * DoubleValue holding 2.0, an override must use that literal's visitExpr overload, whose
     * result type is Expression.
     */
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
        return extractExpression;
    }

    /**
     * Function also has visitExpr(Function). This overload must return a Function, while the
     * visitExpr form may return any Expression in its place.
     */
    @Override
    public Function visit(Function function) {
        return function;
    }

    @Override
    public HexValue visit(HexValue hexValue) {
        return hexValue;
    }

    @Override
    public IntervalExpression visit(IntervalExpression intervalExpression) {
        return intervalExpression;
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
        return jsonExpression;
    }

    @Override
    public KeepExpression visit(KeepExpression keepExpression) {
        return keepExpression;
    }

    @Override
    public LongValue visit(LongValue longValue) {
        return longValue;
    }

    @Override
    public MySQLGroupConcat visit(MySQLGroupConcat mySQLGroupConcat) {
        return mySQLGroupConcat;
    }

    /**
     * MySQLIndexHint has only this concrete-typed hook and no visitExpr overload in this class.
     */
    @Override
    public MySQLIndexHint visit(MySQLIndexHint mySQLIndexHint) {
        return mySQLIndexHint;
    }

    @Override
    public NextValExpression visit(NextValExpression nextValExpression) {
        return nextValExpression;
    }

    @Override
    public NotExpression visit(NotExpression notExpression) {
        return notExpression;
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
        return oracleHierarchicalExpression;
    }

    @Override
    public OracleHint visit(OracleHint oracleHint) {
        return oracleHint;
    }

    /**
     * These stand-alone OrderByClause and PartitionByClause hooks are distinct from the analytic
     * ones that also pass the owning AnalyticExpression. Overriding one form does not change the
     * other.
     */
    @Override
    public OrderByClause visit(OrderByClause orderByClause) {
        return orderByClause;
    }

    @Override
    public Parenthesis visit(Parenthesis parenthesis) {
        return parenthesis;
    }

    @Override
    public PartitionByClause visit(PartitionByClause partitionByClause) {
        return partitionByClause;
    }

    @Override
    public RowConstructor visit(RowConstructor rowConstructor) {
        return rowConstructor;
    }

    @Override
    public SignedExpression visit(SignedExpression signedExpression) {
        return signedExpression;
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
        return valueListExpression;
    }

    @Override
    public WhenClause visit(WhenClause whenClause) {
        return whenClause;
    }

    /**
     * The window element, offset and range hooks are independent of each other. Returning a new
     * WindowOffset here does not by itself change the WindowElement or WindowRange that the other
     * hooks return.
     */
    @Override
    public WindowElement visit(WindowElement windowElement) {
        return windowElement;
    }

    @Override
    public WindowOffset visit(WindowOffset windowOffset) {
        return windowOffset;
    }

    @Override
    public WindowRange visit(WindowRange windowRange) {
        return windowRange;
    }

    /**
     * A Column can also arrive through visitExpr(Column), where the result may be any Expression.
     */
    @Override
    public Column visit(Column column) {
        return column;
    }

    @Override
    public Database visit(Database database) {
        return database;
    }

    @Override
    public Server visit(Server server) {
        return server;
    }

    /**
     * A Table is received by three methods: this one, visitFromItem(Table) and
     * visitSelectForUpdateTable. Their declared results are Table, FromItem and Table
     * respectively, so only visitFromItem may return something other than a Table in its place.
     */
    @Override
    public Table visit(Table table) {
        return table;
    }

    /**
     * Alter and the alter sub-part hooks that follow each return their argument. The Alter
     * statement itself also has visitStatement(Alter), which returns it typed as Statement.
     */
    @Override
    public Alter visit(Alter alter) {
        return alter;
    }

    @Override
    public AlterExpression visit(AlterExpression alterExpression) {
        return alterExpression;
    }

    /**
     * AlterExpression.ColumnDataType is a nested type with its own overload, separate from
     * visit(ColDataType). An override of one does not apply to the other.
     */
    @Override
    public AlterExpression.ColumnDataType visit(AlterExpression.ColumnDataType columnDataType) {
        return columnDataType;
    }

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

    /**
     * Comment here is the SQL statement node, not a Java comment. It also has
     * visitStatement(Comment), whose Statement result lets an override return a different
     * statement.
     */
    @Override
    public Comment visit(Comment comment) {
        return comment;
    }

    /**
     * The create-table and index parts from here to NamedConstraint have only these concrete-typed
     * hooks. CreateIndex and CreateTable also have visitStatement overloads.
     */
    @Override
    public CreateIndex visit(CreateIndex createIndex) {
        return createIndex;
    }

    @Override
    public CheckConstraint visit(CheckConstraint checkConstraint) {
        return checkConstraint;
    }

    @Override
    public ColDataType visit(ColDataType colDataType) {
        return colDataType;
    }

    @Override
    public ColumnDefinition visit(ColumnDefinition columnDefinition) {
        return columnDefinition;
    }

    @Override
    public CreateTable visit(CreateTable createTable) {
        return createTable;
    }

    @Override
    public ExcludeConstraint visit(ExcludeConstraint excludeConstraint) {
        return excludeConstraint;
    }

    @Override
    public ForeignKeyIndex visit(ForeignKeyIndex foreignKeyIndex) {
        return foreignKeyIndex;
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
        return alterView;
    }

    @Override
    public CreateView visit(CreateView createView) {
        return createView;
    }

    /**
     * Delete, Drop, Execute, Insert, Merge and Replace each also have a visitStatement overload
     * further down that returns Statement. Only that form lets an override return a different kind
     * of statement.
     */
    @Override
    public Delete visit(Delete delete) {
        return delete;
    }

    @Override
    public Drop visit(Drop drop) {
        return drop;
    }

    @Override
    public Execute visit(Execute execute) {
        return execute;
    }

    @Override
    public Insert visit(Insert insert) {
        return insert;
    }

    @Override
    public Merge visit(Merge merge) {
        return merge;
    }

    /**
     * MergeInsert and MergeUpdate have no visitStatement counterpart in this class, only these
     * concrete-typed hooks.
     */
    @Override
    public MergeInsert visit(MergeInsert mergeInsert) {
        return mergeInsert;
    }

    @Override
    public MergeUpdate visit(MergeUpdate mergeUpdate) {
        return mergeUpdate;
    }

    @Override
    public Replace visit(Replace replace) {
        return replace;
    }

    /**
     * AllColumns and AllTableColumns also have visitSelectItem overloads returning SelectItem.
     * Through those, an override may return, for example, an AllColumns where an AllTableColumns
     * was passed.
     */
    @Override
    public AllColumns visit(AllColumns allColumns) {
        return allColumns;
    }

    @Override
    public AllTableColumns visit(AllTableColumns allTableColumns) {
        return allTableColumns;
    }

    @Override
    public Distinct visit(Distinct distinct) {
        return distinct;
    }

    /**
     * The four set operators ExceptOp, IntersectOp, MinusOp and UnionOp each also have a
     * visitSetOp overload whose SetOperation result allows one operator to be returned in place of
     * another.
     */
    @Override
    public ExceptOp visit(ExceptOp exceptOp) {
        return exceptOp;
    }

    @Override
    public ExpressionListItem visit(ExpressionListItem expressionListItem) {
        return expressionListItem;
    }

    @Override
    public Fetch visit(Fetch fetch) {
        return fetch;
    }

    @Override
    public First visit(First first) {
        return first;
    }

    @Override
    public FunctionItem visit(FunctionItem functionItem) {
        return functionItem;
    }

    /**
     * Besides this hook, a GroupByElement also appears as the child in visitSelectGroupBy, which
     * receives the owning PlainSelect alongside it.
     */
    @Override
    public GroupByElement visit(GroupByElement groupBy) {
        return groupBy;
    }

    @Override
    public IntersectOp visit(IntersectOp intersectOp) {
        return intersectOp;
    }

    /**
     * Each Join comes through this hook one at a time. visitSelectJoins instead receives the whole
     * list for a PlainSelect.
     */
    @Override
    public Join visit(Join join) {
        return join;
    }

    @Override
    public KSQLJoinWindow visit(KSQLJoinWindow ksqlJoinWindow) {
        return ksqlJoinWindow;
    }

    @Override
    public LateralSubSelect visit(LateralSubSelect lateralSubSelect) {
        return lateralSubSelect;
    }

    /**
     * Limit, Offset and the other paging parts here have matching visitSelect hooks that also pass
     * the owning PlainSelect. The two forms are overridden independently.
     */
    @Override
    public Limit visit(Limit limit) {
        return limit;
    }

    @Override
    public MinusOp visit(MinusOp minusOp) {
        return minusOp;
    }

    @Override
    public Offset visit(Offset offset) {
        return offset;
    }

    @Override
    public OptimizeFor visit(OptimizeFor optimizeFor) {
        return optimizeFor;
    }

    @Override
    public OrderByElement visit(OrderByElement orderByElement) {
        return orderByElement;
    }

    @Override
    public ParenthesisFromItem visit(ParenthesisFromItem parenthesisFromItem) {
        return parenthesisFromItem;
    }

    @Override
    public Pivot visit(Pivot pivot) {
        return pivot;
    }

    /**
     * Pivot and PivotXml are separate overloads. Overriding one leaves the other returning its
     * argument.
     */
    @Override
    public PivotXml visit(PivotXml pivot) {
        return pivot;
    }

    /**
     * PlainSelect is also taken by visitSelect(PlainSelect), whose SelectBody result allows a
     * different body such as a SetOperationList to be returned. Its individual clauses have their
     * own visitSelect parent-plus-child hooks.
     */
    @Override
    public PlainSelect visit(PlainSelect plainSelect) {
        return plainSelect;
    }

    /**
     * Select is the statement type and also has visitStatement(Select). PlainSelect,
     * SetOperationList, WithItem and ValuesStatement, passed to the visitSelect overloads, are the
     * body types.
     */
    @Override
    public Select visit(Select select) {
        return select;
    }

    @Override
    public SelectExpressionItem visit(SelectExpressionItem selectExpressionItem) {
        return selectExpressionItem;
    }

    @Override
    public SetOperationList visit(SetOperationList setOperationList) {
        return setOperationList;
    }

    @Override
    public Skip visit(Skip skip) {
        return skip;
    }

    @Override
    public SubJoin visit(SubJoin subJoin) {
        return subJoin;
    }

    /**
     * SubSelect is received by four methods in this class: this one, visitExpr, visitItemsList and
     * visitFromItem. Their results are SubSelect, Expression, ItemsList and FromItem, and each
     * must be overridden separately.
     */
    @Override
    public SubSelect visit(SubSelect subSelect) {
        return subSelect;
    }

    @Override
    public TableFunction visit(TableFunction tableFunction) {
        return tableFunction;
    }

    @Override
    public Top visit(Top top) {
        return top;
    }

    @Override
    public UnionOp visit(UnionOp unionOp) {
        return unionOp;
    }

    @Override
    public ValuesList visit(ValuesList valuesList) {
        return valuesList;
    }

    @Override
    public Wait visit(Wait wait) {
        return wait;
    }

    @Override
    public WithItem visit(WithItem withItem) {
        return withItem;
    }

    /**
     * Truncate, Update and Upsert also have visitStatement overloads. ValuesStatement has both
     * visitStatement and visitSelect counterparts.
     */
    @Override
    public Truncate visit(Truncate truncate) {
        return truncate;
    }

    @Override
    public Update visit(Update update) {
        return update;
    }

    @Override
    public Upsert visit(Upsert upsert) {
        return upsert;
    }

    @Override
    public ValuesStatement visit(ValuesStatement valuesStatement) {
        return valuesStatement;
    }

    /**
     * The hooks for Block, Commit, DescribeStatement, ExplainStatement, SetStatement,
     * ShowStatement, Statements and UseStatement each have a visitStatement twin below, which
     * returns the same object typed as Statement.
     */
    @Override
    public Block visit(Block block) {
        return block;
    }

    @Override
    public Commit visit(Commit commit) {
        return commit;
    }

    @Override
    public DescribeStatement visit(DescribeStatement describeStatement) {
        return describeStatement;
    }

    @Override
    public ExplainStatement visit(ExplainStatement explainStatement) {
        return explainStatement;
    }

    @Override
    public SetStatement visit(SetStatement setStatement) {
        return setStatement;
    }

    /**
     * SetStatement.NameExpr is a nested type with only this hook. Overriding visit(SetStatement)
     * does not reach it.
     */
    @Override
    public SetStatement.NameExpr visit(SetStatement.NameExpr nameExpr) {
        return nameExpr;
    }

    @Override
    public ShowStatement visit(ShowStatement showStatement) {
        return showStatement;
    }

    @Override
    public Statements visit(Statements statements) {
        return statements;
    }

    @Override
    public UseStatement visit(UseStatement useStatement) {
        return useStatement;
    }

    /**
     * The CASE node is passed only as context and ignored here. If the caller passes null as the
     * switch expression, null is returned.
     */
    @Override
    public Expression visitCaseSwitch(CaseExpression caseExpression,
            Expression caseExpressionSwitch) {
        return caseExpressionSwitch;
    }

    /**
     * Same shape as visitCaseSwitch: the else expression comes back unchanged whatever the CASE
     * node holds.
     */
    @Override
    public Expression visitCaseElse(CaseExpression caseExpression, Expression elseExpression) {
        return elseExpression;
    }

    /**
     * visitCaseWhen and visitCaseThen take the WhenClause as their parent rather than the
     * CaseExpression. An override therefore sees only the single branch, not the whole CASE.
     */
    @Override
    public Expression visitCaseWhen(WhenClause caseWhen, Expression when) {
        return when;
    }

    @Override
    public Expression visitCaseThen(WhenClause caseWhen, Expression then) {
        return then;
    }

    /**
     * The visitExpr overloads declare Expression as their result. For example, an override of
     * visitExpr(Addition) for 2 + 3 could return a LongValue holding 5, which visit(Addition)
     * cannot do because it must return an Addition.
     */
    @Override
    public Expression visitExpr(BitwiseRightShift bitwiseRightShift) {
        return bitwiseRightShift;
    }

    @Override
    public Expression visitExpr(BitwiseLeftShift bitwiseLeftShift) {
        return bitwiseLeftShift;
    }

    @Override
    public Expression visitExpr(NullValue nullValue) {
        return nullValue;
    }

    @Override
    public Expression visitExpr(Function function) {
        return function;
    }

    @Override
    public Expression visitExpr(SignedExpression signedExpression) {
        return signedExpression;
    }

    @Override
    public Expression visitExpr(JdbcParameter jdbcParameter) {
        return jdbcParameter;
    }

    @Override
    public Expression visitExpr(JdbcNamedParameter jdbcNamedParameter) {
        return jdbcNamedParameter;
    }

    @Override
    public Expression visitExpr(DoubleValue doubleValue) {
        return doubleValue;
    }

    @Override
    public Expression visitExpr(LongValue longValue) {
        return longValue;
    }

    @Override
    public Expression visitExpr(HexValue hexValue) {
        return hexValue;
    }

    @Override
    public Expression visitExpr(DateValue dateValue) {
        return dateValue;
    }

    @Override
    public Expression visitExpr(TimeValue timeValue) {
        return timeValue;
    }

    @Override
    public Expression visitExpr(TimestampValue timestampValue) {
        return timestampValue;
    }

    /**
     * Because the result is Expression, an override here can return some other Expression in place
     * of the Parenthesis node.
     */
    @Override
    public Expression visitExpr(Parenthesis parenthesis) {
        return parenthesis;
    }

    @Override
    public Expression visitExpr(StringValue stringValue) {
        return stringValue;
    }

    @Override
    public Expression visitExpr(Addition addition) {
        return addition;
    }

    @Override
    public Expression visitExpr(Division division) {
        return division;
    }

    @Override
    public Expression visitExpr(Multiplication multiplication) {
        return multiplication;
    }

    @Override
    public Expression visitExpr(Subtraction subtraction) {
        return subtraction;
    }

    @Override
    public Expression visitExpr(AndExpression andExpression) {
        return andExpression;
    }

    @Override
    public Expression visitExpr(OrExpression orExpression) {
        return orExpression;
    }

    @Override
    public Expression visitExpr(Between between) {
        return between;
    }

    @Override
    public Expression visitExpr(EqualsTo equalsTo) {
        return equalsTo;
    }

    @Override
    public Expression visitExpr(GreaterThan greaterThan) {
        return greaterThan;
    }

    @Override
    public Expression visitExpr(GreaterThanEquals greaterThanEquals) {
        return greaterThanEquals;
    }

    @Override
    public Expression visitExpr(InExpression inExpression) {
        return inExpression;
    }

    @Override
    public Expression visitExpr(IsNullExpression isNullExpression) {
        return isNullExpression;
    }

    @Override
    public Expression visitExpr(LikeExpression likeExpression) {
        return likeExpression;
    }

    @Override
    public Expression visitExpr(MinorThan minorThan) {
        return minorThan;
    }

    @Override
    public Expression visitExpr(MinorThanEquals minorThanEquals) {
        return minorThanEquals;
    }

    @Override
    public Expression visitExpr(NotEqualsTo notEqualsTo) {
        return notEqualsTo;
    }

    /**
     * The parameter is a Column. An override may return any Expression, such as a literal, in its
     * place.
     */
    @Override
    public Expression visitExpr(Column tableColumn) {
        return tableColumn;
    }

    /**
     * The visitExpr form of a SubSelect, one of the four SubSelect hooks in this class.
     */
    @Override
    public Expression visitExpr(SubSelect subSelect) {
        return subSelect;
    }

    @Override
    public Expression visitExpr(CaseExpression caseExpression) {
        return caseExpression;
    }

    /**
     * This is the one visitExpr overload that declares WhenClause rather than Expression as its
     * result, so an override must return a WhenClause.
     */
    @Override
    public WhenClause visitExpr(WhenClause whenClause) {
        return whenClause;
    }

    @Override
    public Expression visitExpr(ExistsExpression existsExpression) {
        return existsExpression;
    }

    @Override
    public Expression visitExpr(AllComparisonExpression allComparisonExpression) {
        return allComparisonExpression;
    }

    @Override
    public Expression visitExpr(AnyComparisonExpression anyComparisonExpression) {
        return anyComparisonExpression;
    }

    @Override
    public Expression visitExpr(Concat concat) {
        return concat;
    }

    @Override
    public Expression visitExpr(Matches matches) {
        return matches;
    }

    @Override
    public Expression visitExpr(BitwiseAnd bitwiseAnd) {
        return bitwiseAnd;
    }

    @Override
    public Expression visitExpr(BitwiseOr bitwiseOr) {
        return bitwiseOr;
    }

    @Override
    public Expression visitExpr(BitwiseXor bitwiseXor) {
        return bitwiseXor;
    }

    @Override
    public Expression visitExpr(CastExpression cast) {
        return cast;
    }

    @Override
    public Expression visitExpr(TryCastExpression tryCast) {
        return tryCast;
    }

    @Override
    public Expression visitExpr(Modulo modulo) {
        return modulo;
    }

    /**
     * The analytic node gets both this Expression-typed hook and visit(AnalyticExpression).
     * Neither calls the visitAnalytic part hooks, so in this class overriding a part hook has no
     * effect through these two methods.
     */
    @Override
    public Expression visitExpr(AnalyticExpression aexpr) {
        return aexpr;
    }

    @Override
    public Expression visitExpr(ExtractExpression eexpr) {
        return eexpr;
    }

    @Override
    public Expression visitExpr(IntervalExpression iexpr) {
        return iexpr;
    }

    @Override
    public Expression visitExpr(OracleHierarchicalExpression oexpr) {
        return oexpr;
    }

    @Override
    public Expression visitExpr(RegExpMatchOperator rexpr) {
        return rexpr;
    }

    @Override
    public Expression visitExpr(JsonExpression jsonExpr) {
        return jsonExpr;
    }

    /**
     * The parameter is a JsonOperator even though it is named jsonExpr. It is separate from
     * visitExpr(JsonExpression) above.
     */
    @Override
    public Expression visitExpr(JsonOperator jsonExpr) {
        return jsonExpr;
    }

    @Override
    public Expression visitExpr(RegExpMySQLOperator regExpMySQLOperator) {
        return regExpMySQLOperator;
    }

    @Override
    public Expression visitExpr(UserVariable var) {
        return var;
    }

    @Override
    public Expression visitExpr(NumericBind bind) {
        return bind;
    }

    @Override
    public Expression visitExpr(KeepExpression keepExpression) {
        return keepExpression;
    }

    @Override
    public Expression visitExpr(MySQLGroupConcat groupConcat) {
        return groupConcat;
    }

    @Override
    public Expression visitExpr(ValueListExpression valueList) {
        return valueList;
    }

    @Override
    public Expression visitExpr(RowConstructor rowConstructor) {
        return rowConstructor;
    }

    @Override
    public Expression visitExpr(OracleHint hint) {
        return hint;
    }

    @Override
    public Expression visitExpr(TimeKeyExpression timeKeyExpression) {
        return timeKeyExpression;
    }

    @Override
    public Expression visitExpr(DateTimeLiteralExpression literal) {
        return literal;
    }

    @Override
    public Expression visitExpr(NotExpression cotExpression) {
        return cotExpression;
    }

    @Override
    public Expression visitExpr(NextValExpression nextValExpression) {
        return nextValExpression;
    }

    @Override
    public Expression visitExpr(CollateExpression collateExpression) {
        return collateExpression;
    }

    /**
     * The visitItemsList overloads return ItemsList, so an override may return a SubSelect for an
     * ExpressionList argument, or any of the other three kinds, in place of what it received.
     */
    @Override
    public ItemsList visitItemsList(SubSelect subSelect) {
        return subSelect;
    }

    @Override
    public ItemsList visitItemsList(ExpressionList expressionList) {
        return expressionList;
    }

    @Override
    public ItemsList visitItemsList(NamedExpressionList namedExpressionList) {
        return namedExpressionList;
    }

    @Override
    public ItemsList visitItemsList(MultiExpressionList multiExprList) {
        return multiExprList;
    }

    /**
     * The visitStatement overloads return Statement. An override of, say, visitStatement(Delete)
     * could return any other Statement, such as a Commit, since this class returns a Commit as a
     * Statement.
     */
    @Override
    public Statement visitStatement(Comment comment) {
        return comment;
    }

    @Override
    public Statement visitStatement(Commit commit) {
        return commit;
    }

    @Override
    public Statement visitStatement(Delete delete) {
        return delete;
    }

    @Override
    public Statement visitStatement(Update update) {
        return update;
    }

    @Override
    public Statement visitStatement(Insert insert) {
        return insert;
    }

    @Override
    public Statement visitStatement(Replace replace) {
        return replace;
    }

    @Override
    public Statement visitStatement(Drop drop) {
        return drop;
    }

    @Override
    public Statement visitStatement(Truncate truncate) {
        return truncate;
    }

    @Override
    public Statement visitStatement(CreateIndex createIndex) {
        return createIndex;
    }

    @Override
    public Statement visitStatement(CreateTable createTable) {
        return createTable;
    }

    @Override
    public Statement visitStatement(CreateView createView) {
        return createView;
    }

    @Override
    public Statement visitStatement(AlterView alterView) {
        return alterView;
    }

    @Override
    public Statement visitStatement(Alter alter) {
        return alter;
    }

    /**
     * The group of statements is returned as a single Statement. The statements inside are not
     * visited here.
     */
    @Override
    public Statement visitStatement(Statements stmts) {
        return stmts;
    }

    @Override
    public Statement visitStatement(Execute execute) {
        return execute;
    }

    @Override
    public Statement visitStatement(SetStatement set) {
        return set;
    }

    @Override
    public Statement visitStatement(ShowStatement show) {
        return show;
    }

    @Override
    public Statement visitStatement(Merge merge) {
        return merge;
    }

    @Override
    public Statement visitStatement(Select select) {
        return select;
    }

    @Override
    public Statement visitStatement(Upsert upsert) {
        return upsert;
    }

    @Override
    public Statement visitStatement(UseStatement use) {
        return use;
    }

    @Override
    public Statement visitStatement(Block block) {
        return block;
    }

    @Override
    public Statement visitStatement(ValuesStatement values) {
        return values;
    }

    @Override
    public Statement visitStatement(DescribeStatement describe) {
        return describe;
    }

    @Override
    public Statement visitStatement(ExplainStatement explainStatement) {
        return explainStatement;
    }

    /**
     * The seven visitFromItem overloads cover Table, SubSelect, SubJoin, LateralSubSelect,
     * ValuesList, TableFunction and ParenthesisFromItem, each returned as a FromItem. An override
     * may return any of them in place of another.
     */
    @Override
    public FromItem visitFromItem(Table tableName) {
        return tableName;
    }

    @Override
    public FromItem visitFromItem(SubSelect subSelect) {
        return subSelect;
    }

    @Override
    public FromItem visitFromItem(SubJoin subjoin) {
        return subjoin;
    }

    @Override
    public FromItem visitFromItem(LateralSubSelect lateralSubSelect) {
        return lateralSubSelect;
    }

    @Override
    public FromItem visitFromItem(ValuesList valuesList) {
        return valuesList;
    }

    @Override
    public FromItem visitFromItem(TableFunction tableFunction) {
        return tableFunction;
    }

    @Override
    public FromItem visitFromItem(ParenthesisFromItem aThis) {
        return aThis;
    }

    /**
     * The visitSelect parent-plus-child hooks receive the owning PlainSelect and one of its parts,
     * ignore the select, and return the part. A null part, for a clause the query does not have,
     * comes back as null.
     */
    @Override
    public Distinct visitSelectDistinct(PlainSelect select, Distinct distinct) {
        return distinct;
    }

    /**
     * The list hooks return the same list reference they receive, with its order and size
     * unchanged. An override may return a new list instead.
     */
    @Override
    public List<SelectItem> visitSelectSelectItems(PlainSelect select, List<SelectItem> selectItemList) {
        return selectItemList;
    }

    @Override
    public List<Table> visitSelectIntoTables(PlainSelect select, List<Table> intoTables) {
        return intoTables;
    }

    @Override
    public FromItem visitSelectFromItem(PlainSelect select, FromItem fromItem) {
        return fromItem;
    }

    @Override
    public List<Join> visitSelectJoins(PlainSelect select, List<Join> joins) {
        return joins;
    }

    /**
     * WHERE and HAVING are both Expression-typed, but they have separate hooks. Overriding
     * visitSelectWhere leaves the having expression untouched.
     */
    @Override
    public Expression visitSelectWhere(PlainSelect select, Expression where) {
        return where;
    }

    @Override
    public GroupByElement visitSelectGroupBy(PlainSelect select, GroupByElement groupByElement) {
        return groupByElement;
    }

    @Override
    public java.util.List<OrderByElement> visitSelectOrderBy(PlainSelect select, java.util.List<OrderByElement> orderByElements) {
        return orderByElements;
    }

    @Override
    public Expression visitSelectHaving(PlainSelect select, Expression having) {
        return having;
    }

    /**
     * The paging hooks for Limit, Offset, Fetch, OptimizeFor, Skip, First and Top are independent.
     * Each returns only its own argument and reads none of the others.
     */
    @Override
    public Limit visitSelectLimit(PlainSelect select, Limit limit) {
        return limit;
    }

    @Override
    public Offset visitSelectOffset(PlainSelect select, Offset offset) {
        return offset;
    }

    @Override
    public Fetch visitSelectFetch(PlainSelect select, Fetch fetch) {
        return fetch;
    }

    @Override
    public OptimizeFor visitSelectOptimizeFor(PlainSelect select, OptimizeFor optimizeFor) {
        return optimizeFor;
    }

    @Override
    public Skip visitSelectSkip(PlainSelect select, Skip skip) {
        return skip;
    }

    @Override
    public First visitSelectFirst(PlainSelect select, First first) {
        return first;
    }

    @Override
    public Top visitSelectTop(PlainSelect select, Top top) {
        return top;
    }

    /**
     * The Oracle hierarchical clause and the hint each have a select-scoped hook here, separate
     * from their stand-alone visit and visitExpr overloads.
     */
    @Override
    public OracleHierarchicalExpression visitSelectOracleHierarchicalExpression(PlainSelect select, OracleHierarchicalExpression oracleHierarchicalExpression) {
        return oracleHierarchicalExpression;
    }

    @Override
    public OracleHint visitSelectOracleHint(PlainSelect select, OracleHint oracleHint) {
        return oracleHint;
    }

    /**
     * A single Table is handled here, separate from the select's into tables, which come through
     * visitSelectIntoTables as a list.
     */
    @Override
    public Table visitSelectForUpdateTable(PlainSelect select, Table forUpdateTable) {
        return forUpdateTable;
    }

    @Override
    public Wait visitSelectWait(PlainSelect select, Wait wait) {
        return wait;
    }

    /**
     * The three select item kinds are returned as SelectItem, so an override of
     * visitSelectItem(SelectExpressionItem) may return an AllColumns in its place.
     */
    @Override
    public SelectItem visitSelectItem(AllColumns allColumns) {
        return allColumns;
    }

    @Override
    public SelectItem visitSelectItem(AllTableColumns allTableColumns) {
        return allTableColumns;
    }

    @Override
    public SelectItem visitSelectItem(SelectExpressionItem selectExpressionItem) {
        return selectExpressionItem;
    }

    /**
     * The visitSelect overloads return SelectBody, covering PlainSelect, SetOperationList,
     * WithItem and ValuesStatement. An override may return one body kind in place of another.
     */
    @Override
    public SelectBody visitSelect(PlainSelect plainSelect) {
        return plainSelect;
    }

    @Override
    public SelectBody visitSelect(SetOperationList setOpList) {
        return setOpList;
    }

    @Override
    public SelectBody visitSelect(WithItem withItem) {
        return withItem;
    }

    @Override
    public SelectBody visitSelect(ValuesStatement valuesStatement) {
        return valuesStatement;
    }

    /**
     * The set operators are returned as SetOperation. An override can return, for example, a
     * UnionOp where an ExceptOp was passed.
     */
    @Override
    public SetOperation visitSetOp(ExceptOp exceptOp) {
        return exceptOp;
    }

    @Override
    public SetOperation visitSetOp(MinusOp minusOp) {
        return minusOp;
    }

    @Override
    public SetOperation visitSetOp(IntersectOp intersectOp) {
        return intersectOp;
    }

    @Override
    public SetOperation visitSetOp(UnionOp unionOp) {
        return unionOp;
    }

}
