package net.sf.jsqlparser.util.deparser.domo.engine.vertica;

import java.util.Optional;

import javax.annotation.Nullable;

import net.sf.jsqlparser.expression.ColDataTypeProvider;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.FunctionBase;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.InternalFunction;
import net.sf.jsqlparser.util.deparser.domo.Sql92ExpressionDeParser;

/**
 * Deparser for Vertica. VerticaStatementDeParser has no translation pass, so the few functions
 * Vertica names otherwise are rewritten here; the platform's own names (APPROXIMATE_*, USING
 * PARAMETERS) are Vertica's and pass unchanged.
 */
public class VerticaExpressionDeParser extends Sql92ExpressionDeParser {

    private static final VerticaDateFormatSpecifierTranslator DATE_FORMAT_TRANSLATOR = new VerticaDateFormatSpecifierTranslator();

    public VerticaExpressionDeParser(DeParserConfig config) {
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

    @Override
    protected boolean isIntervalUnitString() {
        return true;
    }

    /**
     * DATE_FORMAT(x, '%Y-%m') and TIME_FORMAT become TO_CHAR(x, 'YYYY"-"MM'); a format that is not
     * a string literal is left as written.
     */
    @Override
    protected InternalFunction convertFunction(FunctionBase function) {
        InternalFunction internalFunction = new InternalFunction(function);
        switch (internalFunction.originalFunctionNameUpperCase) {
            case "DATE_FORMAT":
            case "TIME_FORMAT":
                Optional<Expression> format = internalFunction.getParameter(1);
                if (format.isPresent() && format.get() instanceof StringValue) {
                    Expression value = internalFunction.getParameter(0).get();
                    String pattern = DATE_FORMAT_TRANSLATOR.translate(((StringValue) format.get()).getNotEscapedValue(), value);
                    internalFunction.functionName = "TO_CHAR";
                    internalFunction.parameters = ExpressionList.list(value, StringValue.string(pattern.replace("'", "''")));
                }
                break;
            default:
                break;
        }
        return internalFunction;
    }

    /**
     * CHAR without a length is a single character in Vertica, while the platform means any
     * string by it.
     */
    @Override
    public ColDataType castDataTypeCheck(ColDataTypeProvider colDataTypeProvider) {
        if (colDataTypeProvider.getType().getDataType().equalsIgnoreCase("CHAR")) {
            return ColDataType.builder(colDataTypeProvider.getType()).withDataType("VARCHAR").build();
        }
        return super.castDataTypeCheck(colDataTypeProvider);
    }

    /**
     * The SQL-standard keys are written bare (CURRENT_DATE() becomes CURRENT_DATE), the others
     * with "()" (NOW becomes NOW()).
     */
    @Override
    public TimeKeyExpression visitExpr(TimeKeyExpression timeKeyExpression) {
        String name = timeKeyExpression.getStringValue().toUpperCase().replace("()", "");
        functions.add(name);
        switch (name) {
            case "CURRENT_DATE":
            case "CURRENT_TIME":
            case "CURRENT_TIMESTAMP":
            case "LOCALTIME":
            case "LOCALTIMESTAMP":
            case "SYSDATE":
                buffer.append(name);
                break;
            default:
                buffer.append(name).append("()");
                break;
        }
        return timeKeyExpression;
    }
}
