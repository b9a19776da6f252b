/*
 * Checks the number of arguments in a parsed function call against the registry of supported SQL
 * functions. Both public overloads take the parameter list, the all-columns flag and the
 * upper-cased name from their own function type, then share checkParams. checkParams looks up the
 * name, counts the expressions and throws InvalidParameterCountException when the registry entry
 * rejects that count. Functions that are not in the registry pass without any check.
 */
package net.sf.jsqlparser.util.exception;

import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.supportedfunctions.SQLFunction;
import net.sf.jsqlparser.supportedfunctions.SupportedSQLFunctions;
import net.sf.jsqlparser.util.deparser.domo.InternalFunction;

public class Helpers {

    public static void checkParameterValidity(InternalFunction function) {
        final ExpressionList<?> parameters = function.getParameters();
        final boolean allColumns = function.isAllColumns;
        final String functionName = function.functionName.toUpperCase();
        checkParams(parameters, allColumns, functionName);
    }

    public static void checkParameterValidity(Function function) {
        final ExpressionList<?> parameters = function.getParameters();
        final boolean allColumns = function.isAllColumns();
        final String functionName = function.getNormalizedName().toUpperCase();
        checkParams(parameters, allColumns, functionName);
    }

    private static void checkParams(ExpressionList<?> parameters, boolean allColumns, String functionName) {
        final SQLFunction supportedFunction = SupportedSQLFunctions.getSupportedFunctions().get(functionName);
        if (supportedFunction == null) {
            // skip the parameter check for a function that is not considered supported
            return;
        }

        int expressionCount = parameters.getExpressions().size();
        // A star argument with no listed expressions counts as one parameter, so COUNT(*) is
        // checked with a count of 1 instead of 0.
        if (allColumns && (expressionCount == 0)) {
            expressionCount++;
        }
        boolean isValid = supportedFunction.checkParamCountValid(expressionCount);
        if (!isValid) {
            // The count travels as text, and the NULL_SAFE sanitizer would turn a null into an
            // empty string.
            throw new InvalidParameterCountException.Builder(functionName, String.valueOf(expressionCount), ErrorMessageSanitizer.NULL_SAFE)
                    .build();
        }
    }

}
