/*
 * Declares a visitor with one visitExpr overload per expression node type, each returning an
 * Expression. A node's accept passes this to the visitor, and Java picks the overload from the
 * node's own class at compile time, so each node reaches its method without casts; DateValue,
 * DoubleValue and DateTimeLiteralExpression follow this pattern. accept returns whatever visitExpr
 * returns, so an implementation can hand back the visited node itself or another expression in its
 * place.
 */
package net.sf.jsqlparser.expression;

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

/**
 * An implementation must provide every overload. Adding a node type means adding an overload here
 * and in each implementing class, or those classes stop compiling.
 */
public interface ExpressionVisitor {

    /**
     * Overload resolution depends only on the parameter type, so the order of these declarations
     * has no effect on dispatch.
     */
    Expression visitExpr(BitwiseRightShift bitwiseRightShift);

    Expression visitExpr(BitwiseLeftShift bitwiseLeftShift);

    Expression visitExpr(NullValue nullValue);

    Expression visitExpr(Function function);

    Expression visitExpr(SignedExpression signedExpression);

    Expression visitExpr(JdbcParameter jdbcParameter);

    Expression visitExpr(JdbcNamedParameter jdbcNamedParameter);

    /**
     * Reached from DoubleValue.accept. The node offers its number only as text, through
     * getStringValue.
     */
    Expression visitExpr(DoubleValue doubleValue);

    Expression visitExpr(LongValue longValue);

    Expression visitExpr(HexValue hexValue);

    /**
     * Reached from DateValue.accept; getValue gives the bare ISO date text, without braces or
     * quotes.
     */
    Expression visitExpr(DateValue dateValue);

    Expression visitExpr(TimeValue timeValue);

    Expression visitExpr(TimestampValue timestampValue);

    Expression visitExpr(Parenthesis parenthesis);

    Expression visitExpr(StringValue stringValue);

    Expression visitExpr(Addition addition);

    Expression visitExpr(Division division);

    Expression visitExpr(Multiplication multiplication);

    Expression visitExpr(Subtraction subtraction);

    Expression visitExpr(AndExpression andExpression);

    Expression visitExpr(OrExpression orExpression);

    Expression visitExpr(Between between);

    Expression visitExpr(EqualsTo equalsTo);

    Expression visitExpr(GreaterThan greaterThan);

    Expression visitExpr(GreaterThanEquals greaterThanEquals);

    Expression visitExpr(InExpression inExpression);

    Expression visitExpr(IsNullExpression isNullExpression);

    Expression visitExpr(LikeExpression likeExpression);

    Expression visitExpr(MinorThan minorThan);

    Expression visitExpr(MinorThanEquals minorThanEquals);

    Expression visitExpr(NotEqualsTo notEqualsTo);

    Expression visitExpr(Column column);

    Expression visitExpr(SubSelect subSelect);

    Expression visitExpr(CaseExpression caseExpression);

    Expression visitExpr(WhenClause whenClause);

    Expression visitExpr(ExistsExpression existsExpression);

    Expression visitExpr(AllComparisonExpression allComparisonExpression);

    Expression visitExpr(AnyComparisonExpression anyComparisonExpression);

    Expression visitExpr(Concat concat);

    Expression visitExpr(Matches matches);

    Expression visitExpr(BitwiseAnd bitwiseAnd);

    Expression visitExpr(BitwiseOr bitwiseOr);

    Expression visitExpr(BitwiseXor bitwiseXor);

    Expression visitExpr(CastExpression castExpression);

    Expression visitExpr(TryCastExpression tryCastExpression);

    Expression visitExpr(Modulo modulo);

    Expression visitExpr(AnalyticExpression analyticExpression);

    Expression visitExpr(FixedExpression fixedExpression);

    Expression visitExpr(ExtractExpression extractExpression);

    Expression visitExpr(IntervalExpression intervalExpression);

    Expression visitExpr(OracleHierarchicalExpression oracleHierarchicalExpression);

    Expression visitExpr(RegExpMatchOperator regExpMatchOperator);

    Expression visitExpr(JsonExpression jsonExpression);

    Expression visitExpr(JsonOperator jsonOperator);

    Expression visitExpr(RegExpMySQLOperator regExpMySQLOperator);

    Expression visitExpr(UserVariable userVariable);

    Expression visitExpr(NumericBind numericBind);

    Expression visitExpr(KeepExpression keepExpression);

    Expression visitExpr(MySQLGroupConcat mySQLGroupConcat);

    Expression visitExpr(ValueListExpression valueListExpression);

    Expression visitExpr(RowConstructor rowConstructor);

    Expression visitExpr(OracleHint oracleHint);

    Expression visitExpr(TimeKeyExpression timeKeyExpression);

    /**
     * Reached from DateTimeLiteralExpression.accept; getValue still includes the surrounding
     * quotes, and getType gives DATE, TIME or TIMESTAMP.
     */
    Expression visitExpr(DateTimeLiteralExpression dateTimeLiteralExpression);

    Expression visitExpr(NotExpression notExpression);

    Expression visitExpr(NextValExpression nextValExpression);

    Expression visitExpr(CollateExpression collateExpression);

    Expression visitExpr(AtTimeZoneExpression atTimeZoneExpression);

    Expression visitExpr(PrefixedExpression prefixedExpression);

    /**
     * Like every other overload, this one must be implemented even by a visitor that ignores this
     * node type.
     */
    Expression visitExpr(KeyWordExpression keyWordExpression);
}
