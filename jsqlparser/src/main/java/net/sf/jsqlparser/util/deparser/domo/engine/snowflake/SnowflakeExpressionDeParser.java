/*
 * Deparses SQL-92 for Snowflake with four changes. Identifiers and columns are double-quoted. A
 * case-insensitive LIKE is written as ILIKE. A CHAR cast without a length widens to VARCHAR. An
 * INTERVAL with a literal amount folds its unit into one quoted string. Everything else goes to
 * the SQL-92 parent.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.snowflake;

import javax.annotation.Nullable;

import net.sf.jsqlparser.expression.ColDataTypeProvider;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.IntervalExpression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.Sql92ExpressionDeParser;

/**
 * Deparser for Snowflake. Functions are translated by SnowflakeStatementDeParser before deparsing.
 */
public class SnowflakeExpressionDeParser extends Sql92ExpressionDeParser {

    public SnowflakeExpressionDeParser(DeParserConfig config) {
        super(config);
    }

    @Override
    public char getQuoteChar() {
        return '"';
    }

    @Override
    protected char getColumnQuoteChar() {
        return '"';
    }

    @Nullable
    @Override
    protected String getLikeOpCaseInsensitive() {
        return " ILIKE ";
    }

    /**
     * CHAR without a length is a single character in Snowflake, while the platform means any
     * string by it.
     */
    @Override
    public ColDataType castDataTypeCheck(ColDataTypeProvider colDataTypeProvider) {
        // The test ignores case, and the builder copies the rest of the type, so CAST(x AS char)
        // becomes VARCHAR; every other type goes to the parent check.
        if (colDataTypeProvider.getType().getDataType().equalsIgnoreCase("CHAR")) {
            return ColDataType.builder(colDataTypeProvider.getType()).withDataType("VARCHAR").build();
        }
        return super.castDataTypeCheck(colDataTypeProvider);
    }

    /**
     * Snowflake keeps the unit inside the literal: INTERVAL 5 DAY becomes INTERVAL '5 DAY'.
     */
    @Override
    public IntervalExpression visitExpr(IntervalExpression intervalExpression) {
        Expression value = intervalExpression.getParameter();
        // Only a set unit with a literal or signed amount is folded; a column or any other
        // expression amount, or a missing unit, keeps the parent's output.
        if (intervalExpression.getIntervalType() == null || !(value instanceof StringValue || value instanceof LongValue
                || value instanceof DoubleValue || value instanceof SignedExpression)) {
            return super.visitExpr(intervalExpression);
        }
        // A string amount is read without its quotes and escapes and any other by toString, so the
        // signed -3 gives '-3 DAY'; single quotes inside are doubled before the text is wrapped.
        String amount = value instanceof StringValue ? ((StringValue) value).getNotEscapedValue() : value.toString();
        buffer.append("INTERVAL '").append(amount.replace("'", "''")).append(' ')
                .append(intervalExpression.getIntervalType()).append('\'');
        // The text has already gone straight into the buffer, so the node is returned unchanged.
        return intervalExpression;
    }
}
