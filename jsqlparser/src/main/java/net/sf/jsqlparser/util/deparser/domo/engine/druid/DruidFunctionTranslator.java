/*
 * Maps each platform function call to a Druid SQL expression. Many calls are returned unchanged or
 * only renamed through ensureFunctionName, others are rebuilt from their arguments, and those that
 * cannot be expressed end by throwing what unsupported returns. Timestamps flow through the
 * private helpers: temporal casts string literals to TIMESTAMP, floor applies TIME_FLOOR with an
 * ISO 8601 period, and dateAdd turns MySQL interval arithmetic into TIME_SHIFT using PERIODS.
 * Formats are rewritten by pattern through the FORMAT table, while day numbers and Unix times go
 * through millisecond arithmetic. The class has no instance fields, and both tables are immutable.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.druid;

import static net.sf.jsqlparser.expression.CastExpression.cast;
import static net.sf.jsqlparser.expression.DoubleValue.doubleValue;
import static net.sf.jsqlparser.expression.ExtractExpression.extract;
import static net.sf.jsqlparser.expression.Function.function;
import static net.sf.jsqlparser.expression.LongValue.longValue;
import static net.sf.jsqlparser.expression.Parenthesis.paren;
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

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.IntervalExpression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.arithmetic.Multiplication;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.util.deparser.domo.FunctionTranslator;
import net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils;

/**
 * Rewrites the platform's MySQL-like functions into Druid SQL. Druid has no DATE or TIME type:
 * dates are timestamps floored to the day, times are formatted strings, and date arithmetic goes
 * through TIME_SHIFT with ISO 8601 periods. Approximate aggregates use the DataSketches ones.
 */
public class DruidFunctionTranslator implements FunctionTranslator {

    /** MySQL DATE_FORMAT specifiers as Joda-Time patterns. */
    private static final Map<Character, String> FORMAT = ImmutableMap.<Character, String>builder()
            .put('a', "EEE").put('b', "MMM").put('c', "M").put('d', "dd").put('e', "d").put('f', "SSSSSS").put('H', "HH")
            .put('h', "hh").put('I', "hh").put('i', "mm").put('j', "DDD").put('k', "H").put('l', "h").put('M', "MMMM")
            .put('m', "MM").put('p', "a").put('r', "hh:mm:ss a").put('S', "ss").put('s', "ss").put('T', "HH:mm:ss")
            .put('v', "ww").put('W', "EEEE").put('x', "xxxx").put('Y', "yyyy").put('y', "yy").build();

    /**
     * Units that dateAdd accepts after uppercasing and dropping one trailing S, each mapped to one
     * ISO 8601 period, with QUARTER as three months. Units finer than a second are absent, so they
     * are unsupported.
     */
    private static final Map<String, String> PERIODS = ImmutableMap.<String, String>builder()
            .put("SECOND", "PT1S").put("MINUTE", "PT1M").put("HOUR", "PT1H").put("DAY", "P1D").put("WEEK", "P1W")
            .put("MONTH", "P1M").put("QUARTER", "P3M").put("YEAR", "P1Y").build();

    @Override public Expression convertABS(Function function) { return function; }
    @Override public Expression convertADDDATE(Function function) { return dateAdd(function, false); }
    @Override public Expression convertADDTIME(Function function) { throw unsupported(function); }
    /**
     * Only the first argument is passed on; the two SYNOPSIS variants reuse this method.
     */
    @Override public Expression convertAPPROXIMATE_COUNT_DISTINCT(Function function) { return function("APPROX_COUNT_DISTINCT", arg(function, 0)); }
    @Override public Expression convertAPPROXIMATE_COUNT_DISTINCT_SYNOPSIS(Function function) { return convertAPPROXIMATE_COUNT_DISTINCT(function); }
    @Override public Expression convertAPPROXIMATE_COUNT_DISTINCT_OF_SYNOPSIS(Function function) { return convertAPPROXIMATE_COUNT_DISTINCT(function); }
    @Override public Expression convertAPPROXIMATE_MEDIAN(Function function) { return quantile(arg(function, 0), doubleValue(0.5)); }
    @Override public Expression convertAPPROXIMATE_PERCENTILE(Function function) {
        // The fraction comes from getPercentileUsingParameter instead of being taken straight from
        // the second argument as in convertPERCENTILE.
        return quantile(arg(function, 0), EngineFunctionUtils.getPercentileUsingParameter(function));
    }
    @Override public Expression convertAVG(Function function) { return function; }
    @Override public Expression convertCASE(Function function) { return function; }
    @Override public Expression convertCAST(Function function) { return function; }
    /**
     * Druid spells the function CEIL, so only the name changes.
     */
    @Override public Expression convertCEILING(Function function) { return ensureFunctionName(function, "CEIL"); }
    @Override public Expression convertCOALESCE(Function function) { return function; }
    @Override public Expression convertCONCAT(Function function) { return function; }
    @Override public Expression convertCONVERT_TZ(Function function) { throw unsupported(function); }
    @Override public Expression convertCORR(Function function) { throw unsupported(function); }
    @Override public Expression convertCOUNT(Function function) { return function; }
    // written as DruidStatementTranslator writes the bare time keys
    @Override public Expression convertCURDATE(Function function) { return timeKey("CURRENT_DATE()"); }
    @Override public Expression convertCURRENT_DATE(Expression function) { return timeKey("CURRENT_DATE()"); }
    /**
     * Because Druid has no TIME type, the current time is the current timestamp formatted as an
     * HH:mm:ss string, as in CURTIME below.
     */
    @Override public Expression convertCURRENT_TIME(Expression function) { return function("TIME_FORMAT", timeKey("CURRENT_TIMESTAMP()"), string("HH:mm:ss")); }
    @Override public Expression convertCURRENT_TIMESTAMP(Expression function) { return timeKey("CURRENT_TIMESTAMP()"); }
    @Override public Expression convertCURTIME(Function function) { return function("TIME_FORMAT", timeKey("CURRENT_TIMESTAMP()"), string("HH:mm:ss")); }
    /**
     * DATE floors the value to the day, so it stays a TIMESTAMP at midnight.
     */
    @Override public Expression convertDATE(Function function) { return floor(arg(function, 0), "P1D"); }
    @Override public Expression convertDATE_ADD(Function function) { return dateAdd(function, false); }
    @Override public Expression convertDATE_FORMAT(Function function) {
        // TIME_FORMAT takes the value first and the pattern second. TIME_FORMAT below reuses this
        // method, because times are timestamps here too.
        return function("TIME_FORMAT", temporal(arg(function, 0)), pattern(EngineFunctionUtils.getNotEscapedValue(arg(function, 1))));
    }
    @Override public Expression convertDATE_SUB(Function function) { return dateAdd(function, true); }
    @Override public Expression convertDATE_TRUNC(Function function) { return function; }
    /** DATEDIFF(a, b) counts the days from b to a, ignoring the time; a third argument is dropped. */
    @Override public Expression convertDATEDIFF(Function function) {
        // TIMESTAMPDIFF takes the start before the end, so the second argument comes first.
        // Flooring both values to the day means 23:59 and 00:01 on the next day differ by 1.
        return function("TIMESTAMPDIFF", keyword("DAY"), floor(arg(function, 1), "P1D"), floor(arg(function, 0), "P1D"));
    }
    @Override public Expression convertDAY(Function function) { return extract("DAY", temporal(arg(function, 0))); }
    /**
     * EEEE is the Joda-Time pattern for the full weekday name, and MMMM, used by MONTHNAME, for
     * the full month name.
     */
    @Override public Expression convertDAYNAME(Function function) { return function("TIME_FORMAT", temporal(arg(function, 0)), string("EEEE")); }
    @Override public Expression convertDAYOFMONTH(Function function) { return convertDAY(function); }
    // Monday is 0, as MySQL's WEEKDAY, which the platform's DAYOFWEEK stands for
    @Override public Expression convertDAYOFWEEK(Function function) {
        // ISODOW counts Monday as 1 through Sunday as 7, so subtracting 1 gives Monday 0 through
        // Sunday 6.
        return parenBinary(Subtraction.builder(), extract("ISODOW", temporal(arg(function, 0))), longValue(1));
    }
    @Override public Expression convertDAYOFYEAR(Function function) { return extract("DOY", temporal(arg(function, 0))); }
    @Override public Expression convertFIRST_VALUE(Function function) { return function; }
    @Override public Expression convertFIXED(Function function) { return function; }
    @Override public Expression convertFLOOR(Function function) { return function; }
    // MySQL counts days from year 0: 1970-01-01 is day 719528
    @Override public Expression convertFROM_DAYS(Function function) {
        // MySQL's day number minus 719528 gives the days since the epoch, and multiplying by
        // 86400000 milliseconds per day gives the time; 719529 becomes one day after the epoch.
        return function("MILLIS_TO_TIMESTAMP", binary(Multiplication.builder(),
                parenBinary(Subtraction.builder(), arg(function, 0), longValue(719528)), longValue(86400000)));
    }
    @Override public Expression convertFROM_UNIXTIME(Function function) {
        // Unix seconds times 1000 give the milliseconds that MILLIS_TO_TIMESTAMP takes; with a
        // second argument, the timestamp is passed through TIME_FORMAT with the converted pattern.
        Expression timestamp = function("MILLIS_TO_TIMESTAMP", binary(Multiplication.builder(), grouped(arg(function, 0)), longValue(1000)));
        return function.getParameterExprs().size() > 1
                ? function("TIME_FORMAT", timestamp, pattern(EngineFunctionUtils.getNotEscapedValue(arg(function, 1)))) : timestamp;
    }
    @Override public Expression convertHOUR(Function function) { return extract("HOUR", temporal(arg(function, 0))); }
    /**
     * IFNULL becomes COALESCE, which takes the same two arguments.
     */
    @Override public Expression convertIFNULL(Function function) { return ensureFunctionName(function, "COALESCE"); }
    @Override public Expression convertINITCAP(Function function) { throw unsupported(function); }
    @Override public Expression convertINSTR(Function function) {
        // Only the two-argument form is mapped to STRPOS; calls with any other number of arguments
        // are unsupported.
        if (function.getParameterExprs().size() != 2) {
            throw unsupported(function);
        }
        return ensureFunctionName(function, "STRPOS");
    }
    @Override public Expression convertLAG(Function function) { return function; }
    @Override public Expression convertLAST_DAY(Function function) {
        // The value is floored to the first of its month, shifted one month forward and then one
        // day back. This gives the last day of the month at midnight, so any value in February
        // lands on February's last day.
        Expression nextMonth = function("TIME_SHIFT", floor(arg(function, 0), "P1M"), string("P1M"), longValue(1));
        return function("TIME_SHIFT", nextMonth, string("P1D"), longValue(-1));
    }
    @Override public Expression convertLAST_VALUE(Function function) { return function; }
    @Override public Expression convertLEAD(Function function) { return function; }
    @Override public Expression convertLEFT(Function function) { return function; }
    @Override public Expression convertLENGTH(Function function) { return function; }
    /**
     * When no separator argument is given, a single comma is supplied, and the original call's
     * DISTINCT flag is kept.
     */
    @Override public Expression convertLISTAGG(Function function) {
        Expression separator = function.getParameterExprs().size() > 1 ? arg(function, 1) : string(",");
        return Function.builder().withName("STRING_AGG").withDistinct(function.isDistinct()).withParameters(arg(function, 0), separator).build();
    }
    @Override public Expression convertLN(Function function) { return function; }
    // The platform's LOG(x) is base 10 and LOG(b, x) base b
    @Override public Expression convertLOG(Function function) {
        return function.getParameterExprs().size() > 1
                ? parenBinary(Division.builder(), function("LN", arg(function, 1)), function("LN", arg(function, 0)))
                : function("LOG10", arg(function, 0));
    }
    @Override public Expression convertLOWER(Function function) { return function; }
    @Override public Expression convertLPAD(Function function) { return function; }
    @Override public Expression convertMAX(Function function) { return function; }
    @Override public Expression convertMEDIAN(Function function) { return quantile(arg(function, 0), doubleValue(0.5)); }
    @Override public Expression convertMIN(Function function) { return function; }
    @Override public Expression convertMINUTE(Function function) { return extract("MINUTE", temporal(arg(function, 0))); }
    @Override public Expression convertMOD(Function function) { return function; }
    @Override public Expression convertMONTH(Function function) { return extract("MONTH", temporal(arg(function, 0))); }
    @Override public Expression convertMONTHNAME(Function function) { return function("TIME_FORMAT", temporal(arg(function, 0)), string("MMMM")); }
    @Override public Expression convertNOW(Expression f) { return timeKey("CURRENT_TIMESTAMP()"); }
    @Override public Expression convertNTILE(Function function) { return function; }
    @Override public Expression convertNULLIF(Function function) { return function; }
    @Override public Expression convertNVL(Function function) { return function; }
    @Override public Expression convertOCTET_LENGTH(Function function) { throw unsupported(function); }

    @Override
    public Expression convertONLY_AGG(Function function) {
        return onlyAgg(arg(function, 0));
    }

    /**
     * The fraction is passed to APPROX_QUANTILE_DS exactly as written, as the fixed 0.25, 0.75 and
     * 0.99 fractions are in the variants below.
     */
    @Override public Expression convertPERCENTILE(Function function) { return quantile(arg(function, 0), arg(function, 1)); }
    @Override public Expression convertPERCENTILE25(Function function) { return quantile(arg(function, 0), doubleValue(0.25)); }
    @Override public Expression convertPERCENTILE75(Function function) { return quantile(arg(function, 0), doubleValue(0.75)); }
    @Override public Expression convertPERCENTILE99(Function function) { return quantile(arg(function, 0), doubleValue(0.99)); }
    @Override public Expression convertPERCENTILE_CONT(Function function) { return function; }

    /** A period is YYYYMM. */
    @Override
    public Expression convertPERIOD_ADD(Function function) {
        // TIME_SHIFT moves the parsed period by the second argument in months. Worked: period
        // YYYY12 plus 1 reaches January and prints as (YYYY+1)01, and the BIGINT cast keeps the
        // result numeric.
        Expression month = function("TIME_SHIFT", period(arg(function, 0)), string("P1M"), arg(function, 1));
        return cast(function("TIME_FORMAT", month, string("yyyyMM")), "BIGINT");
    }

    @Override public Expression convertPERIOD_DIFF(Function function) {
        // The start comes before the end, so the result counts the months from the second period
        // to the first.
        return function("TIMESTAMPDIFF", keyword("MONTH"), period(arg(function, 1)), period(arg(function, 0)));
    }
    @Override public Expression convertPOWER(Function function) { return function; }
    /**
     * POW is renamed to POWER.
     */
    @Override public Expression convertPOW(Function function) { return ensureFunctionName(function, "POWER"); }
    @Override public Expression convertQUARTER(Function function) { return extract("QUARTER", temporal(arg(function, 0))); }
    @Override public Expression convertRAND(Function function) { throw unsupported(function); }
    @Override public Expression convertRANK(Function function) { return function; }
    @Override public Expression convertREPLACE(Function function) {
        // When only two arguments are given, an empty string is supplied as the replacement, so
        // every match is deleted.
        return function.getParameterExprs().size() > 2 ? function : function("REPLACE", arg(function, 0), arg(function, 1), string(""));
    }
    @Override public Expression convertRIGHT(Function function) { return function; }
    @Override public Expression convertROUND(Function function) { return function; }
    @Override public Expression convertRPAD(Function function) { return function; }
    @Override public Expression convertSEC_TO_TIME(Function function) {
        // The seconds are read as an offset from the epoch and only the time of day is printed, so
        // 3661 gives 01:01:01.
        Expression timestamp = function("MILLIS_TO_TIMESTAMP", binary(Multiplication.builder(), grouped(arg(function, 0)), longValue(1000)));
        return function("TIME_FORMAT", timestamp, string("HH:mm:ss"));
    }
    @Override public Expression convertSECOND(Function function) { return extract("SECOND", temporal(arg(function, 0))); }
    @Override public Expression convertSQRT(Function function) { return function; }
    @Override public Expression convertSPLIT_PART(Function function) { throw unsupported(function); }
    // MySQL's STDDEV is the population standard deviation
    @Override public Expression convertSTDDEV(Function function) { return ensureFunctionName(function, "STDDEV_POP"); }
    @Override public Expression convertSTDDEV_POP(Function function) { return function; }
    @Override public Expression convertSTRPOS(Function function) { return function; }
    @Override public Expression convertSTR_TO_DATE(Function function) {
        // TIME_PARSE takes the text first and the pattern second, the same order as STR_TO_DATE's
        // arguments.
        return function("TIME_PARSE", arg(function, 0), pattern(EngineFunctionUtils.getNotEscapedValue(arg(function, 1))));
    }
    @Override public Expression convertSUBDATE(Function function) { return dateAdd(function, true); }
    @Override public Expression convertSUBSTRING(Function function) { return function; }
    @Override public Expression convertSUBTIME(Function function) { throw unsupported(function); }
    @Override public Expression convertSUM(Function function) { return function; }
    @Override public Expression convertSYSDATE(Function function) { return timeKey("CURRENT_TIMESTAMP()"); }
    @Override public Expression convertTIME(Function function) { return function("TIME_FORMAT", temporal(arg(function, 0)), string("HH:mm:ss")); }
    /**
     * Times are timestamps here, so TIME_FORMAT is the same rewrite as DATE_FORMAT.
     */
    @Override public Expression convertTIME_FORMAT(Function function) { return convertDATE_FORMAT(function); }
    @Override public Expression convertTIME_TO_SEC(Function function) {
        // The milliseconds since the start of the day are the value's milliseconds minus those of
        // its day floor.
        Expression millis = binary(Subtraction.builder(), function("TIMESTAMP_TO_MILLIS", temporal(arg(function, 0))),
                function("TIMESTAMP_TO_MILLIS", floor(arg(function, 0), "P1D")));
        // paren keeps the subtraction whole before the division by 1000, so 01:01:01 gives 3661
        // seconds.
        return parenBinary(Division.builder(), paren(millis), longValue(1000));
    }
    @Override public Expression convertTIMEDIFF(Function function) { throw unsupported(function); }
    @Override public Expression convertTIMESTAMP(Function function) {
        // Only the one-argument form is rewritten; adding a time as a second argument is
        // unsupported.
        if (function.getParameterExprs().size() > 1) {
            throw unsupported(function);
        }
        return cast(arg(function, 0), "TIMESTAMP");
    }
    @Override public Expression convertTO_CHAR(Function function) {
        // With a format, the Oracle format is turned into MySQL form by oracleFormatToMySQL and
        // then into a Joda-Time pattern by pattern; without a format, the value is cast to
        // VARCHAR.
        return function.getParameterExprs().size() > 1
                ? function("TIME_FORMAT", temporal(arg(function, 0)), pattern(oracleFormatToMySQL(arg(function, 1))))
                : cast(arg(function, 0), "VARCHAR");
    }
    @Override public Expression convertTO_DATE(Function function) {
        // Without a format, TIME_PARSE gets only the text.
        return function.getParameterExprs().size() > 1
                ? function("TIME_PARSE", arg(function, 0), pattern(oracleFormatToMySQL(arg(function, 1))))
                : function("TIME_PARSE", arg(function, 0));
    }
    @Override public Expression convertTO_DAYS(Function function) {
        // Milliseconds divided by 86400000 give the days since the epoch, and adding 719528 gives
        // MySQL's day number.
        Expression days = binary(Division.builder(), function("TIMESTAMP_TO_MILLIS", temporal(arg(function, 0))), longValue(86400000));
        return parenBinary(Addition.builder(), days, longValue(719528));
    }
    @Override public Expression convertTO_NUMBER(Function function) { return cast(arg(function, 0), "DOUBLE"); }
    @Override public Expression convertTRIM(Function function) {
        // With more than one argument, the function is renamed to BTRIM; a one-argument TRIM is
        // kept as it is.
        return function.getParameterExprs().size() > 1 ? ensureFunctionName(function, "BTRIM") : function;
    }

    @Override
    public Expression convertTRUNC(Function function) {
        // TRUNC(date, 'MM') with an Oracle format; numeric TRUNC is kept
        if (function.getParameterExprs().size() != 2 || !(arg(function, 1) instanceof StringValue)) {
            // Any call that does not have exactly two arguments with a string literal second is
            // taken for numeric TRUNC and returned unchanged.
            return function;
        }
        String text = EngineFunctionUtils.getNotEscapedValue(arg(function, 1));
        // A format that contains % is passed as written, and any other is uppercased before it is
        // converted to a DateTimePart.
        EngineFunctionUtils.DateTimePart part = EngineFunctionUtils.convertOracleFormatToDateTimePart(text.contains("%") ? text : text.toUpperCase());
        // The part's name is lowercased and passed as DATE_TRUNC's string unit, so a part named
        // MONTH gives DATE_TRUNC('month', value).
        return function("DATE_TRUNC", string(part.name().toLowerCase()), temporal(arg(function, 0)));
    }

    @Override public Expression convertTRY_CAST(Function function) { throw unsupported(function); }
    @Override public Expression convertUNIX_TIMESTAMP(Function function) {
        // With no argument the current timestamp is used; otherwise temporal casts a string
        // literal to TIMESTAMP.
        Expression time = function.getParameterExprs().isEmpty() ? timeKey("CURRENT_TIMESTAMP()") : temporal(arg(function, 0));
        // The epoch milliseconds divided by 1000 give Unix seconds.
        return parenBinary(Division.builder(), function("TIMESTAMP_TO_MILLIS", time), longValue(1000));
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
        // firstDay is how many days January 1 falls after a Sunday. ISODOW of the year's floor,
        // taken mod 7, turns Sunday's 7 into 0 and leaves Monday 1 through Saturday 6.
        Expression firstDay = function("MOD", extract("ISODOW", floor(arg(function, 0), "P1Y")), longValue(7));
        // Adding firstDay to the day of the year, minus 1, counts days from the Sunday on or
        // before January 1.
        Expression days = binary(Subtraction.builder(), binary(Addition.builder(), extract("DOY", temporal(arg(function, 0))), firstDay), longValue(1));
        // Worked: with January 1 on a Wednesday, firstDay is 3. The Saturday after, day 4, gives
        // (4 + 3 - 1) / 7 + 1 = 1, and the Sunday, day 5, gives 7 / 7 + 1 = 2.
        return parenBinary(Addition.builder(), binary(Division.builder(), paren(days), longValue(7)), longValue(1));
    }

    @Override public Expression convertWEEKDAY(Function function) { return convertDAYOFWEEK(function); }
    /**
     * EXTRACT WEEK gives the ISO week, which convertWEEK also uses for mode 3.
     */
    @Override public Expression convertWEEKOFYEAR(Function function) { return extract("WEEK", temporal(arg(function, 0))); }
    @Override public Expression convertWIDTH_BUCKET(Function function) { throw unsupported(function); }
    @Override public Expression convertYEAR(Function function) { return extract("YEAR", temporal(arg(function, 0))); }

    /** A week belongs to the year of its Sunday and is numbered from the first Sunday; P1W weeks start on Monday. */
    @Override
    public Expression convertYEARWEEK(Function function) {
        if (function.getParameterExprs().size() > 1) {
            // Any mode argument is unsupported; only the one-argument form is rewritten.
            throw unsupported(function);
        }
        // The value is shifted one day forward, floored to the Monday-started P1W week and then
        // shifted one day back, which yields the Sunday on or before it. A Sunday shifts to Monday
        // and returns to itself, while a Saturday floors to the Monday before and ends on the
        // Sunday before that.
        Expression monday = floor(function("TIME_SHIFT", temporal(arg(function, 0)), string("P1D"), longValue(1)), "P1W");
        Expression sunday = function("TIME_SHIFT", monday, string("P1D"), longValue(-1));
        // This is the zero-based week within that Sunday's year, so days 1 to 7 give 0.
        Expression week = binary(Division.builder(), parenBinary(Subtraction.builder(), extract("DOY", sunday), longValue(1)), longValue(7));
        // The result is year*100 + week + 1, so a Sunday on day 10 of year Y gives Y*100 + 1 + 1,
        // read as Y02.
        return parenBinary(Addition.builder(), binary(Addition.builder(), binary(Multiplication.builder(), extract("YEAR", sunday), longValue(100)),
                week), longValue(1));
    }

    /** A string literal is not taken for a timestamp by the time functions. */
    private static Expression temporal(Expression expression) {
        return expression instanceof StringValue ? cast(expression, "TIMESTAMP") : expression;
    }

    private static Expression floor(Expression expression, String period) {
        // The value passes through temporal first, so a string literal is floored as a timestamp.
        return function("TIME_FLOOR", temporal(expression), string(period));
    }

    private static Expression period(Expression period) {
        // The YYYYMM number is cast to text and parsed with yyyyMM, giving the first instant of
        // that month.
        return function("TIME_PARSE", cast(period, "VARCHAR"), string("yyyyMM"));
    }

    private static Expression quantile(Expression value, Expression fraction) {
        return function("APPROX_QUANTILE_DS", value, fraction);
    }

    /** A MySQL format as a Joda-Time pattern; letters that are text are quoted. */
    private static StringValue pattern(String mysqlFormat) {
        StringBuilder b = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < mysqlFormat.length(); i++) {
            char c = mysqlFormat.charAt(i);
            String token = null;
            // A % followed by another character is looked up in FORMAT, and i is advanced past it.
            // For %%, the second % is skipped and c, the first %, is written as a literal.
            if (c == '%' && i + 1 < mysqlFormat.length() && mysqlFormat.charAt(++i) != '%') {
                token = FORMAT.get(mysqlFormat.charAt(i));
                if (token == null) {
                    EngineFunctionUtils.throwFormatError("%" + mysqlFormat.charAt(i));
                }
            }
            // Letters that do not come from a specifier are literal text in Joda-Time and must be
            // quoted; digits, spaces and punctuation need no quotes.
            boolean text = token == null && Character.isLetter(c);
            // A quote opens or closes only when output switches between text and non-text, so ' at
            // ' in '%Y at %H' becomes yyyy 'at' HH.
            if (text != quoted) {
                b.append('\'');
                quoted = text;
            }
            // A literal single quote is written twice, which is Joda-Time's escaped quote.
            b.append(token != null ? token : c == '\'' ? "''" : String.valueOf(c));
        }
        // A quote still open at the end is closed, as happens when the format ends in a letter.
        if (quoted) {
            b.append('\'');
        }
        // Every quote is doubled once more for the SQL string literal, so yyyy 'at' HH is passed
        // as yyyy ''at'' HH.
        return string(b.toString().replace("'", "''"));
    }

    /** DATE_ADD(d, INTERVAL n unit), or ADDDATE(d, n) in days, as TIME_SHIFT by n periods. */
    private Expression dateAdd(Function function, boolean subtract) {
        // Without an INTERVAL the amount counts days, so ADDDATE(d, 7) shifts by 7 P1D periods.
        Expression amount = arg(function, 1);
        String unit = "DAY";
        if (amount instanceof IntervalExpression) {
            unit = ((IntervalExpression) amount).getIntervalType();
            amount = ((IntervalExpression) amount).getParameter();
            // The interval type is null when the interval text holds both the number and the unit.
            if (unit == null && amount instanceof StringValue) {
                // INTERVAL '2 day'
                String[] parts = ((StringValue) amount).getNotEscapedValue().trim().split("\\s+");
                // Only a 'number unit' pair yields a unit; any other text leaves it null, which
                // ends as unsupported.
                unit = parts.length == 2 ? parts[1] : null;
                amount = string(parts[0]);
            }
        }
        // A numeric string such as ' -3 ' becomes the long -3, so it can be negated directly
        // below.
        if (amount instanceof StringValue && ((StringValue) amount).getNotEscapedValue().trim().matches("-?\\d+")) {
            amount = longValue(Long.parseLong(((StringValue) amount).getNotEscapedValue().trim()));
        }
        // A null unit, or one missing from PERIODS such as MICROSECOND, gives a null period and
        // fails below; 'Months' maps to P1M.
        String period = unit == null ? null : PERIODS.get(unit.toUpperCase().replaceAll("S$", ""));
        if (period == null) {
            throw unsupported(function);
        }
        if (subtract) {
            // For subtraction, a long is negated directly and any other amount gets a minus sign
            // over its grouped form, so DATE_SUB(d, INTERVAL 3 MONTH) becomes TIME_SHIFT(d, 'P1M',
            // -3).
            amount = amount instanceof LongValue ? longValue(-((LongValue) amount).getValue())
                    : SignedExpression.builder().withSign('-').withExpression(grouped(amount)).build();
        }
        // TIME_SHIFT moves the timestamp by the amount times the period, with temporal casting a
        // string literal first.
        return function("TIME_SHIFT", temporal(arg(function, 0)), string(period), amount);
    }
}
