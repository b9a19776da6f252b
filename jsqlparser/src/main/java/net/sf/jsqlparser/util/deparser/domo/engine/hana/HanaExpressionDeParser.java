/*
 * Adapts the SQL-92 expression deparser for Hana: double quotes for columns and general quoting,
 * and interval units written as strings. Time keywords are emitted as written and their names
 * recorded; functions are wrapped in InternalFunction without renaming.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.hana;

import net.sf.jsqlparser.expression.FunctionBase;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.InternalFunction;
import net.sf.jsqlparser.util.deparser.domo.Sql92ExpressionDeParser;

public class HanaExpressionDeParser extends Sql92ExpressionDeParser {

    public HanaExpressionDeParser(DeParserConfig config) {
        super(config);
    }

    @Override
    public TimeKeyExpression visitExpr(TimeKeyExpression timeKeyExpression) {
        // The recorded name is upper-cased without "()", e.g. now() records NOW, while the buffer
        // keeps the original text.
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
    protected boolean isIntervalUnitString() {
        // INTERVAL '1' YEAR
        return true;
    }

    @Override
    protected InternalFunction convertFunction(FunctionBase function) {
        return new InternalFunction(function);
    }
}
