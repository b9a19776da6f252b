/*
 * Maps each platform function call to a GoogleSQL expression. Many calls are returned unchanged or
 * only renamed through ensureFunctionName, and the rest are rebuilt from arguments taken with arg.
 * Calls that cannot be expressed end by throwing what unsupported returns. Date and time rewrites
 * share the private helpers: temporal casts string literals to DATETIME, dateAdd and addTime turn
 * MySQL additions into interval arithmetic, datetimeTrunc checks units against UNITS, and format
 * rewrites MySQL format strings through the FORMAT table. The class has no instance fields, and
 * both tables are immutable.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.bigquery;

import static net.sf.jsqlparser.expression.CastExpression.cast;
import static net.sf.jsqlparser.expression.DoubleValue.doubleValue;
import static net.sf.jsqlparser.expression.ExtractExpression.extract;
import static net.sf.jsqlparser.expression.Function.function;
import static net.sf.jsqlparser.expression.IntervalExpression.interval;
import static net.sf.jsqlparser.expression.LongValue.longValue;
import static net.sf.jsqlparser.expression.StringValue.string;
import static net.sf.jsqlparser.expression.TimeKeyExpression.timeKey;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.arg;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.onlyAgg;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.binary;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.grouped;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.keyword;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.oracleFormatToMySQL;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.parenBinary;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.unsupported;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.sf.jsqlparser.expression.AnalyticExpression;
import net.sf.jsqlparser.expression.AnalyticType;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.IntervalExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.util.deparser.domo.FunctionTranslator;
import net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils;

/**
 * Rewrites the platform's MySQL-like functions into GoogleSQL. Bare time keys, CAST types and
 * BETWEEN operand types are handled by BigQueryStatementTranslator; string parsing yields
 * PARSE_DATETIME, whose DATETIME type that translator casts BETWEEN bounds to.
 */
public class BigQueryFunctionTranslator implements FunctionTranslator {

    /** MySQL DATE_FORMAT specifiers as format elements; %c and %e have no unpadded form. */
    private static final Map<Character, String> FORMAT = ImmutableMap.<Character, String>builder()
            .put('a', "%a").put('b', "%b").put('c', "%m").put('d', "%d").put('e', "%e").put('H', "%H").put('h', "%I")
            .put('I', "%I").put('i', "%M").put('j', "%j").put('k', "%k").put('l', "%l").put('M', "%B").put('m', "%m")
            .put('p', "%p").put('r', "%I:%M:%S %p").put('S', "%S").put('s', "%S").put('T', "%T").put('U', "%U")
            .put('u', "%W").put('v', "%V").put('W', "%A").put('w', "%w").put('x', "%G").put('Y', "%Y").put('y', "%y")
            .put('%', "%%").build();

    /**
     * Units that dateAdd accepts after uppercasing and dropping one trailing S, and that
     * datetimeTrunc accepts besides ISOWEEK. For example, 'days' becomes DAY and passes, while
     * NANOSECOND is rejected as unsupported.
     */
    private static final Set<String> UNITS = Set.of("MICROSECOND", "MILLISECOND", "SECOND", "MINUTE", "HOUR", "DAY",
            "WEEK", "MONTH", "QUARTER", "YEAR");

    @Override public Expression convertABS(Function function) { return function; }
    @Override public Expression convertADDDATE(Function function) { return dateAdd(function, false); }
    @Override public Expression convertADDTIME(Function function) { return addTime(function, false); }
    /**
     * Only the first argument is kept; the two SYNOPSIS variants below delegate here, so all three
     * give the same APPROX_COUNT_DISTINCT call.
     */
    @Override public Expression convertAPPROXIMATE_COUNT_DISTINCT(Function function) { return function("APPROX_COUNT_DISTINCT", arg(function, 0)); }
    @Override public Expression convertAPPROXIMATE_COUNT_DISTINCT_SYNOPSIS(Function function) { return convertAPPROXIMATE_COUNT_DISTINCT(function); }
    @Override public Expression convertAPPROXIMATE_COUNT_DISTINCT_OF_SYNOPSIS(Function function) { return convertAPPROXIMATE_COUNT_DISTINCT(function); }
    /**
     * A median is the 0.5 fraction passed to percentile; MEDIAN and PERCENTILE25, 75 and 99 use
     * the same helper with their fixed fractions.
     */
    @Override public Expression convertAPPROXIMATE_MEDIAN(Function function) { return percentile(arg(function, 0), doubleValue(0.5)); }
    @Override public Expression convertAPPROXIMATE_PERCENTILE(Function function) {
        // The fraction comes from getPercentileUsingParameter instead of being taken straight from
        // the second argument as in convertPERCENTILE.
        return percentile(arg(function, 0), EngineFunctionUtils.getPercentileUsingParameter(function));
    }
    @Override public Expression convertAVG(Function function) { return function; }
    @Override public Expression convertCASE(Function function) { return function; }
    @Override public Expression convertCAST(Function function) { return function; }
    @Override public Expression convertCEILING(Function function) { return function; }
    @Override public Expression convertCOALESCE(Function function) { return function; }

    /** CONCAT takes only strings here, while MySQL converts numbers and dates itself. */
    @Override
    public Expression convertCONCAT(Function function) {
        // Each parameter that is not a string literal is wrapped in a STRING cast, so CONCAT('Q',
        // qtr) becomes CONCAT('Q', CAST(qtr AS STRING)); string literals are left as they are.
        return Function.builder(function).withParameters(function.getParameterExprs().stream()
                .map(e -> e instanceof StringValue ? e : cast(e, "STRING")).collect(Collectors.toList())).build();
    }

    /** The wall-clock time is read in the source zone and given back in the target zone. */
    @Override
    public Expression convertCONVERT_TZ(Function function) {
        // TIMESTAMP(value, source zone) reads the wall-clock value as an absolute instant, and
        // DATETIME(instant, target zone) renders that instant in the target zone. Both zone
        // arguments are passed through as written.
        return function("DATETIME", function("TIMESTAMP", arg(function, 0), arg(function, 1)), arg(function, 2));
    }

    @Override public Expression convertCORR(Function function) { return function; }
    @Override public Expression convertCOUNT(Function function) { return function; }
    /**
     * Every current-date and current-time variant returns a timeKey with the GoogleSQL call text;
     * NOW and SYSDATE also map to CURRENT_TIMESTAMP().
     */
    @Override public Expression convertCURDATE(Function function) { return timeKey("CURRENT_DATE()"); }
    @Override public Expression convertCURRENT_DATE(Expression function) { return timeKey("CURRENT_DATE()"); }
    @Override public Expression convertCURRENT_TIME(Expression function) { return timeKey("CURRENT_TIME()"); }
    @Override public Expression convertCURRENT_TIMESTAMP(Expression function) { return timeKey("CURRENT_TIMESTAMP()"); }
    @Override public Expression convertCURTIME(Function function) { return timeKey("CURRENT_TIME()"); }
    /**
     * The argument goes through temporal, so a string literal is cast to DATETIME before DATE() is
     * applied.
     */
    @Override public Expression convertDATE(Function function) { return function("DATE", temporal(arg(function, 0))); }
    @Override public Expression convertDATE_ADD(Function function) { return dateAdd(function, false); }
    @Override public Expression convertDATE_FORMAT(Function function) {
        // The format text is read with getNotEscapedValue and rewritten by format. The value is
        // cast to DATETIME because FORMAT_DATETIME takes that type, so DATE_FORMAT(d, '%d/%c')
        // becomes FORMAT_DATETIME('%d/%m', CAST(d AS DATETIME)).
        return function("FORMAT_DATETIME", format(EngineFunctionUtils.getNotEscapedValue(arg(function, 1))), cast(arg(function, 0), "DATETIME"));
    }
    /**
     * DATE_SUB and SUBDATE share dateAdd with subtract set, which gives the value minus an
     * interval.
     */
    @Override public Expression convertDATE_SUB(Function function) { return dateAdd(function, true); }

    @Override
    public Expression convertDATE_TRUNC(Function function) {
        // The unit is read as text, so it must be a string literal; a unit given as a column or
        // expression is unsupported.
        if (!(arg(function, 0) instanceof StringValue)) {
            throw unsupported(function);
        }
        // Plural units are accepted by dropping one trailing S after uppercasing, so 'Months'
        // becomes MONTH.
        String unit = EngineFunctionUtils.getNotEscapedValue(arg(function, 0)).toUpperCase().replaceAll("S$", "");
        // the platform's weeks start on Monday, BigQuery's WEEK on Sunday
        return datetimeTrunc(function, arg(function, 1), unit.equals("WEEK") ? "ISOWEEK" : unit);
    }

    /** DATEDIFF(a, b) counts the days from b to a, ignoring the time; a third argument is dropped. */
    @Override public Expression convertDATEDIFF(Function function) {
        // Casting both sides to DATE drops the time of day before counting. The first argument is
        // the end, so a later first date gives a positive count.
        return function("DATE_DIFF", cast(arg(function, 0), "DATE"), cast(arg(function, 1), "DATE"), keyword("DAY"));
    }
    @Override public Expression convertDAY(Function function) { return extract("DAY", temporal(arg(function, 0))); }
    /**
     * %A renders the full weekday name and %B, used by MONTHNAME, the full month name; both go
     * through the DATETIME cast in formatDatetime.
     */
    @Override public Expression convertDAYNAME(Function function) { return formatDatetime("%A", arg(function, 0)); }
    @Override public Expression convertDAYOFMONTH(Function function) { return convertDAY(function); }
    // Monday is 0, as MySQL's WEEKDAY, which the platform's DAYOFWEEK stands for; BigQuery counts Sunday as 1
    @Override public Expression convertDAYOFWEEK(Function function) {
        // Worked: Sunday gives (1 + 5) mod 7 = 6, Monday (2 + 5) mod 7 = 0, and Saturday (7 + 5)
        // mod 7 = 5.
        return function("MOD", binary(Addition.builder(), extract("DAYOFWEEK", temporal(arg(function, 0))), longValue(5)), longValue(7));
    }
    @Override public Expression convertDAYOFYEAR(Function function) { return extract("DAYOFYEAR", temporal(arg(function, 0))); }
    @Override public Expression convertFIRST_VALUE(Function function) { return function; }
    @Override public Expression convertFIXED(Function function) { return function; }
    @Override public Expression convertFLOOR(Function function) { return function; }
    // MySQL counts days from year 0: 1970-01-01 is day 719528
    @Override public Expression convertFROM_DAYS(Function function) {
        // Day number 719529 gives DATE_FROM_UNIX_DATE(1), the day after the Unix epoch;
        // convertTO_DAYS adds the same offset back.
        return function("DATE_FROM_UNIX_DATE", binary(Subtraction.builder(), arg(function, 0), longValue(719528)));
    }
    @Override public Expression convertFROM_UNIXTIME(Function function) {
        // The Unix seconds become a TIMESTAMP and then a DATETIME with no zone argument, so the
        // wall-clock value is the one in UTC.
        Expression datetime = function("DATETIME", function("TIMESTAMP_SECONDS", arg(function, 0)));
        // With a second argument, the MySQL format is rewritten by format and applied through
        // FORMAT_DATETIME; otherwise the DATETIME itself is returned.
        return function.getParameterExprs().size() > 1
                ? function("FORMAT_DATETIME", format(EngineFunctionUtils.getNotEscapedValue(arg(function, 1))), datetime) : datetime;
    }
    @Override public Expression convertHOUR(Function function) { return extract("HOUR", temporal(arg(function, 0))); }
    @Override public Expression convertIFNULL(Function function) { return function; }
    @Override public Expression convertINITCAP(Function function) { return function; }
    @Override public Expression convertINSTR(Function function) { return function; }
    @Override public Expression convertLAG(Function function) { return function; }
    /**
     * temporal lets a string literal through as a DATETIME before LAST_DAY takes the last day of
     * its month.
     */
    @Override public Expression convertLAST_DAY(Function function) { return function("LAST_DAY", temporal(arg(function, 0))); }
    @Override public Expression convertLAST_VALUE(Function function) { return function; }
    @Override public Expression convertLEAD(Function function) { return function; }
    @Override public Expression convertLEFT(Function function) { return function; }
    @Override public Expression convertLENGTH(Function function) { return function; }
    @Override public Expression convertLISTAGG(Function function) {
        // When no separator argument is given, a single comma is supplied.
        Expression separator = function.getParameterExprs().size() > 1 ? arg(function, 1) : string(",");
        // A new STRING_AGG call is built that keeps only the DISTINCT flag of the original call.
        // The value is cast to STRING because STRING_AGG takes string input.
        return Function.builder().withName("STRING_AGG").withDistinct(function.isDistinct())
                .withParameters(cast(arg(function, 0), "STRING"), separator).build();
    }
    // SAFE. gives NULL for a value that is not positive, as MySQL does, instead of an error
    @Override public Expression convertLN(Function function) { return function("SAFE.LN", arg(function, 0)); }
    // The platform's LOG(x) is base 10 and LOG(b, x) base b; BigQuery's LOG(x, b) takes the base last
    @Override public Expression convertLOG(Function function) {
        return function.getParameterExprs().size() > 1
                ? function("SAFE.LOG", arg(function, 1), arg(function, 0)) : function("SAFE.LOG10", arg(function, 0));
    }
    @Override public Expression convertLOWER(Function function) { return function; }
    @Override public Expression convertLPAD(Function function) { return function; }
    @Override public Expression convertMAX(Function function) { return function; }
    @Override public Expression convertMEDIAN(Function function) { return percentile(arg(function, 0), doubleValue(0.5)); }
    @Override public Expression convertMIN(Function function) { return function; }
    @Override public Expression convertMINUTE(Function function) { return extract("MINUTE", temporal(arg(function, 0))); }
    @Override public Expression convertMOD(Function function) { return function; }
    @Override public Expression convertMONTH(Function function) { return extract("MONTH", temporal(arg(function, 0))); }
    @Override public Expression convertMONTHNAME(Function function) { return formatDatetime("%B", arg(function, 0)); }
    @Override public Expression convertNOW(Expression f) { return timeKey("CURRENT_TIMESTAMP()"); }
    @Override public Expression convertNTILE(Function function) { return function; }
    @Override public Expression convertNULLIF(Function function) { return function; }
    /**
     * NVL differs from IFNULL only in name, and OCTET_LENGTH from BYTE_LENGTH, so
     * ensureFunctionName only renames them.
     */
    @Override public Expression convertNVL(Function function) { return ensureFunctionName(function, "IFNULL"); }
    @Override public Expression convertOCTET_LENGTH(Function function) { return ensureFunctionName(function, "BYTE_LENGTH"); }

    @Override
    public Expression convertONLY_AGG(Function function) {
        return onlyAgg(arg(function, 0));
    }

    /**
     * The second argument is used as the fraction exactly as written.
     */
    @Override public Expression convertPERCENTILE(Function function) { return percentile(arg(function, 0), arg(function, 1)); }
    @Override public Expression convertPERCENTILE25(Function function) { return percentile(arg(function, 0), doubleValue(0.25)); }
    @Override public Expression convertPERCENTILE75(Function function) { return percentile(arg(function, 0), doubleValue(0.75)); }
    @Override public Expression convertPERCENTILE99(Function function) { return percentile(arg(function, 0), doubleValue(0.99)); }
    @Override public Expression convertPERCENTILE_CONT(Function function) { return function; }

    /** A period is YYYYMM. */
    @Override
    public Expression convertPERIOD_ADD(Function function) {
        // The period is parsed to the first of its month and moved by the second argument in
        // months. Worked: period YYYY12 plus 1 moves from December to January and prints as
        // (YYYY+1)01. The INT64 cast keeps the result numeric.
        Expression month = function("DATE_ADD", period(arg(function, 0)), interval(grouped(arg(function, 1)), "MONTH"));
        return cast(function("FORMAT_DATE", string("%Y%m"), month), "INT64");
    }

    @Override public Expression convertPERIOD_DIFF(Function function) {
        // Both periods become first-of-month dates, so DATE_DIFF in MONTH counts the months from
        // the second period to the first, and the count is negative when the first is earlier.
        return function("DATE_DIFF", period(arg(function, 0)), period(arg(function, 1)), keyword("MONTH"));
    }
    @Override public Expression convertPOWER(Function function) { return function; }
    @Override public Expression convertPOW(Function function) { return function; }
    @Override public Expression convertQUARTER(Function function) { return extract("QUARTER", temporal(arg(function, 0))); }
    // BigQuery's RAND takes no seed
    @Override public Expression convertRAND(Function function) { return function("RAND"); }
    @Override public Expression convertRANK(Function function) { return function; }
    @Override public Expression convertREPLACE(Function function) {
        // When only two arguments are given, an empty string is supplied as the replacement, so
        // every match is deleted; three-argument calls pass through unchanged.
        return function.getParameterExprs().size() > 2 ? function : function("REPLACE", arg(function, 0), arg(function, 1), string(""));
    }
    @Override public Expression convertRIGHT(Function function) { return function; }
    @Override public Expression convertROUND(Function function) { return function; }
    @Override public Expression convertRPAD(Function function) { return function; }
    @Override public Expression convertSEC_TO_TIME(Function function) {
        // The seconds are added to a midnight TIME, so 3661 gives 01:01:01.
        return function("TIME_ADD", cast(string("00:00:00"), "TIME"), interval(grouped(arg(function, 0)), "SECOND"));
    }
    @Override public Expression convertSECOND(Function function) { return extract("SECOND", temporal(arg(function, 0))); }
    @Override public Expression convertSQRT(Function function) { return function; }
    @Override public Expression convertSPLIT_PART(Function function) { throw unsupported(function); }
    // MySQL's STDDEV is the population standard deviation, BigQuery's the sample one
    @Override public Expression convertSTDDEV(Function function) { return ensureFunctionName(function, "STDDEV_POP"); }
    @Override public Expression convertSTDDEV_POP(Function function) { return function; }
    @Override public Expression convertSTRPOS(Function function) { return function; }
    @Override public Expression convertSTR_TO_DATE(Function function) {
        // PARSE_DATETIME takes the format first and the text second, the reverse of STR_TO_DATE's
        // argument order.
        return function("PARSE_DATETIME", format(EngineFunctionUtils.getNotEscapedValue(arg(function, 1))), arg(function, 0));
    }
    @Override public Expression convertSUBDATE(Function function) { return dateAdd(function, true); }
    @Override public Expression convertSUBSTRING(Function function) { return function; }
    @Override public Expression convertSUBTIME(Function function) { return addTime(function, true); }
    @Override public Expression convertSUM(Function function) { return function; }
    @Override public Expression convertSYSDATE(Function function) { return timeKey("CURRENT_TIMESTAMP()"); }
    @Override public Expression convertTIME(Function function) { return cast(arg(function, 0), "TIME"); }
    @Override public Expression convertTIME_FORMAT(Function function) {
        // Works as DATE_FORMAT does, but with a TIME cast and FORMAT_TIME.
        return function("FORMAT_TIME", format(EngineFunctionUtils.getNotEscapedValue(arg(function, 1))), cast(arg(function, 0), "TIME"));
    }
    @Override public Expression convertTIME_TO_SEC(Function function) {
        // The seconds since midnight are TIME_DIFF of the value against 00:00:00, so 01:01:01
        // gives 3661, the inverse of convertSEC_TO_TIME.
        return function("TIME_DIFF", cast(arg(function, 0), "TIME"), cast(string("00:00:00"), "TIME"), keyword("SECOND"));
    }
    // The difference is an INTERVAL
    @Override public Expression convertTIMEDIFF(Function function) {
        return parenBinary(Subtraction.builder(), temporal(arg(function, 0)), temporal(arg(function, 1)));
    }
    @Override public Expression convertTIMESTAMP(Function function) {
        // With two arguments the second is added as a time of day through addTime; with one
        // argument the value is only cast to DATETIME.
        return function.getParameterExprs().size() > 1 ? addTime(function, false) : cast(arg(function, 0), "DATETIME");
    }
    @Override public Expression convertTO_CHAR(Function function) {
        // With a format, oracleFormatToMySQL first turns the Oracle format into MySQL form, and
        // format then turns that into format elements; without a format, the value is cast to
        // STRING.
        return function.getParameterExprs().size() > 1
                ? function("FORMAT_DATETIME", format(oracleFormatToMySQL(arg(function, 1))), cast(arg(function, 0), "DATETIME"))
                : cast(arg(function, 0), "STRING");
    }
    @Override public Expression convertTO_DATE(Function function) {
        // The same two-step format conversion is applied, but for parsing; with one argument the
        // value is only cast to DATETIME.
        return function.getParameterExprs().size() > 1
                ? function("PARSE_DATETIME", format(oracleFormatToMySQL(arg(function, 1))), arg(function, 0))
                : cast(arg(function, 0), "DATETIME");
    }
    @Override public Expression convertTO_DAYS(Function function) {
        // The date's day count since the epoch plus 719528 gives MySQL's day number; the epoch
        // itself gives 719528.
        return parenBinary(Addition.builder(), function("UNIX_DATE", cast(arg(function, 0), "DATE")), longValue(719528));
    }
    @Override public Expression convertTO_NUMBER(Function function) { return cast(arg(function, 0), "NUMERIC"); }
    @Override public Expression convertTRIM(Function function) { return function; }

    @Override
    public Expression convertTRUNC(Function function) {
        // TRUNC(date, 'MM') with an Oracle format; numeric TRUNC is kept
        if (function.getParameterExprs().size() != 2 || !(arg(function, 1) instanceof StringValue)) {
            // Any call that does not have exactly two arguments with a string literal second is
            // taken for numeric TRUNC, such as TRUNC(x, 2), and returned as it is.
            return function;
        }
        String text = EngineFunctionUtils.getNotEscapedValue(arg(function, 1));
        // A format that contains % is passed as written, and any other is uppercased so 'mm' and
        // 'MM' convert alike. The name of the resulting DateTimePart is then checked by
        // datetimeTrunc against UNITS.
        return datetimeTrunc(function, arg(function, 0),
                EngineFunctionUtils.convertOracleFormatToDateTimePart(text.contains("%") ? text : text.toUpperCase()).name());
    }

    @Override public Expression convertTRY_CAST(Function function) { throw unsupported(function); }
    @Override public Expression convertUNIX_TIMESTAMP(Function function) {
        // With no argument the current timestamp is used. An argument goes through TIMESTAMP()
        // first, so DATETIME or string values are read as UTC before UNIX_SECONDS.
        return function("UNIX_SECONDS", function.getParameterExprs().isEmpty()
                ? timeKey("CURRENT_TIMESTAMP()") : function("TIMESTAMP", arg(function, 0)));
    }
    @Override public Expression convertUPPER(Function function) { return function; }
    @Override public Expression convertVAR_POP(Function function) { return function; }

    /** Weeks start on Sunday and week 1 holds January 1; mode 3 is the ISO week. */
    @Override
    public Expression convertWEEK(Function function) {
        if (function.getParameterExprs().size() > 1) {
            // The mode is compared by its printed text, so only a literal 3 passes and every other
            // mode is unsupported.
            if (!"3".equals(arg(function, 1).toString())) {
                throw unsupported(function);
            }
            return convertWEEKOFYEAR(function);
        }
        Expression date = cast(arg(function, 0), "DATE");
        // DATE_DIFF in WEEK counts the Sunday boundaries from January 1 to the date. Dates before
        // the first Sunday therefore give 0 + 1 = 1, and each later Sunday starts the next week.
        return parenBinary(Addition.builder(), function("DATE_DIFF", date, function("DATE_TRUNC", date, keyword("YEAR")), keyword("WEEK")), longValue(1));
    }

    @Override public Expression convertWEEKDAY(Function function) { return convertDAYOFWEEK(function); }
    /**
     * ISOWEEK numbers Monday-started weeks, with week 1 holding the year's first Thursday.
     */
    @Override public Expression convertWEEKOFYEAR(Function function) { return extract("ISOWEEK", temporal(arg(function, 0))); }
    @Override public Expression convertWIDTH_BUCKET(Function function) { throw unsupported(function); }
    @Override public Expression convertYEAR(Function function) { return extract("YEAR", temporal(arg(function, 0))); }

    /** A week belongs to the year of its Sunday; %U numbers it from the first Sunday. */
    @Override
    public Expression convertYEARWEEK(Function function) {
        if (function.getParameterExprs().size() > 1) {
            // Any mode argument is unsupported; only the one-argument, Sunday-based form is
            // rewritten.
            throw unsupported(function);
        }
        Expression sunday = function("DATE_TRUNC", cast(arg(function, 0), "DATE"), keyword("WEEK"));
        // %U gives the two-digit week, counting days before the year's first Sunday as week 00. %Y
        // gives the year of that Sunday, so the text read as INT64 equals year*100 + week.
        return cast(function("FORMAT_DATE", string("%Y%U"), sunday), "INT64");
    }

    /** A string literal is not taken for a date by the date functions. */
    private static Expression temporal(Expression expression) {
        return expression instanceof StringValue ? cast(expression, "DATETIME") : expression;
    }

    private static Expression period(Expression period) {
        // The YYYYMM number is turned into text and parsed with %Y%m, giving the first day of that
        // month as a DATE.
        return function("PARSE_DATE", string("%Y%m"), cast(period, "STRING"));
    }

    /** PERCENTILE_CONT is analytic only, written in the OVER form as the statement translator does. */
    private static Expression percentile(Expression value, Expression fraction) {
        return AnalyticExpression.builder().withName("PERCENTILE_CONT").withExpressionList(value, fraction)
                .withType(AnalyticType.OVER).build();
    }

    private static Expression formatDatetime(String format, Expression value) {
        return function("FORMAT_DATETIME", string(format), cast(value, "DATETIME"));
    }

    /** A MySQL format as BigQuery format elements, escaped as BigQuery string literals are. */
    private static StringValue format(String mysqlFormat) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < mysqlFormat.length(); i++) {
            char c = mysqlFormat.charAt(i);
            // A % followed by a character is looked up in FORMAT, and i is advanced past the
            // specifier so it is not copied again. Unknown specifiers such as %Q go to
            // throwFormatError.
            if (c == '%' && i + 1 < mysqlFormat.length()) {
                String element = FORMAT.get(mysqlFormat.charAt(++i));
                if (element == null) {
                    EngineFunctionUtils.throwFormatError("%" + mysqlFormat.charAt(i));
                }
                b.append(element);
            }
            else {
                // Other characters are copied as they are. A % that is the last character is
                // written as %%, so it reads as a literal percent sign.
                b.append(c == '%' ? "%%" : String.valueOf(c));
            }
        }
        // Backslashes are doubled before quotes are escaped, so the backslash added before each
        // quote is not doubled again; for example, it's becomes it\'s inside a value built as
        // already escaped.
        return StringValue.builder().withEscapedValue(b.toString().replace("\\", "\\\\").replace("'", "\\'")).buildUnsafe();
    }

    private Expression datetimeTrunc(Function function, Expression value, String unit) {
        // ISOWEEK is allowed besides UNITS because convertDATE_TRUNC maps WEEK to it.
        if (!UNITS.contains(unit) && !unit.equals("ISOWEEK")) {
            throw unsupported(function);
        }
        // The value is cast to DATETIME, so DATE, TIMESTAMP and string inputs all truncate through
        // the same DATETIME_TRUNC.
        return function("DATETIME_TRUNC", cast(value, "DATETIME"), keyword(unit));
    }

    private Expression addTime(Function function, boolean subtract) {
        // The second argument cast to TIME, minus midnight, gives an INTERVAL of its hours,
        // minutes and seconds; '01:30:00', for example, yields 1 hour 30 minutes.
        Expression time = parenBinary(Subtraction.builder(), cast(arg(function, 1), "TIME"), cast(string("00:00:00"), "TIME"));
        // That interval is added to or subtracted from the first argument, which temporal casts to
        // DATETIME when it is a string literal.
        return parenBinary(subtract ? Subtraction.builder() : Addition.builder(), temporal(arg(function, 0)), time);
    }

    /** DATE_ADD(d, INTERVAL n unit), or ADDDATE(d, n) in days, as interval arithmetic on any date type. */
    private Expression dateAdd(Function function, boolean subtract) {
        // Without an INTERVAL the amount counts days, so ADDDATE(d, 7) adds 7 DAY.
        Expression amount = arg(function, 1);
        String unit = "DAY";
        if (amount instanceof IntervalExpression) {
            // The interval type is null when the interval text holds both the number and the unit.
            unit = ((IntervalExpression) amount).getIntervalType();
            amount = ((IntervalExpression) amount).getParameter();
            if (unit == null && amount instanceof StringValue) {
                // INTERVAL '2 day'
                String[] parts = ((StringValue) amount).getNotEscapedValue().trim().split("\\s+");
                // Only a 'number unit' pair yields a unit. Text such as '2' alone or '1 2 day'
                // leaves the unit null, which ends as unsupported.
                unit = parts.length == 2 ? parts[1] : null;
                amount = string(parts[0]);
            }
        }
        // A numeric string such as ' -3 ' becomes the long -3, so the interval holds a number
        // rather than quoted text.
        if (amount instanceof StringValue && ((StringValue) amount).getNotEscapedValue().trim().matches("-?\\d+")) {
            amount = longValue(Long.parseLong(((StringValue) amount).getNotEscapedValue().trim()));
        }
        // A null unit becomes empty and fails the UNITS check, while 'Days' becomes DAY.
        unit = unit == null ? "" : unit.toUpperCase().replaceAll("S$", "");
        if (!UNITS.contains(unit)) {
            throw unsupported(function);
        }
        // Worked: DATE_SUB(d, INTERVAL '2 days') yields d minus an INTERVAL of 2 DAY, built
        // through parenBinary.
        return parenBinary(subtract ? Subtraction.builder() : Addition.builder(), temporal(arg(function, 0)), interval(grouped(amount), unit));
    }
}
