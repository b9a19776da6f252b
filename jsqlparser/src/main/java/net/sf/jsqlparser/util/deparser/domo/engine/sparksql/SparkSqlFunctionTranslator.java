/*
 * Turns each platform function call into a Spark SQL expression tree. Where Spark already agrees,
 * the same call object is handed back. Where it differs, a new Function, cast or arithmetic node
 * is built; where it cannot be mapped, the exception from unsupported is thrown. ADDDATE,
 * DATE_ADD, DATE_SUB and SUBDATE all go through dateAdd, which turns an INTERVAL or a bare day
 * count into an interval literal or a MAKE_INTERVAL call and adds it to, or subtracts it from, the
 * date. Format strings for DATE_FORMAT, FROM_UNIXTIME, STR_TO_DATE, TO_CHAR and TO_DATE pass
 * through pattern, which maps MySQL % specifiers with FORMAT and quotes literal text. The helpers
 * epoch, timeOfDay and period supply shared sub-expressions, and the class keeps no instance
 * fields.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.sparksql;

import static net.sf.jsqlparser.expression.CastExpression.cast;
import static net.sf.jsqlparser.expression.DoubleValue.doubleValue;
import static net.sf.jsqlparser.expression.Function.function;
import static net.sf.jsqlparser.expression.LongValue.longValue;
import static net.sf.jsqlparser.expression.Parenthesis.paren;
import static net.sf.jsqlparser.expression.StringValue.string;
import static net.sf.jsqlparser.expression.TimeKeyExpression.timeKey;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.arg;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.onlyAgg;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.binary;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.grouped;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.oracleFormatToMySQL;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.parenBinary;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.unsupported;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.IntervalExpression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.arithmetic.Multiplication;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.util.deparser.domo.FunctionTranslator;
import net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils;

/**
 * Rewrites the platform's MySQL-like functions into Spark SQL. SparkSqlStatementTranslator also
 * sends the name and arguments of every analytic expression here, so the ranking, offset and
 * aggregate functions must come back as a plain Function.
 */
public class SparkSqlFunctionTranslator implements FunctionTranslator {

    /** MySQL DATE_FORMAT specifiers as Spark datetime patterns, which have no week-based fields. */
    private static final Map<Character, String> FORMAT = ImmutableMap.<Character, String>builder()
            .put('a', "EEE").put('b', "MMM").put('c', "M").put('d', "dd").put('e', "d").put('f', "SSSSSS").put('H', "HH")
            .put('h', "hh").put('I', "hh").put('i', "mm").put('j', "DDD").put('k', "H").put('l', "h").put('M', "MMMM")
            .put('m', "MM").put('p', "a").put('r', "hh:mm:ss a").put('S', "ss").put('s', "ss").put('T', "HH:mm:ss")
            .put('W', "EEEE").put('Y', "yyyy").put('y', "yy").build();

    /** The argument of MAKE_INTERVAL(years, months, weeks, days, hours, mins, secs) that takes each unit. */
    private static final List<String> INTERVAL_UNITS = ImmutableList.of("YEAR", "MONTH", "WEEK", "DAY", "HOUR", "MINUTE", "SECOND");

    @Override public Expression convertABS(Function function) { return function; }
    @Override public Expression convertADDDATE(Function function) { return dateAdd(function, false); }
    @Override public Expression convertADDTIME(Function function) { throw unsupported(function); }
    /**
     * Only the first argument is kept, so any further arguments are dropped; the two SYNOPSIS
     * variants delegate here and give the same output.
     */
    @Override public Expression convertAPPROXIMATE_COUNT_DISTINCT(Function function) { return function("APPROX_COUNT_DISTINCT", arg(function, 0)); }
    @Override public Expression convertAPPROXIMATE_COUNT_DISTINCT_SYNOPSIS(Function function) { return convertAPPROXIMATE_COUNT_DISTINCT(function); }
    @Override public Expression convertAPPROXIMATE_COUNT_DISTINCT_OF_SYNOPSIS(Function function) { return convertAPPROXIMATE_COUNT_DISTINCT(function); }
    /**
     * PERCENTILE_APPROX at the fraction 0.5 is the approximate median; MEDIAN further down uses
     * the exact PERCENTILE instead.
     */
    @Override public Expression convertAPPROXIMATE_MEDIAN(Function function) { return function("PERCENTILE_APPROX", arg(function, 0), doubleValue(0.5)); }
    @Override public Expression convertAPPROXIMATE_PERCENTILE(Function function) {
        // The fraction is read from the call's arguments by getPercentileUsingParameter; only the
        // first argument is kept as the value.
        return function("PERCENTILE_APPROX", arg(function, 0), EngineFunctionUtils.getPercentileUsingParameter(function));
    }
    @Override public Expression convertAVG(Function function) { return function; }
    @Override public Expression convertCASE(Function function) { return function; }
    @Override public Expression convertCAST(Function function) { return function; }
    @Override public Expression convertCEILING(Function function) { return function; }
    @Override public Expression convertCOALESCE(Function function) { return function; }
    @Override public Expression convertCONCAT(Function function) { return function; }
    /** The wall-clock time is read in the source zone and given back in the target zone. */
    @Override public Expression convertCONVERT_TZ(Function function) {
        // CONVERT_TZ(ts, from, to) becomes FROM_UTC_TIMESTAMP(TO_UTC_TIMESTAMP(ts, from), to): the
        // inner call reads ts in the source zone and shifts it to UTC, and the outer one shifts it
        // from UTC into the target zone.
        return function("FROM_UTC_TIMESTAMP", function("TO_UTC_TIMESTAMP", arg(function, 0), arg(function, 1)), arg(function, 2));
    }
    @Override public Expression convertCORR(Function function) { return function; }
    @Override public Expression convertCOUNT(Function function) { return function; }
    // written as SparkSqlStatementTranslator writes the bare time keys
    @Override public Expression convertCURDATE(Function function) { return timeKey("CURRENT_DATE()"); }
    @Override public Expression convertCURRENT_DATE(Expression function) { return timeKey("CURRENT_DATE()"); }
    /**
     * The time of day comes back as an HH:mm:ss string, built by timeOfDay from the current
     * timestamp, not as a timestamp value.
     */
    @Override public Expression convertCURRENT_TIME(Expression function) { return timeOfDay(timeKey("CURRENT_TIMESTAMP()")); }
    @Override public Expression convertCURRENT_TIMESTAMP(Expression function) { return timeKey("CURRENT_TIMESTAMP()"); }
    @Override public Expression convertCURTIME(Function function) { return timeOfDay(timeKey("CURRENT_TIMESTAMP()")); }
    /**
     * TO_DATE with one argument keeps the date and drops any time part.
     */
    @Override public Expression convertDATE(Function function) { return function("TO_DATE", arg(function, 0)); }
    @Override public Expression convertDATE_ADD(Function function) { return dateAdd(function, false); }
    @Override public Expression convertDATE_FORMAT(Function function) {
        // The MySQL format is read as plain text and rebuilt by pattern; for example '%Y-%m-%d'
        // maps Y to yyyy, m to MM and d to dd, giving 'yyyy-MM-dd'.
        return function("DATE_FORMAT", arg(function, 0), pattern(EngineFunctionUtils.getNotEscapedValue(arg(function, 1))));
    }
    @Override public Expression convertDATE_SUB(Function function) { return dateAdd(function, true); }
    @Override public Expression convertDATE_TRUNC(Function function) { return function; }
    /** DATEDIFF(a, b) counts the days from b to a, as in Spark; a third argument is dropped. */
    @Override public Expression convertDATEDIFF(Function function) {
        // With two or fewer arguments the call is handed back as is; only a three-argument call is
        // rebuilt.
        return function.getParameterExprs().size() > 2 ? function("DATEDIFF", arg(function, 0), arg(function, 1)) : function;
    }
    @Override public Expression convertDAY(Function function) { return function; }
    /**
     * 'EEEE' is the full day name, so the result is text such as Monday, not a number.
     */
    @Override public Expression convertDAYNAME(Function function) { return function("DATE_FORMAT", arg(function, 0), string("EEEE")); }
    @Override public Expression convertDAYOFMONTH(Function function) { return function; }
    // Monday is 0, as MySQL's WEEKDAY, which the platform's DAYOFWEEK stands for; Spark's DAYOFWEEK counts Sunday as 1
    @Override public Expression convertDAYOFWEEK(Function function) { return function("WEEKDAY", arg(function, 0)); }
    @Override public Expression convertDAYOFYEAR(Function function) { return function; }
    @Override public Expression convertFIRST_VALUE(Function function) { return function; }
    @Override public Expression convertFIXED(Function function) { return function; }
    @Override public Expression convertFLOOR(Function function) { return function; }
    // MySQL counts days from year 0: 1970-01-01 is day 719528
    @Override public Expression convertFROM_DAYS(Function function) {
        // Worked example: FROM_DAYS(719529) becomes DATE_ADD(DATE '1970-01-01', 719529 - 719528),
        // one day after the epoch.
        return function("DATE_ADD", epoch(), binary(Subtraction.builder(), arg(function, 0), longValue(719528)));
    }
    @Override public Expression convertFROM_UNIXTIME(Function function) {
        // Only a call with a format is rebuilt, its second argument turned into a Spark pattern;
        // FROM_UNIXTIME(n) is handed back unchanged.
        return function.getParameterExprs().size() > 1
                ? function("FROM_UNIXTIME", arg(function, 0), pattern(EngineFunctionUtils.getNotEscapedValue(arg(function, 1)))) : function;
    }
    @Override public Expression convertHOUR(Function function) { return function; }
    @Override public Expression convertIFNULL(Function function) { return function; }
    @Override public Expression convertINITCAP(Function function) { return function; }

    /** INSTR(s, sub[, start]); Spark's INSTR has no start, LOCATE takes the arguments the other way round. */
    @Override
    public Expression convertINSTR(Function function) {
        // Two arguments already match Spark's INSTR(str, substr). Three need LOCATE(substr, str,
        // pos), so the first two are swapped and the start stays last. Any other count is
        // rejected.
        switch (function.getParameterExprs().size()) {
            case 2:
                return function;
            case 3:
                return function("LOCATE", arg(function, 1), arg(function, 0), arg(function, 2));
            default:
                throw unsupported(function);
        }
    }

    @Override public Expression convertLAG(Function function) { return function; }
    @Override public Expression convertLAST_DAY(Function function) { return function; }
    @Override public Expression convertLAST_VALUE(Function function) { return function; }
    @Override public Expression convertLEAD(Function function) { return function; }
    @Override public Expression convertLEFT(Function function) { return function; }
    @Override public Expression convertLENGTH(Function function) { return function; }
    @Override public Expression convertLISTAGG(Function function) {
        // With no separator argument the values are joined with a comma.
        Expression separator = function.getParameterExprs().size() > 1 ? arg(function, 1) : string(",");
        // COLLECT_LIST gathers the values and keeps the call's DISTINCT flag, and CONCAT_WS then
        // joins them. Each value is cast to STRING first so that numbers and dates can be joined
        // as text.
        Function values = Function.builder().withName("COLLECT_LIST").withDistinct(function.isDistinct())
                .withParameters(cast(arg(function, 0), "STRING")).build();
        return function("CONCAT_WS", separator, values);
    }
    @Override public Expression convertLN(Function function) { return function; }
    // The platform's LOG(x) is base 10, Spark's the natural one; LOG(b, x) is alike
    @Override public Expression convertLOG(Function function) {
        // A one-argument LOG becomes LOG10; the two-argument form is handed back unchanged.
        return function.getParameterExprs().size() > 1 ? function : function("LOG10", arg(function, 0));
    }
    @Override public Expression convertLOWER(Function function) { return function; }
    @Override public Expression convertLPAD(Function function) { return function; }
    @Override public Expression convertMAX(Function function) { return function; }
    /**
     * PERCENTILE at 0.5 gives the exact median, unlike the PERCENTILE_APPROX used for
     * APPROXIMATE_MEDIAN.
     */
    @Override public Expression convertMEDIAN(Function function) { return function("PERCENTILE", arg(function, 0), doubleValue(0.5)); }
    @Override public Expression convertMIN(Function function) { return function; }
    @Override public Expression convertMINUTE(Function function) { return function; }
    @Override public Expression convertMOD(Function function) { return function; }
    @Override public Expression convertMONTH(Function function) { return function; }
    @Override public Expression convertMONTHNAME(Function function) { return function("DATE_FORMAT", arg(function, 0), string("MMMM")); }
    @Override public Expression convertNOW(Expression f) { return timeKey("CURRENT_TIMESTAMP()"); }
    @Override public Expression convertNTILE(Function function) { return function; }
    @Override public Expression convertNULLIF(Function function) { return function; }
    @Override public Expression convertNVL(Function function) { return function; }
    @Override public Expression convertOCTET_LENGTH(Function function) { return function; }

    @Override
    public Expression convertONLY_AGG(Function function) {
        // Only the first argument is passed to onlyAgg, which builds the whole result.
        return onlyAgg(arg(function, 0));
    }

    @Override public Expression convertPERCENTILE(Function function) { return function; }
    /**
     * PERCENTILE25, PERCENTILE75 and PERCENTILE99 are exact PERCENTILE calls at the fixed
     * fractions 0.25, 0.75 and 0.99.
     */
    @Override public Expression convertPERCENTILE25(Function function) { return function("PERCENTILE", arg(function, 0), doubleValue(0.25)); }
    @Override public Expression convertPERCENTILE75(Function function) { return function("PERCENTILE", arg(function, 0), doubleValue(0.75)); }
    @Override public Expression convertPERCENTILE99(Function function) { return function("PERCENTILE", arg(function, 0), doubleValue(0.99)); }
    @Override public Expression convertPERCENTILE_CONT(Function function) { return function; }

    /** A period is YYYYMM. */
    @Override
    public Expression convertPERIOD_ADD(Function function) {
        // Worked example: for PERIOD_ADD(202311, 3), period turns 202311 into the first day of
        // that month, ADD_MONTHS moves three months on, DATE_FORMAT 'yyyyMM' writes '202402', and
        // the INT cast gives 202402.
        Expression month = function("ADD_MONTHS", period(arg(function, 0)), arg(function, 1));
        return cast(function("DATE_FORMAT", month, string("yyyyMM")), "INT");
    }

    @Override public Expression convertPERIOD_DIFF(Function function) {
        // Both periods become the first day of their month, so MONTHS_BETWEEN returns a whole
        // number; the INT cast makes it an integer. For example PERIOD_DIFF(202402, 202311) is 3,
        // and it is negative when the first period is earlier.
        return cast(function("MONTHS_BETWEEN", period(arg(function, 0)), period(arg(function, 1))), "INT");
    }
    @Override public Expression convertPOWER(Function function) { return function; }
    @Override public Expression convertPOW(Function function) { return function; }
    @Override public Expression convertQUARTER(Function function) { return function; }
    @Override public Expression convertRAND(Function function) { return ensureFunctionName(function, "RAND"); }
    @Override public Expression convertRANK(Function function) { return function; }
    @Override public Expression convertREPLACE(Function function) { return function; }
    @Override public Expression convertRIGHT(Function function) { return function; }
    @Override public Expression convertROUND(Function function) { return function; }
    @Override public Expression convertRPAD(Function function) { return function; }
    @Override public Expression convertSEC_TO_TIME(Function function) { throw unsupported(function); }
    @Override public Expression convertSECOND(Function function) { return function; }
    @Override public Expression convertSQRT(Function function) { return function; }
    @Override public Expression convertSPLIT_PART(Function function) { return function; }
    // MySQL's STDDEV is the population standard deviation, Spark's the sample one
    @Override public Expression convertSTDDEV(Function function) { return ensureFunctionName(function, "STDDEV_POP"); }
    @Override public Expression convertSTDDEV_POP(Function function) { return function; }
    /**
     * STRPOS(s, sub) keeps its argument order, which is the order Spark's INSTR takes.
     */
    @Override public Expression convertSTRPOS(Function function) { return ensureFunctionName(function, "INSTR"); }

    /** MySQL gives a DATE when the format has no time of day. */
    @Override
    public Expression convertSTR_TO_DATE(Function function) {
        // The format is read as plain text so that its finest date-time part can be looked up.
        String format = EngineFunctionUtils.getNotEscapedValue(arg(function, 1));
        // A part declared after DAY in DateTimePart, such as an hour, minute or second, means the
        // format carries a time of day.
        boolean withTime = EngineFunctionUtils.convertMysqlFormatToDateTimePart(format).compareTo(EngineFunctionUtils.DateTimePart.DAY) > 0;
        // For example '%Y-%m-%d' gives TO_DATE and '%Y-%m-%d %H:%i:%s' gives TO_TIMESTAMP; both
        // get the same Spark pattern.
        return function(withTime ? "TO_TIMESTAMP" : "TO_DATE", arg(function, 0), pattern(format));
    }

    @Override public Expression convertSUBDATE(Function function) { return dateAdd(function, true); }
    @Override public Expression convertSUBSTRING(Function function) { return function; }
    @Override public Expression convertSUBTIME(Function function) { throw unsupported(function); }
    @Override public Expression convertSUM(Function function) { return function; }
    @Override public Expression convertSYSDATE(Function function) { return timeKey("CURRENT_TIMESTAMP()"); }
    /**
     * TIME(x) becomes x written as an HH:mm:ss string through timeOfDay.
     */
    @Override public Expression convertTIME(Function function) { return timeOfDay(arg(function, 0)); }
    /**
     * TIME_FORMAT shares DATE_FORMAT's translation, so any date specifiers in its format are
     * formatted as well.
     */
    @Override public Expression convertTIME_FORMAT(Function function) { return convertDATE_FORMAT(function); }
    @Override public Expression convertTIME_TO_SEC(Function function) {
        Expression time = arg(function, 0);
        // Seconds are built as HOUR*3600 + MINUTE*60, and SECOND is added on the next line; for
        // example 01:02:03 gives 3600 + 120 + 3 = 3723.
        Expression seconds = binary(Addition.builder(), binary(Multiplication.builder(), function("HOUR", time), longValue(3600)),
                binary(Multiplication.builder(), function("MINUTE", time), longValue(60)));
        return parenBinary(Addition.builder(), seconds, function("SECOND", time));
    }
    // The difference is an interval
    @Override public Expression convertTIMEDIFF(Function function) {
        // Both sides are cast to TIMESTAMP so that strings or dates subtract as timestamps.
        return parenBinary(Subtraction.builder(), cast(arg(function, 0), "TIMESTAMP"), cast(arg(function, 1), "TIMESTAMP"));
    }
    @Override public Expression convertTIMESTAMP(Function function) {
        // Only TIMESTAMP(expr) is handled; the two-argument form is rejected.
        if (function.getParameterExprs().size() > 1) {
            throw unsupported(function);
        }
        return cast(arg(function, 0), "TIMESTAMP");
    }
    @Override public Expression convertTO_CHAR(Function function) {
        // A format is first turned from Oracle form into MySQL form by oracleFormatToMySQL and
        // then into a Spark pattern. Without a format the value is just cast to STRING.
        return function.getParameterExprs().size() > 1
                ? function("DATE_FORMAT", arg(function, 0), pattern(oracleFormatToMySQL(arg(function, 1)))) : cast(arg(function, 0), "STRING");
    }
    @Override public Expression convertTO_DATE(Function function) {
        // Same two-step format conversion as TO_CHAR; with one argument the call is handed back
        // unchanged.
        return function.getParameterExprs().size() > 1 ? function("TO_DATE", arg(function, 0), pattern(oracleFormatToMySQL(arg(function, 1)))) : function;
    }
    @Override public Expression convertTO_DAYS(Function function) {
        // TO_DAYS is the reverse of FROM_DAYS: days since the epoch plus 719528, so the day after
        // the epoch gives 1 + 719528 = 719529.
        return parenBinary(Addition.builder(), function("DATEDIFF", arg(function, 0), epoch()), longValue(719528));
    }
    @Override public Expression convertTO_NUMBER(Function function) { return cast(arg(function, 0), "DOUBLE"); }
    @Override public Expression convertTRIM(Function function) {
        // With a second argument the call is renamed BTRIM and keeps its arguments; one-argument
        // TRIM passes through.
        return function.getParameterExprs().size() > 1 ? ensureFunctionName(function, "BTRIM") : function;
    }

    @Override
    public Expression convertTRUNC(Function function) {
        // TRUNC(date, 'MM') with an Oracle format; Spark's TRUNC cuts no numbers
        if (function.getParameterExprs().size() != 2 || !(arg(function, 1) instanceof StringValue)) {
            throw unsupported(function);
        }
        String text = EngineFunctionUtils.getNotEscapedValue(arg(function, 1));
        // A format without % is upper-cased before the lookup, so 'mm' is read as 'MM'; a format
        // holding % is passed as it stands.
        EngineFunctionUtils.DateTimePart part = EngineFunctionUtils.convertOracleFormatToDateTimePart(text.contains("%") ? text : text.toUpperCase());
        // DATE_TRUNC takes the unit first, given as the DateTimePart constant's name, and the date
        // second.
        return function("DATE_TRUNC", string(part.name()), arg(function, 0));
    }

    @Override public Expression convertTRY_CAST(Function function) { throw unsupported(function); }
    @Override public Expression convertUNIX_TIMESTAMP(Function function) { return function; }
    @Override public Expression convertUPPER(Function function) { return function; }
    @Override public Expression convertVAR_POP(Function function) { return function; }

    /** Weeks start on Sunday and week 1 holds January 1; mode 3 is the ISO week. */
    @Override
    public Expression convertWEEK(Function function) {
        if (function.getParameterExprs().size() > 1) {
            // The mode is compared by its printed text, so only a literal 3 is accepted; any other
            // mode or expression is rejected.
            if (!"3".equals(arg(function, 1).toString())) {
                throw unsupported(function);
            }
            // Mode 3, the ISO week, is handed to WEEKOFYEAR with the date alone.
            return convertWEEKOFYEAR(function);
        }
        Expression date = arg(function, 0);
        // days = DAYOFYEAR(d) + DAYOFWEEK(January 1) - 2, counting Sunday as 1. When January 1 is
        // a Sunday, d on January 1 gives 0 and d on January 8 gives 7. When January 1 is a
        // Saturday (7), d on January 2, a Sunday, gives 1 + 7 - 2 + 1 = 7.
        Expression days = binary(Subtraction.builder(), binary(Addition.builder(), function("DAYOFYEAR", date),
                function("DAYOFWEEK", function("TRUNC", date, string("YEAR")))), longValue(2));
        // week = FLOOR(days / 7) + 1. So in the Sunday case January 1 to 7 are week 1 and January
        // 8 starts week 2; in the Saturday case January 1 alone is week 1 and Sunday January 2
        // starts week 2.
        return parenBinary(Addition.builder(), function("FLOOR", binary(Division.builder(), paren(days), longValue(7))), longValue(1));
    }

    @Override public Expression convertWEEKDAY(Function function) { return function; }
    @Override public Expression convertWEEKOFYEAR(Function function) { return function("WEEKOFYEAR", arg(function, 0)); }
    @Override public Expression convertWIDTH_BUCKET(Function function) { return function; }
    @Override public Expression convertYEAR(Function function) { return function; }

    /** A week belongs to the year of its Sunday and is numbered from the first Sunday. */
    @Override
    public Expression convertYEARWEEK(Function function) {
        if (function.getParameterExprs().size() > 1) {
            throw unsupported(function);
        }
        // The Sunday on or before d, found by subtracting DAYOFWEEK(d) - 1 days, since Sunday
        // counts as 1.
        Expression sunday = function("DATE_SUB", arg(function, 0),
                binary(Subtraction.builder(), function("DAYOFWEEK", arg(function, 0)), longValue(1)));
        // Whole weeks between that Sunday and the start of its year: a Sunday on day 1 to 7 gives
        // 0, one on day 8 to 14 gives 1.
        Expression week = function("FLOOR", binary(Division.builder(), parenBinary(Subtraction.builder(), function("DAYOFYEAR", sunday), longValue(1)),
                longValue(7)));
        // YEAR(sunday) * 100 + week + 1. For example a Sunday on day 8 of its year gives year*100
        // + 2, so days before a year's first Sunday count in the previous year.
        return parenBinary(Addition.builder(), binary(Addition.builder(), binary(Multiplication.builder(), function("YEAR", sunday), longValue(100)),
                week), longValue(1));
    }

    private static Expression epoch() {
        // The epoch date that FROM_DAYS and TO_DAYS count from; both use the offset 719528.
        return cast(string("1970-01-01"), "DATE");
    }

    private static Expression timeOfDay(Expression timestamp) {
        return function("DATE_FORMAT", timestamp, string("HH:mm:ss"));
    }

    private static Expression period(Expression period) {
        // For example 202311 is cast to the text '202311' and parsed with 'yyyyMM' into the first
        // day of that month. TO_DATE needs text, hence the cast.
        return function("TO_DATE", cast(period, "STRING"), string("yyyyMM"));
    }

    /**
     * A MySQL format as a Spark datetime pattern; letters that are text are quoted, and the
     * literal escapes its quotes with a backslash, as Spark SQL reads them.
     */
    private static StringValue pattern(String mysqlFormat) {
        StringBuilder b = new StringBuilder();
        // Tracks whether the output is currently inside a quoted literal, so each run of text
        // letters is opened and closed with one quote.
        boolean quoted = false;
        for (int i = 0; i < mysqlFormat.length(); i++) {
            char c = mysqlFormat.charAt(i);
            String token = null;
            // The ++i inside the condition consumes the character after %. For '%%' the second %
            // is then written as a literal, so '%%' gives '%'. A lone % at the end of the format
            // is also written as a literal.
            if (c == '%' && i + 1 < mysqlFormat.length() && mysqlFormat.charAt(++i) != '%') {
                token = FORMAT.get(mysqlFormat.charAt(i));
                if (token == null) {
                    // An unknown specifier is passed to throwFormatError with its % prefix, for
                    // example '%U'.
                    EngineFunctionUtils.throwFormatError("%" + mysqlFormat.charAt(i));
                }
            }
            // Letters outside specifiers must be quoted, because Spark would read them as pattern
            // letters. A quote inside an open literal stays inside it.
            boolean text = token == null && (Character.isLetter(c) || (c == '\'' && quoted));
            // Opens or closes the quoted run only when the text state changes. For example '%d at
            // %H' gives dd 'at' HH: the space before 'at' closes no run, and the space after it
            // closes one.
            if (text != quoted) {
                b.append('\'');
                quoted = text;
            }
            // A single quote is doubled, which Spark reads as a literal quote whether inside or
            // outside a quoted run.
            b.append(token != null ? token : c == '\'' ? "''" : String.valueOf(c));
        }
        // Closes a quoted run that is still open at the end of the format.
        if (quoted) {
            b.append('\'');
        }
        // The value is stored in escaped form, so backslashes are doubled and each quote gets a
        // backslash; dd 'at' HH is stored as dd \'at\' HH.
        return StringValue.builder().withEscapedValue(b.toString().replace("\\", "\\\\").replace("'", "\\'")).buildUnsafe();
    }

    /**
     * DATE_ADD(d, INTERVAL n unit), or ADDDATE(d, n) in days: an interval literal for a number,
     * MAKE_INTERVAL for an expression.
     */
    private Expression dateAdd(Function function, boolean subtract) {
        // The second argument is the amount; in ADDDATE(d, n) it is a bare number of days.
        Expression amount = arg(function, 1);
        String unit = "DAY";
        if (amount instanceof IntervalExpression) {
            unit = ((IntervalExpression) amount).getIntervalType();
            amount = ((IntervalExpression) amount).getParameter();
            // An interval with no separate unit and a text parameter, as in the case below,
            // carries its unit inside the text.
            if (unit == null && amount instanceof StringValue) {
                // INTERVAL '2 day'
                String[] parts = ((StringValue) amount).getNotEscapedValue().trim().split("\\s+");
                // Only exactly two words give a unit. Anything else leaves it null, which becomes
                // empty below and is rejected.
                unit = parts.length == 2 ? parts[1] : null;
                amount = string(parts[0]);
            }
        }
        // Text holding an optionally negative integer becomes a LongValue so it can go into an
        // interval literal; for example '2' becomes 2, while '1.5' stays text.
        if (amount instanceof StringValue && ((StringValue) amount).getNotEscapedValue().trim().matches("-?\\d+")) {
            amount = longValue(Long.parseLong(((StringValue) amount).getNotEscapedValue().trim()));
        }
        // The unit is upper-cased and a trailing S is removed, so 'days', 'Day' and 'DAYS' all
        // give DAY.
        unit = unit == null ? "" : unit.toUpperCase().replaceAll("S$", "");
        if (unit.equals("QUARTER")) {
            unit = "MONTH";
            // QUARTER n becomes MONTH 3n: a literal is multiplied now (2 gives 6), and an
            // expression becomes (expr) * 3.
            amount = amount instanceof LongValue ? longValue(((LongValue) amount).getValue() * 3)
                    : binary(Multiplication.builder(), grouped(amount), longValue(3));
        }
        // Units outside INTERVAL_UNITS, such as MICROSECOND or an empty unit, are rejected.
        if (!INTERVAL_UNITS.contains(unit)) {
            throw unsupported(function);
        }
        Expression interval;
        if (amount instanceof LongValue) {
            // A literal amount becomes an interval literal such as INTERVAL 2 DAY.
            interval = IntervalExpression.interval(amount, unit);
        }
        else {
            // An expression amount becomes MAKE_INTERVAL padded with one zero for each unit before
            // its own. For DAY at index 3 that is MAKE_INTERVAL(0, 0, 0, n), so the order of
            // INTERVAL_UNITS must match MAKE_INTERVAL's arguments.
            List<Expression> parts = new ArrayList<>(Collections.nCopies(INTERVAL_UNITS.indexOf(unit), longValue(0)));
            parts.add(amount);
            interval = function("MAKE_INTERVAL", parts);
        }
        // The subtract flag chooses minus; DATE_SUB and SUBDATE pass true.
        return parenBinary(subtract ? Subtraction.builder() : Addition.builder(), arg(function, 0), interval);
    }
}
