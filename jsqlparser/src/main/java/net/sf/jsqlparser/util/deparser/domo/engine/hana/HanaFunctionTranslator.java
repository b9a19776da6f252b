/*
 * Translates parsed MySQL-style function calls into HANA SQL expression trees. Each convert method
 * takes the source call and returns its replacement: the same node when HANA accepts the call as
 * written, a renamed call built with function(...), a composite tree, or an exception from
 * unsupported(...). The date, time and format conversions share a few private helpers: dateAdd for
 * interval arithmetic, truncate for unit truncation, timeToSec for time-to-seconds sums, epoch for
 * the Unix start instant, and isUtc for zone checks. The class holds only static final, immutable
 * fields, so nothing is carried between calls.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.hana;

import static net.sf.jsqlparser.expression.CaseExpression.caseWhen;
import static net.sf.jsqlparser.expression.CastExpression.cast;
import static net.sf.jsqlparser.expression.DoubleValue.doubleValue;
import static net.sf.jsqlparser.expression.Function.function;
import static net.sf.jsqlparser.expression.LongValue.longValue;
import static net.sf.jsqlparser.expression.Parenthesis.paren;
import static net.sf.jsqlparser.expression.StringValue.string;
import static net.sf.jsqlparser.expression.WhenClause.when;
import static net.sf.jsqlparser.expression.operators.relational.GreaterThan.greaterThan;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.arg;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.onlyAgg;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.doubleQuotedFormat;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.parenBinary;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.periodAdd;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.periodDiff;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.percentileCont;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.unsupported;

import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.IntervalExpression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.Concat;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.arithmetic.Multiplication;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.util.deparser.domo.FunctionTranslator;
import net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils;
import net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.DateTimePart;

/**
 * Rewrites the platform's MySQL-like functions into HANA's: date arithmetic through ADD_DAYS,
 * ADD_MONTHS, ADD_SECONDS and *_BETWEEN, formats as TO_VARCHAR patterns, || for CONCAT of more than
 * two strings.
 */
public class HanaFunctionTranslator implements FunctionTranslator {

    /**
     * Maps one MySQL format specifier letter to its HANA pattern text. DATE_FORMAT, TIME_FORMAT,
     * FROM_UNIXTIME and STR_TO_DATE pass it to doubleQuotedFormat together with the MySQL format
     * string. Several letters share a target: 'm' and 'c' both give MM, and 'h', 'I' and 'l' all
     * give HH12. 'T' and 'r' expand to a whole time pattern. Lookups are case-sensitive, so 'M'
     * (MONTH) and 'm' (MM) are distinct keys.
     */
    private static final Map<Character, String> FORMAT_TOKENS = ImmutableMap.<Character, String>builder()
            .put('Y', "YYYY").put('y', "YY").put('m', "MM").put('c', "MM").put('d', "DD").put('e', "DD")
            .put('H', "HH24").put('k', "HH24").put('h', "HH12").put('I', "HH12").put('l', "HH12").put('i', "MI")
            .put('s', "SS").put('S', "SS").put('f', "FF6").put('p', "AM").put('b', "MON").put('M', "MONTH")
            .put('T', "HH24:MI:SS").put('r', "HH12:MI:SS AM").build();

    /** Truncation units as the format that keeps just the parts down to the unit. */
    private static final Map<String, String> TRUNC_FORMATS = ImmutableMap.<String, String>builder()
            .put("YEAR", "YYYY").put("MONTH", "YYYY-MM").put("DAY", "YYYY-MM-DD").put("HOUR", "YYYY-MM-DD HH24")
            .put("MINUTE", "YYYY-MM-DD HH24:MI").put("SECOND", "YYYY-MM-DD HH24:MI:SS").build();

    /** MySQL's day number of 1970-01-01 (TO_DAYS). */
    private static final LongValue EPOCH_DAYS = longValue(719528);

    /**
     * Pass-through converters like this one return the incoming node itself, so the call is
     * emitted with its original name and arguments.
     */
    @Override public Expression convertABS(Function function) { return function; }
    /**
     * A bare second argument such as ADDDATE(d, 5) carries no interval, so dateAdd treats it as
     * days and builds ADD_DAYS(d, 5).
     */
    @Override public Expression convertADDDATE(Function function) { return dateAdd(function, false); }

    @Override
    public Expression convertADDTIME(Function function) {
        // The second argument is turned into a number of seconds by timeToSec and added with
        // ADD_SECONDS. ADDTIME(t, '01:00:00') therefore adds the seconds of one hour to t.
        return function("ADD_SECONDS", arg(function, 0), timeToSec(arg(function, 1)));
    }

    @Override
    public Expression convertAPPROXIMATE_COUNT_DISTINCT(Function function) {
        // Builds an exact COUNT(DISTINCT x) from the first argument only. The approximate count
        // becomes an exact one, and any further arguments are dropped.
        return Function.builder().withName("COUNT").withDistinct(true).withParameters(arg(function, 0)).build();
    }

    @Override
    public Expression convertAPPROXIMATE_COUNT_DISTINCT_SYNOPSIS(Function function) {
        // The synopsis forms reuse the plain conversion, so they also yield COUNT(DISTINCT first
        // argument).
        return convertAPPROXIMATE_COUNT_DISTINCT(function);
    }

    @Override
    public Expression convertAPPROXIMATE_COUNT_DISTINCT_OF_SYNOPSIS(Function function) {
        return convertAPPROXIMATE_COUNT_DISTINCT(function);
    }

    @Override
    public Expression convertAPPROXIMATE_MEDIAN(Function function) {
        // Only the first argument is passed to MEDIAN.
        return function("MEDIAN", arg(function, 0));
    }

    @Override
    public Expression convertAPPROXIMATE_PERCENTILE(Function function) {
        // The fraction is read from the call by getPercentileUsingParameter, and the value being
        // ranked is the first argument.
        return percentileCont(EngineFunctionUtils.getPercentileUsingParameter(function), arg(function, 0));
    }

    @Override public Expression convertAVG(Function function) { return function; }
    @Override public Expression convertCASE(Function function) { return function; }
    @Override public Expression convertCAST(Function function) { return function; }

    @Override
    public Expression convertCEILING(Function function) {
        // Only the name changes; every argument is forwarded to CEIL in its original order.
        return function("CEIL", function.getParameterExprs());
    }

    @Override public Expression convertCOALESCE(Function function) { return function; }

    /**
     * HANA's CONCAT takes exactly two strings; one is kept as it is, more are joined with ||.
     */
    @Override
    public Expression convertCONCAT(Function function) {
        // Two arguments fit HANA's CONCAT, so the node is returned unchanged.
        List<Expression> parameters = function.getParameterExprs();
        if (parameters.size() == 2) {
            return function;
        }
        // Folds from the left: for (a, b, c), the loop builds a || b and then (a || b) || c.
        Expression concat = parameters.get(0);
        for (Expression parameter : parameters.subList(1, parameters.size())) {
            concat = Concat.builder().withLeftExpression(concat).withRightExpression(parameter).build();
        }
        // The chain is wrapped in parentheses when there are several arguments, so operators
        // around the call cannot split it. A single argument is returned bare because the loop
        // body never runs.
        return parameters.size() > 1 ? paren(concat) : concat;
    }

    /**
     * The local time of the first zone to UTC and on to the second; a 'UTC' side is left out.
     */
    @Override
    public Expression convertCONVERT_TZ(Function function) {
        // Each zone is tested separately. CONVERT_TZ(t, 'UTC', z) skips LOCALTOUTC and gives
        // UTCTOLOCAL(t, z). CONVERT_TZ(t, z, 'UTC') gives LOCALTOUTC(t, z). When both zones are
        // 'UTC', t comes back untouched.
        Expression timestamp = arg(function, 0);
        if (!isUtc(arg(function, 1))) {
            timestamp = function("LOCALTOUTC", timestamp, arg(function, 1));
        }
        return isUtc(arg(function, 2)) ? timestamp : function("UTCTOLOCAL", timestamp, arg(function, 2));
    }

    @Override public Expression convertCORR(Function function) { return function; }
    @Override public Expression convertCOUNT(Function function) { return function; }
    /**
     * Any argument is ignored; the CURRENT_DATE key is produced either way.
     */
    @Override public Expression convertCURDATE(Function function) { return convertCURRENT_DATE(function); }

    @Override
    public Expression convertCURRENT_DATE(Expression function) {
        return TimeKeyExpression.timeKey("CURRENT_DATE");
    }

    @Override
    public Expression convertCURRENT_TIME(Expression function) {
        return TimeKeyExpression.timeKey("CURRENT_TIME");
    }

    @Override
    public Expression convertCURRENT_TIMESTAMP(Expression function) {
        return TimeKeyExpression.timeKey("CURRENT_TIMESTAMP");
    }

    @Override public Expression convertCURTIME(Function function) { return convertCURRENT_TIME(function); }
    /**
     * Only the first argument is converted, with TO_DATE.
     */
    @Override public Expression convertDATE(Function function) { return function("TO_DATE", arg(function, 0)); }
    @Override public Expression convertDATE_ADD(Function function) { return dateAdd(function, false); }

    @Override
    public Expression convertDATE_FORMAT(Function function) {
        // The format argument is read as its unescaped text and rewritten through FORMAT_TOKENS. A
        // format that is not a literal depends on how getNotEscapedValue handles it.
        return function("TO_VARCHAR", arg(function, 0), doubleQuotedFormat(EngineFunctionUtils.getNotEscapedValue(arg(function, 1)), FORMAT_TOKENS));
    }

    /**
     * The subtract flag makes dateAdd negate the amount, so DATE_SUB(d, INTERVAL 2 DAY) becomes
     * ADD_DAYS(d, -2).
     */
    @Override public Expression convertDATE_SUB(Function function) { return dateAdd(function, true); }

    @Override
    public Expression convertDATE_TRUNC(Function function) {
        // The unit comes from a quoted literal's text, or from the expression's printed form
        // otherwise. DATE_TRUNC('month', d) and DATE_TRUNC(month, d) therefore both reach truncate
        // as "month", which upper-cases it.
        Expression unit = arg(function, 0);
        return truncate(unit instanceof StringValue ? ((StringValue) unit).getNotEscapedValue() : unit.toString(),
                arg(function, 1), function);
    }

    /**
     * DATEDIFF(a, b) counts the days from b to a; a third argument is dropped.
     */
    @Override
    public Expression convertDATEDIFF(Function function) {
        // Arguments are swapped so DAYS_BETWEEN runs from b to a. The count is positive when a is
        // the later date.
        return function("DAYS_BETWEEN", arg(function, 1), arg(function, 0));
    }

    @Override public Expression convertDAY(Function function) { return function("DAYOFMONTH", arg(function, 0)); }

    @Override
    public Expression convertDAYNAME(Function function) {
        // HANA's DAYNAME is upper case, MySQL's capitalised
        return function("INITCAP", function("DAYNAME", arg(function, 0)));
    }

    @Override public Expression convertDAYOFMONTH(Function function) { return function; }

    /**
     * Monday = 0 as for MySQL (WEEKDAY), which is HANA's WEEKDAY.
     */
    @Override public Expression convertDAYOFWEEK(Function function) { return function("WEEKDAY", arg(function, 0)); }
    @Override public Expression convertDAYOFYEAR(Function function) { return function; }
    @Override public Expression convertFIRST_VALUE(Function function) { return function; }
    @Override public Expression convertFIXED(Function function) { return function; }
    @Override public Expression convertFLOOR(Function function) { return function; }

    @Override
    public Expression convertFROM_DAYS(Function function) {
        // Inverts TO_DAYS by subtracting EPOCH_DAYS from the MySQL day number and adding the rest
        // to 1970-01-01. An input of 719530 yields ADD_DAYS(that date, 2).
        return function("ADD_DAYS", function("TO_DATE", string("1970-01-01")),
                parenBinary(Subtraction.builder(), arg(function, 0), EPOCH_DAYS));
    }

    @Override
    public Expression convertFROM_UNIXTIME(Function function) {
        // The Unix seconds are added to the epoch timestamp. A second argument then formats the
        // result as text through FORMAT_TOKENS; without one, the timestamp itself is returned.
        Expression timestamp = function("ADD_SECONDS", epoch(), arg(function, 0));
        if (function.getParameterExprs().size() > 1) {
            return function("TO_VARCHAR", timestamp, doubleQuotedFormat(EngineFunctionUtils.getNotEscapedValue(arg(function, 1)), FORMAT_TOKENS));
        }
        return timestamp;
    }

    @Override public Expression convertHOUR(Function function) { return function; }
    @Override public Expression convertIFNULL(Function function) { return function; }
    @Override public Expression convertINITCAP(Function function) { return function; }

    @Override
    public Expression convertINSTR(Function function) {
        // Forwards at most the first three arguments. INSTR(s, t, 2, 1) becomes LOCATE(s, t, 2),
        // and calls with fewer arguments pass through whole.
        return function("LOCATE", function.getParameterExprs().subList(0, Math.min(3, function.getParameterExprs().size())));
    }

    @Override public Expression convertLAG(Function function) { return function; }
    @Override public Expression convertLAST_DAY(Function function) { return function; }
    @Override public Expression convertLAST_VALUE(Function function) { return function; }
    @Override public Expression convertLEAD(Function function) { return function; }
    @Override public Expression convertLEFT(Function function) { return function; }
    @Override public Expression convertLENGTH(Function function) { return function; }

    @Override
    public Expression convertLISTAGG(Function function) {
        // Every argument, including any separator, is forwarded to STRING_AGG in its original
        // order.
        return function("STRING_AGG", function.getParameterExprs());
    }

    /**
     * A value that is not positive gives NULL, as in MySQL, instead of an error.
     */
    @Override
    public Expression convertLN(Function function) {
        Expression value = arg(function, 0);
        // The guarded CASE has a single WHEN with no expression after CASE. A value that fails the
        // > 0 test, including NULL, falls through without reaching LN.
        return caseWhen(null, null, when(greaterThan(value, longValue(0)), function("LN", value)));
    }

    /**
     * LOG(x) is base 10; HANA's LOG always takes the base first.
     */
    @Override
    public Expression convertLOG(Function function) {
        // With two arguments MySQL puts the base first, so the value is the second argument. With
        // one argument the value is the first and the base is the literal 10.
        boolean withBase = function.getParameterExprs().size() > 1;
        Expression value = arg(function, withBase ? 1 : 0);
        Expression log = function("LOG", withBase ? arg(function, 0) : longValue(10), value);
        // Only the value is tested for being positive; the base is placed into LOG unchecked.
        return caseWhen(null, null, when(greaterThan(value, longValue(0)), log));
    }

    @Override public Expression convertLOWER(Function function) { return function; }
    @Override public Expression convertLPAD(Function function) { return function; }
    @Override public Expression convertMAX(Function function) { return function; }
    @Override public Expression convertMEDIAN(Function function) { return function; }
    @Override public Expression convertMIN(Function function) { return function; }
    @Override public Expression convertMINUTE(Function function) { return function; }
    @Override public Expression convertMOD(Function function) { return function; }
    @Override public Expression convertMONTH(Function function) { return function; }

    @Override
    public Expression convertMONTHNAME(Function function) {
        // Wrapped in INITCAP for the same capitalisation reason as DAYNAME.
        return function("INITCAP", function("MONTHNAME", arg(function, 0)));
    }

    /**
     * Any argument is ignored; NOW becomes the CURRENT_TIMESTAMP key, the same as SYSDATE and
     * CURRENT_TIMESTAMP.
     */
    @Override public Expression convertNOW(Expression f) { return TimeKeyExpression.timeKey("CURRENT_TIMESTAMP"); }
    @Override public Expression convertNTILE(Function function) { return function; }
    @Override public Expression convertNULLIF(Function function) { return function; }

    @Override
    public Expression convertNVL(Function function) {
        // The name changes to IFNULL and all arguments are kept.
        return function("IFNULL", function.getParameterExprs());
    }

    @Override
    public Expression convertOCTET_LENGTH(Function function) {
        // Converting to binary first makes LENGTH count bytes rather than characters.
        return function("LENGTH", function("TO_BINARY", arg(function, 0)));
    }

    @Override
    public Expression convertONLY_AGG(Function function) {
        // Only the first argument is handed to onlyAgg.
        return onlyAgg(arg(function, 0));
    }

    @Override
    public Expression convertPERCENTILE(Function function) {
        // The arguments are reordered: the second supplies the fraction and the first the value,
        // so PERCENTILE(x, 0.9) ranks x at 0.9.
        return percentileCont(arg(function, 1), arg(function, 0));
    }

    @Override
    public Expression convertPERCENTILE25(Function function) {
        // PERCENTILE25, PERCENTILE75 and PERCENTILE99 fix the fraction at 0.25, 0.75 and 0.99 and
        // rank the first argument.
        return percentileCont(doubleValue(0.25), arg(function, 0));
    }

    @Override
    public Expression convertPERCENTILE75(Function function) {
        return percentileCont(doubleValue(0.75), arg(function, 0));
    }

    @Override
    public Expression convertPERCENTILE99(Function function) {
        return percentileCont(doubleValue(0.99), arg(function, 0));
    }

    @Override public Expression convertPERCENTILE_CONT(Function function) { return function; }

    /**
     * The period helpers receive false for this engine; PERIOD_DIFF below passes the same flag.
     */
    @Override public Expression convertPERIOD_ADD(Function function) { return periodAdd(function, false); }
    @Override public Expression convertPERIOD_DIFF(Function function) { return periodDiff(function, false); }

    @Override public Expression convertPOWER(Function function) { return function; }

    @Override
    public Expression convertPOW(Function function) {
        // Renamed to POWER with all arguments kept.
        return function("POWER", function.getParameterExprs());
    }

    /**
     * HANA's QUARTER gives '2024-Q1'; the number is FLOOR((MONTH(d) + 2) / 3).
     */
    @Override
    public Expression convertQUARTER(Function function) {
        // Month 8 gives (8 + 2) / 3 = 3.33, which FLOOR turns into 3, and month 1 gives 1. FLOOR
        // drops the fraction whether or not the division is integral.
        return function("FLOOR", parenBinary(Division.builder(),
                parenBinary(Addition.builder(), function("MONTH", arg(function, 0)), longValue(2)), longValue(3)));
    }

    @Override public Expression convertRAND(Function function) { return ensureFunctionName(function, "RAND"); }
    @Override public Expression convertRANK(Function function) { return function; }
    @Override public Expression convertREPLACE(Function function) { return function; }
    @Override public Expression convertRIGHT(Function function) { return function; }
    @Override public Expression convertROUND(Function function) { return function; }
    @Override public Expression convertRPAD(Function function) { return function; }

    @Override
    public Expression convertSEC_TO_TIME(Function function) {
        // Adding the seconds to the epoch timestamp and keeping only the time gives the time of
        // day. 90 seconds yields 00:01:30.
        return function("TO_TIME", function("ADD_SECONDS", epoch(), arg(function, 0)));
    }

    @Override public Expression convertSECOND(Function function) { return function; }
    @Override public Expression convertSQRT(Function function) { return function; }
    /**
     * SPLIT_PART and YEARWEEK have no translation and always throw the exception built by
     * unsupported.
     */
    @Override public Expression convertSPLIT_PART(Function function) { throw unsupported(function); }
    @Override public Expression convertSTDDEV(Function function) { return function; }
    @Override public Expression convertSTDDEV_POP(Function function) { return function; }

    @Override
    public Expression convertSTRPOS(Function function) {
        // Only the first two arguments are forwarded, in the same order, to LOCATE.
        return function("LOCATE", arg(function, 0), arg(function, 1));
    }

    /**
     * TO_DATE when the format holds no time part, else TO_TIMESTAMP, with the format as a HANA
     * pattern.
     */
    @Override
    public Expression convertSTR_TO_DATE(Function function) {
        // The unescaped MySQL format decides both the function chosen and the pattern passed to
        // it.
        String mysqlFormat = EngineFunctionUtils.getNotEscapedValue(arg(function, 1));
        // Any DateTimePart declared at or before DAY counts as date-only, so the choice depends on
        // that enum's constant order. A format whose finest part is a day picks TO_DATE; one with
        // hours or finer picks TO_TIMESTAMP.
        boolean dateOnly = EngineFunctionUtils.convertMysqlFormatToDateTimePart(mysqlFormat).ordinal()
                <= DateTimePart.DAY.ordinal();
        return function(dateOnly ? "TO_DATE" : "TO_TIMESTAMP", arg(function, 0), doubleQuotedFormat(mysqlFormat, FORMAT_TOKENS));
    }

    @Override public Expression convertSUBDATE(Function function) { return dateAdd(function, true); }
    @Override public Expression convertSUBSTRING(Function function) { return function; }

    @Override
    public Expression convertSUBTIME(Function function) {
        // The seconds of the second argument are multiplied by -1, so ADD_SECONDS moves backwards.
        return function("ADD_SECONDS", arg(function, 0),
                parenBinary(Multiplication.builder(), longValue(-1), timeToSec(arg(function, 1))));
    }

    @Override public Expression convertSUM(Function function) { return function; }

    @Override
    public Expression convertSYSDATE(Function function) {
        // Any argument is ignored and CURRENT_TIMESTAMP is produced.
        return TimeKeyExpression.timeKey("CURRENT_TIMESTAMP");
    }

    @Override public Expression convertTIME(Function function) { return function("TO_TIME", arg(function, 0)); }
    /**
     * Reuses the DATE_FORMAT conversion, so the same FORMAT_TOKENS mapping applies to the time
     * value.
     */
    @Override public Expression convertTIME_FORMAT(Function function) { return convertDATE_FORMAT(function); }
    @Override public Expression convertTIME_TO_SEC(Function function) { return timeToSec(arg(function, 0)); }

    @Override
    public Expression convertTIMEDIFF(Function function) {
        // SECONDS_BETWEEN(b, a) counts the seconds from b to a. Adding that to the epoch midnight
        // and taking TO_TIME turns a count of 3600 into 01:00:00.
        return function("TO_TIME", function("ADD_SECONDS", epoch(),
                function("SECONDS_BETWEEN", arg(function, 1), arg(function, 0))));
    }

    @Override
    public Expression convertTIMESTAMP(Function function) {
        // The first argument becomes a timestamp. An optional second time argument is converted to
        // seconds and added.
        Expression timestamp = function("TO_TIMESTAMP", arg(function, 0));
        if (function.getParameterExprs().size() > 1) {
            return function("ADD_SECONDS", timestamp, timeToSec(arg(function, 1)));
        }
        return timestamp;
    }

    @Override
    public Expression convertTO_CHAR(Function function) {
        // Renamed to TO_VARCHAR with every argument, including any format, passed unchanged.
        return function("TO_VARCHAR", function.getParameterExprs());
    }

    @Override public Expression convertTO_DATE(Function function) { return function; }

    @Override
    public Expression convertTO_DAYS(Function function) {
        // Adds EPOCH_DAYS to the days since 1970-01-01, giving MySQL's day number. The epoch date
        // itself yields 0 + 719528.
        return parenBinary(Addition.builder(), function("DAYS_BETWEEN", function("TO_DATE", string("1970-01-01")),
                arg(function, 0)), EPOCH_DAYS);
    }

    /**
     * Only the first argument is kept, so a format argument is dropped.
     */
    @Override public Expression convertTO_NUMBER(Function function) { return function("TO_DECIMAL", arg(function, 0)); }
    @Override public Expression convertTRIM(Function function) { return function; }

    /**
     * TRUNC(d[, 'MM']) truncates a date to the finest part of its Oracle format (DD when absent).
     */
    @Override
    public Expression convertTRUNC(Function function) {
        // The format is read from the second argument's unescaped text and mapped to a part. With
        // no format the part defaults to DAY.
        DateTimePart part = function.getParameterExprs().size() > 1
                ? EngineFunctionUtils.convertOracleFormatToDateTimePart(EngineFunctionUtils.getNotEscapedValue(arg(function, 1)))
                : DateTimePart.DAY;
        // The part's enum name is passed as the unit, so it must equal WEEK, QUARTER or a
        // TRUNC_FORMATS key, or truncate throws.
        return truncate(part.name(), arg(function, 0), function);
    }

    @Override public Expression convertTRY_CAST(Function function) { return function; }

    @Override
    public Expression convertUNIX_TIMESTAMP(Function function) {
        // With no argument the current UTC timestamp is used, so the count starts from the same
        // zone as the epoch literal.
        Expression timestamp = function.getParameterExprs().isEmpty()
                ? TimeKeyExpression.timeKey("CURRENT_UTCTIMESTAMP") : arg(function, 0);
        // The count runs from the epoch instant to the timestamp, so later times give larger
        // numbers.
        return function("SECONDS_BETWEEN", epoch(), timestamp);
    }

    @Override public Expression convertUPPER(Function function) { return function; }
    @Override public Expression convertVAR_POP(Function function) { return function; }

    /**
     * WEEK(d): weeks start on Sunday and the one holding January 1 is week 1, which HANA's WEEK
     * counts.
     */
    @Override
    public Expression convertWEEK(Function function) {
        // A second, mode argument cannot be expressed and is rejected. A single-argument WEEK
        // passes through unchanged.
        if (function.getParameterExprs().size() > 1) {
            throw unsupported(function);
        }
        return function;
    }

    @Override public Expression convertWEEKDAY(Function function) { return function; }

    /**
     * The ISO week: ISOWEEK gives '2024-W05'.
     */
    @Override
    public Expression convertWEEKOFYEAR(Function function) {
        // ISOWEEK returns text ending in a two-digit week. RIGHT takes those two characters and
        // the cast drops any leading zero, so '05' becomes 5.
        return cast(function("RIGHT", function("ISOWEEK", arg(function, 0)), longValue(2)), "INTEGER");
    }

    @Override public Expression convertWIDTH_BUCKET(Function function) { return function; }
    @Override public Expression convertYEAR(Function function) { return function; }
    @Override public Expression convertYEARWEEK(Function function) { throw unsupported(function); }

    /**
     * The Unix start instant as a HANA timestamp. Epoch-based conversions add seconds to it or
     * measure seconds from it.
     */
    private static Expression epoch() {
        return function("TO_TIMESTAMP", string("1970-01-01 00:00:00"));
    }

    /**
     * Only a string literal equal to UTC, ignoring case, counts. A zone held in a column or an
     * expression is always converted, even when its value would be UTC.
     */
    private static boolean isUtc(Expression zone) {
        return zone instanceof StringValue && ((StringValue) zone).getNotEscapedValue().equalsIgnoreCase("UTC");
    }

    /**
     * DATE_ADD(d, INTERVAL n unit) and ADDDATE(d, n) (days) through ADD_YEARS, ADD_MONTHS, ADD_DAYS
     * and, for hours and minutes, ADD_SECONDS.
     */
    private Expression dateAdd(Function function, boolean subtract) {
        // The amount defaults to days. An INTERVAL expression replaces both the unit and the
        // amount.
        Expression date = arg(function, 0);
        Expression amount = arg(function, 1);
        String unit = "DAY";
        if (amount instanceof IntervalExpression) {
            // The interval type is upper-cased, so its printed form must match one of the case
            // labels below exactly.
            unit = String.valueOf(((IntervalExpression) amount).getIntervalType()).toUpperCase();
            amount = ((IntervalExpression) amount).getParameter();
        }
        // A numeric literal is negated in place, so 5 becomes -5. Any other expression is wrapped
        // as -1 times the amount, which keeps its evaluation intact.
        if (subtract) {
            amount = amount instanceof LongValue ? longValue(-((LongValue) amount).getValue())
                    : parenBinary(Multiplication.builder(), longValue(-1), amount);
        }
        switch (unit) {
            case "YEAR":
                return function("ADD_YEARS", date, amount);
            case "QUARTER":
                // Quarters become three months each: DATE_SUB(d, INTERVAL 2 QUARTER) becomes
                // ADD_MONTHS(d, (-2 * 3)).
                return function("ADD_MONTHS", date, parenBinary(Multiplication.builder(), amount, longValue(3)));
            case "MONTH":
                return function("ADD_MONTHS", date, amount);
            case "WEEK":
                // Weeks become seven days each, added with ADD_DAYS.
                return function("ADD_DAYS", date, parenBinary(Multiplication.builder(), amount, longValue(7)));
            case "DAY":
                return function("ADD_DAYS", date, amount);
            case "HOUR":
                // Hours and minutes have no dedicated adder here, so they are scaled by the
                // EngineFunctionUtils seconds constants and added with ADD_SECONDS.
                return function("ADD_SECONDS", date,
                        parenBinary(Multiplication.builder(), amount, EngineFunctionUtils.SECONDS_IN_HOUR));
            case "MINUTE":
                return function("ADD_SECONDS", date,
                        parenBinary(Multiplication.builder(), amount, EngineFunctionUtils.SECONDS_IN_MINUTE));
            case "SECOND":
                return function("ADD_SECONDS", date, amount);
            // Units without a case, such as MICROSECOND or compound units, are rejected instead of
            // being guessed.
            default:
                throw unsupported(function);
        }
    }

    /**
     * TO_TIMESTAMP(TO_VARCHAR(d, f), f) with f down to the unit; weeks start on Monday.
     */
    private Expression truncate(String unit, Expression date, Function function) {
        // Upper-casing makes unit matching case-insensitive for both DATE_TRUNC and TRUNC callers.
        String upperUnit = unit.toUpperCase();
        if (upperUnit.equals("WEEK")) {
            // WEEKDAY counts from Monday = 0, so subtracting it from the date lands on that week's
            // Monday. A Wednesday, with WEEKDAY 2, moves back two days.
            return function("ADD_DAYS", function("TO_DATE", date),
                    parenBinary(Multiplication.builder(), longValue(-1), function("WEEKDAY", date)));
        }
        if (upperUnit.equals("QUARTER")) {
            // Months already passed in the quarter: month 8 gives FLOOR((8 - 1) / 3) * 3 = 6. That
            // many months are then added to the start of the year.
            Expression monthsIntoYear = parenBinary(Multiplication.builder(), function("FLOOR", parenBinary(Division.builder(),
                    parenBinary(Subtraction.builder(), function("MONTH", date), longValue(1)), longValue(3))), longValue(3));
            // Recursing with YEAR reuses the YYYY round trip to get the first day of the year
            // before the months are added.
            return function("ADD_MONTHS", truncate("YEAR", date, function), monthsIntoYear);
        }
        // Units are looked up in TRUNC_FORMATS, whose patterns stop at the unit. Printing with the
        // pattern and parsing back with it resets every finer part, so a MONTH value at day 17,
        // 13:45 comes back as day 1 at midnight. Units missing from that map throw below.
        String format = TRUNC_FORMATS.get(upperUnit);
        if (format == null) {
            throw unsupported(function);
        }
        return function("TO_TIMESTAMP", function("TO_VARCHAR", date, string(format)), string(format));
    }

    /**
     * TO_TIME drops any date part, and the hour, minute and second are each scaled by the
     * EngineFunctionUtils constants and summed. The same converted time is reused for all three
     * extractions.
     */
    private static Expression timeToSec(Expression time) {
        Expression asTime = function("TO_TIME", time);
        return parenBinary(Addition.builder(), parenBinary(Addition.builder(),
                parenBinary(Multiplication.builder(), function("HOUR", asTime), EngineFunctionUtils.SECONDS_IN_HOUR),
                parenBinary(Multiplication.builder(), function("MINUTE", asTime), EngineFunctionUtils.SECONDS_IN_MINUTE)),
                function("SECOND", asTime));
    }
}
