/*
 * Adapts the SQL-92 expression deparser for H2: column names are quoted with backticks,
 * case-insensitive LIKE is written as ILIKE, and functions are wrapped in InternalFunction without
 * renaming.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.h2;

import javax.annotation.Nullable;

import net.sf.jsqlparser.expression.FunctionBase;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.InternalFunction;
import net.sf.jsqlparser.util.deparser.domo.Sql92ExpressionDeParser;

public class H2ExpressionDeParser extends Sql92ExpressionDeParser {

    public H2ExpressionDeParser(DeParserConfig config) {
        super(config);
    }

    @Override
    public TimeKeyExpression visitExpr(TimeKeyExpression timeKeyExpression) {
        // The recorded name is upper-cased without "()", e.g. current_date() records CURRENT_DATE,
        // while the buffer receives the keyword exactly as written.
        String name = timeKeyExpression.getStringValue().toUpperCase().replace("()", "");

        functions.add(name);
        buffer.append(timeKeyExpression.getStringValue());
        return timeKeyExpression;
    }

    @Override
    protected char getColumnQuoteChar() {
        return '`';
    }

    @Override
    @Nullable
    protected String getLikeOpCaseInsensitive() {
        return " ILIKE ";
    }

    @Override
    public InternalFunction convertFunction(FunctionBase function) {
        return new InternalFunction(function);
    }
}
