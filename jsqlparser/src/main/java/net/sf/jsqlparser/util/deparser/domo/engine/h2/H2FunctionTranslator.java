/*
 * Rewrites parsed function calls into expressions that H2 accepts. Each convert method gets one
 * call node and does one of three things: returns the node unchanged, builds a new tree with the
 * static expression builders, or throws the exception made by unsupported. Date arithmetic goes
 * through dateAdd and timeAdd. Format strings are rebuilt by javaFormat from the static FORMAT
 * table. The class has no instance fields; FORMAT, UNITS and EPOCH_DAY are read-only constants
 * that all the methods share.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.h2;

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
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.periodAdd;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.periodDiff;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.unsupported;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Set;

import net.sf.jsqlparser.expression.DoubleValue;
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
 * Rewrites the platform's MySQL-like functions into H2 ones (H2 2.x, regular mode).
 */
public class H2FunctionTranslator implements FunctionTranslator {

    /** MySQL DATE_FORMAT specifiers as the java.time patterns of FORMATDATETIME and PARSEDATETIME. */
    private static final Map<Character, String> FORMAT = ImmutableMap.<Character, String>builder()
            .put('a', "EEE").put('b', "MMM").put('c', "M").put('d', "dd").put('e', "d").put('f', "SSSSSS")
            .put('H', "HH").put('h', "hh").put('I', "hh").put('i', "mm").put('j', "DDD").put('k', "H").put('l', "h")
            .put('M', "MMMM").put('m', "MM").put('p', "a").put('r', "hh:mm:ss a").put('S', "ss").put('s', "ss")
            .put('T', "HH:mm:ss").put('W', "EEEE").put('Y', "yyyy").put('y', "yy").build();

    /**
     * The only interval units dateAdd accepts; any other unit, including an interval without a
     * type (read as the empty string), makes the call unsupported.
     */
    private static final Set<String> UNITS = Set.of("MICROSECOND", "SECOND", "MINUTE", "HOUR", "DAY", "WEEK", "MONTH", "QUARTER", "YEAR");

    /** MySQL counts days from year 0: 1970-01-01 is day 719528. */
    private static final LongValue EPOCH_DAY = longValue(719528);

    /**
     * Returning the node itself keeps the call's name and arguments as they are for H2; every
     * other method that returns function does the same.
     */
    @Override public Expression convertABS(Function function) { return function; }
    /**
     * A second argument that is not an INTERVAL is taken as a count of days by dateAdd.
     */
    @Override public Expression convertADDDATE(Function function) { return dateAdd(function, false); }
    /**
     * The first argument is the base value and the second is the time added to it.
     */
    @Override public Expression convertADDTIME(Function function) { return timeAdd(function, arg(function, 0), false); }
    /**
     * This becomes an exact COUNT(DISTINCT x) over the first argument only; any other arguments
     * are dropped.
     */
    @Override public Expression convertAPPROXIMATE_COUNT_DISTINCT(Function function) {
        return Function.builder().withName("COUNT").withDistinct(true).withParameters(arg(function, 0)).build();
    }
    /**
     * The synopsis forms are translated exactly like the plain approximate count.
     */
    @Override public Expression convertAPPROXIMATE_COUNT_DISTINCT_SYNOPSIS(Function function) { return convertAPPROXIMATE_COUNT_DISTINCT(function); }
    @Override public Expression convertAPPROXIMATE_COUNT_DISTINCT_OF_SYNOPSIS(Function function) { return convertAPPROXIMATE_COUNT_DISTINCT(function); }
    /**
     * Only the first argument is kept, as the value whose median is taken.
     */
    @Override public Expression convertAPPROXIMATE_MEDIAN(Function function) { return function("MEDIAN", arg(function, 0)); }
    @Override public Expression convertAPPROXIMATE_PERCENTILE(Function function) {
        // The fraction comes from the call's parameter through the shared helper, and the first
        // argument is the value being ranked.
        return percentileCont(EngineFunctionUtils.getPercentileUsingParameter(function), arg(function, 0));
    }
    @Override public Expression convertAVG(Function function) { return function; }
    @Override public Expression convertCASE(Function function) { return function; }
    @Override public Expression convertCAST(Function function) { return function; }
    @Override public Expression convertCEILING(Function function) { return function; }
    @Override public Expression convertCOALESCE(Function function) { return function; }
    @Override public Expression convertCONCAT(Function function) { return function; }
    // H2 reads a timestamp's AT TIME ZONE in the session's zone, so a source zone cannot be given
    @Override public Expression convertCONVERT_TZ(Function function) { throw unsupported(function); }
    @Override public Expression convertCORR(Function function) { return function; }
    @Override public Expression convertCOUNT(Function function) { return function; }
    /**
     * CURDATE and CURRENT_DATE both become the CURRENT_DATE keyword; any argument is ignored.
     */
    @Override public Expression convertCURDATE(Function function) { return timeKey("CURRENT_DATE"); }
    @Override public Expression convertCURRENT_DATE(Expression function) { return timeKey("CURRENT_DATE"); }
    // H2's CURRENT_TIME and CURRENT_TIMESTAMP carry a zone, MySQL's do not
    @Override public Expression convertCURRENT_TIME(Expression function) { return timeKey("LOCALTIME"); }
    @Override public Expression convertCURRENT_TIMESTAMP(Expression function) { return timeKey("LOCALTIMESTAMP"); }
    @Override public Expression convertCURTIME(Function function) { return timeKey("LOCALTIME"); }
    // H2 casts no timestamp text to DATE
    @Override public Expression convertDATE(Function function) {
        Expression value = arg(function, 0);
        // Only a string literal gets the extra TIMESTAMP cast; column values and other expressions
        // are cast straight to DATE.
        return cast(value instanceof StringValue ? cast(value, "TIMESTAMP") : value, "DATE");
    }
    @Override public Expression convertDATE_ADD(Function function) { return dateAdd(function, false); }
    @Override public Expression convertDATE_FORMAT(Function function) {
        // The format must be a literal, because it is converted while translating; parse is false,
        // so fields keep their two-letter width.
        return function("FORMATDATETIME", arg(function, 0), javaFormat(EngineFunctionUtils.getNotEscapedValue(arg(function, 1)), false));
    }
    @Override public Expression convertDATE_SUB(Function function) { return dateAdd(function, true); }
    @Override public Expression convertDATE_TRUNC(Function function) { return function; }
    /**
     * MySQL returns first minus second, while H2's DATEDIFF(unit, start, end) counts from start to
     * end, so the two arguments are passed in swapped order.
     */
    @Override public Expression convertDATEDIFF(Function function) { return function("DATEDIFF", string("DAY"), arg(function, 1), arg(function, 0)); }
    @Override public Expression convertDAY(Function function) { return extract("DAY", arg(function, 0)); }
    @Override public Expression convertDAYNAME(Function function) { return function; }
    /**
     * DAYOFMONTH is the same extraction as DAY.
     */
    @Override public Expression convertDAYOFMONTH(Function function) { return convertDAY(function); }
    // Monday is 0, as MySQL's WEEKDAY, which the platform's DAYOFWEEK stands for
    @Override public Expression convertDAYOFWEEK(Function function) {
        // ISO_DAY_OF_WEEK runs from 1 for Monday to 7 for Sunday, so subtracting 1 gives 0 to 6,
        // with Sunday at 6.
        return parenBinary(Subtraction.builder(), extract("ISO_DAY_OF_WEEK", arg(function, 0)), longValue(1));
    }
    @Override public Expression convertDAYOFYEAR(Function function) { return extract("DAY_OF_YEAR", arg(function, 0)); }
    @Override public Expression convertFIRST_VALUE(Function function) { return function; }
    @Override public Expression convertFIXED(Function function) { return function; }
    @Override public Expression convertFLOOR(Function function) { return function; }
    @Override public Expression convertFROM_DAYS(Function function) {
        // Day number n becomes n minus 719528 days added to the epoch date, so 719528 gives the
        // epoch date and 719529 the day after it. The argument is grouped so that a compound
        // argument is subtracted from as a whole.
        return function("DATEADD", string("DAY"), binary(Subtraction.builder(), grouped(arg(function, 0)), EPOCH_DAY), cast(string("1970-01-01"), "DATE"));
    }
    @Override public Expression convertFROM_UNIXTIME(Function function) {
        // The seconds are added to the epoch timestamp.
        Function timestamp = function("DATEADD", string("SECOND"), arg(function, 0), cast(string("1970-01-01 00:00:00"), "TIMESTAMP"));
        // An optional second argument formats the result with FORMATDATETIME; with one argument
        // the TIMESTAMP itself is returned.
        return function.getParameterExprs().size() > 1
                ? function("FORMATDATETIME", timestamp, javaFormat(EngineFunctionUtils.getNotEscapedValue(arg(function, 1)), false)) : timestamp;
    }
    @Override public Expression convertHOUR(Function function) { return extract("HOUR", arg(function, 0)); }
    @Override public Expression convertIFNULL(Function function) { return function; }
    @Override public Expression convertINITCAP(Function function) { throw unsupported(function); }
    @Override public Expression convertINSTR(Function function) { return function; }
    @Override public Expression convertLAG(Function function) { return function; }
    @Override public Expression convertLAST_DAY(Function function) {
        // Truncate to the first of the month, then add one month.
        Function nextMonth = function("DATEADD", string("MONTH"), longValue(1), function("DATE_TRUNC", string("MONTH"), arg(function, 0)));
        // Stepping back one day from the first of the next month gives the last day of the
        // original month, whatever its length; the result is then cast to DATE.
        return cast(function("DATEADD", string("DAY"), longValue(-1), nextMonth), "DATE");
    }
    @Override public Expression convertLAST_VALUE(Function function) { return function; }
    @Override public Expression convertLEAD(Function function) { return function; }
    @Override public Expression convertLEFT(Function function) { return function; }
    @Override public Expression convertLENGTH(Function function) { return function; }
    @Override public Expression convertLISTAGG(Function function) { return function; }
    @Override public Expression convertLN(Function function) { return function; }
    // The platform's LOG(x) is base 10; H2's is the natural logarithm
    @Override public Expression convertLOG(Function function) {
        // Only the one-argument form is rewritten; a two-argument LOG is passed on as it is.
        return function.getParameterExprs().size() == 1 ? function("LOG10", arg(function, 0)) : function;
    }
    @Override public Expression convertLOWER(Function function) { return function; }
    @Override public Expression convertLPAD(Function function) { return function; }
    @Override public Expression convertMAX(Function function) { return function; }
    @Override public Expression convertMEDIAN(Function function) { return function; }
    @Override public Expression convertMIN(Function function) { return function; }
    @Override public Expression convertMINUTE(Function function) { return extract("MINUTE", arg(function, 0)); }
    @Override public Expression convertMOD(Function function) { return function; }
    @Override public Expression convertMONTH(Function function) { return extract("MONTH", arg(function, 0)); }
    @Override public Expression convertMONTHNAME(Function function) { return function; }
    /**
     * The argument is ignored; like SYSDATE and CURRENT_TIMESTAMP, this gives the zoneless
     * LOCALTIMESTAMP.
     */
    @Override public Expression convertNOW(Expression f) { return timeKey("LOCALTIMESTAMP"); }
    @Override public Expression convertNTILE(Function function) { return function; }
    @Override public Expression convertNULLIF(Function function) { return function; }
    @Override public Expression convertNVL(Function function) { return function; }
    @Override public Expression convertOCTET_LENGTH(Function function) { return function; }

    @Override
    public Expression convertONLY_AGG(Function function) {
        // Any count other than exactly one throws IllegalArgumentException here, not the
        // unsupported exception used elsewhere.
        if (function.getParameterExprs().size() != 1) {
            throw new IllegalArgumentException("Incorrect number of parameters for ONLY function");
        }
        return onlyAgg(arg(function, 0));
    }

    /**
     * The second argument is the fraction and the first is the value, the reverse of their order
     * in percentileCont.
     */
    @Override public Expression convertPERCENTILE(Function function) { return percentileCont(arg(function, 1), arg(function, 0)); }
    /**
     * The 25th, 75th and 99th percentile forms pass a fixed fraction and the first argument.
     */
    @Override public Expression convertPERCENTILE25(Function function) { return percentileCont(DoubleValue.doubleValue(0.25), arg(function, 0)); }
    @Override public Expression convertPERCENTILE75(Function function) { return percentileCont(DoubleValue.doubleValue(0.75), arg(function, 0)); }
    @Override public Expression convertPERCENTILE99(Function function) { return percentileCont(DoubleValue.doubleValue(0.99), arg(function, 0)); }
    @Override public Expression convertPERCENTILE_CONT(Function function) { return function; }

    @Override public Expression convertPERIOD_ADD(Function function) { return periodAdd(function, false); }
    @Override public Expression convertPERIOD_DIFF(Function function) { return periodDiff(function, false); }
    @Override public Expression convertPOWER(Function function) { return function; }
    /**
     * ensureFunctionName is called with POWER, the name H2 uses.
     */
    @Override public Expression convertPOW(Function function) { return ensureFunctionName(function, "POWER"); }
    @Override public Expression convertQUARTER(Function function) { return extract("QUARTER", arg(function, 0)); }
    @Override public Expression convertRAND(Function function) { return function; }
    @Override public Expression convertRANK(Function function) { return function; }
    @Override public Expression convertREPLACE(Function function) { return function; }
    @Override public Expression convertRIGHT(Function function) { return function; }
    @Override public Expression convertROUND(Function function) { return function; }
    @Override public Expression convertRPAD(Function function) { return function; }
    @Override public Expression convertSEC_TO_TIME(Function function) {
        // Multiplying the seconds by INTERVAL '1' SECOND yields an interval value. The argument is
        // grouped, so an expression such as a + b is multiplied as a whole.
        return parenBinary(Multiplication.builder(), grouped(arg(function, 0)), IntervalExpression.interval(string("1"), "SECOND"));
    }
    @Override public Expression convertSECOND(Function function) { return extract("SECOND", arg(function, 0)); }
    @Override public Expression convertSQRT(Function function) { return function; }
    @Override public Expression convertSPLIT_PART(Function function) { throw unsupported(function); }
    // MySQL's STDDEV is the population standard deviation
    @Override public Expression convertSTDDEV(Function function) { return ensureFunctionName(function, "STDDEV_POP"); }
    @Override public Expression convertSTDDEV_POP(Function function) { return function; }
    /**
     * ensureFunctionName is called with INSTR, and the arguments are passed on in the same order.
     */
    @Override public Expression convertSTRPOS(Function function) { return ensureFunctionName(function, "INSTR"); }
    // PARSEDATETIME gives a TIMESTAMP WITH TIME ZONE
    @Override public Expression convertSTR_TO_DATE(Function function) {
        // parse is true, so fields such as dd and HH also accept one digit while parsing.
        return cast(function("PARSEDATETIME", arg(function, 0), javaFormat(EngineFunctionUtils.getNotEscapedValue(arg(function, 1)), true)), "TIMESTAMP");
    }
    @Override public Expression convertSUBDATE(Function function) { return dateAdd(function, true); }
    @Override public Expression convertSUBSTRING(Function function) { return function; }
    /**
     * Same as ADDTIME, except that the time is subtracted.
     */
    @Override public Expression convertSUBTIME(Function function) { return timeAdd(function, arg(function, 0), true); }
    @Override public Expression convertSUM(Function function) { return function; }
    @Override public Expression convertSYSDATE(Function function) { return timeKey("LOCALTIMESTAMP"); }
    /**
     * The first argument is cast to TIME; any further arguments are dropped.
     */
    @Override public Expression convertTIME(Function function) { return cast(arg(function, 0), "TIME"); }
    /**
     * Shares DATE_FORMAT's translation, so time-only values are formatted with the same pattern
     * mapping.
     */
    @Override public Expression convertTIME_FORMAT(Function function) { return convertDATE_FORMAT(function); }
    /**
     * The value is cast to TIME before EPOCH is extracted, so the result is measured within the
     * day.
     */
    @Override public Expression convertTIME_TO_SEC(Function function) { return extract("EPOCH", cast(arg(function, 0), "TIME")); }
    /**
     * The second operand is grouped, so a - (b + c) stays a - (b + c) and does not become a - b +
     * c.
     */
    @Override public Expression convertTIMEDIFF(Function function) { return parenBinary(Subtraction.builder(), arg(function, 0), grouped(arg(function, 1))); }
    @Override public Expression convertTIMESTAMP(Function function) {
        Expression timestamp = cast(arg(function, 0), "TIMESTAMP");
        // With two arguments, the time in the second is added to the cast timestamp through
        // timeAdd.
        return function.getParameterExprs().size() > 1 ? timeAdd(function, timestamp, false) : timestamp;
    }
    @Override public Expression convertTO_CHAR(Function function) { return function; }
    // H2 has TO_DATE only in its Oracle mode
    @Override public Expression convertTO_DATE(Function function) {
        // The Oracle format is first turned into a MySQL format, then into a java.time pattern in
        // parse mode; the result is cast to TIMESTAMP.
        String format = EngineFunctionUtils.convertOracleFormatToMySQL(EngineFunctionUtils.getNotEscapedValue(arg(function, 1)));
        return cast(function("PARSEDATETIME", arg(function, 0), javaFormat(format, true)), "TIMESTAMP");
    }
    @Override public Expression convertTO_DAYS(Function function) {
        // This is the inverse of FROM_DAYS: days from the epoch date to the argument, plus 719528.
        // The epoch date itself gives 0 + 719528 = 719528.
        return parenBinary(Addition.builder(), function("DATEDIFF", string("DAY"), cast(string("1970-01-01"), "DATE"), arg(function, 0)), EPOCH_DAY);
    }
    @Override public Expression convertTO_NUMBER(Function function) {
        if (function.getParameterExprs().size() != 1) {
            // A format argument has no translation here, so only the one-argument form is
            // accepted.
            throw unsupported(function);
        }
        return cast(arg(function, 0), "DECFLOAT");
    }
    @Override public Expression convertTRIM(Function function) { return function; }

    @Override
    public Expression convertTRUNC(Function function) {
        // TRUNC(date, 'MM') with an Oracle format; numeric TRUNC is kept
        if (function.getParameterExprs().size() != 2 || !(arg(function, 1) instanceof StringValue)) {
            // The call is returned unchanged unless it has exactly two arguments and the second is
            // a string literal.
            return function;
        }
        // The format is upper-cased before it is mapped, so 'mm' and 'MM' give the same part. The
        // part's enum name is used as the DATE_TRUNC unit.
        EngineFunctionUtils.DateTimePart part = EngineFunctionUtils.convertOracleFormatToDateTimePart(
                EngineFunctionUtils.getNotEscapedValue(arg(function, 1)).toUpperCase());
        return function("DATE_TRUNC", string(part.name()), arg(function, 0));
    }

    /**
     * Like INITCAP, SPLIT_PART and WIDTH_BUCKET, this throws the exception built by unsupported,
     * so it never returns an expression.
     */
    @Override public Expression convertTRY_CAST(Function function) { throw unsupported(function); }
    @Override public Expression convertUNIX_TIMESTAMP(Function function) {
        // With no argument this uses CURRENT_TIMESTAMP, not the LOCALTIMESTAMP used by NOW.
        Expression time = function.getParameterExprs().isEmpty() ? timeKey("CURRENT_TIMESTAMP") : arg(function, 0);
        // FLOOR drops fractional seconds before the BIGINT cast.
        return cast(function("FLOOR", extract("EPOCH", time)), "BIGINT");
    }
    @Override public Expression convertUPPER(Function function) { return function; }
    @Override public Expression convertVAR_POP(Function function) { return function; }

    @Override
    public Expression convertWEEK(Function function) {
        // A mode argument switches to the mode path; a call with only a date uses the Sunday-based
        // count below.
        if (function.getParameterExprs().size() > 1) {
            // Only mode 3, the ISO week, has an H2 counterpart
            if (!"3".equals(arg(function, 1).toString())) {
                throw unsupported(function);
            }
            return convertWEEKOFYEAR(function);
        }
        // Weeks start on Sunday and week 1 holds January 1
        Expression date = arg(function, 0);
        // ISO weekday modulo 7 of the year's first day gives 0 for Sunday and 1 to 6 for Monday to
        // Saturday. This is the number of days that week 1 holds before January 1.
        Expression firstWeekday = function("MOD", extract("ISO_DAY_OF_WEEK", function("DATE_TRUNC", string("YEAR"), date)), longValue(7));
        // Days counted from the Sunday that starts week 1, beginning at zero.
        Expression days = binary(Subtraction.builder(), binary(Addition.builder(), extract("DAY_OF_YEAR", date), firstWeekday), longValue(1));
        // Example for a year whose first day is a Wednesday: day of year 1 gives 1 + 3 - 1 = 3 and
        // week floor(3/7) + 1 = 1; day 5, the next Sunday, gives 7 and week 2.
        return parenBinary(Addition.builder(), function("FLOOR", binary(Division.builder(), paren(days), longValue(7))), longValue(1));
    }

    @Override public Expression convertWEEKDAY(Function function) { return convertDAYOFWEEK(function); }
    @Override public Expression convertWEEKOFYEAR(Function function) { return extract("ISO_WEEK", arg(function, 0)); }
    @Override public Expression convertWIDTH_BUCKET(Function function) { throw unsupported(function); }
    @Override public Expression convertYEAR(Function function) { return extract("YEAR", arg(function, 0)); }

    @Override
    public Expression convertYEARWEEK(Function function) {
        // A mode argument has no translation here, so it is rejected.
        if (function.getParameterExprs().size() > 1) {
            throw unsupported(function);
        }
        // A week belongs to the year of its Sunday; WW numbers the weeks from January 1
        Expression date = arg(function, 0);
        // Minus the ISO weekday modulo 7 is 0 for Sunday, -1 for Monday and so on down to -6 for
        // Saturday, which moves the date back to its week's Sunday.
        Expression back = SignedExpression.builder().withSign('-')
                .withExpression(function("MOD", extract("ISO_DAY_OF_WEEK", date), longValue(7))).build();
        // For year Y and week 5, the TO_CHAR text is Y followed by 05, and the INTEGER cast gives
        // Y*100 + 5.
        return cast(function("TO_CHAR", function("DATEADD", string("DAY"), back, date), string("YYYYWW")), "INTEGER");
    }

    private Expression dateAdd(Function function, boolean subtract) {
        // The second argument is either a plain number, which counts days, or an INTERVAL that
        // carries both its own amount and its unit.
        Expression amount = arg(function, 1);
        String unit = "DAY";
        if (amount instanceof IntervalExpression) {
            IntervalExpression interval = (IntervalExpression) amount;
            // A null interval type becomes the empty string, which the UNITS check below rejects.
            unit = interval.getIntervalType() == null ? "" : interval.getIntervalType().toUpperCase();
            amount = interval.getParameter();
        }
        if (!UNITS.contains(unit)) {
            throw unsupported(function);
        }
        if (subtract) {
            // A LongValue literal is negated in place, so 5 becomes -5. Any other expression is
            // parenthesized and then signed, so a + b becomes -(a + b).
            amount = amount instanceof LongValue ? longValue(-((LongValue) amount).getValue())
                    : SignedExpression.builder().withSign('-').withExpression(paren(amount)).build();
        }
        // H2's DATEADD takes the unit first, then the amount, then the base date from the first
        // argument.
        return function("DATEADD", string(unit), amount, arg(function, 0));
    }

    /** The time is added as the interval between it and midnight. */
    private Expression timeAdd(Function function, Expression date, boolean subtract) {
        // Both operands are cast to TIME, so their difference is an interval that can be added to
        // a TIMESTAMP. The date parameter lets TIMESTAMP pass in its cast value instead of the raw
        // first argument.
        Expression time = parenBinary(Subtraction.builder(), cast(arg(function, 1), "TIME"), cast(string("00:00:00"), "TIME"));
        // The result is parenthesized, so it can be nested inside further arithmetic.
        return parenBinary(subtract ? Subtraction.builder() : Addition.builder(), date, time);
    }

    /**
     * A MySQL DATE_FORMAT format as a java.time pattern; text other than separators is quoted with
     * '. For parsing, two-digit numbers take one digit as well (dd as d), as MySQL's do.
     */
    private static StringValue javaFormat(String mysqlFormat, boolean parse) {
        // The pattern is built one character of the format at a time, and quoted tells whether a
        // quote is currently open.
        StringBuilder pattern = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < mysqlFormat.length(); i++) {
            char c = mysqlFormat.charAt(i);
            String token = null;
            // ++i consumes the character after '%'. For %% the second '%' is consumed and no token
            // is found, so a single '%' is emitted as literal text. A '%' at the end of the format
            // is also kept as text.
            if (c == '%' && i + 1 < mysqlFormat.length() && mysqlFormat.charAt(++i) != '%') {
                // Each specifier is looked up case-sensitively, so %m and %M map to different
                // patterns.
                token = FORMAT.get(mysqlFormat.charAt(i));
                if (token == null) {
                    // A specifier missing from FORMAT is reported through throwFormatError with
                    // its two characters, for example %x.
                    EngineFunctionUtils.throwFormatError("%" + mysqlFormat.charAt(i));
                }
                // In parse mode only the doubled dd, MM, HH, hh, mm and ss are cut to one letter,
                // so %d gives d. SSSSSS and yy keep their width.
                if (parse && token.length() == 2 && token.charAt(0) == token.charAt(1) && "dMHhms".indexOf(token.charAt(0)) >= 0) {
                    token = token.substring(1);
                }
            }
            // Text that is not a specifier and not one of the separators space, dash, slash,
            // colon, dot, comma or semicolon has to be quoted.
            boolean literal = token == null && " -/:.,;".indexOf(c) < 0;
            // A quote is opened or closed only when a run switches between literal and
            // non-literal, so %Hh%i becomes HH'h'mm.
            if (quoted != literal) {
                pattern.append('\'');
                quoted = literal;
            }
            // A quote character in the format is doubled, which java.time reads as a literal
            // quote.
            pattern.append(token != null ? token : c == '\'' ? "''" : String.valueOf(c));
        }
        // Closes a quote that is still open after the last literal character.
        if (quoted) {
            pattern.append('\'');
        }
        // Every quote is then doubled again, which is how a quote is escaped inside an SQL string
        // literal.
        return string(pattern.toString().replace("'", "''"));
    }
}
