/*
 * Rewrites each platform function call, received as a parsed Function, into an equivalent
 * PostgreSQL expression tree. Depending on the function, the call is returned untouched, renamed,
 * or rebuilt from its arguments as casts, EXTRACTs, interval arithmetic or TO_CHAR calls. Shared
 * private helpers do the recurring work: temporal types string literals as timestamps, dateAdd
 * turns an amount and a unit into interval arithmetic, toCharFormat maps DATE_FORMAT specifiers
 * through the FORMAT table, and periodMonths turns a YYYYMM period into a month count. No instance
 * state is kept; both tables are immutable statics. Argument shapes with no PostgreSQL counterpart
 * end in the exception from unsupported or in a format error.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.postgres;

import static net.sf.jsqlparser.expression.CastExpression.cast;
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
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.parenBinary;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.percentileCont;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.unsupported;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Set;

import net.sf.jsqlparser.expression.AtTimeZoneExpression;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.IntervalExpression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.arithmetic.Multiplication;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.FunctionTranslator;
import net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils;

/**
 * Rewrites the platform's MySQL-like functions into PostgreSQL ones; Redshift uses it as well, so
 * the output keeps to what both accept.
 */
public class PostgresFunctionTranslator implements FunctionTranslator {

    /** MySQL DATE_FORMAT specifiers as TO_CHAR patterns; FM drops the padding of its pattern. */
    private static final Map<Character, String> FORMAT = ImmutableMap.<Character, String>builder()
            .put('a', "Dy").put('b', "Mon").put('c', "FMMM").put('D', "FMDDth").put('d', "DD").put('e', "FMDD")
            .put('f', "US").put('H', "HH24").put('h', "HH12").put('I', "HH12").put('i', "MI").put('j', "DDD")
            .put('k', "FMHH24").put('l', "FMHH12").put('M', "FMMonth").put('m', "MM").put('p', "AM")
            .put('r', "HH12:MI:SS AM").put('S', "SS").put('s', "SS").put('T', "HH24:MI:SS").put('v', "IW")
            .put('W', "FMDay").put('x', "IYYY").put('Y', "YYYY").put('y', "YY").build();

    /**
     * Interval units dateAdd accepts once QUARTER has been turned into MONTH; any other unit, or
     * one spelled differently after upper-casing, makes dateAdd reject the call.
     */
    private static final Set<String> UNITS = Set.of("MICROSECOND", "SECOND", "MINUTE", "HOUR", "DAY", "WEEK", "MONTH", "YEAR");

    /**
     * No feature changes how a function is written.
     */
    public PostgresFunctionTranslator(Set<DeParserConfig.DeParserFeature> enabledFeatures) {
    }

    /**
     * Functions that mean the same in PostgreSQL are returned as the very same object, with name
     * and arguments unchanged.
     */
    @Override public Expression convertABS(Function function) { return function; }
    @Override public Expression convertADDDATE(Function function) { return dateAdd(function, false); }
    @Override public Expression convertADDTIME(Function function) {
        // The second argument is cast to INTERVAL, so a duration string such as '01:30:00' becomes
        // a duration rather than a time of day; the first argument goes through temporal so a
        // string literal is typed.
        return parenBinary(Addition.builder(), temporal(arg(function, 0)), cast(arg(function, 1), "INTERVAL"));
    }
    @Override public Expression convertAPPROXIMATE_COUNT_DISTINCT(Function function) {
        // An exact COUNT(DISTINCT x) stands in for the approximation; only the first argument is
        // kept and any further ones are dropped.
        return Function.builder().withName("COUNT").withDistinct(true).withParameters(arg(function, 0)).build();
    }
    /**
     * The synopsis variants collapse to the same exact distinct count.
     */
    @Override public Expression convertAPPROXIMATE_COUNT_DISTINCT_SYNOPSIS(Function function) { return convertAPPROXIMATE_COUNT_DISTINCT(function); }
    @Override public Expression convertAPPROXIMATE_COUNT_DISTINCT_OF_SYNOPSIS(Function function) { return convertAPPROXIMATE_COUNT_DISTINCT(function); }
    @Override public Expression convertAPPROXIMATE_MEDIAN(Function function) { return percentileCont(DoubleValue.doubleValue(0.5), arg(function, 0)); }
    @Override public Expression convertAPPROXIMATE_PERCENTILE(Function function) {
        // The fraction comes from the call's own parameter via getPercentileUsingParameter, while
        // the value column is still the first argument.
        return percentileCont(EngineFunctionUtils.getPercentileUsingParameter(function), arg(function, 0));
    }
    @Override public Expression convertAVG(Function function) { return function; }
    @Override public Expression convertCASE(Function function) { return function; }
    @Override public Expression convertCAST(Function function) { return function; }
    @Override public Expression convertCEILING(Function function) { return function; }
    @Override public Expression convertCOALESCE(Function function) { return function; }
    @Override public Expression convertCONCAT(Function function) { return function; }

    @Override
    public Expression convertCONVERT_TZ(Function function) {
        // (ts AT TIME ZONE from) reads ts as a wall-clock time in from; AT TIME ZONE to gives it back in to.
        if (!(arg(function, 1) instanceof StringValue) || !(arg(function, 2) instanceof StringValue)) {
            throw unsupported(function);
        }
        // Zone names must be string literals because they are cast to StringValue for the AT TIME
        // ZONE builder. For example, CONVERT_TZ(ts, 'UTC', 'Asia/Tokyo') becomes ((ts AT TIME ZONE
        // 'UTC') AT TIME ZONE 'Asia/Tokyo').
        AtTimeZoneExpression inSource = AtTimeZoneExpression.builder().withParameter(temporal(arg(function, 0)))
                .withTimeZone((StringValue) arg(function, 1)).build();
        return paren(AtTimeZoneExpression.builder().withParameter(paren(inSource)).withTimeZone((StringValue) arg(function, 2)).build());
    }

    @Override public Expression convertCORR(Function function) { return function; }
    @Override public Expression convertCOUNT(Function function) { return function; }
    /**
     * Any arguments of the call are ignored; only the key word is emitted.
     */
    @Override public Expression convertCURDATE(Function function) { return timeKey("CURRENT_DATE"); }
    @Override public Expression convertCURRENT_DATE(Expression function) { return timeKey("CURRENT_DATE"); }
    // MySQL's times carry no zone, which LOCALTIME and LOCALTIMESTAMP match
    @Override public Expression convertCURRENT_TIME(Expression function) { return timeKey("LOCALTIME"); }
    @Override public Expression convertCURRENT_TIMESTAMP(Expression function) { return timeKey("LOCALTIMESTAMP"); }
    @Override public Expression convertCURTIME(Function function) { return timeKey("LOCALTIME"); }
    @Override public Expression convertDATE(Function function) { return cast(arg(function, 0), "DATE"); }
    @Override public Expression convertDATE_ADD(Function function) { return dateAdd(function, false); }
    @Override public Expression convertDATE_FORMAT(Function function) {
        // The format must be a literal that getNotEscapedValue can read; for instance '%Y-%m-%d'
        // becomes 'YYYY-MM-DD'.
        return function("TO_CHAR", temporal(arg(function, 0)), toCharFormat(arg(function, 1)));
    }
    @Override public Expression convertDATE_SUB(Function function) { return dateAdd(function, true); }
    @Override public Expression convertDATE_TRUNC(Function function) { return function; }
    @Override public Expression convertDATEDIFF(Function function) {
        // Subtracting two DATEs gives a whole number of days, first minus second. A first date two
        // days after the second yields 2, which is MySQL's result and sign.
        return parenBinary(Subtraction.builder(), cast(arg(function, 0), "DATE"), cast(arg(function, 1), "DATE"));
    }
    @Override public Expression convertDAY(Function function) { return extract("DAY", temporal(arg(function, 0))); }
    @Override public Expression convertDAYNAME(Function function) { return function("TO_CHAR", temporal(arg(function, 0)), string("FMDay")); }
    @Override public Expression convertDAYOFMONTH(Function function) { return convertDAY(function); }
    // Monday is 0, as MySQL's WEEKDAY, which the platform's DAYOFWEEK stands for
    @Override public Expression convertDAYOFWEEK(Function function) {
        // ISODOW runs from 1 for Monday to 7 for Sunday, so subtracting 1 gives 0 to 6; a Sunday
        // yields 7 - 1 = 6.
        return parenBinary(Subtraction.builder(), extract("ISODOW", temporal(arg(function, 0))), longValue(1));
    }
    @Override public Expression convertDAYOFYEAR(Function function) { return extract("DOY", temporal(arg(function, 0))); }
    @Override public Expression convertFIRST_VALUE(Function function) { return function; }
    @Override public Expression convertFIXED(Function function) { return function; }
    @Override public Expression convertFLOOR(Function function) { return function; }
    // MySQL counts days from year 0: 1970-01-01 is day 719528
    @Override public Expression convertFROM_DAYS(Function function) {
        // A DATE plus an integer adds that many days. FROM_DAYS(719529) gives the epoch date plus
        // (719529 - 719528), one day after the epoch.
        return parenBinary(Addition.builder(), cast(string("1970-01-01"), "DATE"),
                parenBinary(Subtraction.builder(), grouped(arg(function, 0)), longValue(719528)));
    }
    @Override public Expression convertFROM_UNIXTIME(Function function) {
        Function timestamp = function("TO_TIMESTAMP", arg(function, 0));
        // With a second, format argument, the timestamp is rendered by TO_CHAR through the
        // converted pattern, so the result is text rather than a timestamp.
        return function.getParameterExprs().size() > 1 ? function("TO_CHAR", timestamp, toCharFormat(arg(function, 1))) : timestamp;
    }
    @Override public Expression convertHOUR(Function function) { return extract("HOUR", temporal(arg(function, 0))); }
    /**
     * Only the name changes; every argument is passed to COALESCE in its original order.
     */
    @Override public Expression convertIFNULL(Function function) { return ensureFunctionName(function, "COALESCE"); }
    @Override public Expression convertINITCAP(Function function) { return function; }
    @Override public Expression convertINSTR(Function function) {
        // Only the two-argument form maps across. STRPOS takes (string, substring) in the same
        // order as INSTR, and both return a 1-based position, or 0 when the substring is absent.
        if (function.getParameterExprs().size() != 2) {
            throw unsupported(function);
        }
        return ensureFunctionName(function, "STRPOS");
    }
    @Override public Expression convertLAG(Function function) { return function; }
    @Override public Expression convertLAST_DAY(Function function) {
        // Truncating to the month gives its first day. Adding '1 MONTH -1 DAY' lands on the
        // month's last day, and the DATE cast then drops the time part: any day of February gives
        // the 1st of February, then the 1st of March, then the last day of February.
        Function month = function("DATE_TRUNC", string("month"), temporal(arg(function, 0)));
        return cast(binary(Addition.builder(), month, IntervalExpression.interval(string("1 MONTH -1 DAY"), null)), "DATE");
    }
    @Override public Expression convertLAST_VALUE(Function function) { return function; }
    @Override public Expression convertLEAD(Function function) { return function; }
    @Override public Expression convertLEFT(Function function) { return function; }
    @Override public Expression convertLENGTH(Function function) { return function; }
    @Override public Expression convertLISTAGG(Function function) {
        // STRING_AGG requires a separator, so a missing one defaults to the empty string. The
        // value is cast to VARCHAR because STRING_AGG does not accept numbers; the call is rebuilt
        // from the original, with only its name and parameters replaced.
        Expression separator = function.getParameterExprs().size() > 1 ? arg(function, 1) : string("");
        return Function.builder(function).withName("STRING_AGG").withParameters(cast(arg(function, 0), "VARCHAR"), separator).build();
    }
    @Override public Expression convertLN(Function function) { return function; }
    // LOG(x) is base 10 in PostgreSQL as on the platform; LOG(b, x) takes only NUMERIC there
    @Override public Expression convertLOG(Function function) {
        if (function.getParameterExprs().size() == 1) {
            return function;
        }
        // Change of base, with the value over the base: LOG(2, 8) becomes LN(8) / LN(2) = 3.
        return parenBinary(Division.builder(), function("LN", arg(function, 1)), function("LN", arg(function, 0)));
    }
    @Override public Expression convertLOWER(Function function) { return function; }
    @Override public Expression convertLPAD(Function function) { return function; }
    @Override public Expression convertMAX(Function function) { return function; }
    @Override public Expression convertMEDIAN(Function function) { return percentileCont(DoubleValue.doubleValue(0.5), arg(function, 0)); }
    @Override public Expression convertMIN(Function function) { return function; }
    @Override public Expression convertMINUTE(Function function) { return extract("MINUTE", temporal(arg(function, 0))); }
    @Override public Expression convertMOD(Function function) { return function; }
    @Override public Expression convertMONTH(Function function) { return extract("MONTH", temporal(arg(function, 0))); }
    @Override public Expression convertMONTHNAME(Function function) { return function("TO_CHAR", temporal(arg(function, 0)), string("FMMonth")); }
    /**
     * The argument is ignored; the zone-less LOCALTIMESTAMP is emitted, as for CURRENT_TIMESTAMP.
     */
    @Override public Expression convertNOW(Expression f) { return timeKey("LOCALTIMESTAMP"); }
    @Override public Expression convertNTILE(Function function) { return function; }
    @Override public Expression convertNULLIF(Function function) { return function; }
    /**
     * Only the name changes; every argument is passed to COALESCE in its original order.
     */
    @Override public Expression convertNVL(Function function) { return ensureFunctionName(function, "COALESCE"); }
    @Override public Expression convertOCTET_LENGTH(Function function) { return function; }

    @Override
    public Expression convertONLY_AGG(Function function) {
        // This rejection uses an IllegalArgumentException with its own message rather than the
        // exception from unsupported.
        if (function.getParameterExprs().size() != 1) {
            throw new IllegalArgumentException("Incorrect number of parameters for ONLY function");
        }
        return onlyAgg(arg(function, 0));
    }

    /**
     * PERCENTILE takes the column first and the fraction second, so the two are swapped when
     * handed to percentileCont.
     */
    @Override public Expression convertPERCENTILE(Function function) { return percentileCont(arg(function, 1), arg(function, 0)); }
    @Override public Expression convertPERCENTILE25(Function function) { return percentileCont(DoubleValue.doubleValue(0.25), arg(function, 0)); }
    @Override public Expression convertPERCENTILE75(Function function) { return percentileCont(DoubleValue.doubleValue(0.75), arg(function, 0)); }
    @Override public Expression convertPERCENTILE99(Function function) { return percentileCont(DoubleValue.doubleValue(0.99), arg(function, 0)); }
    @Override public Expression convertPERCENTILE_CONT(Function function) { return function; }

    // A period is YYYYMM; it is counted in months, month index m giving back m / 12 * 100 + MOD(m, 12) + 1
    @Override
    public Expression convertPERIOD_ADD(Function function) {
        // A December period Y*100+12 gives Y*12+12 months; minus 1 gives index Y*12+11, and adding
        // 1 month gives (Y+1)*12. That is then output as (Y+1)*100 + 0 + 1, January of the next
        // year.
        Expression months = parenBinary(Addition.builder(), binary(Subtraction.builder(), periodMonths(arg(function, 0)), longValue(1)),
                grouped(arg(function, 1)));
        // Integer division drops the month part of the index, so index / 12 is the whole year and
        // is shifted into the hundreds.
        Expression years = binary(Multiplication.builder(), binary(Division.builder(), months, longValue(12)), longValue(100));
        // The month index is zero-based, so the final + 1 restores months 1 to 12.
        return parenBinary(Addition.builder(), binary(Addition.builder(), years, function("MOD", months, longValue(12))), longValue(1));
    }

    @Override public Expression convertPERIOD_DIFF(Function function) {
        // The second month count is a sum and is parenthesised, so the subtraction applies to all
        // of it. Two periods in the same month a year apart give 12.
        return parenBinary(Subtraction.builder(), periodMonths(arg(function, 0)), paren(periodMonths(arg(function, 1))));
    }
    @Override public Expression convertPOWER(Function function) { return function; }
    @Override public Expression convertPOW(Function function) { return function; }
    @Override public Expression convertQUARTER(Function function) { return extract("QUARTER", temporal(arg(function, 0))); }
    /**
     * RANDOM takes no arguments, so a seed given to RAND is dropped.
     */
    @Override public Expression convertRAND(Function function) { return function("RANDOM"); }
    @Override public Expression convertRANK(Function function) { return function; }
    @Override public Expression convertREPLACE(Function function) { return function; }
    @Override public Expression convertRIGHT(Function function) { return function; }
    @Override public Expression convertROUND(Function function) { return function; }
    @Override public Expression convertRPAD(Function function) { return function; }
    @Override public Expression convertSEC_TO_TIME(Function function) {
        // Multiplying a seconds count by a one-second interval yields an interval; 3661 becomes
        // 01:01:01.
        return parenBinary(Multiplication.builder(), grouped(arg(function, 0)), IntervalExpression.interval(string("1 SECOND"), null));
    }
    /**
     * EXTRACT(SECOND ...) includes the fractional seconds, and FLOOR keeps only the whole seconds,
     * as MySQL's SECOND does.
     */
    @Override public Expression convertSECOND(Function function) { return function("FLOOR", extract("SECOND", temporal(arg(function, 0)))); }
    @Override public Expression convertSQRT(Function function) { return function; }
    @Override public Expression convertSPLIT_PART(Function function) { return function; }
    // MySQL's STDDEV is the population standard deviation
    @Override public Expression convertSTDDEV(Function function) { return ensureFunctionName(function, "STDDEV_POP"); }
    @Override public Expression convertSTDDEV_POP(Function function) { return function; }
    @Override public Expression convertSTRPOS(Function function) { return function; }
    @Override public Expression convertSTR_TO_DATE(Function function) {
        // The format is mapped to a DateTimePart. A part ordered after DAY in that enum makes the
        // result a timestamp via TO_TIMESTAMP, otherwise TO_DATE gives a date; both get the format
        // converted by toCharFormat.
        boolean withTime = EngineFunctionUtils.convertMysqlFormatToDateTimePart(EngineFunctionUtils.getNotEscapedValue(arg(function, 1)))
                .compareTo(EngineFunctionUtils.DateTimePart.DAY) > 0;
        return function(withTime ? "TO_TIMESTAMP" : "TO_DATE", arg(function, 0), toCharFormat(arg(function, 1)));
    }
    @Override public Expression convertSUBDATE(Function function) { return dateAdd(function, true); }
    @Override public Expression convertSUBSTRING(Function function) { return function; }
    @Override public Expression convertSUBTIME(Function function) {
        // Mirrors ADDTIME: the INTERVAL cast of the second argument is subtracted from the typed
        // first one.
        return parenBinary(Subtraction.builder(), temporal(arg(function, 0)), cast(arg(function, 1), "INTERVAL"));
    }
    @Override public Expression convertSUM(Function function) { return function; }
    @Override public Expression convertSYSDATE(Function function) { return timeKey("LOCALTIMESTAMP"); }
    @Override public Expression convertTIME(Function function) { return cast(arg(function, 0), "TIME"); }
    /**
     * Time specifiers such as %H and %i are in the same FORMAT table, so DATE_FORMAT's rewrite
     * serves unchanged.
     */
    @Override public Expression convertTIME_FORMAT(Function function) { return convertDATE_FORMAT(function); }
    /**
     * The EPOCH of a TIME is seconds since midnight, so '01:00:00' gives 3600.
     */
    @Override public Expression convertTIME_TO_SEC(Function function) { return extract("EPOCH", cast(arg(function, 0), "TIME")); }
    @Override public Expression convertTIMEDIFF(Function function) {
        // Subtracting two timestamps yields an INTERVAL, which matches TIMEDIFF returning a
        // duration.
        return parenBinary(Subtraction.builder(), temporal(arg(function, 0)), temporal(arg(function, 1)));
    }
    @Override public Expression convertTIMESTAMP(Function function) {
        // TIMESTAMP(expr, time) adds a time to expr just as ADDTIME does; the one-argument form is
        // a plain cast.
        return function.getParameterExprs().size() > 1 ? convertADDTIME(function) : cast(arg(function, 0), "TIMESTAMP");
    }
    @Override public Expression convertTO_CHAR(Function function) { return function; }
    @Override public Expression convertTO_DATE(Function function) { return function; }
    @Override public Expression convertTO_DAYS(Function function) {
        // Inverse of FROM_DAYS: days since the epoch plus 719528, so the epoch date itself gives
        // 719528.
        Expression days = binary(Subtraction.builder(), cast(arg(function, 0), "DATE"), cast(string("1970-01-01"), "DATE"));
        return parenBinary(Addition.builder(), days, longValue(719528));
    }
    // A NUMERIC without precision keeps no decimals in Redshift
    @Override public Expression convertTO_NUMBER(Function function) {
        // Only the one-argument form is cast; a call with a format argument is passed through
        // untouched.
        return function.getParameterExprs().size() == 1 ? cast(arg(function, 0), "DOUBLE PRECISION") : function;
    }
    @Override public Expression convertTRIM(Function function) { return function; }

    @Override
    public Expression convertTRUNC(Function function) {
        // TRUNC(date, 'MM') with an Oracle format; numeric TRUNC is kept
        if (function.getParameterExprs().size() != 2 || !(arg(function, 1) instanceof StringValue)) {
            return function;
        }
        // The Oracle format is upper-cased before lookup, and the resulting enum constant's
        // lower-cased name becomes the DATE_TRUNC unit.
        EngineFunctionUtils.DateTimePart part = EngineFunctionUtils.convertOracleFormatToDateTimePart(
                EngineFunctionUtils.getNotEscapedValue(arg(function, 1)).toUpperCase());
        return function("DATE_TRUNC", string(part.name().toLowerCase()), temporal(arg(function, 0)));
    }

    /**
     * Every TRY_CAST is rejected.
     */
    @Override public Expression convertTRY_CAST(Function function) { throw unsupported(function); }
    @Override public Expression convertUNIX_TIMESTAMP(Function function) {
        // With no argument the zoned CURRENT_TIMESTAMP is used, whose EPOCH counts seconds since
        // the Unix epoch. FLOOR drops fractional seconds and BIGINT gives an integer type.
        Expression time = function.getParameterExprs().isEmpty() ? timeKey("CURRENT_TIMESTAMP") : temporal(arg(function, 0));
        return cast(function("FLOOR", extract("EPOCH", time)), "BIGINT");
    }
    @Override public Expression convertUPPER(Function function) { return function; }
    @Override public Expression convertVAR_POP(Function function) { return function; }

    @Override
    public Expression convertWEEK(Function function) {
        // The mode is compared by its SQL text, so only the literal 3 passes; an expression that
        // evaluates to 3 is rejected.
        if (function.getParameterExprs().size() > 1) {
            // Only mode 3, the ISO week, has a PostgreSQL counterpart
            if (!"3".equals(arg(function, 1).toString())) {
                throw unsupported(function);
            }
            return convertWEEKOFYEAR(function);
        }
        // Weeks start on Sunday and week 1 holds January 1
        Expression date = temporal(arg(function, 0));
        // DOW counts Sunday as 0. If January 1 is a Wednesday (DOW 3), January 1 gives 1 + 3 - 1 =
        // 3 and week FLOOR(3 / 7) + 1 = 1, while the following Sunday (DOY 5) gives 5 + 3 - 1 = 7,
        // which is week 2.
        Expression days = binary(Subtraction.builder(), binary(Addition.builder(), extract("DOY", date),
                extract("DOW", function("DATE_TRUNC", string("year"), date))), longValue(1));
        return parenBinary(Addition.builder(), function("FLOOR", binary(Division.builder(), paren(days), longValue(7))), longValue(1));
    }

    @Override public Expression convertWEEKDAY(Function function) { return convertDAYOFWEEK(function); }
    /**
     * EXTRACT(WEEK ...) is the ISO week number, which is what mode 3 and WEEKOFYEAR both give.
     */
    @Override public Expression convertWEEKOFYEAR(Function function) { return extract("WEEK", temporal(arg(function, 0))); }
    @Override public Expression convertWIDTH_BUCKET(Function function) { return function; }
    @Override public Expression convertYEAR(Function function) { return extract("YEAR", temporal(arg(function, 0))); }

    @Override
    public Expression convertYEARWEEK(Function function) {
        // A mode argument is rejected for any value, unlike WEEK, which accepts mode 3.
        if (function.getParameterExprs().size() > 1) {
            throw unsupported(function);
        }
        // A week belongs to the year of its Sunday; WW numbers the weeks from January 1
        Expression monday = function("DATE_TRUNC", string("week"),
                binary(Addition.builder(), temporal(arg(function, 0)), IntervalExpression.interval(string("1 DAY"), null)));
        // Adding a day and truncating to the ISO week's Monday, then stepping back a day, yields
        // the Sunday starting the week. A Sunday maps to itself; a Saturday becomes Sunday,
        // truncates to the Monday before, and yields the Sunday six days earlier.
        Expression sunday = binary(Subtraction.builder(), monday, IntervalExpression.interval(string("1 DAY"), null));
        // TO_CHAR gives year and week digits side by side, and the INTEGER cast turns them into
        // the YEARWEEK number.
        return cast(function("TO_CHAR", sunday, string("YYYYWW")), "INTEGER");
    }

    /** A string literal has no type of its own in PostgreSQL; date functions get it as a timestamp. */
    private static Expression temporal(Expression expression) {
        // Columns and other expressions already carry a type and are returned unchanged.
        return expression instanceof StringValue ? cast(expression, "TIMESTAMP") : expression;
    }

    /** In integers, whose division truncates. */
    private static Expression periodMonths(Expression period) {
        // A period Y*100+M becomes Y*12+M: the division keeps the year digits and MOD(.., 100)
        // keeps the month.
        Expression integer = cast(period, "INTEGER");
        return binary(Addition.builder(), binary(Multiplication.builder(), binary(Division.builder(), integer, longValue(100)), longValue(12)),
                function("MOD", integer, longValue(100)));
    }

    /**
     * A plain amount counts days, as in ADDDATE(date, n); otherwise the interval's unit is used,
     * and subtract chooses between + and -.
     */
    private Expression dateAdd(Function function, boolean subtract) {
        Expression amount = arg(function, 1);
        Expression interval = amount;
        // An INTERVAL without a unit ('1 day') is PostgreSQL's own form already
        if (!(amount instanceof IntervalExpression) || ((IntervalExpression) amount).getIntervalType() != null) {
            String unit = "DAY";
            if (amount instanceof IntervalExpression) {
                // The unit is upper-cased for the UNITS lookup, and the interval's parameter
                // becomes the amount to scale.
                unit = ((IntervalExpression) amount).getIntervalType().toUpperCase();
                amount = ((IntervalExpression) amount).getParameter();
            }
            if (unit.equals("QUARTER")) {
                unit = "MONTH";
                // A literal quarter count is folded at once, so INTERVAL 2 QUARTER becomes '6
                // MONTH'; any other amount is multiplied by 3 in SQL.
                amount = amount instanceof LongValue ? longValue(((LongValue) amount).getValue() * 3)
                        : binary(Multiplication.builder(), grouped(amount), longValue(3));
            }
            if (!UNITS.contains(unit)) {
                throw unsupported(function);
            }
            // A literal amount becomes one interval string, e.g. 5 DAY becomes INTERVAL '5 DAY'.
            // Other amounts multiply a one-unit interval, as in n * INTERVAL '1 MONTH'.
            interval = amount instanceof LongValue
                    ? IntervalExpression.interval(string(amount + " " + unit), null)
                    : binary(Multiplication.builder(), grouped(amount), IntervalExpression.interval(string("1 " + unit), null));
        }
        // The start argument goes through temporal so a string literal can take interval
        // arithmetic.
        return parenBinary(subtract ? Subtraction.builder() : Addition.builder(), temporal(arg(function, 0)), interval);
    }

    /** A MySQL DATE_FORMAT format as a TO_CHAR pattern; literal text other than separators is double-quoted. */
    private static StringValue toCharFormat(Expression format) {
        String mysqlFormat = EngineFunctionUtils.getNotEscapedValue(format);
        StringBuilder pattern = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < mysqlFormat.length(); i++) {
            char c = mysqlFormat.charAt(i);
            String token = null;
            // A specifier consumes both the '%' and the next character. For '%%' the index moves
            // past the second '%' and no token is set, so a single literal '%' is written; a
            // trailing lone '%' is also written literally.
            if (c == '%' && i + 1 < mysqlFormat.length() && mysqlFormat.charAt(++i) != '%') {
                token = FORMAT.get(mysqlFormat.charAt(i));
                if (token == null) {
                    // Specifiers missing from FORMAT are reported through throwFormatError with
                    // the two-character specifier.
                    EngineFunctionUtils.throwFormatError("%" + mysqlFormat.charAt(i));
                }
            }
            // Only the listed separators stay outside quotes; any other plain character is quoted,
            // since TO_CHAR would otherwise read letters as pattern fields.
            boolean literal = token == null && " -/:.,;".indexOf(c) < 0;
            // Quotes open or close only when switching between literal and pattern, so a run of
            // text shares one pair: '%Y at %H' becomes YYYY "at" HH24.
            if (quoted != literal) {
                pattern.append('"');
                quoted = literal;
            }
            pattern.append(token != null ? token : String.valueOf(c));
        }
        // A format ending in literal text still needs its closing quote.
        if (quoted) {
            pattern.append('"');
        }
        // Single quotes are doubled so the pattern remains one SQL string literal when printed.
        return string(pattern.toString().replace("'", "''"));
    }
}
