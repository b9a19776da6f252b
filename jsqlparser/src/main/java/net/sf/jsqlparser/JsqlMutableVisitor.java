/*
 * Declares a visitor whose visit overloads each take one kind of parsed SQL node and give back a
 * node of that same kind, so an implementation can return its argument, possibly changed, or put
 * another instance of that class in its place. A visit is reached through
 * JsqlObject.acceptJsqlVisitor(JsqlMutableVisitor), whose generic return lets the caller receive
 * the result under the type it expects without writing a cast. Java picks among these overloads by
 * the argument's compile-time type, so the accept hook, which an object can call with its own
 * this, is the route by which a node's runtime class reaches its matching overload. The interface
 * holds no state and fixes no call order, and nothing in it walks child nodes; any traversal is up
 * to each implementation.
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
 * A visitor over all JSql objects; each visit returns an object of the visited type.
 */
public interface JsqlMutableVisitor {
  /**
   * Each overload's return type equals its parameter type, so the returned value can be written
   * back into whatever field or list slot held the argument without a cast; a caller that ignores
   * the result loses any replacement node the implementation produced.
   */
  public Addition visit(Addition add);

  /**
   * Each bitwise operator has its own overload and the interface declares no default bodies or
   * shared overload for binary operators, so a visitor that treats them all alike still has to
   * implement every one of them separately.
   */
  public BitwiseAnd visit(BitwiseAnd and);

  public BitwiseLeftShift visit(BitwiseLeftShift shift);

  public BitwiseOr visit(BitwiseOr or);

  public BitwiseRightShift visit(BitwiseRightShift shift);

  public BitwiseXor visit(BitwiseXor xor);


  /**
   * Concat is imported alongside the arithmetic operators but still has a separate overload, so it
   * can be rewritten independently of Addition.
   */
  public Concat visit(Concat concat);

  public Division visit(Division divison);


  public Modulo visit(Modulo modulo);

  public Multiplication visit(Multiplication multiplication);

  public Subtraction visit(Subtraction subtraction);

  /**
   * AndExpression and OrExpression return their own classes rather than a common expression type,
   * so an implementation cannot turn one into the other through this return value; a change of
   * node class has to be made by the visit of whatever node holds it.
   */
  public AndExpression visit(AndExpression expr);

  public OrExpression visit(OrExpression expr);

  public Between visit(Between between);

  public EqualsTo visit(EqualsTo equalsTo);

  public ExistsExpression visit(ExistsExpression exists);

  /**
   * The list node is passed whole; nothing in this signature visits its elements, so an
   * implementation that must rewrite them has to step into the list and keep the returned list.
   */
  public ExpressionList visit(ExpressionList list);

  public GreaterThan visit(GreaterThan group);

  public GreaterThanEquals visit(GreaterThanEquals equals);

  public InExpression visit(InExpression in);

  public IsNullExpression visit(IsNullExpression isnull);

  public JsonOperator visit(JsonOperator jsonOperator);

  public LikeExpression visit(LikeExpression like);

  public Matches visit(Matches aThis);

  public MinorThan visit(MinorThan minor);

  public MinorThanEquals visit(MinorThanEquals equals);

  /**
   * MultiExpressionList and NamedExpressionList are distinct parameter types from ExpressionList,
   * so a reference declared as one of them reaches only its own overload at compile time.
   */
  public MultiExpressionList visit(MultiExpressionList ml);

  public NamedExpressionList visit(NamedExpressionList nl);

  public NotEqualsTo visit(NotEqualsTo notEqualsTo);

  /**
   * ~ operator
   */
  public RegExpMatchOperator visit(RegExpMatchOperator aThis);

  /**
   * The two regular-expression operators have separate overloads, so a visitor handling
   * regular-expression matching must implement both.
   */
  public RegExpMySQLOperator visit(RegExpMySQLOperator regExpMySQLOperator);

  /**
   * Alias is a node of its own here, so a visitor that renames aliases returns the changed Alias
   * from this overload, and the holder keeps it only if it stores that returned value.
   */
  public Alias visit(Alias alias);

  public AllComparisonExpression visit(AllComparisonExpression allComparisonExpression);

  public AnalyticExpression visit(AnalyticExpression analytic);

  public FixedExpression visit(FixedExpression keywordExpression);

  public AnyComparisonExpression visit(AnyComparisonExpression any);

  public CaseExpression visit(CaseExpression caseExp);

  public CastExpression visit(CastExpression cast);

  public TryCastExpression visit(TryCastExpression cast);

  public CollateExpression visit(CollateExpression collateExpression);

  public DateTimeLiteralExpression visit(DateTimeLiteralExpression literal);


  /**
   * Each literal overload returns the literal's own class, so a visitor that normalizes constants
   * may swap in a new literal of the same class but cannot, through this signature, replace one
   * literal class with another.
   */
  public DateValue visit(DateValue dateValue);

  public DoubleValue visit(DoubleValue doubleValue);

  public ExtractExpression visit(ExtractExpression eexpr);

  public Function visit(Function function);

  public HexValue visit(HexValue hexValue);

  public IntervalExpression visit(IntervalExpression iexpr);

  /**
   * JdbcNamedParameter and JdbcParameter come in through separate overloads, so a visitor that
   * numbers or renames placeholders must handle both forms.
   */
  public JdbcNamedParameter visit(JdbcNamedParameter jdbcNamedParameter);

  public JdbcParameter visit(JdbcParameter jdbcParameter);

  public JsonExpression visit(JsonExpression jsonExpr);

  public KeepExpression visit(KeepExpression aexpr);

  public LongValue visit(LongValue longValue);

  /**
   * Dialect-specific nodes such as MySQLGroupConcat and MySQLIndexHint are part of the same
   * interface, so every implementation must supply these methods even if it only ever sees one
   * dialect.
   */
  public MySQLGroupConcat visit(MySQLGroupConcat groupConcat);

  public MySQLIndexHint visit(MySQLIndexHint aThis);

  public NextValExpression visit(NextValExpression aThis);

  public NotExpression visit(NotExpression aThis);

  public NullValue visit(NullValue nullValue);

  public NumericBind visit(NumericBind bind);

  /**
   * OracleHierarchicalExpression and OracleHint likewise have to be implemented by every visitor,
   * whichever dialect it handles.
   */
  public OracleHierarchicalExpression visit(OracleHierarchicalExpression oexpr);

  public OracleHint visit(OracleHint hint);

  public OrderByClause visit(OrderByClause oby);

  public Parenthesis visit(Parenthesis parenthesis);

  public PartitionByClause visit(PartitionByClause oby);

  public RowConstructor visit(RowConstructor rowConstructor);

  public SignedExpression visit(SignedExpression signedExpression);

  public StringValue visit(StringValue stringValue);

  public TimeKeyExpression visit(TimeKeyExpression timeKeyExpression);

  public TimestampValue visit(TimestampValue timestampValue);

  public TimeValue visit(TimeValue timeValue);

  public UserVariable visit(UserVariable var);

  public ValueListExpression visit(ValueListExpression valueList);

  public WhenClause visit(WhenClause whenClause);

  public WindowElement visit(WindowElement windowElement);

  public WindowOffset visit(WindowOffset windowOffset);

  public WindowRange visit(WindowRange windowRange);

  /**
   * Column, Database, Server and Table each get their own overload, so a visitor that rewrites a
   * table name returns the new Table here, apart from the visit of the node that refers to it.
   */
  public Column visit(Column x);

  public Database visit(Database d);

  public Server visit(Server s);

  public Table visit(Table tableName);

  /**
   * Alter and AlterExpression are separate overloads; visiting Alter does not by itself reach its
   * AlterExpression parts unless the implementation visits them.
   */
  public Alter visit(Alter alter);

  public AlterExpression visit(AlterExpression alterExpression);

  /**
   * A nested class is overloaded under its qualified name; being a distinct parameter type, it is
   * resolved apart from the AlterExpression overload above although it is declared inside that
   * class.
   */
  public AlterExpression.ColumnDataType visit(AlterExpression.ColumnDataType columnDataType);

  /**
   * The three constraint overloads take distinct classes, so each constraint kind is returned as
   * its own type and cannot be exchanged for another kind through these signatures.
   */
  public DeferrableConstraint visit(DeferrableConstraint Constraint);

  public EnableConstraint visit(EnableConstraint Constraint);

  public ValidateConstraint visit(ValidateConstraint Constraint);

  public Comment visit(Comment comment);

  public CreateIndex visit(CreateIndex createIndex);

  public CheckConstraint visit(CheckConstraint constraint);

  public CorrelationConstraint visit(CorrelationConstraint correlationConstraint);

  /**
   * A final modifier on an interface method parameter is not part of the signature and does not
   * carry over, so each implementing method decides for itself whether its parameter is final.
   */
  public ColDataType visit(final ColDataType colDataType);

  public ColumnDefinition visit(final ColumnDefinition columnDefinition);

  public CreateTable visit(final CreateTable createTable);

  public ExcludeConstraint visit(ExcludeConstraint excludeConstraint);

  public ForeignKeyIndex visit(final ForeignKeyIndex foreignKeyIndex);

  public Index visit(Index index);

  public NamedConstraint visit(NamedConstraint namedConstraint);

  public AlterView visit(AlterView alterView);

  public CreateView visit(CreateView createView);

  /**
   * Statement overloads such as this one return the statement's own class rather than a general
   * statement type, so a visitor can alter a statement's contents but cannot replace it with a
   * statement of another kind through the return value.
   */
  public Delete visit(Delete delete);

  public Drop visit(Drop drop);

  /**
   * Visit TRUNCATE TABLE statement.
   *
   * @param truncate the TRUNCATE TABLE statement
   * @return the TRUNCATE TABLE statement
   */
  public Truncate visit(final Truncate truncate);

  public Execute visit(Execute exec);

  public Insert visit(Insert insert);

  public Merge visit(Merge merge);

  /**
   * MergeInsert and MergeUpdate have overloads apart from Merge, so handling a Merge does not
   * reach its insert and update parts unless the implementation visits them and keeps the results.
   */
  public MergeInsert visit(MergeInsert mergeInsert);

  public MergeUpdate visit(MergeUpdate mergeDelete);

  public Replace visit(Replace replace);

  public AllColumns visit(AllColumns allColumns);

  public AllTableColumns visit(AllTableColumns allTableColumns);

  public Distinct visit(Distinct distinct);

  /**
   * ExceptOp, IntersectOp, MinusOp and UnionOp are spread among the select-part overloads in
   * alphabetical order, yet each is a required method, since the interface gives none of them a
   * default.
   */
  public ExceptOp visit(ExceptOp exceptOp);

  public ExpressionListItem visit(ExpressionListItem expressionListItem);

  public Fetch visit(Fetch fetch);

  public First visit(First first);

  public FunctionItem visit(FunctionItem functionItem);

  public GroupByElement visit(GroupByElement groupBy);

  public IntersectOp visit(IntersectOp intersectOp);

  public Join visit(Join join);

  public KSQLJoinWindow visit(KSQLJoinWindow ksqlJoinWindow);

  public LateralSubSelect visit(LateralSubSelect lateralSubSelect);

  public Limit visit(Limit limit);

  public MinusOp visit(MinusOp minusOp);

  public Offset visit(Offset offset);

  public OptimizeFor visit(OptimizeFor optimizeFor);

  public OrderByElement visit(OrderByElement orderBy);

  public ParenthesisFromItem visit(ParenthesisFromItem aThis);

  public Pivot visit(Pivot pivot);

  public PivotXml visit(PivotXml pivot);

  /**
   * PlainSelect and Select are separate overloads; which one a direct call reaches depends on the
   * declared type of the argument, not on the object's runtime class.
   */
  public PlainSelect visit(PlainSelect plainSelect);

  public Select visit(Select select);

  public SelectExpressionItem visit(SelectExpressionItem selectExpressionItem);

  /**
   * SetOperationList is visited apart from the set operator overloads, so a visitor that rewrites
   * the operators must visit them itself and store what comes back.
   */
  public SetOperationList visit(SetOperationList list);

  public Skip visit(Skip skip);

  public SubJoin visit(SubJoin subjoin);

  public SubSelect visit(SubSelect subSelect);

  public TableFunction visit(TableFunction tableFunction);

  public Top visit(Top top);

  public UnionOp visit(UnionOp unionOp);

  public ValuesList visit(ValuesList valuesList);


  public Wait visit(Wait wait);

  public WithItem visit(WithItem withItem);

  public Update visit(Update update);

  public Upsert visit(Upsert upsert);

  /**
   * Visit a standalone VALUES Statement
   *
   * @param values statement
   * @return modified values statement
   */
  public ValuesStatement visit(ValuesStatement values);

  /**
   * Block and Statements arrive as whole containers; nothing in these signatures visits the
   * statements they enclose, so an implementation that needs them must call into them itself.
   */
  public Block visit(Block block);

  public Commit visit(Commit commit);

  public DescribeStatement visit(DescribeStatement describe);

  public ExplainStatement visit(ExplainStatement aThis);

  public SetStatement visit(SetStatement set);

  /**
   * Like AlterExpression.ColumnDataType, this nested type has its own overload, so each name and
   * expression pair of a SetStatement can be replaced on its own and written back into the
   * containing statement.
   */
  public SetStatement.NameExpr visit(SetStatement.NameExpr setExpr);

  public ShowStatement visit(ShowStatement aThis);

  public Statements visit(Statements stmts);

  public UseStatement visit(UseStatement use);

  /**
   * The projection-related overloads each take and return their own class, so a CreateProjection's
   * parts can be replaced one at a time without rebuilding the whole statement.
   */
  public CreateProjection visit(CreateProjection createProjection);

  public ProjectionColumn visit(ProjectionColumn projectionColumn);

  public GroupedClause visit(GroupedClause groupedClause);

  public UnsegmentedClause visit(UnsegmentedClause unsegmentedClause);

  public HashSegmentationClause visit(HashSegmentationClause hashSegmentationClause);

  public PartitionClause visit(PartitionClause orderClause);

  /**
   * These last overloads come after the projection and partition ones rather than among the other
   * expressions; their position has no effect, because Java tells overloads apart by parameter
   * type alone.
   */
  public AtTimeZoneExpression visit(AtTimeZoneExpression atTimeZoneExpression);

  public PrefixedExpression visit(PrefixedExpression prefixedExpression);

  public KeyWordExpression visit(KeyWordExpression expression);
}
