/*
 * Static helpers for turning MySQL-style SQL into expressions for other engines. Oracle date
 * formats are converted to MySQL DATE_FORMAT specifiers, and both kinds of format are scanned for
 * their most precise date/time part, ranked by DateTimePart. Unsupported format tokens raise a
 * RuntimeException through throwFormatError. PERIOD_ADD and PERIOD_DIFF are rebuilt from
 * arithmetic, with integerOperators choosing between / and % or FLOOR and MOD. Smaller builders
 * cover binary operators, keywords, ONLY_AGG and PERCENTILE_CONT, and doubleQuotedFormat maps a
 * MySQL format onto an engine's own tokens.
 */
package net.sf.jsqlparser.util.deparser.domo.engine;

import static net.sf.jsqlparser.expression.CaseExpression.caseWhen;
import static net.sf.jsqlparser.expression.Function.function;
import static net.sf.jsqlparser.expression.NullValue.nullValue;
import static net.sf.jsqlparser.expression.WhenClause.when;
import static net.sf.jsqlparser.expression.operators.relational.EqualsTo.equalsTo;
import static net.sf.jsqlparser.expression.LongValue.longValue;
import static net.sf.jsqlparser.expression.Parenthesis.paren;
import static net.sf.jsqlparser.expression.StringValue.string;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import net.sf.jsqlparser.expression.AnalyticExpression;
import net.sf.jsqlparser.expression.AnalyticType;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.KeyWordExpression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.OrderByClause;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.arithmetic.Modulo;
import net.sf.jsqlparser.expression.operators.arithmetic.Multiplication;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.statement.select.OrderByElement;

public class EngineFunctionUtils {
    /**
     * Shared literals for time arithmetic: 86400 seconds in a day, 3600 in an hour, and 60 seconds
     * in a minute or minutes in an hour.
     */
    public static final LongValue SECONDS_IN_DAY = LongValue.longValue(86400);
    public static final LongValue SECONDS_IN_MINUTE = LongValue.longValue(60);
    public static final LongValue SECONDS_IN_HOUR = LongValue.longValue(3600);
    public static final LongValue MINUTES_IN_HOUR = LongValue.longValue(60);

  /**
   * Scans the format as runs of letters and digits, so HH24 is one token, and translates each run
   * when the next character or the end of input closes it. Tokens are matched case-sensitively, so
   * a lower-case run falls to the default and throws. Example: DD-MON-YYYY gives %d-%b-%Y, and
   * HH24:MI gives %H:%i.
   */
  public static String convertOracleFormatToMySQL(String format) {
        StringBuilder currentStr = new StringBuilder();
        StringBuilder currentPart = new StringBuilder();
        // Runs one step past the end with currentChar null, so a run at the end of the format is
        // still translated.
        for (int i = 0; i <= format.length(); i++) {
            Character currentChar = null;
            if (i < format.length()) {
                currentChar = format.charAt(i);
            }
            if (currentChar != null && currentChar.equals('%')) {
                // A '%' marks a format that is already MySQL: the whole input is appended and
                // scanning stops.
                currentStr.append(format);
                break;
            } else if (currentChar != null && (Character.isLetter(currentChar) || Character.isDigit(currentChar))) {
                currentPart.append(currentChar);
            } else if (currentPart.length() > 0) {
                String formatPart = currentPart.toString();
                switch (formatPart) {
                    case "CC":
                    case "SCC":
                        throwFormatError(formatPart);
                        break;
                    case "SYYYY":
                    case "YYYY":
                        currentStr.append("%Y");
                        break;
                    case "YEAR":
                    case "SYEAR":
                        throwFormatError(formatPart);
                        break;
                    case "YYY":
                        throwFormatError(formatPart);
                        break;
                    case "YY":
                        currentStr.append("%y");
                        break;
                    case "Y":
                        throwFormatError(formatPart);
                        break;
                    case "IYYY":
                        currentStr.append("%Y");
                        break;
                    case "IY":
                        currentStr.append("%y");
                        break;
                    case "I":
                        throwFormatError(formatPart);
                        break;
                    case "Q":
                        throwFormatError(formatPart);
                        break;
                    case "MONTH":
                        currentStr.append("%M");
                        break;
                    case "MON":
                        currentStr.append("%b");
                        break;
                    case "MM":
                        currentStr.append("%m");
                        break;
                    case "RM":
                        throwFormatError(formatPart);
                        break;
                    case "WW":
                    case "IW":
                    case "W":
                        throwFormatError(formatPart);
                        break;
                    case "DDD":
                        currentStr.append("%j");
                        break;
                    case "DD":
                        currentStr.append("%d");
                        break;
                    case "J":
                        throwFormatError(formatPart);
                        break;
                    case "DAY":
                        currentStr.append("%W");
                        break;
                    case "DY":
                        currentStr.append("%a");
                        break;
                    case "D":
                        currentStr.append("%w");
                        break;
                    case "HH":
                    case "HH12":
                        currentStr.append("%h");
                        break;
                    case "HH24":
                        currentStr.append("%H");
                        break;
                    case "MI":
                        currentStr.append("%i");
                        break;
                    default:
                        // Any token not listed, including SS and lower-case spellings, throws.
                        throwFormatError(formatPart);
                }
                // The character that ended the run is copied, except quote characters, which are
                // dropped. Separators that do not directly follow a run are dropped. Example:
                // "YYYY, MM-DD" gives "%Y,%m-%d".
                boolean isNotQuoteChar = currentChar != null && currentChar != '\'' && currentChar != '"';
                if (isNotQuoteChar) {
                    currentStr.append(currentChar);
                }
                currentPart.setLength(0);
            } else {
                currentPart.setLength(0);
            }
        }
        return currentStr.toString();
    }

    /**
    * Get the most precise date/time part in the format
    */
    public static DateTimePart convertOracleFormatToDateTimePart(String format) {
        // Starts at the least precise part and only moves towards a more precise one, so an empty
        // format gives YEAR. Example: YYYY-MM-DD gives DAY, and DD HH24:MI gives MINUTE.
        DateTimePart part = DateTimePart.YEAR;
        StringBuilder currentPart = new StringBuilder();
        // Runs one step past the end, as in convertOracleFormatToMySQL, so a final run is still
        // classified.
        for (int i = 0; i <= format.length(); i++) {
            Character currentChar = null;
            if (i < format.length()) {
                currentChar = format.charAt(i);
            }
            if (currentChar != null && currentChar.equals('%')) {
                // A '%' anywhere means the whole text is classified as a MySQL format instead.
                return convertMysqlFormatToDateTimePart(format);
            } else if (currentChar != null && (Character.isLetter(currentChar) || Character.isDigit(currentChar))) {
                currentPart.append(currentChar);
            } else if (currentPart.length() > 0) {
                String formatPart = currentPart.toString();
                switch (formatPart) {
                    case "CC":
                    case "SCC":
                        throwFormatError(formatPart);
                        break;
                    // Several tokens accepted here, such as YEAR, YYY, Y, I, RM and J, throw in
                    // convertOracleFormatToMySQL.
                    case "SYYYY":
                    case "YYYY":
                    case "YEAR":
                    case "SYEAR":
                    case "YYY":
                    case "YY":
                    case "Y":
                    case "IYYY":
                    case "IY":
                    case "I":
                        part = part.toMostPrecise(DateTimePart.YEAR);
                        break;
                    case "Q":
                        throwFormatError(formatPart);
                        break;
                    case "MONTH":
                    case "MON":
                    case "MM":
                    case "RM":
                        part = part.toMostPrecise(DateTimePart.MONTH);
                        break;
                    case "WW":
                    case "IW":
                    case "W":
                        throwFormatError(formatPart);
                        break;
                    case "DDD":
                    case "DD":
                    case "J":
                    case "DAY":
                    case "DY":
                    case "D":
                        part = part.toMostPrecise(DateTimePart.DAY);
                        break;
                    case "HH":
                    case "HH12":
                    case "HH24":
                        part = part.toMostPrecise(DateTimePart.HOUR);
                        break;
                    case "MI":
                        part = part.toMostPrecise(DateTimePart.MINUTE);
                        break;
                    default:
                        throwFormatError(formatPart);
                }
                currentPart.setLength(0);
            } else {
                currentPart.setLength(0);
            }
        }
        return part;
    }


    public static DateTimePart convertMysqlFormatToDateTimePart(String format) {
        // A format with no specifier, or one containing a quoted '%', is taken to carry full time
        // precision and gives SECOND.
        if (!format.contains("%") || format.contains("'%'")) {
            return DateTimePart.SECOND;
        }
        DateTimePart part = DateTimePart.YEAR;
        boolean firstLetterToEscape = true;
        char prevChar = ' ';
        for (char c : format.toCharArray()) {
            // Only the character right after a '%' is read as a specifier. Unknown specifiers
            // leave the part unchanged, and week specifiers throw. Example: %Y-%m-%d %H:%i gives
            // MINUTE.
            if (prevChar == '%') {
                switch (c) {
                    case 'W': // Weekday name
                        part = part.toMostPrecise(DateTimePart.DAY);
                        break;
                    case 'D': // Day of the month with English suffix
                    case 'd': // Day of the month, if < 10, first number is zero
                    case 'e':
                        part = part.toMostPrecise(DateTimePart.DAY);
                        break;
                    case 'j':
                        part = part.toMostPrecise(DateTimePart.DAY);
                        break;
                    case 'a': // abbreviated weekday name
                        part = part.toMostPrecise(DateTimePart.DAY);
                        break;
                    case 'w': // Day of the week
                        part = part.toMostPrecise(DateTimePart.DAY);
                        break;
                    case 'Y': // Year with 4 numbers
                        part = part.toMostPrecise(DateTimePart.YEAR);
                        break;
                    case 'y': // Year with 2 numbers
                        part = part.toMostPrecise(DateTimePart.YEAR);
                        break;
                    case 'b':
                        part = part.toMostPrecise(DateTimePart.MONTH);
                        break;
                    case 'M': // Full month name
                        part = part.toMostPrecise(DateTimePart.MONTH);
                        break;
                    case 'm': // MM Month as a number with 2 numbers
                    case 'c': // Month as a number
                        part = part.toMostPrecise(DateTimePart.MONTH);
                        break;
                    // %T and %r print a full time down to seconds, so they give SECOND.
                    case 'T':
                        part = part.toMostPrecise(DateTimePart.SECOND);
                        break;
                    case 'r':
                        part = part.toMostPrecise(DateTimePart.SECOND);
                        break;
                    case 'X':
                        part = part.toMostPrecise(DateTimePart.YEAR);
                        break;
                    case 'x':
                        part = part.toMostPrecise(DateTimePart.YEAR);
                        break;
                    case 'V':
                    case 'v':
                    case 'U':
                    case 'u':
                        throwFormatError(Character.toString(c));
                        break;
                    case 'S':
                    case 's': // Seconds
                        part = part.toMostPrecise(DateTimePart.SECOND);
                        break;
                    case 'i': // Minutes
                        part = part.toMostPrecise(DateTimePart.MINUTE);
                        break;
                    case 'l': // Hour with 12 format
                    case 'h':
                    case 'I':
                        part = part.toMostPrecise(DateTimePart.HOUR);
                        break;
                    case 'H': // Hour with 24 format
                    case 'k':
                        part = part.toMostPrecise(DateTimePart.HOUR);
                        break;
                    case 'p': // AM/PM
                        part = part.toMostPrecise(DateTimePart.HOUR);
                        break;

                    case 'f': // Microseconds
                        part = part.toMostPrecise(DateTimePart.FRACTIONAL_SECOND);
                        break;
                    default:
                }
            } else {
                if (Character.isLetter(prevChar) && !Character.isLetter(c) && !firstLetterToEscape) {
                    firstLetterToEscape = true;
                }
                if (c != '%' && firstLetterToEscape && Character.isLetter(c)) {
                    firstLetterToEscape = false;
                }
            }
            prevChar = c;
        }
        return part;
    }

    /**
     * Returns the value of a string literal without its escaped characters.
     *
     * @return a not escaped string value
     */
    public static String getNotEscapedValue(Expression expr) {
        // Any other expression, such as a column or a number, throws IllegalArgumentException.
        if (!(expr instanceof StringValue)) {
            throw new IllegalArgumentException("Expression must be a string literal.");
        }
        StringValue sVal = (StringValue) expr;
        return sVal.getNotEscapedValue();
    }

    public static void throwFormatError(String formatPart) {
        // Always throws, naming the unsupported token in the message.
        throw new RuntimeException(String.format("The given format is not supported: %s", formatPart));
    }


    public static Expression getPercentileUsingParameter(Function function) {
        ImmutableMap<String, Expression> usingParameters = function.getUsingParameters();
        // The key is matched case-insensitively. If several keys match, the first in the map's
        // iteration order wins; if none match, it throws.
        return usingParameters.keySet().stream()
            .filter(key -> key.equalsIgnoreCase("percentile"))
            .map(usingParameters::get)
            .findFirst()
            .orElseThrow(() -> new IllegalArgumentException("APPROXIMATE_PERCENTILE function expects a `percentile` USING parameter."));
    }

    /** The function's parameter at index. */
    public static Expression arg(Function function, int index) {
        // Indexes are zero-based over the function's parameter expressions.
        return function.getParameterExprs().get(index);
    }

    /** The exception for a function the engine cannot express, naming it upper-cased. */
    public static UnsupportedFunctionException unsupported(Function function) {
        // Only builds the exception; the caller throws it.
        String name = function.getName().toUpperCase();
        return new UnsupportedFunctionException(String.format("Function '%s' is not supported", name), name);
    }

    /** left and right joined by the operator whose builder is given. */
    public static Expression binary(BinaryExpression.Builder<?> builder, Expression left, Expression right) {
        return builder.withLeftExpression(left).withRightExpression(right).build();
    }

    /** The operation in parentheses, so it keeps its meaning wherever it is placed. */
    public static Expression parenBinary(BinaryExpression.Builder<?> builder, Expression left, Expression right) {
        return paren(binary(builder, left, right));
    }

    /** ONLY_AGG: the value when MIN and MAX agree, else NULL. */
    public static Expression onlyAgg(Expression value) {
        // When the group holds differing values or only NULLs, the comparison is not true, so the
        // result is NULL.
        return caseWhen(null, nullValue(), when(equalsTo(function("MIN", value), function("MAX", value)), function("MAX", value)));
    }

    /** Operands of an operator that binds tighter than theirs are parenthesised. */
    public static Expression grouped(Expression expression) {
        // Only BinaryExpression instances are wrapped; columns, literals and functions stay bare.
        return expression instanceof BinaryExpression ? paren(expression) : expression;
    }

    /** A bare keyword argument, such as a date part. */
    public static KeyWordExpression keyword(String keyword) {
        return KeyWordExpression.builder().withStringValue(keyword).build();
    }

    /**
     * PERIOD_ADD(p, n): a yyyymm period is counted in months, and the month index m = months(p) - 1 + n
     * gives back FLOOR(m / 12) * 100 + MOD(m, 12) + 1. integerOperators: the engine's integer division
     * truncates and it has a modulo operator, so m / 12 and m % 12 are written instead.
     */
    public static Expression periodAdd(Function function, boolean integerOperators) {
        // Example: PERIOD_ADD(202311, 3) gives months(p) = 2023 * 12 + 11 = 24287 and m = 24287 -
        // 1 + 3 = 24289, so m / 12 = 2024 and m % 12 = 1, and the result is 2024 * 100 + 1 + 1 =
        // 202402. The -1 and +1 make the month index zero-based, so the remainder falls in 0..11.
        // The second argument is grouped so that an operation passed as n is added as a whole.
        Expression months = parenBinary(Addition.builder(), binary(Subtraction.builder(), periodMonths(arg(function, 0), integerOperators),
                longValue(1)), grouped(arg(function, 1)));
        Expression years = binary(Multiplication.builder(), quotient(months, 12, integerOperators), longValue(100));
        return parenBinary(Addition.builder(), binary(Addition.builder(), years, remainder(months, 12, integerOperators)), longValue(1));
    }

    /** PERIOD_DIFF(p, q): months(p) - months(q), written as periodAdd writes them. */
    public static Expression periodDiff(Function function, boolean integerOperators) {
        // The second count is an addition, so it is parenthesised; otherwise the subtraction would
        // apply only to its first term. Example: PERIOD_DIFF(202402, 202311) = 24290 - 24287 = 3.
        return parenBinary(Subtraction.builder(), periodMonths(arg(function, 0), integerOperators),
                paren(periodMonths(arg(function, 1), integerOperators)));
    }

    /** A MySQL yyyymm period as a count of months: FLOOR(p / 100) * 12 + MOD(p, 100). */
    private static Expression periodMonths(Expression period, boolean integerOperators) {
        // Example: 202311 gives 2023 * 12 + 11 = 24287.
        return binary(Addition.builder(), binary(Multiplication.builder(), quotient(period, 100, integerOperators), longValue(12)),
                remainder(period, 100, integerOperators));
    }

    private static Expression quotient(Expression dividend, long divisor, boolean integerOperators) {
        // The dividend is grouped so an operation passed in is divided as a whole. Without
        // integerOperators the division is wrapped in FLOOR, so a fractional quotient is rounded
        // down.
        Expression division = binary(Division.builder(), grouped(dividend), longValue(divisor));
        return integerOperators ? division : function("FLOOR", division);
    }

    private static Expression remainder(Expression dividend, long divisor, boolean integerOperators) {
        // MOD takes its operands as separate arguments, so only the % form needs the dividend
        // grouped.
        return integerOperators ? binary(Modulo.builder(), grouped(dividend), longValue(divisor))
                : function("MOD", dividend, longValue(divisor));
    }

    /** PERCENTILE_CONT(fraction) WITHIN GROUP (ORDER BY value). */
    public static Expression percentileCont(Expression fraction, Expression value) {
        // The fraction is the function's only argument, and the value is the single ORDER BY key
        // inside WITHIN GROUP.
        return AnalyticExpression.builder().withName("PERCENTILE_CONT").withExpressionList(fraction)
                .withType(AnalyticType.WITHIN_GROUP)
                .withWithinGroupOrderBy(OrderByClause.builder().withOrderByElements(ImmutableList.of(OrderByElement.orderBy(value, true))).build())
                .build();
    }

    /** A format literal as a MySQL format; one without '%' is read as an Oracle format, upper-cased. */
    public static String oracleFormatToMySQL(Expression format) {
        String text = getNotEscapedValue(format);
        // A format containing '%' keeps its case because MySQL specifiers differ by case, as %m
        // and %M do. Other text is upper-cased so that lower-case Oracle tokens match. Example:
        // 'yyyy-mm-dd' gives %Y-%m-%d.
        return convertOracleFormatToMySQL(text.contains("%") ? text : text.toUpperCase());
    }

    /** A MySQL DATE_FORMAT format in the given tokens; runs of literal characters other than separators are double-quoted. */
    public static StringValue doubleQuotedFormat(String mysqlFormat, Map<Character, String> tokens) {
        // Walks the format once. It opens a double quote before a literal character when none is
        // open, and closes it before a specifier or separator. Example with d mapped to DD and M
        // to Month: %d de %M gives DD "de" Month.
        StringBuilder pattern = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < mysqlFormat.length(); i++) {
            char c = mysqlFormat.charAt(i);
            // When c is '%' and a character follows, ++i consumes that character. It is used as a
            // specifier unless it is '%', in which case the pair stands for a literal '%'. A lone
            // '%' at the end is kept as a literal.
            boolean specifier = c == '%' && i + 1 < mysqlFormat.length() && mysqlFormat.charAt(++i) != '%';
            if (quoted == (specifier || " -/:.,".indexOf(c) >= 0)) {
                pattern.append('"');
                quoted = !quoted;
            }
            if (specifier) {
                String token = tokens.get(mysqlFormat.charAt(i));
                // A specifier with no entry in tokens throws, named with its '%'.
                if (token == null) {
                    throwFormatError("%" + mysqlFormat.charAt(i));
                }
                pattern.append(token);
            }
            else {
                pattern.append(c);
            }
        }
        // A quote still open at the end is closed, then single quotes are doubled for the SQL
        // string literal.
        return string((quoted ? pattern.append('"') : pattern).toString().replace("'", "''"));
    }


    public enum DateTimePart {
        YEAR,
        MONTH,
        DAY,
        HOUR,
        MINUTE,
        SECOND,
        FRACTIONAL_SECOND;
        /**
         * Ordinal order is precision order, from YEAR to FRACTIONAL_SECOND, so the larger ordinal
         * wins. Example: MONTH.toMostPrecise(HOUR) gives HOUR.
         */
        public DateTimePart toMostPrecise(DateTimePart otherPart) {
            // otherPart can be null if the format did not have this part present
            // return the most precise one
            if (otherPart == null || this.ordinal() > otherPart.ordinal()) {
                return this;
            } else {
                return otherPart;
            }
        }
    }
}
