/*
 * Renders expressions for Teradata on top of the SQL-92 expression deparser. Modulo is written
 * with the MOD keyword, and internal functions are built directly from the given function.
 * INTERVAL cast types are checked against Teradata's qualifiers and precision ranges before
 * passing through. Time keys are written bare or with empty parentheses, and each time key name is
 * added to the inherited functions list. Case-sensitive LIKE gets a (CASESPECIFIC) modifier.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.teradata;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sf.jsqlparser.expression.ColDataTypeProvider;
import net.sf.jsqlparser.expression.FunctionBase;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.expression.operators.arithmetic.Modulo;
import net.sf.jsqlparser.statement.create.table.ColDataType;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.InternalFunction;
import net.sf.jsqlparser.util.deparser.domo.Sql92ExpressionDeParser;

/**
 * Teradata specific expression deParser
 */
public class TeradataExpressionDeParser extends Sql92ExpressionDeParser {

    public TeradataExpressionDeParser(DeParserConfig deParserConfig) {
        super(deParserConfig);
    }

    @Override
    protected char getColumnQuoteChar() {
        return '"';
    }

    @Override
    public Modulo visitExpr(Modulo modulo) {
        // Example: a % b is written as a MOD b.
        visitBinaryExpression(modulo, " MOD ");
        return modulo;
    }

    @Override
    public InternalFunction convertFunction(FunctionBase function) {
        // The InternalFunction is built straight from the given function, with no further mapping
        // at this level.
        return new InternalFunction(function);
    }

    @Override
    public ColDataType castDataTypeCheck(ColDataTypeProvider colDataTypeProvider) {

        ColDataType curType = colDataTypeProvider.getType();

        String curTypeString = curType.getDataType().toUpperCase();

        // Only types starting with INTERVAL are checked here; all others go to the base class
        // unchanged.
        if (curTypeString.startsWith("INTERVAL ")) {
            // Interval
            curTypeString = curTypeString.replace("INTERVAL ", "");

            // SECOND accepts up to two arguments (precision, then fractional-second precision);
            // every other qualifier, including DAY TO SECOND, accepts at most one. A non-numeric
            // argument makes Integer.parseInt throw NumberFormatException.
            final List<String> arguments = colDataTypeProvider.getType()
                    .getArgumentsStringListCopy();

            if (arguments.isEmpty() == false) {
                if ((arguments.size() > 1 && curTypeString.equals("SECOND") == false) ||
                        (arguments.size() > 2 && curTypeString.equals("SECOND"))) {
                    throw new IllegalArgumentException(
                            "Unsupported interval cast data type arguments: " + arguments
                    );
                }

                // validate precision range
                int precision = Integer.parseInt(arguments.get(0));
                // Example: INTERVAL HOUR(2) passes, INTERVAL HOUR(5) fails this range check,
                // INTERVAL DAY(2,1) already failed for having two arguments, and INTERVAL
                // SECOND(2,3) passes both checks.
                if (precision < 1 || precision > 4) {
                    throw new IllegalArgumentException(
                            "Unsupported interval cast data type precision: " + arguments
                    );
                }

                // validate fractional second precision
                if (arguments.size() > 1) {
                    int fractionalSecondPrecision = Integer.parseInt(arguments.get(1));
                    if (fractionalSecondPrecision < 0 || fractionalSecondPrecision > 6) {
                        throw new IllegalArgumentException(
                                "Unsupported interval cast data type fractional second precision: " + arguments
                        );
                    }
                }
            }

            // The qualifier, with INTERVAL removed, must be one of the listed forms. An accepted
            // type is copied with its arguments kept and its name upper-cased, and anything else,
            // such as INTERVAL WEEK, throws.
            switch (curTypeString) {

                case "YEAR":
                case "YEAR TO MONTH":
                case "MONTH":
                case "DAY":
                case "DAY TO HOUR":
                case "DAY TO MINUTE":
                case "DAY TO SECOND":
                case "HOUR":
                case "HOUR TO MINUTE":
                case "HOUR TO SECOND":
                case "MINUTE":
                case "MINUTE TO SECOND":
                case "SECOND": {

                    // pass-through

                    return ColDataType.builder(curType)
                            .withDataType(
                                    curType.getDataType().toUpperCase()
                            ).build();
                }
                default: {
                    throw new IllegalArgumentException(
                            "Unsupported cast data type: " +
                                    curType.getDataType().toUpperCase()
                    );
                }
            }
        } else {

            return super.castDataTypeCheck(colDataTypeProvider);
        }
    }

    @Override
    public TimeKeyExpression visitExpr(TimeKeyExpression timeKeyExpression) {

        // Example: now() becomes NOW, is recorded, and is written as NOW(), while CURRENT_DATE is
        // recorded and written without parentheses.
        String name = timeKeyExpression.getStringValue()
                .toUpperCase()
                .replace("()", "");

        functions.add(name);

        switch (name) {
            case "CURRENT_DATE":
            case "CURRENT_TIME":
            case "CURRENT_TIMESTAMP": {
                buffer.append(name);
                break;
            }
            default: {
                buffer.append(name + "()");
                break;
            }
        }
        return timeKeyExpression;
    }

    @Override
    @Nonnull
    protected String getLikeOpCaseSensitive() {
        // Case-sensitive matching adds the (CASESPECIFIC) modifier; the case-insensitive form
        // below is plain LIKE.
        return " (CASESPECIFIC) LIKE ";
    }

    @Override
    @Nullable
    protected String getLikeOpCaseInsensitive() {
        return " LIKE ";
    }
}
