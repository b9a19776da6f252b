/*
 * Each convert method takes one platform function call and returns the Snowflake expression to
 * write in its place. Many return the call untouched. Others build a new Function tree whose
 * arguments are reordered, wrapped or given a bare date-part keyword, and a few throw unsupported.
 * Static tables drive the format patterns (FORMAT_TOKENS), the units that DATE_ADD-style calls
 * accept (DATE_PARTS) and the day names. The private helpers dateAdd and timeToSec hold date
 * arithmetic that several converters share. The instance keeps no state between calls.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.snowflake;

import static net.sf.jsqlparser.expression.CaseExpression.caseExpr;
import static net.sf.jsqlparser.expression.CaseExpression.caseWhen;
import static net.sf.jsqlparser.expression.CastExpression.cast;
import static net.sf.jsqlparser.expression.DoubleValue.doubleValue;
import static net.sf.jsqlparser.expression.Function.function;
import static net.sf.jsqlparser.expression.LongValue.longValue;
import static net.sf.jsqlparser.expression.StringValue.string;
import static net.sf.jsqlparser.expression.WhenClause.when;
import static net.sf.jsqlparser.expression.operators.relational.GreaterThan.greaterThan;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.arg;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.onlyAgg;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.doubleQuotedFormat;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.keyword;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.parenBinary;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.periodAdd;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.periodDiff;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.percentileCont;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.unsupported;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.IntervalExpression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.arithmetic.Multiplication;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.FunctionTranslator;
import net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils;
import net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.DateTimePart;

/**
 * Rewrites the platform's MySQL-like functions into Snowflake's: date arithmetic through DATEADD and
 * DATEDIFF with a bare date part, formats as TO_CHAR patterns, approximate aggregates as APPROX_*.
 */
public class SnowflakeFunctionTranslator implements FunctionTranslator {

    private static final Map<Character, String> FORMAT_TOKENS = ImmutableMap.<Character, String>builder()
            .put('Y', "YYYY").put('y', "YY").put('m', "MM").put('c', "MM").put('d', "DD").put('e', "DD")
            .put('H', "HH24").put('k', "HH24").put('h', "HH12").put('I', "HH12").put('l', "HH12").put('i', "MI")
            .put('s', "SS").put('S', "SS").put('f', "FF6").put('p', "AM").put('b', "MON").put('M', "MMMM")
            .put('a', "DY").put('T', "HH24:MI:SS").put('r', "HH12:MI:SS AM").build();

    /**
     * These are the units dateAdd accepts after upper-casing. Any other unit makes it throw
     * unsupported, including a missing interval type, which String.valueOf turns into NULL.
     */
    private static final Set<String> DATE_PARTS = ImmutableSet.of("YEAR", "QUARTER", "MONTH", "WEEK", "DAY", "HOUR",
            "MINUTE", "SECOND", "MICROSECOND");

    /**
     * The list is ordered Monday first, so index i matches DAYOFWEEKISO value i + 1 in
     * convertDAYNAME.
     */
    private static final List<String> DAY_NAMES = ImmutableList.of("Monday", "Tuesday", "Wednesday", "Thursday",
            "Friday", "Saturday", "Sunday");

    /** MySQL's day number of 1970-01-01 (TO_DAYS). */
    private static final LongValue EPOCH_DAYS = longValue(719528);

    /**
     * No deparser feature changes how a function is written for Snowflake.
     */
    public SnowflakeFunctionTranslator(Set<DeParserConfig.DeParserFeature> enabledFeatures) {
    }

    @Override public Expression convertABS(Function function) { return function; }
    @Override public Expression convertADDDATE(Function function) { return dateAdd(function, false); }

    @Override
    public Expression convertADDTIME(Function function) {
        // ADDTIME(d, t) turns t into seconds since midnight and adds them to d; '01:30:00' adds
        // 5400 seconds. DATEADD takes the unit, then the amount, then the base.
        return function("DATEADD", keyword("SECOND"), timeToSec(arg(function, 1)), arg(function, 0));
    }

    @Override
    public Expression convertAPPROXIMATE_COUNT_DISTINCT(Function function) {
        // Only the first argument is kept; the two synopsis variants below convert the same way.
        return function("APPROX_COUNT_DISTINCT", arg(function, 0));
    }

    @Override
    public Expression convertAPPROXIMATE_COUNT_DISTINCT_SYNOPSIS(Function function) {
        return convertAPPROXIMATE_COUNT_DISTINCT(function);
    }

    @Override
    public Expression convertAPPROXIMATE_COUNT_DISTINCT_OF_SYNOPSIS(Function function) {
        return convertAPPROXIMATE_COUNT_DISTINCT(function);
    }

    @Override
    public Expression convertAPPROXIMATE_MEDIAN(Function function) {
        // The median is the 0.5 approximate percentile.
        return function("APPROX_PERCENTILE", arg(function, 0), doubleValue(0.5));
    }

    @Override
    public Expression convertAPPROXIMATE_PERCENTILE(Function function) {
        return function("APPROX_PERCENTILE", arg(function, 0), EngineFunctionUtils.getPercentileUsingParameter(function));
    }

    @Override public Expression convertAVG(Function function) { return function; }
    @Override public Expression convertCASE(Function function) { return function; }
    @Override public Expression convertCAST(Function function) { return function; }

    @Override
    public Expression convertCEILING(Function function) {
        // Only the name changes; all arguments are kept.
        return function("CEIL", function.getParameterExprs());
    }

    @Override public Expression convertCOALESCE(Function function) { return function; }
    @Override public Expression convertCONCAT(Function function) { return function; }

    @Override
    public Expression convertCONVERT_TZ(Function function) {
        // CONVERT_TZ(d, from, to) is reordered into Snowflake's three-argument form
        // CONVERT_TIMEZONE(from, to, d).
        return function("CONVERT_TIMEZONE", arg(function, 1), arg(function, 2), arg(function, 0));
    }

    @Override public Expression convertCORR(Function function) { return function; }
    @Override public Expression convertCOUNT(Function function) { return function; }
    @Override public Expression convertCURDATE(Function function) { return convertCURRENT_DATE(function); }

    @Override
    public Expression convertCURRENT_DATE(Expression function) {
        // The result is a time key, not a Function, and the argument is ignored; CURDATE, CURTIME,
        // NOW and SYSDATE also end in time keys.
        return TimeKeyExpression.timeKey("CURRENT_DATE()");
    }

    @Override
    public Expression convertCURRENT_TIME(Expression function) {
        return TimeKeyExpression.timeKey("CURRENT_TIME()");
    }

    @Override
    public Expression convertCURRENT_TIMESTAMP(Expression function) {
        return TimeKeyExpression.timeKey("CURRENT_TIMESTAMP()");
    }

    @Override public Expression convertCURTIME(Function function) { return convertCURRENT_TIME(function); }
    @Override public Expression convertDATE(Function function) { return function; }
    @Override public Expression convertDATE_ADD(Function function) { return dateAdd(function, false); }

    @Override
    public Expression convertDATE_FORMAT(Function function) {
        // The format argument's text is read here, at translation time, and rewritten through
        // FORMAT_TOKENS; the date argument stays an expression.
        return function("TO_CHAR", arg(function, 0), doubleQuotedFormat(EngineFunctionUtils.getNotEscapedValue(arg(function, 1)), FORMAT_TOKENS));
    }

    /**
     * DATE_SUB and SUBDATE go through the same helper as DATE_ADD, with the amount negated.
     */
    @Override public Expression convertDATE_SUB(Function function) { return dateAdd(function, true); }
    @Override public Expression convertDATE_TRUNC(Function function) { return function; }

    /**
     * DATEDIFF(a, b) counts the days from b to a; a third argument is dropped.
     */
    @Override
    public Expression convertDATEDIFF(Function function) {
        // If a is ten days after b, this gives DATEDIFF(DAY, b, a) = 10, since Snowflake counts
        // from its second argument to its third.
        return function("DATEDIFF", keyword("DAY"), arg(function, 1), arg(function, 0));
    }

    @Override public Expression convertDAY(Function function) { return function; }

    /**
     * Snowflake's DAYNAME gives 'Mon'; MySQL's the full name.
     */
    @Override
    public Expression convertDAYNAME(Function function) {
        // DAYOFWEEKISO runs from 1 (Monday) to 7 (Sunday), and each value gets a WHEN naming
        // DAY_NAMES at index value - 1; for example, 3 gives 'Wednesday'.
        return caseExpr(function("DAYOFWEEKISO", arg(function, 0)), IntStream.range(0, DAY_NAMES.size())
                .mapToObj(i -> when(longValue(i + 1), string(DAY_NAMES.get(i)))).collect(Collectors.toList()), null);
    }

    @Override public Expression convertDAYOFMONTH(Function function) { return function; }

    /**
     * Monday = 0 as for MySQL (WEEKDAY), whatever WEEK_START the session has.
     */
    @Override
    public Expression convertDAYOFWEEK(Function function) {
        // For example, Monday gives 1 - 1 = 0 and Sunday gives 7 - 1 = 6.
        return parenBinary(Subtraction.builder(), function("DAYOFWEEKISO", arg(function, 0)), longValue(1));
    }

    @Override public Expression convertDAYOFYEAR(Function function) { return function; }
    @Override public Expression convertFIRST_VALUE(Function function) { return function; }
    @Override public Expression convertFIXED(Function function) { return function; }
    @Override public Expression convertFLOOR(Function function) { return function; }

    @Override
    public Expression convertFROM_DAYS(Function function) {
        // FROM_DAYS(n) adds n - 719528 days to 1970-01-01, so n = 719528 gives that day itself and
        // n = 719529 the next day.
        return function("DATEADD", keyword("DAY"), parenBinary(Subtraction.builder(), arg(function, 0), EPOCH_DAYS),
                function("TO_DATE", string("1970-01-01")));
    }

    @Override
    public Expression convertFROM_UNIXTIME(Function function) {
        // With a format argument, the timestamp is turned into text by TO_CHAR through
        // FORMAT_TOKENS; without one, the timestamp itself is returned.
        Expression timestamp = function("TO_TIMESTAMP", arg(function, 0));
        if (function.getParameterExprs().size() > 1) {
            return function("TO_CHAR", timestamp, doubleQuotedFormat(EngineFunctionUtils.getNotEscapedValue(arg(function, 1)), FORMAT_TOKENS));
        }
        return timestamp;
    }

    @Override public Expression convertHOUR(Function function) { return function; }
    @Override public Expression convertIFNULL(Function function) { return function; }
    @Override public Expression convertINITCAP(Function function) { return function; }

    @Override
    public Expression convertINSTR(Function function) {
        // INSTR(str, sub) becomes POSITION(sub, str), because POSITION looks for its first
        // argument inside its second; a third argument stays last as the start position.
        return function.getParameterExprs().size() > 2
                ? function("POSITION", arg(function, 1), arg(function, 0), arg(function, 2))
                : function("POSITION", arg(function, 1), arg(function, 0));
    }

    @Override public Expression convertLAG(Function function) { return function; }
    @Override public Expression convertLAST_DAY(Function function) { return function; }
    @Override public Expression convertLAST_VALUE(Function function) { return function; }
    @Override public Expression convertLEAD(Function function) { return function; }
    @Override public Expression convertLEFT(Function function) { return function; }
    @Override public Expression convertLENGTH(Function function) { return function; }
    @Override public Expression convertLISTAGG(Function function) { return function; }

    /**
     * A value that is not positive gives NULL, as in MySQL, instead of an error.
     */
    @Override
    public Expression convertLN(Function function) {
        Expression value = arg(function, 0);
        // LN(0) gives a CASE whose only branch is false, so the result is NULL, while LN(5) passes
        // through. The argument expression is written twice: once in the test and once in the
        // call.
        return caseWhen(null, null, when(greaterThan(value, longValue(0)), function("LN", value)));
    }

    /**
     * LOG(x) is base 10; Snowflake's LOG always takes the base first.
     */
    @Override
    public Expression convertLOG(Function function) {
        boolean withBase = function.getParameterExprs().size() > 1;
        Expression value = arg(function, withBase ? 1 : 0);
        // LOG(100) becomes LOG(10, 100) = 2, and LOG(2, 8) keeps base 2 first, giving 3. Only the
        // value, not the base, is tested for being positive.
        Expression log = function("LOG", withBase ? arg(function, 0) : longValue(10), value);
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
        // MONTHNAME gives 'Jan'; MMMM is the full name
        return function("TO_CHAR", arg(function, 0), string("MMMM"));
    }

    @Override public Expression convertNOW(Expression f) { return TimeKeyExpression.timeKey("CURRENT_TIMESTAMP()"); }
    @Override public Expression convertNTILE(Function function) { return function; }
    @Override public Expression convertNULLIF(Function function) { return function; }
    @Override public Expression convertNVL(Function function) { return function; }
    @Override public Expression convertOCTET_LENGTH(Function function) { return function; }

    @Override
    public Expression convertONLY_AGG(Function function) {
        return onlyAgg(arg(function, 0));
    }

    @Override
    public Expression convertPERCENTILE(Function function) {
        // The argument order is swapped so the fraction comes first: PERCENTILE(x, p) gives
        // percentileCont(p, x). The fixed-percentile converters below pass a constant fraction the
        // same way.
        return percentileCont(arg(function, 1), arg(function, 0));
    }

    @Override
    public Expression convertPERCENTILE25(Function function) {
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

    @Override public Expression convertPERIOD_ADD(Function function) { return periodAdd(function, false); }
    @Override public Expression convertPERIOD_DIFF(Function function) { return periodDiff(function, false); }

    @Override public Expression convertPOWER(Function function) { return function; }
    @Override public Expression convertPOW(Function function) { return function; }
    @Override public Expression convertQUARTER(Function function) { return function; }

    /**
     * RANDOM is a 64-bit integer in Snowflake; UNIFORM scales it to a float in [0, 1].
     */
    @Override
    public Expression convertRAND(Function function) {
        // Float bounds make UNIFORM return a float rather than an integer. Any RAND argument is
        // handed on to RANDOM, so RAND(7) uses RANDOM(7).
        return function("UNIFORM", cast(longValue(0), "FLOAT"), cast(longValue(1), "FLOAT"),
                function("RANDOM", function.getParameterExprs()));
    }

    @Override public Expression convertRANK(Function function) { return function; }
    @Override public Expression convertREPLACE(Function function) { return function; }
    @Override public Expression convertRIGHT(Function function) { return function; }
    @Override public Expression convertROUND(Function function) { return function; }
    @Override public Expression convertRPAD(Function function) { return function; }

    @Override
    public Expression convertSEC_TO_TIME(Function function) {
        // SEC_TO_TIME(n) adds n seconds to midnight; 3661 gives 01:01:01.
        return function("DATEADD", keyword("SECOND"), arg(function, 0), function("TO_TIME", string("00:00:00")));
    }

    @Override public Expression convertSECOND(Function function) { return function; }
    @Override public Expression convertSQRT(Function function) { return function; }
    @Override public Expression convertSPLIT_PART(Function function) { return function; }
    @Override public Expression convertSTDDEV(Function function) { return function; }
    @Override public Expression convertSTDDEV_POP(Function function) { return function; }

    @Override
    public Expression convertSTRPOS(Function function) {
        // This is the same swap as in INSTR: STRPOS(str, sub) searches for sub, so sub goes first.
        return function("POSITION", arg(function, 1), arg(function, 0));
    }

    /**
     * TO_DATE when the format holds no time part, else TO_TIMESTAMP, with the format as a
     * Snowflake pattern.
     */
    @Override
    public Expression convertSTR_TO_DATE(Function function) {
        String mysqlFormat = EngineFunctionUtils.getNotEscapedValue(arg(function, 1));
        // This relies on DateTimePart listing coarser parts before DAY. A format whose finest part
        // is DAY or coarser is parsed to a date; one with hours or finer is parsed to a timestamp.
        boolean dateOnly = EngineFunctionUtils.convertMysqlFormatToDateTimePart(mysqlFormat).ordinal()
                <= DateTimePart.DAY.ordinal();
        return function(dateOnly ? "TO_DATE" : "TO_TIMESTAMP", arg(function, 0), doubleQuotedFormat(mysqlFormat, FORMAT_TOKENS));
    }

    @Override public Expression convertSUBDATE(Function function) { return dateAdd(function, true); }
    @Override public Expression convertSUBSTRING(Function function) { return function; }

    @Override
    public Expression convertSUBTIME(Function function) {
        // SUBTIME(d, t) works like ADDTIME with the seconds multiplied by -1, so '00:01:00' moves
        // d back 60 seconds.
        return function("DATEADD", keyword("SECOND"), parenBinary(Multiplication.builder(), longValue(-1), timeToSec(arg(function, 1))),
                arg(function, 0));
    }

    @Override public Expression convertSUM(Function function) { return function; }

    @Override
    public Expression convertSYSDATE(Function function) {
        return TimeKeyExpression.timeKey("CURRENT_TIMESTAMP()");
    }

    @Override public Expression convertTIME(Function function) { return function("TO_TIME", arg(function, 0)); }
    /**
     * TIME_FORMAT shares DATE_FORMAT's conversion, so hour letters map through the same
     * FORMAT_TOKENS.
     */
    @Override public Expression convertTIME_FORMAT(Function function) { return convertDATE_FORMAT(function); }
    @Override public Expression convertTIME_TO_SEC(Function function) { return timeToSec(arg(function, 0)); }

    @Override
    public Expression convertTIMEDIFF(Function function) {
        // TIMEDIFF(a, b) counts the seconds from b to a and adds them to midnight; if a is one
        // hour and five minutes after b, the result is 01:05:00.
        return function("DATEADD", keyword("SECOND"), function("DATEDIFF", keyword("SECOND"), arg(function, 1), arg(function, 0)),
                function("TO_TIME", string("00:00:00")));
    }

    @Override
    public Expression convertTIMESTAMP(Function function) {
        Expression timestamp = function("TO_TIMESTAMP", arg(function, 0));
        if (function.getParameterExprs().size() > 1) {
            // TIMESTAMP(d, t) adds t's seconds since midnight to d, as ADDTIME does.
            return function("DATEADD", keyword("SECOND"), timeToSec(arg(function, 1)), timestamp);
        }
        return timestamp;
    }

    @Override public Expression convertTO_CHAR(Function function) { return function; }
    @Override public Expression convertTO_DATE(Function function) { return function; }

    @Override
    public Expression convertTO_DAYS(Function function) {
        // This is the inverse of FROM_DAYS: the days from 1970-01-01 to d plus 719528, so that
        // epoch day itself gives 719528.
        return parenBinary(Addition.builder(), function("DATEDIFF", keyword("DAY"), function("TO_DATE", string("1970-01-01")),
                arg(function, 0)), EPOCH_DAYS);
    }

    @Override public Expression convertTO_NUMBER(Function function) { return function; }
    @Override public Expression convertTRIM(Function function) { return function; }

    /**
     * TRUNC(d[, 'MM']) truncates a date to the finest part of its Oracle format (DD when absent).
     */
    @Override
    public Expression convertTRUNC(Function function) {
        // Without a format, the date truncates to DAY; otherwise the Oracle format's text, such as
        // 'MM', picks the part, and the part's enum name is passed as a string literal.
        DateTimePart part = function.getParameterExprs().size() > 1
                ? EngineFunctionUtils.convertOracleFormatToDateTimePart(EngineFunctionUtils.getNotEscapedValue(arg(function, 1)))
                : DateTimePart.DAY;
        return function("DATE_TRUNC", string(part.name()), arg(function, 0));
    }

    @Override public Expression convertTRY_CAST(Function function) { return function; }

    @Override
    public Expression convertUNIX_TIMESTAMP(Function function) {
        // UNIX_TIMESTAMP() with no argument uses the current timestamp; EPOCH_SECOND is written as
        // a bare keyword.
        Expression timestamp = function.getParameterExprs().isEmpty()
                ? TimeKeyExpression.timeKey("CURRENT_TIMESTAMP()") : arg(function, 0);
        return function("DATE_PART", keyword("EPOCH_SECOND"), timestamp);
    }

    @Override public Expression convertUPPER(Function function) { return function; }
    @Override public Expression convertVAR_POP(Function function) { return function; }

    /**
     * WEEK(d): weeks start on Sunday and the one holding January 1 is week 1, i.e.
     * FLOOR((day of year - Sunday-based weekday + 5) / 7) + 1.
     */
    @Override
    public Expression convertWEEK(Function function) {
        // Only the one-argument form is converted; a second argument (a week mode) is refused.
        if (function.getParameterExprs().size() > 1) {
            throw unsupported(function);
        }
        Expression date = arg(function, 0);
        // MOD(DAYOFWEEKISO, 7) turns ISO 1 to 7 into Sunday = 0 through Saturday = 6.
        Expression sundayBased = function("MOD", function("DAYOFWEEKISO", date), longValue(7));
        Expression days = parenBinary(Addition.builder(), parenBinary(Subtraction.builder(), function("DAYOFYEAR", date), sundayBased),
                longValue(5));
        // If January 1 is a Wednesday, it has day 1 and weekday 3, so FLOOR((1 - 3 + 5) / 7) + 1 =
        // 1. The Sunday after it, day 5 with weekday 0, gives FLOOR(10 / 7) + 1 = 2.
        return parenBinary(Addition.builder(), function("FLOOR", parenBinary(Division.builder(), days, longValue(7))), longValue(1));
    }

    @Override public Expression convertWEEKDAY(Function function) { return convertDAYOFWEEK(function); }
    /**
     * WEEKOFYEAR maps to ISO weeks and keeps only the first argument.
     */
    @Override public Expression convertWEEKOFYEAR(Function function) { return function("WEEKISO", arg(function, 0)); }
    @Override public Expression convertWIDTH_BUCKET(Function function) { return function; }
    @Override public Expression convertYEAR(Function function) { return function; }
    /**
     * YEARWEEK always throws, whatever its arguments.
     */
    @Override public Expression convertYEARWEEK(Function function) { throw unsupported(function); }

    /**
     * DATE_ADD(d, INTERVAL n unit) and ADDDATE(d, n) (days) as DATEADD(unit, n, d); subtracting
     * negates n.
     */
    private Expression dateAdd(Function function, boolean subtract) {
        // ADDDATE(d, n) with a plain number means n days, hence the DAY default.
        Expression amount = arg(function, 1);
        String unit = "DAY";
        if (amount instanceof IntervalExpression) {
            // String.valueOf keeps a null interval type from throwing here; it becomes NULL, which
            // then fails the DATE_PARTS check.
            unit = String.valueOf(((IntervalExpression) amount).getIntervalType()).toUpperCase();
            amount = ((IntervalExpression) amount).getParameter();
        }
        if (!DATE_PARTS.contains(unit)) {
            throw unsupported(function);
        }
        if (subtract) {
            // A long literal is negated in place, so DATE_SUB(d, INTERVAL 3 MONTH) gives
            // DATEADD(MONTH, -3, d); any other amount is multiplied by -1.
            amount = amount instanceof LongValue ? longValue(-((LongValue) amount).getValue())
                    : parenBinary(Multiplication.builder(), longValue(-1), amount);
        }
        return function("DATEADD", keyword(unit), amount, arg(function, 0));
    }

    private static Expression timeToSec(Expression time) {
        // This gives seconds since midnight as the seconds DATEDIFF counts from 00:00:00 to the
        // value read as a time; '02:00:00' gives 7200.
        return function("DATEDIFF", keyword("SECOND"), function("TO_TIME", string("00:00:00")), function("TO_TIME", time));
    }
}
