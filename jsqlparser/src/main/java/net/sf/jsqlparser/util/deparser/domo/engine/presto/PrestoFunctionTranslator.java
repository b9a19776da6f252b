/*
 * Rewrites each function call the FunctionTranslator interface hands over into an expression tree
 * for Presto or Trino, built from static factories such as function, cast, string, longValue and
 * timeKey rather than from SQL text. Each convert method either returns its input unchanged,
 * passes it to ensureFunctionName with a Presto name, throws the exception built by unsupported,
 * or builds a new call from arguments read with arg(function, i). Date arithmetic goes through
 * dateAdd and addTime, which both end in a Presto DATE_ADD(unit, amount, value) with a signed
 * amount. String literals given as dates pass through temporal so that they are cast to TIMESTAMP.
 * The only field is the constant UNITS set, so instances keep no state between calls.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.presto;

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

import java.util.Set;
import java.util.stream.Collectors;

import net.sf.jsqlparser.expression.AtTimeZoneExpression;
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
 * Rewrites the platform's MySQL-like functions into Presto and Trino ones. Their DATE_FORMAT and
 * DATE_PARSE take MySQL format specifiers, so formats pass unchanged; bare time keys come here
 * too, through convertTimeKeyExpression.
 */
public class PrestoFunctionTranslator implements FunctionTranslator {

    /**
     * Units dateAdd accepts once it has upper-cased them and removed one trailing S: "days"
     * becomes DAY and passes, while MICROSECOND or an empty unit makes it throw.
     */
    private static final Set<String> UNITS = Set.of("MILLISECOND", "SECOND", "MINUTE", "HOUR", "DAY", "WEEK", "MONTH", "QUARTER", "YEAR");

    /**
     * Returning the argument itself keeps the call exactly as parsed, name and arguments alike;
     * every other one-line "return function" below does the same.
     */
    @Override public Expression convertABS(Function function) { return function; }
    /**
     * ADDDATE and DATE_ADD share dateAdd; SUBDATE and DATE_SUB further down pass true so that the
     * amount is negated.
     */
    @Override public Expression convertADDDATE(Function function) { return dateAdd(function, false); }
    @Override public Expression convertADDTIME(Function function) { return addTime(function, false); }
    /**
     * Only the first argument is kept, and the two synopsis variants below delegate here.
     */
    @Override public Expression convertAPPROXIMATE_COUNT_DISTINCT(Function function) { return function("APPROX_DISTINCT", arg(function, 0)); }
    @Override public Expression convertAPPROXIMATE_COUNT_DISTINCT_SYNOPSIS(Function function) { return convertAPPROXIMATE_COUNT_DISTINCT(function); }
    @Override public Expression convertAPPROXIMATE_COUNT_DISTINCT_OF_SYNOPSIS(Function function) { return convertAPPROXIMATE_COUNT_DISTINCT(function); }
    @Override public Expression convertAPPROXIMATE_MEDIAN(Function function) { return percentile(arg(function, 0), doubleValue(0.5)); }
    @Override public Expression convertAPPROXIMATE_PERCENTILE(Function function) {
        // The value is the first argument, and the fraction comes from getPercentileUsingParameter
        // in the shared helper class.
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
        // Parameters are replaced on a builder started from the original call: string literals
        // stay, and every other argument, columns included, is wrapped in CAST(... AS VARCHAR), so
        // CONCAT('id-', 42) becomes CONCAT('id-', CAST(42 AS VARCHAR)).
        return Function.builder(function).withParameters(function.getParameterExprs().stream()
                .map(e -> e instanceof StringValue ? e : cast(e, "VARCHAR")).collect(Collectors.toList())).build();
    }

    /** The wall-clock time is read in the source zone and given back in the target zone. */
    @Override
    public Expression convertCONVERT_TZ(Function function) {
        // The target zone must be a string literal, because withTimeZone takes a StringValue and
        // the cast further down depends on this check.
        if (!(arg(function, 2) instanceof StringValue)) {
            throw unsupported(function);
        }
        // WITH_TIMEZONE attaches the source zone to the timestamp without moving it, AT TIME ZONE
        // then shifts it to the target zone, and the outer cast drops the zone again; for example,
        // noon read as UTC becomes 07:00 in a zone five hours behind.
        Expression zoned = function("WITH_TIMEZONE", cast(arg(function, 0), "TIMESTAMP"), arg(function, 1));
        return cast(AtTimeZoneExpression.builder().withParameter(zoned).withTimeZone((StringValue) arg(function, 2)).build(), "TIMESTAMP");
    }

    @Override public Expression convertCORR(Function function) { return function; }
    @Override public Expression convertCOUNT(Function function) { return function; }
    // MySQL's times carry no zone, which LOCALTIME and LOCALTIMESTAMP match
    @Override public Expression convertCURDATE(Function function) { return timeKey("CURRENT_DATE"); }
    @Override public Expression convertCURRENT_DATE(Expression function) { return timeKey("CURRENT_DATE"); }
    @Override public Expression convertCURRENT_TIME(Expression function) { return timeKey("LOCALTIME"); }
    @Override public Expression convertCURRENT_TIMESTAMP(Expression function) { return timeKey("LOCALTIMESTAMP"); }
    @Override public Expression convertCURTIME(Function function) { return timeKey("LOCALTIME"); }
    /**
     * Casting to DATE also drops the time of day from a timestamp.
     */
    @Override public Expression convertDATE(Function function) { return cast(arg(function, 0), "DATE"); }
    @Override public Expression convertDATE_ADD(Function function) { return dateAdd(function, false); }
    /**
     * Only the value goes through temporal; the format is passed on as written.
     */
    @Override public Expression convertDATE_FORMAT(Function function) { return function("DATE_FORMAT", temporal(arg(function, 0)), arg(function, 1)); }
    @Override public Expression convertDATE_SUB(Function function) { return dateAdd(function, true); }
    /**
     * The unit is the first argument and is passed as written; only the value in second place goes
     * through temporal.
     */
    @Override public Expression convertDATE_TRUNC(Function function) { return function("DATE_TRUNC", arg(function, 0), temporal(arg(function, 1))); }
    /** DATEDIFF(a, b) counts the days from b to a, ignoring the time; a third argument is dropped. */
    @Override public Expression convertDATEDIFF(Function function) {
        // The arguments are swapped because Presto's DATE_DIFF(unit, start, end) gives end minus
        // start, so b is the start. Both are cast to DATE first, so 23:59 on one day and 00:01 on
        // the next still differ by 1.
        return function("DATE_DIFF", string("day"), cast(arg(function, 1), "DATE"), cast(arg(function, 0), "DATE"));
    }
    @Override public Expression convertDAY(Function function) { return function("DAY", temporal(arg(function, 0))); }
    @Override public Expression convertDAYNAME(Function function) { return function("DATE_FORMAT", temporal(arg(function, 0)), string("%W")); }
    @Override public Expression convertDAYOFMONTH(Function function) { return convertDAY(function); }
    // Monday is 0, as MySQL's WEEKDAY, which the platform's DAYOFWEEK stands for
    @Override public Expression convertDAYOFWEEK(Function function) {
        // Presto's DAY_OF_WEEK runs from 1 for Monday to 7 for Sunday, so subtracting 1 gives 0 to
        // 6, and parenBinary keeps the subtraction together inside larger expressions.
        return parenBinary(Subtraction.builder(), function("DAY_OF_WEEK", temporal(arg(function, 0))), longValue(1));
    }
    @Override public Expression convertDAYOFYEAR(Function function) { return function("DAY_OF_YEAR", temporal(arg(function, 0))); }
    @Override public Expression convertFIRST_VALUE(Function function) { return function; }
    @Override public Expression convertFIXED(Function function) { return function; }
    @Override public Expression convertFLOOR(Function function) { return function; }
    // MySQL counts days from year 0: 1970-01-01 is day 719528
    @Override public Expression convertFROM_DAYS(Function function) {
        // Subtracting 719528 turns the MySQL day number into days since the Unix epoch, which
        // DATE_ADD adds to epoch(); FROM_DAYS(719529) is one day after the epoch.
        return function("DATE_ADD", string("day"), binary(Subtraction.builder(), arg(function, 0), longValue(719528)), epoch());
    }
    @Override public Expression convertFROM_UNIXTIME(Function function) {
        // The one-argument form is kept as it is; with a format, the converted timestamp is
        // wrapped in DATE_FORMAT, and the format is passed as written.
        return function.getParameterExprs().size() > 1
                ? function("DATE_FORMAT", function("FROM_UNIXTIME", arg(function, 0)), arg(function, 1)) : function;
    }
    @Override public Expression convertHOUR(Function function) { return function("HOUR", temporal(arg(function, 0))); }
    @Override public Expression convertIFNULL(Function function) { return ensureFunctionName(function, "COALESCE"); }
    /**
     * No translation exists here, so this always throws.
     */
    @Override public Expression convertINITCAP(Function function) { throw unsupported(function); }
    @Override public Expression convertINSTR(Function function) {
        // Only the two-argument form is renamed to STRPOS, which takes the string and then the
        // substring, in the same order; any other argument count throws.
        if (function.getParameterExprs().size() != 2) {
            throw unsupported(function);
        }
        return ensureFunctionName(function, "STRPOS");
    }
    @Override public Expression convertLAG(Function function) { return function; }
    @Override public Expression convertLAST_DAY(Function function) { return function("LAST_DAY_OF_MONTH", temporal(arg(function, 0))); }
    @Override public Expression convertLAST_VALUE(Function function) { return function; }
    @Override public Expression convertLEAD(Function function) { return function; }
    /**
     * Presto's SUBSTR counts positions from 1, so LEFT(s, n) becomes SUBSTR(s, 1, n).
     */
    @Override public Expression convertLEFT(Function function) { return function("SUBSTR", arg(function, 0), longValue(1), arg(function, 1)); }
    @Override public Expression convertLENGTH(Function function) { return function; }
    @Override public Expression convertLISTAGG(Function function) {
        // With only the value given, the separator is a comma.
        Expression separator = function.getParameterExprs().size() > 1 ? arg(function, 1) : string(",");
        // A fresh builder sets only the ARRAY_AGG name, the DISTINCT flag of the original call and
        // the value cast to VARCHAR.
        Function values = Function.builder().withName("ARRAY_AGG").withDistinct(function.isDistinct())
                .withParameters(cast(arg(function, 0), "VARCHAR")).build();
        // ARRAY_JOIN joins the collected strings with the separator, so the values a and b give
        // 'a,b' by default.
        return function("ARRAY_JOIN", values, separator);
    }
    @Override public Expression convertLN(Function function) { return function; }
    // The platform's LOG(x) is base 10 and LOG(b, x) base b, as Presto's LOG(b, x)
    @Override public Expression convertLOG(Function function) {
        return function.getParameterExprs().size() > 1 ? function : function("LOG10", arg(function, 0));
    }
    @Override public Expression convertLOWER(Function function) { return function; }
    @Override public Expression convertLPAD(Function function) { return pad(function); }
    @Override public Expression convertMAX(Function function) { return function; }
    @Override public Expression convertMEDIAN(Function function) { return percentile(arg(function, 0), doubleValue(0.5)); }
    @Override public Expression convertMIN(Function function) { return function; }
    @Override public Expression convertMINUTE(Function function) { return function("MINUTE", temporal(arg(function, 0))); }
    @Override public Expression convertMOD(Function function) { return function; }
    @Override public Expression convertMONTH(Function function) { return function("MONTH", temporal(arg(function, 0))); }
    @Override public Expression convertMONTHNAME(Function function) { return function("DATE_FORMAT", temporal(arg(function, 0)), string("%M")); }
    /**
     * NOW, like SYSDATE below, maps to LOCALTIMESTAMP and ignores any arguments.
     */
    @Override public Expression convertNOW(Expression f) { return timeKey("LOCALTIMESTAMP"); }
    @Override public Expression convertNTILE(Function function) { return function; }
    @Override public Expression convertNULLIF(Function function) { return function; }
    @Override public Expression convertNVL(Function function) { return ensureFunctionName(function, "COALESCE"); }
    /**
     * TO_UTF8 yields the bytes of the string, so LENGTH counts bytes rather than characters: a
     * single two-byte character gives 2.
     */
    @Override public Expression convertOCTET_LENGTH(Function function) { return function("LENGTH", function("TO_UTF8", arg(function, 0))); }

    @Override
    public Expression convertONLY_AGG(Function function) {
        return onlyAgg(arg(function, 0));
    }

    /**
     * Unlike the fixed variants below, the fraction is the second argument as given.
     */
    @Override public Expression convertPERCENTILE(Function function) { return percentile(arg(function, 0), arg(function, 1)); }
    @Override public Expression convertPERCENTILE25(Function function) { return percentile(arg(function, 0), doubleValue(0.25)); }
    @Override public Expression convertPERCENTILE75(Function function) { return percentile(arg(function, 0), doubleValue(0.75)); }
    @Override public Expression convertPERCENTILE99(Function function) { return percentile(arg(function, 0), doubleValue(0.99)); }
    @Override public Expression convertPERCENTILE_CONT(Function function) { return function; }

    /** A period is YYYYMM. */
    @Override
    public Expression convertPERIOD_ADD(Function function) {
        // The period is parsed to the first day of its month, and DATE_ADD adds the months so that
        // the year carries over: adding 2 to a December period gives February of the next year.
        // The result is formatted back as %Y%m and cast to INTEGER.
        Expression month = function("DATE_ADD", string("month"), arg(function, 1), period(arg(function, 0)));
        return cast(function("DATE_FORMAT", month, string("%Y%m")), "INTEGER");
    }

    @Override public Expression convertPERIOD_DIFF(Function function) {
        // Like DATEDIFF, the second period is the start, so the result counts months from it to
        // the first period.
        return function("DATE_DIFF", string("month"), period(arg(function, 1)), period(arg(function, 0)));
    }
    @Override public Expression convertPOWER(Function function) { return function; }
    @Override public Expression convertPOW(Function function) { return function; }
    @Override public Expression convertQUARTER(Function function) { return function("QUARTER", temporal(arg(function, 0))); }
    // RANDOM(n) is an integer below n here, not a seed
    @Override public Expression convertRAND(Function function) { return function("RANDOM"); }
    @Override public Expression convertRANK(Function function) { return function; }
    @Override public Expression convertREPLACE(Function function) { return function; }
    @Override public Expression convertRIGHT(Function function) {
        // The start position is LENGTH(s) - n + 1; for 'hello' and 3 that is 5 - 3 + 1 = 3, so
        // SUBSTR returns 'llo'.
        Expression start = binary(Addition.builder(), binary(Subtraction.builder(), function("LENGTH", arg(function, 0)), grouped(arg(function, 1))),
                longValue(1));
        // GREATEST raises a start below 1 to 1: for 'hi' and 5 the start 2 - 5 + 1 = -2 becomes 1,
        // so the whole string is returned rather than a position counted from the end.
        return function("SUBSTR", arg(function, 0), function("GREATEST", start, longValue(1)));
    }
    @Override public Expression convertROUND(Function function) { return function; }
    @Override public Expression convertRPAD(Function function) { return pad(function); }
    /**
     * The seconds are added to the TIME midnight, so the result is a TIME.
     */
    @Override public Expression convertSEC_TO_TIME(Function function) { return function("DATE_ADD", string("second"), arg(function, 0), midnight()); }
    @Override public Expression convertSECOND(Function function) { return function("SECOND", temporal(arg(function, 0))); }
    @Override public Expression convertSQRT(Function function) { return function; }
    @Override public Expression convertSPLIT_PART(Function function) { return function; }
    // MySQL's STDDEV is the population standard deviation
    @Override public Expression convertSTDDEV(Function function) { return ensureFunctionName(function, "STDDEV_POP"); }
    @Override public Expression convertSTDDEV_POP(Function function) { return function; }
    @Override public Expression convertSTRPOS(Function function) { return function; }
    /**
     * The format is passed as written, and Presto's DATE_PARSE returns a timestamp.
     */
    @Override public Expression convertSTR_TO_DATE(Function function) { return function("DATE_PARSE", arg(function, 0), arg(function, 1)); }
    @Override public Expression convertSUBDATE(Function function) { return dateAdd(function, true); }
    @Override public Expression convertSUBSTRING(Function function) { return ensureFunctionName(function, "SUBSTR"); }
    @Override public Expression convertSUBTIME(Function function) { return addTime(function, true); }
    @Override public Expression convertSUM(Function function) { return function; }
    @Override public Expression convertSYSDATE(Function function) { return timeKey("LOCALTIMESTAMP"); }
    @Override public Expression convertTIME(Function function) { return cast(arg(function, 0), "TIME"); }
    /**
     * TIME_FORMAT uses the same translation as DATE_FORMAT, including the temporal cast of its
     * first argument.
     */
    @Override public Expression convertTIME_FORMAT(Function function) { return convertDATE_FORMAT(function); }
    @Override public Expression convertTIME_TO_SEC(Function function) {
        // The difference runs from midnight to the value cast to TIME, so '01:02:03' gives 3600 +
        // 120 + 3 = 3723.
        return function("DATE_DIFF", string("second"), midnight(), cast(arg(function, 0), "TIME"));
    }
    // The difference is an INTERVAL DAY TO SECOND
    @Override public Expression convertTIMEDIFF(Function function) {
        // Both operands go through temporal, so two string literals are subtracted as timestamps
        // rather than as strings.
        return parenBinary(Subtraction.builder(), temporal(arg(function, 0)), temporal(arg(function, 1)));
    }
    @Override public Expression convertTIMESTAMP(Function function) {
        // With two arguments, TIMESTAMP(a, b) is treated as ADDTIME(a, b).
        return function.getParameterExprs().size() > 1 ? addTime(function, false) : cast(arg(function, 0), "TIMESTAMP");
    }
    @Override public Expression convertTO_CHAR(Function function) {
        // oracleFormatToMySQL rewrites the Oracle format into MySQL specifiers, and single quotes
        // are doubled before the result becomes a string literal; without a format the value is
        // simply cast to VARCHAR.
        return function.getParameterExprs().size() > 1
                ? function("DATE_FORMAT", temporal(arg(function, 0)), string(oracleFormatToMySQL(arg(function, 1)).replace("'", "''")))
                : cast(arg(function, 0), "VARCHAR");
    }
    @Override public Expression convertTO_DATE(Function function) {
        // Same format handling as TO_CHAR, but the text is parsed by DATE_PARSE; without a format
        // it is cast to DATE.
        return function.getParameterExprs().size() > 1
                ? function("DATE_PARSE", arg(function, 0), string(oracleFormatToMySQL(arg(function, 1)).replace("'", "''")))
                : cast(arg(function, 0), "DATE");
    }
    @Override public Expression convertTO_DAYS(Function function) {
        // Inverse of FROM_DAYS: days from the epoch plus 719528, so the epoch itself gives 719528.
        return parenBinary(Addition.builder(), function("DATE_DIFF", string("day"), epoch(), cast(arg(function, 0), "DATE")), longValue(719528));
    }
    /**
     * Any format argument is dropped, and the value is always cast to DOUBLE.
     */
    @Override public Expression convertTO_NUMBER(Function function) { return cast(arg(function, 0), "DOUBLE"); }
    @Override public Expression convertTRIM(Function function) { return function; }

    @Override
    public Expression convertTRUNC(Function function) {
        // TRUNC(date, 'MM') with an Oracle format; a number is cut by TRUNCATE
        if (function.getParameterExprs().size() != 2 || !(arg(function, 1) instanceof StringValue)) {
            // Any other argument count, or a second argument that is not a string literal, keeps
            // all the arguments under the name TRUNCATE.
            return ensureFunctionName(function, "TRUNCATE");
        }
        String text = EngineFunctionUtils.getNotEscapedValue(arg(function, 1));
        // The text is upper-cased unless it holds %, so MySQL-style specifiers, where case matters
        // (%m against %M), keep their case.
        EngineFunctionUtils.DateTimePart part = EngineFunctionUtils.convertOracleFormatToDateTimePart(text.contains("%") ? text : text.toUpperCase());
        // The enum constant's name, lower-cased, becomes the DATE_TRUNC unit, so a part named
        // MONTH gives 'month'.
        return function("DATE_TRUNC", string(part.name().toLowerCase()), temporal(arg(function, 0)));
    }

    @Override public Expression convertTRY_CAST(Function function) { throw unsupported(function); }
    @Override public Expression convertUNIX_TIMESTAMP(Function function) {
        // With no argument, the current timestamp is converted.
        return function("TO_UNIXTIME", function.getParameterExprs().isEmpty() ? timeKey("CURRENT_TIMESTAMP") : temporal(arg(function, 0)));
    }
    @Override public Expression convertUPPER(Function function) { return function; }
    @Override public Expression convertVAR_POP(Function function) { return function; }

    /** Weeks start on Sunday and week 1 holds January 1; mode 3 is the ISO week. */
    @Override
    public Expression convertWEEK(Function function) {
        if (function.getParameterExprs().size() > 1) {
            // The mode is compared as text, so only a literal 3 is accepted, and it maps to
            // WEEK_OF_YEAR; any other mode throws.
            if (!"3".equals(arg(function, 1).toString())) {
                throw unsupported(function);
            }
            return convertWEEKOFYEAR(function);
        }
        Expression date = temporal(arg(function, 0));
        // DAY_OF_WEEK of January 1 taken modulo 7 maps Sunday from 7 to 0 and leaves Monday to
        // Saturday as 1 to 6, which gives the number of days from the Sunday on or before January
        // 1.
        Expression firstDay = function("MOD", function("DAY_OF_WEEK", function("DATE_TRUNC", string("year"), date)), longValue(7));
        // Zero-based count of days from that Sunday to the date.
        Expression days = binary(Subtraction.builder(), binary(Addition.builder(), function("DAY_OF_YEAR", date), firstDay), longValue(1));
        // paren keeps the whole sum under the integer division. With January 1 on a Wednesday (3),
        // January 4 gives (4 + 3 - 1) / 7 + 1 = 1, and the Sunday after it, January 5, gives 7 / 7
        // + 1 = 2.
        return parenBinary(Addition.builder(), binary(Division.builder(), paren(days), longValue(7)), longValue(1));
    }

    @Override public Expression convertWEEKDAY(Function function) { return convertDAYOFWEEK(function); }
    @Override public Expression convertWEEKOFYEAR(Function function) { return function("WEEK_OF_YEAR", temporal(arg(function, 0))); }
    @Override public Expression convertWIDTH_BUCKET(Function function) { return function; }
    @Override public Expression convertYEAR(Function function) { return function("YEAR", temporal(arg(function, 0))); }

    /** A week belongs to the year of its Sunday and is numbered from the first Sunday. */
    @Override
    public Expression convertYEARWEEK(Function function) {
        // A mode argument is not supported and throws.
        if (function.getParameterExprs().size() > 1) {
            throw unsupported(function);
        }
        Expression date = temporal(arg(function, 0));
        // Stepping back DAY_OF_WEEK mod 7 days leaves a Sunday where it is, moves a Monday back 1
        // and a Saturday back 6, so this yields the Sunday that starts the week.
        Expression sunday = function("DATE_ADD", string("day"), SignedExpression.builder().withSign('-')
                .withExpression(function("MOD", function("DAY_OF_WEEK", date), longValue(7))).build(), date);
        // Zero-based week number of that Sunday within its own year.
        Expression week = binary(Division.builder(), parenBinary(Subtraction.builder(), function("DAY_OF_YEAR", sunday), longValue(1)), longValue(7));
        // The year of the Sunday times 100 plus the week, counted from 1; a Sunday on day 10 of
        // its year gives (10 - 1) / 7 = 1, so the result is year * 100 + 2.
        return parenBinary(Addition.builder(), binary(Addition.builder(), binary(Multiplication.builder(), function("YEAR", sunday), longValue(100)),
                week), longValue(1));
    }

    /** A string literal is not taken for a timestamp by the date functions. */
    private static Expression temporal(Expression expression) {
        // Other expressions, columns included, are left as they are.
        return expression instanceof StringValue ? cast(expression, "TIMESTAMP") : expression;
    }

    private static Expression epoch() {
        // Day 0 for FROM_DAYS and TO_DAYS, paired with the offset 719528.
        return cast(string("1970-01-01"), "DATE");
    }

    private static Expression midnight() {
        // Zero point for TIME_TO_SEC, SEC_TO_TIME and addTime.
        return cast(string("00:00:00"), "TIME");
    }

    private static Expression period(Expression period) {
        // The number is cast to VARCHAR so DATE_PARSE can read it as %Y%m, which gives the first
        // day of that month.
        return function("DATE_PARSE", cast(period, "VARCHAR"), string("%Y%m"));
    }

    private static Expression percentile(Expression value, Expression fraction) {
        // Every median and percentile variant ends here, so their results are approximate.
        return function("APPROX_PERCENTILE", value, fraction);
    }

    /** LPAD and RPAD need the padding; MySQL's two-argument form pads with spaces. */
    private static Expression pad(Function function) {
        // With three or more arguments the call is kept; otherwise it is rebuilt under its own
        // name with ' ' as the padding, so LPAD(x, 5) becomes LPAD(x, 5, ' ').
        return function.getParameterExprs().size() > 2 ? function : function(function.getName(), arg(function, 0), arg(function, 1), string(" "));
    }

    private static Expression negate(Expression amount) {
        // An integer literal is negated in place (3 becomes -3); anything else is wrapped in a
        // minus sign over the grouped amount.
        return amount instanceof LongValue ? longValue(-((LongValue) amount).getValue())
                : SignedExpression.builder().withSign('-').withExpression(grouped(amount)).build();
    }

    private Expression addTime(Function function, boolean subtract) {
        // The second argument is cast to TIME and measured in milliseconds from midnight, so
        // '01:30:00' gives 5400000, which is then added to, or with subtract taken from, the first
        // argument.
        Expression millis = function("DATE_DIFF", string("millisecond"), midnight(), cast(arg(function, 1), "TIME"));
        return function("DATE_ADD", string("millisecond"), subtract ? negate(millis) : millis, temporal(arg(function, 0)));
    }

    /** DATE_ADD(d, INTERVAL n unit), or ADDDATE(d, n) in days. */
    private Expression dateAdd(Function function, boolean subtract) {
        // With no INTERVAL, as in ADDDATE(d, n), the amount is the plain second argument and the
        // unit stays DAY.
        Expression amount = arg(function, 1);
        String unit = "DAY";
        if (amount instanceof IntervalExpression) {
            // The interval's type and its value are split apart, so INTERVAL 2 DAY gives the unit
            // DAY and the amount 2.
            unit = ((IntervalExpression) amount).getIntervalType();
            amount = ((IntervalExpression) amount).getParameter();
            if (unit == null && amount instanceof StringValue) {
                // INTERVAL '2 day'
                String[] parts = ((StringValue) amount).getNotEscapedValue().trim().split("\\s+");
                // Only text of exactly two words yields a unit; any other shape leaves it null,
                // and it is rejected below.
                unit = parts.length == 2 ? parts[1] : null;
                amount = string(parts[0]);
            }
        }
        // A string holding only an integer, optionally negative, becomes a LongValue so negate can
        // flip it: '-5' becomes -5, while '1.5' stays a string.
        if (amount instanceof StringValue && ((StringValue) amount).getNotEscapedValue().trim().matches("-?\\d+")) {
            amount = longValue(Long.parseLong(((StringValue) amount).getNotEscapedValue().trim()));
        }
        // A null unit becomes an empty string, which UNITS never contains, and a trailing plural S
        // is removed: DAYS becomes DAY.
        unit = unit == null ? "" : unit.toUpperCase().replaceAll("S$", "");
        if (!UNITS.contains(unit)) {
            throw unsupported(function);
        }
        // DATE_SUB(d, INTERVAL 2 DAY) becomes DATE_ADD('day', -2, d).
        return function("DATE_ADD", string(unit.toLowerCase()), subtract ? negate(amount) : amount, temporal(arg(function, 0)));
    }
}
