/*
 * Writes expressions for PostgreSQL: time keywords are recorded by normalized name but printed as
 * written, names are double-quoted, table names are always quoted, interval units are strings, and
 * case-insensitive LIKE becomes ILIKE.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.postgres;

import javax.annotation.Nullable;

import net.sf.jsqlparser.expression.FunctionBase;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.InternalFunction;
import net.sf.jsqlparser.util.deparser.domo.Sql92ExpressionDeParser;

public class PostgresExpressionDeParser extends Sql92ExpressionDeParser {

    public PostgresExpressionDeParser(DeParserConfig config) {
        super(config);
    }

    @Override
    public TimeKeyExpression visitExpr(TimeKeyExpression timeKeyExpression) {
        // The normalized name is only recorded; the buffer gets the original text, so
        // "current_timestamp()" is printed unchanged while "CURRENT_TIMESTAMP" is added to the
        // list.
        String name = timeKeyExpression.getStringValue().toUpperCase().replace("()", "");
        functions.add(name);

        buffer.append(timeKeyExpression.getStringValue());
        
        return timeKeyExpression;
    }

    @Override
    public char getQuoteChar() {
        return '"';
    }

    @Override
    protected char getColumnQuoteChar() {
        return '"';
    }

    @Override
    public boolean shouldQuoteTableNames() {
        return true;
    }

    @Override
    protected boolean isIntervalUnitString() {
        return true;
    }

    @Nullable
    @Override
    protected String getLikeOpCaseInsensitive() {
        // The operator includes its surrounding spaces.
        return " ILIKE ";
    }

    @Override
    protected InternalFunction convertFunction(FunctionBase function) {
        // Wraps the function as is; any PostgreSQL renaming is done during statement
        // preprocessing.
        return new InternalFunction(function);
    }
}
