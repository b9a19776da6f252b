/*
 * Rewrites each call of the platform's function set into an Oracle expression tree, one converter
 * per function, returning the input Function unchanged, the result of ensureFunctionName with an
 * Oracle name, a newly built expression, or throwing the exception built by unsupported. Time
 * parts go through datePart, which reads a TO_CHAR element back as a number, and format patterns
 * through toCharFormat and the FORMAT table. Interval arithmetic goes through dateAdd, which sends
 * month-based units to ADD_MONTHS and the rest to NUMTODSINTERVAL, while ADDTIME, SUBTIME and
 * two-argument TIMESTAMP share timeAdd. The only fields are static immutable maps and constants,
 * so no state is kept between calls.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.oracle;

import static net.sf.jsqlparser.expression.CastExpression.cast;
import static net.sf.jsqlparser.expression.ExtractExpression.extract;
import static net.sf.jsqlparser.expression.Function.function;
import static net.sf.jsqlparser.expression.LongValue.longValue;
import static net.sf.jsqlparser.expression.NullValue.nullValue;
import static net.sf.jsqlparser.expression.Parenthesis.paren;
import static net.sf.jsqlparser.expression.StringValue.string;
import static net.sf.jsqlparser.expression.TimeKeyExpression.timeKey;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.arg;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.onlyAgg;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.binary;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.grouped;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.parenBinary;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.percentileCont;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.periodAdd;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.periodDiff;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.unsupported;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import net.sf.jsqlparser.expression.AnalyticExpression;
import net.sf.jsqlparser.expression.AnalyticType;
import net.sf.jsqlparser.expression.AtTimeZoneExpression;
import net.sf.jsqlparser.expression.DateTimeLiteralExpression;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.IntervalExpression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.OrderByClause;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.Concat;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.arithmetic.Multiplication;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.util.deparser.domo.FunctionTranslator;
import net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils;

/**
 * Rewrites the platform's MySQL-like functions into Oracle ones. Oracle has no TIME type and its
 * EXTRACT takes no time fields from a DATE, so time parts go through TO_CHAR.
 */
public class OracleFunctionTranslator implements FunctionTranslator {

    /** MySQL DATE_FORMAT specifiers as TO_CHAR elements; "FM" marks those written in fill mode (unpadded). */
    private static final Map<Character, String> FORMAT = ImmutableMap.<Character, String>builder()
            .put('a', "Dy").put('b', "Mon").put('c', "FMMM").put('D', "FMDDth").put('d', "DD").put('e', "FMDD")
            .put('f', "FF6").put('H', "HH24").put('h', "HH12").put('I', "HH12").put('i', "MI").put('j', "DDD")
            .put('k', "FMHH24").put('l', "FMHH12").put('M', "FMMonth").put('m', "MM").put('p', "AM")
            .put('r', "HH12:MI:SS AM").put('S', "SS").put('s', "SS").put('T', "HH24:MI:SS").put('v', "IW")
            .put('W', "FMDay").put('x', "IYYY").put('Y', "YYYY").put('y', "YY").build();

    /** DATE_TRUNC units as TRUNC formats. */
    private static final Map<String, String> TRUNC_FORMAT = ImmutableMap.<String, String>builder()
            .put("YEAR", "YYYY").put("QUARTER", "Q").put("MONTH", "MM").put("WEEK", "IW").put("DAY", "DD")
            .put("HOUR", "HH24").put("MINUTE", "MI").build();

    /**
     * The Unix epoch as an Oracle DATE literal, the base that FROM_UNIXTIME adds seconds to and
     * UNIX_TIMESTAMP subtracts.
     */
    private static final Expression EPOCH = DateTimeLiteralExpression.dateTimeLiteral("'1970-01-01'", DateTimeLiteralExpression.DateTime.DATE);

    /** MySQL day numbers count from year 0; Julian day 1721060 is MySQL's day 0. */
    private static final LongValue JULIAN_OFFSET = longValue(1721060);

    /**
     * Pass-through converters hand back the very same Function object, not a copy.
     */
    @Override public Expression convertABS(Function function) { return function; }
    @Override public Expression convertADDDATE(Function function) { return dateAdd(function, false); }
    /**
     * ADDTIME adds its time to the first argument itself; convertTIMESTAMP passes a cast value as
     * the base instead.
     */
    @Override public Expression convertADDTIME(Function function) { return timeAdd(function, arg(function, 0), false); }
    @Override public Expression convertAPPROXIMATE_COUNT_DISTINCT(Function function) {
        // Only the first argument is kept; the two synopsis variants below delegate here.
        return function("APPROX_COUNT_DISTINCT", arg(function, 0));
    }
    @Override public Expression convertAPPROXIMATE_COUNT_DISTINCT_SYNOPSIS(Function function) { return convertAPPROXIMATE_COUNT_DISTINCT(function); }
    @Override public Expression convertAPPROXIMATE_COUNT_DISTINCT_OF_SYNOPSIS(Function function) { return convertAPPROXIMATE_COUNT_DISTINCT(function); }
    @Override public Expression convertAPPROXIMATE_MEDIAN(Function function) { return function("MEDIAN", arg(function, 0)); }
    @Override public Expression convertAPPROXIMATE_PERCENTILE(Function function) {
        return percentileCont(EngineFunctionUtils.getPercentileUsingParameter(function), arg(function, 0));
    }
    @Override public Expression convertAVG(Function function) { return function; }
    @Override public Expression convertCASE(Function function) { return function; }
    @Override public Expression convertCAST(Function function) { return function; }
    /**
     * CEILING is given Oracle's name CEIL through ensureFunctionName.
     */
    @Override public Expression convertCEILING(Function function) { return ensureFunctionName(function, "CEIL"); }
    @Override public Expression convertCOALESCE(Function function) { return function; }

    @Override
    public Expression convertCONCAT(Function function) {
        // Oracle's CONCAT takes two arguments
        Expression concat = grouped(arg(function, 0));
        // Folding left turns CONCAT(a, b, c) into two nested Concat nodes over the grouped a, b
        // and c, so any count of arguments reduces to the binary operator.
        for (int i = 1; i < function.getParameterExprs().size(); i++) {
            concat = binary(Concat.builder(), concat, grouped(arg(function, i)));
        }
        // Only a Concat chain gets outer parentheses; a single argument comes back as its grouped
        // form.
        return concat instanceof Concat ? paren(concat) : concat;
    }

    @Override
    public Expression convertCONVERT_TZ(Function function) {
        // The target zone must be a string literal, because the AT TIME ZONE node takes a
        // StringValue; any other expression throws.
        if (!(arg(function, 2) instanceof StringValue)) {
            throw unsupported(function);
        }
        // FROM_TZ attaches the source zone from the second argument to the value cast as
        // TIMESTAMP.
        Function inSource = function("FROM_TZ", cast(arg(function, 0), "TIMESTAMP"), arg(function, 1));
        // The value is moved into the target zone and cast back to TIMESTAMP, which drops the zone
        // from the result.
        return cast(AtTimeZoneExpression.builder().withParameter(inSource).withTimeZone((StringValue) arg(function, 2)).build(), "TIMESTAMP");
    }

    @Override public Expression convertCORR(Function function) { return function; }
    @Override public Expression convertCOUNT(Function function) { return function; }
    /**
     * CURDATE and CURTIME delegate to CURRENT_DATE and CURRENT_TIME; arguments are ignored.
     */
    @Override public Expression convertCURDATE(Function function) { return convertCURRENT_DATE(function); }
    // Oracle's CURRENT_DATE holds the time of day as well
    @Override public Expression convertCURRENT_DATE(Expression function) { return function("TRUNC", timeKey("CURRENT_DATE")); }
    /**
     * With no TIME type, the current time is returned as HH24:MI:SS text.
     */
    @Override public Expression convertCURRENT_TIME(Expression function) { return function("TO_CHAR", timeKey("LOCALTIMESTAMP"), string("HH24:MI:SS")); }
    // MySQL's timestamps carry no zone, as LOCALTIMESTAMP
    @Override public Expression convertCURRENT_TIMESTAMP(Expression function) { return timeKey("LOCALTIMESTAMP"); }
    @Override public Expression convertCURTIME(Function function) { return convertCURRENT_TIME(function); }
    /**
     * TRUNC with no format clears the time of day, leaving the date at midnight.
     */
    @Override public Expression convertDATE(Function function) { return function("TRUNC", arg(function, 0)); }
    @Override public Expression convertDATE_ADD(Function function) { return dateAdd(function, false); }
    @Override public Expression convertDATE_FORMAT(Function function) { return function("TO_CHAR", arg(function, 0), toCharFormat(arg(function, 1))); }
    @Override public Expression convertDATE_SUB(Function function) { return dateAdd(function, true); }

    @Override
    public Expression convertDATE_TRUNC(Function function) {
        // The unit must be a string literal whose upper-cased text is a TRUNC_FORMAT key, so
        // 'week' becomes IW and truncates to Monday; a column or an unlisted unit such as SECOND
        // gives null.
        String format = arg(function, 0) instanceof StringValue
                ? TRUNC_FORMAT.get(((StringValue) arg(function, 0)).getNotEscapedValue().toUpperCase()) : null;
        if (format == null) {
            throw unsupported(function);
        }
        // The unit comes first in DATE_TRUNC but second in TRUNC, so the order is swapped.
        return function("TRUNC", arg(function, 1), string(format));
    }

    @Override public Expression convertDATEDIFF(Function function) {
        // Subtracting DATEs gives days, and TRUNC on both drops times of day, so 01:00 on one day
        // as the first argument and 23:00 the day before as the second give 1 rather than a small
        // fraction.
        return parenBinary(Subtraction.builder(), function("TRUNC", arg(function, 0)), function("TRUNC", arg(function, 1)));
    }
    /**
     * DAY and DAYOFMONTH read the day through EXTRACT; MONTH and YEAR do the same below.
     */
    @Override public Expression convertDAY(Function function) { return extract("DAY", arg(function, 0)); }
    /**
     * FM suppresses the blank padding TO_CHAR adds to names; MONTHNAME does the same with FMMonth.
     */
    @Override public Expression convertDAYNAME(Function function) { return function("TO_CHAR", arg(function, 0), string("FMDay")); }
    @Override public Expression convertDAYOFMONTH(Function function) { return convertDAY(function); }
    // Monday is 0, as MySQL's WEEKDAY, which the platform's DAYOFWEEK stands for; IW weeks start on Monday
    @Override public Expression convertDAYOFWEEK(Function function) {
        // TRUNC(d, 'IW') is the Monday of d's ISO week, so the day difference is 0 on Monday and 6
        // on Sunday.
        return parenBinary(Subtraction.builder(), function("TRUNC", arg(function, 0)), function("TRUNC", arg(function, 0), string("IW")));
    }
    /**
     * Day of year, hour, minute, second, quarter and ISO week are all read through datePart with
     * their TO_CHAR element.
     */
    @Override public Expression convertDAYOFYEAR(Function function) { return datePart(function, "DDD"); }
    @Override public Expression convertFIRST_VALUE(Function function) { return function; }
    @Override public Expression convertFIXED(Function function) { return function; }
    @Override public Expression convertFLOOR(Function function) { return function; }
    @Override public Expression convertFROM_DAYS(Function function) {
        // Adding JULIAN_OFFSET turns a platform day number into a Julian day, which TO_DATE reads
        // with the J element: day 366 becomes Julian day 1721426.
        return function("TO_DATE", function("TO_CHAR", binary(Addition.builder(), arg(function, 0), JULIAN_OFFSET)), string("J"));
    }
    @Override public Expression convertFROM_UNIXTIME(Function function) {
        // The seconds become a day-to-second interval added to EPOCH, so 90 gives 00:01:30 on the
        // epoch day with no zone shift.
        Expression date = parenBinary(Addition.builder(), EPOCH, function("NUMTODSINTERVAL", arg(function, 0), string("SECOND")));
        // A second argument formats the result through toCharFormat; otherwise the bare value is
        // returned.
        return function.getParameterExprs().size() > 1 ? function("TO_CHAR", date, toCharFormat(arg(function, 1))) : date;
    }
    @Override public Expression convertHOUR(Function function) { return datePart(function, "HH24"); }
    /**
     * IFNULL is given the name NVL through ensureFunctionName.
     */
    @Override public Expression convertIFNULL(Function function) { return ensureFunctionName(function, "NVL"); }
    @Override public Expression convertINITCAP(Function function) { return function; }
    @Override public Expression convertINSTR(Function function) { return function; }
    @Override public Expression convertLAG(Function function) { return function; }
    @Override public Expression convertLAST_DAY(Function function) { return function; }
    @Override public Expression convertLAST_VALUE(Function function) { return function; }
    @Override public Expression convertLEAD(Function function) { return function; }
    /**
     * LEFT(s, n) becomes SUBSTR(s, 1, n), the first n characters.
     */
    @Override public Expression convertLEFT(Function function) { return function("SUBSTR", arg(function, 0), longValue(1), arg(function, 1)); }
    @Override public Expression convertLENGTH(Function function) { return function; }

    /**
     * LISTAGG keeps its name, arguments and DISTINCT flag but is rebuilt as an analytic expression
     * with WITHIN GROUP ordered by NULL, a constant that supplies the clause without choosing an
     * order.
     */
    @Override
    public Expression convertLISTAGG(Function function) {
        // Before 19c Oracle requires the WITHIN GROUP clause
        return AnalyticExpression.builder().withName(function.getName()).withExpressionList(function.getParameters())
                .withDistinct(function.isDistinct()).withType(AnalyticType.WITHIN_GROUP)
                .withWithinGroupOrderBy(orderBy(nullValue())).build();
    }

    @Override public Expression convertLN(Function function) { return function; }
    // The platform's LOG(x) is base 10; Oracle's LOG always takes the base
    @Override public Expression convertLOG(Function function) {
        // One argument becomes LOG(10, x); the two-argument form already takes the base first and
        // passes unchanged.
        return function.getParameterExprs().size() == 1 ? function("LOG", longValue(10), arg(function, 0)) : function;
    }
    @Override public Expression convertLOWER(Function function) { return function; }
    @Override public Expression convertLPAD(Function function) { return function; }
    @Override public Expression convertMAX(Function function) { return function; }
    @Override public Expression convertMEDIAN(Function function) { return function; }
    @Override public Expression convertMIN(Function function) { return function; }
    @Override public Expression convertMINUTE(Function function) { return datePart(function, "MI"); }
    @Override public Expression convertMOD(Function function) { return function; }
    @Override public Expression convertMONTH(Function function) { return extract("MONTH", arg(function, 0)); }
    @Override public Expression convertMONTHNAME(Function function) { return function("TO_CHAR", arg(function, 0), string("FMMonth")); }
    /**
     * NOW and CURRENT_TIMESTAMP both give LOCALTIMESTAMP, while SYSDATE keeps Oracle's own
     * SYSDATE.
     */
    @Override public Expression convertNOW(Expression f) { return timeKey("LOCALTIMESTAMP"); }
    @Override public Expression convertNTILE(Function function) { return function; }
    @Override public Expression convertNULLIF(Function function) { return function; }
    @Override public Expression convertNVL(Function function) { return function; }
    /**
     * OCTET_LENGTH is given the name LENGTHB, Oracle's length in bytes.
     */
    @Override public Expression convertOCTET_LENGTH(Function function) { return ensureFunctionName(function, "LENGTHB"); }

    @Override
    public Expression convertONLY_AGG(Function function) {
        // ONLY takes exactly one argument; other counts are rejected before onlyAgg builds the
        // aggregate.
        if (function.getParameterExprs().size() != 1) {
            throw new IllegalArgumentException("Incorrect number of parameters for ONLY function");
        }
        return onlyAgg(arg(function, 0));
    }

    /**
     * PERCENTILE(x, p) has the fraction second, so the arguments are swapped for percentileCont.
     */
    @Override public Expression convertPERCENTILE(Function function) { return percentileCont(arg(function, 1), arg(function, 0)); }
    @Override public Expression convertPERCENTILE25(Function function) { return percentileCont(DoubleValue.doubleValue(0.25), arg(function, 0)); }
    @Override public Expression convertPERCENTILE75(Function function) { return percentileCont(DoubleValue.doubleValue(0.75), arg(function, 0)); }
    @Override public Expression convertPERCENTILE99(Function function) { return percentileCont(DoubleValue.doubleValue(0.99), arg(function, 0)); }
    @Override public Expression convertPERCENTILE_CONT(Function function) { return function; }

    @Override public Expression convertPERIOD_ADD(Function function) { return periodAdd(function, false); }
    @Override public Expression convertPERIOD_DIFF(Function function) { return periodDiff(function, false); }
    @Override public Expression convertPOWER(Function function) { return function; }
    @Override public Expression convertPOW(Function function) { return ensureFunctionName(function, "POWER"); }
    @Override public Expression convertQUARTER(Function function) { return datePart(function, "Q"); }
    /**
     * Any seed argument is dropped, since DBMS_RANDOM.VALUE is called with none.
     */
    @Override public Expression convertRAND(Function function) { return function("DBMS_RANDOM.VALUE"); }
    @Override public Expression convertRANK(Function function) { return function; }
    @Override public Expression convertREPLACE(Function function) { return function; }
    @Override public Expression convertRIGHT(Function function) {
        // The start is LENGTH(s) - n + 1, so RIGHT('abcde', 2) starts at 4 and gives 'de'.
        Expression start = binary(Addition.builder(), binary(Subtraction.builder(), function("LENGTH", arg(function, 0)), grouped(arg(function, 1))),
                longValue(1));
        // GREATEST keeps the start at 1 or above, since a negative start makes Oracle's SUBSTR
        // count from the end: RIGHT('abc', 5) gives -1, clamped to 1, so the whole string returns.
        return function("SUBSTR", arg(function, 0), function("GREATEST", start, longValue(1)));
    }
    @Override public Expression convertROUND(Function function) { return function; }
    @Override public Expression convertRPAD(Function function) { return function; }
    /**
     * The seconds become an INTERVAL DAY TO SECOND rather than a time of day, so 90000 gives one
     * day and one hour.
     */
    @Override public Expression convertSEC_TO_TIME(Function function) { return function("NUMTODSINTERVAL", arg(function, 0), string("SECOND")); }
    @Override public Expression convertSECOND(Function function) { return datePart(function, "SS"); }
    @Override public Expression convertSQRT(Function function) { return function; }
    @Override public Expression convertSPLIT_PART(Function function) { throw unsupported(function); }
    // MySQL's STDDEV is the population standard deviation
    @Override public Expression convertSTDDEV(Function function) { return ensureFunctionName(function, "STDDEV_POP"); }
    @Override public Expression convertSTDDEV_POP(Function function) { return function; }
    @Override public Expression convertSTRPOS(Function function) { return ensureFunctionName(function, "INSTR"); }
    /**
     * STR_TO_DATE parses through TO_DATE with the same pattern conversion as DATE_FORMAT.
     */
    @Override public Expression convertSTR_TO_DATE(Function function) { return function("TO_DATE", arg(function, 0), toCharFormat(arg(function, 1))); }
    @Override public Expression convertSUBDATE(Function function) { return dateAdd(function, true); }
    // SUBSTRING(s FROM p FOR n) holds its arguments as named parameters, in SUBSTR's order
    @Override public Expression convertSUBSTRING(Function function) {
        // Without named parameters the call already lists SUBSTR's arguments and only takes the
        // new name.
        return function.getNamedParameters() == null ? ensureFunctionName(function, "SUBSTR")
                : function("SUBSTR", function.getNamedParameters().getExpressions());
    }
    @Override public Expression convertSUBTIME(Function function) { return timeAdd(function, arg(function, 0), true); }
    @Override public Expression convertSUM(Function function) { return function; }
    @Override public Expression convertSYSDATE(Function function) { return timeKey("SYSDATE"); }
    /**
     * TIME returns the time of day as HH24:MI:SS text, the same form as CURRENT_TIME.
     */
    @Override public Expression convertTIME(Function function) { return function("TO_CHAR", arg(function, 0), string("HH24:MI:SS")); }
    /**
     * TIME_FORMAT is handled exactly as DATE_FORMAT.
     */
    @Override public Expression convertTIME_FORMAT(Function function) { return convertDATE_FORMAT(function); }
    /**
     * The SSSSS element gives the seconds since midnight, from 0 to 86399.
     */
    @Override public Expression convertTIME_TO_SEC(Function function) { return datePart(function, "SSSSS"); }
    @Override public Expression convertTIMEDIFF(Function function) {
        // Both sides are cast to TIMESTAMP, so the difference is an INTERVAL DAY TO SECOND rather
        // than a number of days.
        return parenBinary(Subtraction.builder(), cast(arg(function, 0), "TIMESTAMP"), cast(arg(function, 1), "TIMESTAMP"));
    }
    @Override public Expression convertTIMESTAMP(Function function) {
        Expression timestamp = cast(arg(function, 0), "TIMESTAMP");
        // A second argument is a time added through timeAdd to the cast value, not to the raw
        // first argument.
        return function.getParameterExprs().size() > 1 ? timeAdd(function, timestamp, false) : timestamp;
    }
    @Override public Expression convertTO_CHAR(Function function) { return function; }
    @Override public Expression convertTO_DATE(Function function) { return function; }
    @Override public Expression convertTO_DAYS(Function function) {
        // The J element gives the Julian day, and subtracting JULIAN_OFFSET gives the platform's
        // day number, the inverse of FROM_DAYS.
        return parenBinary(Subtraction.builder(), datePart(function, "J"), JULIAN_OFFSET);
    }
    @Override public Expression convertTO_NUMBER(Function function) { return function; }
    @Override public Expression convertTRIM(Function function) { return function; }
    @Override public Expression convertTRUNC(Function function) { return function; }
    @Override public Expression convertTRY_CAST(Function function) { throw unsupported(function); }
    @Override public Expression convertUNIX_TIMESTAMP(Function function) {
        // With no argument the local current timestamp is used; casting to DATE drops fractional
        // seconds.
        Expression date = cast(function.getParameterExprs().isEmpty() ? timeKey("LOCALTIMESTAMP") : arg(function, 0), "DATE");
        // DATE subtraction gives days as a fraction; multiplying by SECONDS_IN_DAY gives seconds,
        // and ROUND removes the error of that fraction, so half a day after EPOCH gives half a
        // day's seconds.
        return function("ROUND", binary(Multiplication.builder(), parenBinary(Subtraction.builder(), date, EPOCH), EngineFunctionUtils.SECONDS_IN_DAY));
    }
    @Override public Expression convertUPPER(Function function) { return function; }
    /**
     * VAR_POP exists under the same name in Oracle and passes unchanged.
     */
    @Override public Expression convertVAR_POP(Function function) { return function; }

    @Override
    public Expression convertWEEK(Function function) {
        // A mode argument sends the call to the ISO-week branch; only the one-argument form is
        // computed below.
        if (function.getParameterExprs().size() > 1) {
            // Only mode 3, the ISO week, has an Oracle counterpart
            if (!"3".equals(arg(function, 1).toString())) {
                // The mode is compared by its printed SQL text, so it must print exactly as 3.
                throw unsupported(function);
            }
            return convertWEEKOFYEAR(function);
        }
        // Weeks start on Sunday and week 1 holds January 1; its Sunday is the day before the IW week of January 2
        Expression date = arg(function, 0);
        // firstSunday holds the Monday that starts the IW week of January 2, one day after the
        // Sunday named in the comment above.
        Expression firstSunday = function("TRUNC", binary(Addition.builder(), function("TRUNC", date, string("YYYY")), longValue(1)), string("IW"));
        // Adding 1 counts days from that Sunday, so the Sunday itself gives 0 and the next Sunday
        // 7.
        Expression days = binary(Addition.builder(), binary(Subtraction.builder(), function("TRUNC", date), firstSunday), longValue(1));
        // Dividing by 7 and flooring gives whole weeks since that Sunday, so 0 to 6 days is week 1
        // and 7 to 13 days week 2.
        return parenBinary(Addition.builder(), function("FLOOR", binary(Division.builder(), paren(days), longValue(7))), longValue(1));
    }

    @Override public Expression convertWEEKDAY(Function function) { return convertDAYOFWEEK(function); }
    /**
     * WEEKOFYEAR is the ISO week, read through the IW element.
     */
    @Override public Expression convertWEEKOFYEAR(Function function) { return datePart(function, "IW"); }
    @Override public Expression convertWIDTH_BUCKET(Function function) { return function; }
    @Override public Expression convertYEAR(Function function) { return extract("YEAR", arg(function, 0)); }

    @Override
    public Expression convertYEARWEEK(Function function) {
        // YEARWEEK with a mode argument is not converted.
        if (function.getParameterExprs().size() > 1) {
            throw unsupported(function);
        }
        // A week belongs to the year of its Sunday; WW numbers the weeks from January 1
        Expression sunday = binary(Subtraction.builder(), function("TRUNC", binary(Addition.builder(), grouped(arg(function, 0)), longValue(1)),
                string("IW")), longValue(1));
        // TRUNC(d + 1, 'IW') - 1 is the Sunday on or before d: for a Sunday, d + 1 is a Monday and
        // the result is d itself, and for a Saturday it is six days earlier. That Sunday's YYYYWW
        // text is then read as a number.
        return function("TO_NUMBER", function("TO_CHAR", sunday, string("YYYYWW")));
    }

    /** A date part as a number, read through TO_CHAR. */
    private static Expression datePart(Function function, String element) {
        // Only the first argument is read, and TO_NUMBER turns the element's text into a number,
        // so '07' gives 7.
        return function("TO_NUMBER", function("TO_CHAR", arg(function, 0), string(element)));
    }

    private static OrderByClause orderBy(Expression expression) {
        // Builds an ORDER BY clause of one element on the given expression, as LISTAGG uses.
        return OrderByClause.builder().withOrderByElements(ImmutableList.of(OrderByElement.orderBy(expression, true))).build();
    }

    /** Months are added with ADD_MONTHS, which keeps to the month's last day; smaller units as day-second intervals. */
    private Expression dateAdd(Function function, boolean subtract) {
        // A bare second argument is a day count; an INTERVAL supplies its own unit and amount, and
        // an INTERVAL with no type throws.
        Expression amount = arg(function, 1);
        String unit = "DAY";
        if (amount instanceof IntervalExpression) {
            if (((IntervalExpression) amount).getIntervalType() == null) {
                throw unsupported(function);
            }
            unit = ((IntervalExpression) amount).getIntervalType().toUpperCase();
            amount = ((IntervalExpression) amount).getParameter();
        }
        // Subtraction negates the amount, since ADD_MONTHS and the final sum only add: a literal 2
        // becomes -2, and any other expression a minus sign before its parenthesized form.
        if (subtract) {
            amount = amount instanceof LongValue ? longValue(-((LongValue) amount).getValue())
                    : SignedExpression.builder().withSign('-').withExpression(paren(amount)).build();
        }
        // Month-based units become a count of months and WEEK and DAY a count of days; every other
        // unit leaves both at 0.
        long months = unit.equals("YEAR") ? 12 : unit.equals("QUARTER") ? 3 : unit.equals("MONTH") ? 1 : 0;
        long days = unit.equals("WEEK") ? 7 : unit.equals("DAY") ? 1 : 0;
        if (months > 0 || days > 0) {
            long factor = months + days;
            // A literal is scaled at conversion time, so DATE_SUB(d, INTERVAL 2 QUARTER) gives -2
            // times 3, that is -6; other expressions are multiplied in SQL, and a factor of 1
            // leaves the amount as it is.
            amount = factor == 1 ? amount : amount instanceof LongValue ? longValue(((LongValue) amount).getValue() * factor)
                    : binary(Multiplication.builder(), grouped(amount), longValue(factor));
        }
        if (months > 0) {
            // Month-based units end here, so the example above gives ADD_MONTHS(d, -6).
            return function("ADD_MONTHS", arg(function, 0), amount);
        }
        if (unit.equals("MICROSECOND")) {
            // Microseconds are turned into seconds by dividing by 1000000, since NUMTODSINTERVAL
            // takes no microsecond unit.
            amount = binary(Division.builder(), grouped(amount), longValue(1000000));
            unit = "SECOND";
        }
        // Units still unmatched, such as an unknown unit, throw here.
        if (days == 0 && !unit.equals("HOUR") && !unit.equals("MINUTE") && !unit.equals("SECOND")) {
            throw unsupported(function);
        }
        // Day-based amounts, already scaled for weeks, use the DAY unit of NUMTODSINTERVAL; HOUR,
        // MINUTE and SECOND pass their own name.
        return parenBinary(Addition.builder(), arg(function, 0), function("NUMTODSINTERVAL", amount, string(days > 0 ? "DAY" : unit)));
    }

    /** ADDTIME and SUBTIME take the time as a literal, read as an INTERVAL HOUR TO SECOND. */
    private Expression timeAdd(Function function, Expression date, boolean subtract) {
        // The time must be a string literal or a date-time literal, whose quotes are stripped so
        // the text fits the interval literal; any other expression throws.
        Expression time = arg(function, 1);
        String text = time instanceof StringValue ? ((StringValue) time).getNotEscapedValue()
                : time instanceof DateTimeLiteralExpression ? ((DateTimeLiteralExpression) time).getValue().replace("'", "") : null;
        if (text == null) {
            throw unsupported(function);
        }
        // ADDTIME(t, '01:30:00') becomes t + INTERVAL '01:30:00' HOUR TO SECOND, and SUBTIME uses
        // a minus instead.
        return parenBinary(subtract ? Subtraction.builder() : Addition.builder(), date, IntervalExpression.interval(string(text), "HOUR TO SECOND"));
    }

    /**
     * A MySQL DATE_FORMAT format as a TO_CHAR format. Oracle's FM toggles fill mode for all that
     * follows, so it is written whenever the mode changes; text other than separators is
     * double-quoted.
     */
    private static StringValue toCharFormat(Expression format) {
        // The pattern text is read through getNotEscapedValue; quoted tracks an open double quote
        // and fillMode whether FM is on.
        String mysqlFormat = EngineFunctionUtils.getNotEscapedValue(format);
        StringBuilder pattern = new StringBuilder();
        boolean quoted = false;
        boolean fillMode = false;
        for (int i = 0; i < mysqlFormat.length(); i++) {
            char c = mysqlFormat.charAt(i);
            String token = null;
            // The ++i consumes the character after %; when that is another %, token stays null and
            // the first % is kept as literal text, so %% prints as one quoted %.
            if (c == '%' && i + 1 < mysqlFormat.length() && mysqlFormat.charAt(++i) != '%') {
                token = FORMAT.get(mysqlFormat.charAt(i));
                if (token == null) {
                    // Unknown specifiers go to throwFormatError with their text.
                    EngineFunctionUtils.throwFormatError("%" + mysqlFormat.charAt(i));
                }
            }
            // Anything that is neither a specifier nor a listed separator is literal text, a % at
            // the end of the pattern included.
            boolean literal = token == null && " -/:.,;".indexOf(c) < 0;
            // A double quote opens a literal run and another closes it before the next separator
            // or specifier, so '%H at %i' becomes HH24 "at" MI.
            if (quoted != literal) {
                pattern.append('"');
                quoted = literal;
            }
            // FM is written only when a token's fill mode differs from the current one: '%d %e %d'
            // gives DD FMDD FMDD, the second FM switching padding back on.
            if (token != null && token.startsWith("FM") != fillMode) {
                pattern.append("FM");
                fillMode = !fillMode;
            }
            // A fill-mode token is appended without its FM prefix, since the mode was set just
            // above.
            pattern.append(token == null ? String.valueOf(c) : token.startsWith("FM") ? token.substring(2) : token);
        }
        // A literal run at the end of the pattern is closed here.
        if (quoted) {
            pattern.append('"');
        }
        // Single quotes are doubled so the pattern fits an SQL string literal.
        return string(pattern.toString().replace("'", "''"));
    }
}
