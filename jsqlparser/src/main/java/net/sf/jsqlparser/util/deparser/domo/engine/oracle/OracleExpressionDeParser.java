/*
 * Writes expressions in Oracle form: time keywords lose or gain empty brackets depending on the
 * keyword, date/time literals print as type and value, identifiers use double quotes, and
 * functions are wrapped without renaming.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.oracle;

import net.sf.jsqlparser.expression.DateTimeLiteralExpression;
import net.sf.jsqlparser.expression.FunctionBase;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.InternalFunction;
import net.sf.jsqlparser.util.deparser.domo.Sql92ExpressionDeParser;

public class OracleExpressionDeParser extends Sql92ExpressionDeParser {


    public OracleExpressionDeParser(DeParserConfig config) {
        super(config);
    }

    @Override
    public TimeKeyExpression visitExpr(TimeKeyExpression timeKeyExpression) {
        // The name is upper-cased and stripped of "()" so that "current_date()" and "CURRENT_DATE"
        // both become "CURRENT_DATE", and that normalized name is what gets recorded in the
        // inherited function list.
        String name = timeKeyExpression.getStringValue().toUpperCase().replace("()", "");
        functions.add(name);

        // Only these four keywords are written bare; any other key, e.g. "current_time", is
        // emitted as "CURRENT_TIME()".
        switch (name) {
            // Datetime functions without brackets
            case "CURRENT_DATE":
            case "CURRENT_TIMESTAMP":
            case "LOCALTIMESTAMP":
            case "SYSDATE":
                buffer.append(name);
                return TimeKeyExpression.timeKey(name);
            default:
                buffer.append(name + "()");
                return TimeKeyExpression.timeKey(name + "()");
        }

    }

    @Override
    public DateTimeLiteralExpression visitExpr(DateTimeLiteralExpression literal) {
        // Emits type, one space, then the value exactly as stored, so the value must already carry
        // its quotes, as the literals built by the statement deparser do.
        buffer.append(literal.getType())
              .append(" ")
              .append(literal.getValue());

        return literal;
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
    protected InternalFunction convertFunction(FunctionBase function) {
        // Wraps the function as is; renaming for Oracle happens earlier, during statement
        // preprocessing.
        return new InternalFunction(function);
    }
}
