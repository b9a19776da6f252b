/*
 * Rewrites parsed MySQL-style function calls into Teradata expression trees, one convert method
 * per function. Each method either returns the incoming call unchanged, builds a new tree from
 * static factories such as function, cast, extract and caseWhen and from EngineFunctionUtils
 * helpers such as parenBinary, or throws the exception built by unsupported. The only shared state
 * is read-only: the format-letter map, the truncation-unit map and the two epoch constants.
 * ADDDATE, DATE_ADD, DATE_SUB and SUBDATE all go through dateAdd, and TIME_TO_SEC and
 * UNIX_TIMESTAMP share timeToSec.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.teradata;

import static net.sf.jsqlparser.expression.CaseExpression.caseWhen;
import static net.sf.jsqlparser.expression.CastExpression.cast;
import static net.sf.jsqlparser.expression.DoubleValue.doubleValue;
import static net.sf.jsqlparser.expression.ExtractExpression.extract;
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

import net.sf.jsqlparser.expression.DateTimeLiteralExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.IntervalExpression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.Concat;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.arithmetic.Modulo;
import net.sf.jsqlparser.expression.operators.arithmetic.Multiplication;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.util.deparser.domo.FunctionTranslator;
import net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils;
import net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.DateTimePart;

/**
 * Rewrites the platform's MySQL-like functions into Teradata's: date parts through EXTRACT and the
 * TD_* calendar functions, date arithmetic with ADD_MONTHS and interval casts, formats as TO_CHAR
 * patterns, || for CONCAT.
 */
public class TeradataFunctionTranslator implements FunctionTranslator {

    /**
     * MySQL format letters keyed to TO_CHAR pattern pieces; DATE_FORMAT, TIME_FORMAT,
     * FROM_UNIXTIME and STR_TO_DATE pass it with the unescaped format text to doubleQuotedFormat.
     * Several letters share a target, for example 'd' and 'e' both give DD, and 'H' and 'k' both
     * give HH24.
     */
    private static final Map<Character, String> FORMAT_TOKENS = ImmutableMap.<Character, String>builder()
            .put('Y', "YYYY").put('y', "YY").put('m', "MM").put('c', "MM").put('d', "DD").put('e', "DD")
            .put('j', "DDD").put('H', "HH24").put('k', "HH24").put('h', "HH12").put('I', "HH12").put('l', "HH12")
            .put('i', "MI").put('s', "SS").put('S', "SS").put('f', "FF6").put('p', "AM").put('b', "Mon")
            .put('M', "Month").put('a', "Dy").put('W', "Day").put('v', "IW").put('x', "IYYY")
            .put('T', "HH24:MI:SS").put('r', "HH12:MI:SS AM").build();

    /** DATE_TRUNC units as TRUNC formats. */
    private static final Map<String, String> TRUNC_FORMATS = ImmutableMap.<String, String>builder()
            .put("YEAR", "YYYY").put("QUARTER", "Q").put("MONTH", "MM").put("WEEK", "IW").put("DAY", "DD")
            .put("HOUR", "HH").put("MINUTE", "MI").build();

    /**
     * Zero point of the day arithmetic: TO_DAYS and UNIX_TIMESTAMP subtract it from a DATE to get
     * a day count, and FROM_DAYS adds a day count to it.
     */
    private static final DateTimeLiteralExpression EPOCH = DateTimeLiteralExpression.dateTimeLiteral("'1970-01-01'",
            DateTimeLiteralExpression.DateTime.DATE);

    /** MySQL's day number of 1970-01-01 (TO_DAYS). */
    private static final LongValue EPOCH_DAYS = longValue(719528);

    /**
     * Returns the call as it stands; every one-line method below that returns function emits its
     * call unchanged in the same way.
     */
    @Override public Expression convertABS(Function function) { return function; }
    /**
     * With a plain number as the second argument, dateAdd takes the unit to be DAY.
     */
    @Override public Expression convertADDDATE(Function function) { return dateAdd(function, false); }

    @Override
    public Expression convertADDTIME(Function function) {
        // The second argument becomes an INTERVAL HOUR TO SECOND that is added to the first;
        // SUBTIME and two-argument TIMESTAMP use the same cast.
        return parenBinary(Addition.builder(), arg(function, 0), cast(arg(function, 1), "INTERVAL HOUR TO SECOND"));
    }

    @Override
    public Expression convertAPPROXIMATE_COUNT_DISTINCT(Function function) {
        // Gives an exact COUNT(DISTINCT x) over the first argument only; any further arguments are
        // dropped.
        return Function.builder().withName("COUNT").withDistinct(true).withParameters(arg(function, 0)).build();
    }

    @Override
    public Expression convertAPPROXIMATE_COUNT_DISTINCT_SYNOPSIS(Function function) {
        // The synopsis forms reduce to the same exact count.
        return convertAPPROXIMATE_COUNT_DISTINCT(function);
    }

    @Override
    public Expression convertAPPROXIMATE_COUNT_DISTINCT_OF_SYNOPSIS(Function function) {
        return convertAPPROXIMATE_COUNT_DISTINCT(function);
    }

    @Override
    public Expression convertAPPROXIMATE_MEDIAN(Function function) {
        return function("MEDIAN", arg(function, 0));
    }

    @Override
    public Expression convertAPPROXIMATE_PERCENTILE(Function function) {
        // The fraction comes from getPercentileUsingParameter, and the first argument is the value
        // being ranked.
        return percentileCont(EngineFunctionUtils.getPercentileUsingParameter(function), arg(function, 0));
    }

    @Override public Expression convertAVG(Function function) { return function; }
    @Override public Expression convertCASE(Function function) { return function; }
    @Override public Expression convertCAST(Function function) { return function; }
    @Override public Expression convertCEILING(Function function) { return function; }
    @Override public Expression convertCOALESCE(Function function) { return function; }

    @Override
    public Expression convertCONCAT(Function function) {
        // An empty parameter list makes get(0) throw IndexOutOfBoundsException.
        List<Expression> parameters = function.getParameterExprs();
        Expression concat = parameters.get(0);
        // Left fold: CONCAT(a, b, c) becomes Concat(Concat(a, b), c).
        for (Expression parameter : parameters.subList(1, parameters.size())) {
            concat = Concat.builder().withLeftExpression(concat).withRightExpression(parameter).build();
        }
        // Only a chain of two or more arguments gets a parenthesis; a single argument is returned
        // bare.
        return parameters.size() > 1 ? paren(concat) : concat;
    }

    @Override
    public Expression convertCONVERT_TZ(Function function) {
        // Teradata names its time zones otherwise and has no zone to zone conversion of a local time
        throw unsupported(function);
    }

    @Override public Expression convertCORR(Function function) { return function; }
    @Override public Expression convertCOUNT(Function function) { return function; }
    /**
     * The incoming call is passed along, but CURRENT_DATE ignores it.
     */
    @Override public Expression convertCURDATE(Function function) { return convertCURRENT_DATE(function); }

    @Override
    public Expression convertCURRENT_DATE(Expression function) {
        // The argument is never read, so every form renders as the same time key.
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
     * DATE(x) becomes CAST(x AS DATE), which drops any time part.
     */
    @Override public Expression convertDATE(Function function) { return cast(arg(function, 0), "DATE"); }
    @Override public Expression convertDATE_ADD(Function function) { return dateAdd(function, false); }

    @Override
    public Expression convertDATE_FORMAT(Function function) {
        // The second argument's unescaped text is turned into a TO_CHAR pattern through
        // FORMAT_TOKENS; TIME_FORMAT reuses this method.
        return function("TO_CHAR", arg(function, 0), doubleQuotedFormat(EngineFunctionUtils.getNotEscapedValue(arg(function, 1)), FORMAT_TOKENS));
    }

    @Override public Expression convertDATE_SUB(Function function) { return dateAdd(function, true); }

    @Override
    public Expression convertDATE_TRUNC(Function function) {
        // A string literal unit is read by its unescaped text, and any other expression by
        // toString; uppercasing lets 'week' and WEEK both find IW.
        Expression unit = arg(function, 0);
        String format = TRUNC_FORMATS.get((unit instanceof StringValue ? ((StringValue) unit).getNotEscapedValue()
                : unit.toString()).toUpperCase());
        // A unit with no TRUNC format, such as SECOND, has no translation.
        if (format == null) {
            throw unsupported(function);
        }
        // For example, DATE_TRUNC('month', d) becomes TRUNC(d, 'MM').
        return function("TRUNC", arg(function, 1), string(format));
    }

    /**
     * DATEDIFF(a, b) counts the days from b to a: a difference of DATEs is a day count.
     */
    @Override
    public Expression convertDATEDIFF(Function function) {
        // Both sides are cast to DATE first, so time parts drop out: a late-evening timestamp and
        // an early-morning one on the next day differ by 1.
        return parenBinary(Subtraction.builder(), cast(arg(function, 0), "DATE"), cast(arg(function, 1), "DATE"));
    }

    @Override public Expression convertDAY(Function function) { return extract("DAY", arg(function, 0)); }

    @Override
    public Expression convertDAYNAME(Function function) {
        // TRIM strips any blanks around the name that TO_CHAR returns; MONTHNAME works the same
        // way with 'Month'.
        return function("TRIM", function("TO_CHAR", arg(function, 0), string("Day")));
    }

    @Override public Expression convertDAYOFMONTH(Function function) { return convertDAY(function); }

    /**
     * Monday = 0 as for MySQL (WEEKDAY); TD_DAY_OF_WEEK counts from Sunday = 1.
     */
    @Override
    public Expression convertDAYOFWEEK(Function function) {
        // Trace: Monday gives TD_DAY_OF_WEEK 2, so (2 + 5) MOD 7 = 0; Sunday gives 1, so 6;
        // Saturday gives 7, so 12 MOD 7 = 5.
        return parenBinary(Modulo.builder(), parenBinary(Addition.builder(), function("TD_DAY_OF_WEEK", arg(function, 0)), longValue(5)),
                longValue(7));
    }

    @Override
    public Expression convertDAYOFYEAR(Function function) {
        return function("TD_DAY_OF_YEAR", arg(function, 0));
    }

    @Override public Expression convertFIRST_VALUE(Function function) { return function; }
    @Override public Expression convertFIXED(Function function) { return function; }
    @Override public Expression convertFLOOR(Function function) { return function; }

    @Override
    public Expression convertFROM_DAYS(Function function) {
        // Inverse of TO_DAYS: n = 719529 gives EPOCH + 1, the day after 1970-01-01.
        return parenBinary(Addition.builder(), EPOCH, parenBinary(Subtraction.builder(), arg(function, 0), EPOCH_DAYS));
    }

    @Override
    public Expression convertFROM_UNIXTIME(Function function) {
        // The argument is treated as seconds for TO_TIMESTAMP.
        Expression timestamp = function("TO_TIMESTAMP", arg(function, 0));
        // With a format argument, the timestamp is rendered as text through TO_CHAR using the
        // converted pattern.
        if (function.getParameterExprs().size() > 1) {
            return function("TO_CHAR", timestamp, doubleQuotedFormat(EngineFunctionUtils.getNotEscapedValue(arg(function, 1)), FORMAT_TOKENS));
        }
        return timestamp;
    }

    @Override public Expression convertHOUR(Function function) { return extract("HOUR", arg(function, 0)); }

    @Override
    public Expression convertIFNULL(Function function) {
        // All arguments are passed to COALESCE in their original order.
        return function("COALESCE", function.getParameterExprs());
    }

    @Override public Expression convertINITCAP(Function function) { return function; }
    @Override public Expression convertINSTR(Function function) { return function; }
    @Override public Expression convertLAG(Function function) { return function; }
    @Override public Expression convertLAST_DAY(Function function) { return function; }
    @Override public Expression convertLAST_VALUE(Function function) { return function; }
    @Override public Expression convertLEAD(Function function) { return function; }

    @Override
    public Expression convertLEFT(Function function) {
        // LEFT(s, n) becomes SUBSTR(s, 1, n), since SUBSTR counts from 1.
        return function("SUBSTR", arg(function, 0), longValue(1), arg(function, 1));
    }

    @Override
    public Expression convertLENGTH(Function function) {
        return function("CHARACTER_LENGTH", arg(function, 0));
    }

    /**
     * Always throws; no LISTAGG form is built.
     */
    @Override public Expression convertLISTAGG(Function function) { throw unsupported(function); }

    /**
     * A value that is not positive gives NULL, as in MySQL, instead of an error.
     */
    @Override
    public Expression convertLN(Function function) {
        Expression value = arg(function, 0);
        // A CASE with no ELSE yields NULL when the test fails; the same argument object is placed
        // in both the test and LN, so it is rendered twice.
        return caseWhen(null, null, when(greaterThan(value, longValue(0)), function("LN", value)));
    }

    /**
     * LOG(x) is base 10 as in Teradata; LOG(b, x) becomes LN(x) / LN(b).
     */
    @Override
    public Expression convertLOG(Function function) {
        // A second argument means the first one is the base.
        boolean withBase = function.getParameterExprs().size() > 1;
        Expression value = arg(function, withBase ? 1 : 0);
        // Example: LOG(2, 8) becomes LN(8) / LN(2) = 3.
        Expression log = withBase
                ? parenBinary(Division.builder(), function("LN", value), function("LN", arg(function, 0)))
                : function("LOG", value);
        // Only the value, not the base, is tested for being positive.
        return caseWhen(null, null, when(greaterThan(value, longValue(0)), log));
    }

    @Override public Expression convertLOWER(Function function) { return function; }
    @Override public Expression convertLPAD(Function function) { return function; }
    @Override public Expression convertMAX(Function function) { return function; }
    @Override public Expression convertMEDIAN(Function function) { return function; }
    @Override public Expression convertMIN(Function function) { return function; }
    @Override public Expression convertMINUTE(Function function) { return extract("MINUTE", arg(function, 0)); }

    @Override
    public Expression convertMOD(Function function) {
        // Builds a Modulo node from the first two arguments and ignores any others.
        return parenBinary(Modulo.builder(), arg(function, 0), arg(function, 1));
    }

    @Override public Expression convertMONTH(Function function) { return extract("MONTH", arg(function, 0)); }

    @Override
    public Expression convertMONTHNAME(Function function) {
        return function("TRIM", function("TO_CHAR", arg(function, 0), string("Month")));
    }

    /**
     * NOW, like SYSDATE, maps to CURRENT_TIMESTAMP and ignores its argument.
     */
    @Override public Expression convertNOW(Expression f) { return TimeKeyExpression.timeKey("CURRENT_TIMESTAMP"); }
    @Override public Expression convertNTILE(Function function) { return function; }
    @Override public Expression convertNULLIF(Function function) { return function; }
    @Override public Expression convertNVL(Function function) { return function; }
    @Override public Expression convertOCTET_LENGTH(Function function) { return function; }

    @Override
    public Expression convertONLY_AGG(Function function) {
        // Only the first argument is passed to the shared onlyAgg helper.
        return onlyAgg(arg(function, 0));
    }

    @Override
    public Expression convertPERCENTILE(Function function) {
        // The argument order is swapped: PERCENTILE(x, p) puts the fraction p second, and
        // percentileCont takes it first.
        return percentileCont(arg(function, 1), arg(function, 0));
    }

    @Override
    public Expression convertPERCENTILE25(Function function) {
        // The fixed-fraction forms (0.25, 0.75, 0.99) differ only in the literal.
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

    @Override public Expression convertPERIOD_ADD(Function function) { return periodAdd(function, true); }
    @Override public Expression convertPERIOD_DIFF(Function function) { return periodDiff(function, true); }

    @Override public Expression convertPOWER(Function function) { return function; }

    @Override
    public Expression convertPOW(Function function) {
        // POW and POWER take the same arguments, so only the name changes.
        return function("POWER", function.getParameterExprs());
    }

    @Override
    public Expression convertQUARTER(Function function) {
        return function("TD_QUARTER_OF_YEAR", arg(function, 0));
    }

    /**
     * Teradata's RANDOM(low, high) gives integers; scaled here to a float in [0, 1).
     */
    @Override
    public Expression convertRAND(Function function) {
        // RANDOM(0, 999999999) cast to FLOAT and divided by 1000000000 ranges from 0 up to
        // 0.999999999, so 1 is never reached; any seed argument is ignored.
        return parenBinary(Division.builder(), cast(function("RANDOM", longValue(0), longValue(999999999)), "FLOAT"),
                longValue(1000000000));
    }

    @Override public Expression convertRANK(Function function) { return function; }

    @Override
    public Expression convertREPLACE(Function function) {
        // OREPLACE receives the same argument list in the same order.
        return function("OREPLACE", function.getParameterExprs());
    }

    /**
     * SUBSTR from length - n + 1; a start before 1 still ends the substring at the end.
     */
    @Override
    public Expression convertRIGHT(Function function) {
        // Example: RIGHT('abcdef', 2) gives a start of 6 - 2 + 1 = 5.
        Expression start = parenBinary(Addition.builder(), parenBinary(Subtraction.builder(),
                function("CHARACTER_LENGTH", arg(function, 0)), arg(function, 1)), longValue(1));
        // With no length argument, SUBSTR runs to the end of the string, giving 'ef' in that
        // example.
        return function("SUBSTR", arg(function, 0), start);
    }

    @Override public Expression convertROUND(Function function) { return function; }
    @Override public Expression convertRPAD(Function function) { return function; }

    @Override
    public Expression convertSEC_TO_TIME(Function function) {
        // Example: 3725 seconds as an integer gives 3725 / 3600 = 1 hour and 3725 MOD 3600 = 125
        // seconds, both added to midnight for 01:02:05.
        Expression seconds = arg(function, 0);
        Expression midnight = DateTimeLiteralExpression.dateTimeLiteral("'00:00:00'", DateTimeLiteralExpression.DateTime.TIME);
        // interval precision is at most 4 digits, so hours and the remaining seconds are added apart
        return parenBinary(Addition.builder(), parenBinary(Addition.builder(), midnight,
                createCastExpression(parenBinary(Division.builder(), seconds, longValue(3600)), "INTERVAL HOUR", true, "4")),
                createCastExpression(parenBinary(Modulo.builder(), seconds, longValue(3600)), "INTERVAL SECOND", true, "4"));
    }

    @Override public Expression convertSECOND(Function function) { return extract("SECOND", arg(function, 0)); }
    @Override public Expression convertSQRT(Function function) { return function; }

    /**
     * STRTOK takes its delimiter as a set of characters and skips empty tokens.
     */
    @Override
    public Expression convertSPLIT_PART(Function function) {
        // The argument list is passed to STRTOK unchanged.
        return function("STRTOK", function.getParameterExprs());
    }

    @Override
    public Expression convertSTDDEV(Function function) {
        // STDDEV is mapped to the sample standard deviation, STDDEV_SAMP.
        return function("STDDEV_SAMP", function.getParameterExprs());
    }

    @Override public Expression convertSTDDEV_POP(Function function) { return function; }

    @Override
    public Expression convertSTRPOS(Function function) {
        // Only the string and the substring are kept; any third argument is dropped.
        return function("INSTR", arg(function, 0), arg(function, 1));
    }

    /**
     * TO_DATE when the format holds no time part, else TO_TIMESTAMP, with the format as a TO_CHAR
     * pattern.
     */
    @Override
    public Expression convertSTR_TO_DATE(Function function) {
        // The raw format text is used twice: once to decide which function to call and once to
        // build the pattern.
        String mysqlFormat = EngineFunctionUtils.getNotEscapedValue(arg(function, 1));
        // The part the helper returns for the format is compared by its position in DateTimePart;
        // DAY or any earlier part counts as date only.
        boolean dateOnly = EngineFunctionUtils.convertMysqlFormatToDateTimePart(mysqlFormat).ordinal()
                <= DateTimePart.DAY.ordinal();
        // The same FORMAT_TOKENS conversion as DATE_FORMAT, so a format string reads the same in
        // both directions.
        return function(dateOnly ? "TO_DATE" : "TO_TIMESTAMP", arg(function, 0), doubleQuotedFormat(mysqlFormat, FORMAT_TOKENS));
    }

    @Override public Expression convertSUBDATE(Function function) { return dateAdd(function, true); }

    @Override
    public Expression convertSUBSTRING(Function function) {
        return function("SUBSTR", function.getParameterExprs());
    }

    @Override
    public Expression convertSUBTIME(Function function) {
        // Mirror of ADDTIME with subtraction.
        return parenBinary(Subtraction.builder(), arg(function, 0), cast(arg(function, 1), "INTERVAL HOUR TO SECOND"));
    }

    @Override public Expression convertSUM(Function function) { return function; }

    @Override
    public Expression convertSYSDATE(Function function) {
        return TimeKeyExpression.timeKey("CURRENT_TIMESTAMP");
    }

    @Override public Expression convertTIME(Function function) { return cast(arg(function, 0), "TIME"); }
    /**
     * Shares DATE_FORMAT's token map, so hour, minute and second letters convert the same way.
     */
    @Override public Expression convertTIME_FORMAT(Function function) { return convertDATE_FORMAT(function); }
    /**
     * The whole first argument is passed to timeToSec, which extracts each part from it.
     */
    @Override public Expression convertTIME_TO_SEC(Function function) { return timeToSec(arg(function, 0)); }
    @Override public Expression convertTIMEDIFF(Function function) { throw unsupported(function); }

    @Override
    public Expression convertTIMESTAMP(Function function) {
        // Without a second argument, the result is just the cast.
        Expression timestamp = cast(arg(function, 0), "TIMESTAMP");
        if (function.getParameterExprs().size() > 1) {
            // A second argument is added as an INTERVAL HOUR TO SECOND, as in ADDTIME.
            return parenBinary(Addition.builder(), timestamp, cast(arg(function, 1), "INTERVAL HOUR TO SECOND"));
        }
        return timestamp;
    }

    @Override public Expression convertTO_CHAR(Function function) { return function; }
    @Override public Expression convertTO_DATE(Function function) { return function; }

    @Override
    public Expression convertTO_DAYS(Function function) {
        // At 1970-01-01 the difference is 0, giving 719528; each later day adds 1, the reverse of
        // FROM_DAYS.
        return parenBinary(Addition.builder(), parenBinary(Subtraction.builder(), cast(arg(function, 0), "DATE"), EPOCH), EPOCH_DAYS);
    }

    @Override public Expression convertTO_NUMBER(Function function) { return function; }
    @Override public Expression convertTRIM(Function function) { return function; }
    @Override public Expression convertTRUNC(Function function) { return function; }
    @Override public Expression convertTRY_CAST(Function function) { return function; }

    /**
     * Days since 1970-01-01 times 86400 plus the seconds of the day; the session time zone is
     * taken as UTC.
     */
    @Override
    public Expression convertUNIX_TIMESTAMP(Function function) {
        // With no argument the current timestamp is used; otherwise the first argument is used,
        // and it appears in both the day part and the seconds part.
        Expression timestamp = function.getParameterExprs().isEmpty()
                ? TimeKeyExpression.timeKey("CURRENT_TIMESTAMP") : arg(function, 0);
        // The DATE cast drops the time of day, so days counts whole days since EPOCH.
        Expression days = parenBinary(Subtraction.builder(), cast(timestamp, "DATE"), EPOCH);
        // Example: one day and one hour past the epoch gives 1 * 86400 + 3600 = 90000.
        return parenBinary(Addition.builder(), parenBinary(Multiplication.builder(), days, EngineFunctionUtils.SECONDS_IN_DAY),
                timeToSec(timestamp));
    }

    @Override public Expression convertUPPER(Function function) { return function; }
    @Override public Expression convertVAR_POP(Function function) { return function; }

    /**
     * WEEK(d): weeks start on Sunday and the one holding January 1 is week 1, i.e.
     * (day of year - Sunday-based weekday + 5) / 7 + 1.
     */
    @Override
    public Expression convertWEEK(Function function) {
        // A mode argument has no translation here.
        if (function.getParameterExprs().size() > 1) {
            throw unsupported(function);
        }
        Expression date = arg(function, 0);
        // TD_DAY_OF_WEEK counts Sunday as 1, so subtracting 1 gives Sunday = 0.
        Expression sundayBased = parenBinary(Subtraction.builder(), function("TD_DAY_OF_WEEK", date), longValue(1));
        // Example: if January 1 is a Wednesday, then 1 - 3 + 5 = 3; for the Sunday January 5, 5 -
        // 0 + 5 = 10.
        Expression days = parenBinary(Addition.builder(),
                parenBinary(Subtraction.builder(), function("TD_DAY_OF_YEAR", date), sundayBased), longValue(5));
        // Relies on integer division truncating: 3 / 7 + 1 = 1 and 10 / 7 + 1 = 2, so the week
        // changes on Sunday.
        return parenBinary(Addition.builder(), parenBinary(Division.builder(), days, longValue(7)), longValue(1));
    }

    @Override public Expression convertWEEKDAY(Function function) { return convertDAYOFWEEK(function); }

    @Override
    public Expression convertWEEKOFYEAR(Function function) {
        // Passes 'ISO' to WEEKNUMBER_OF_YEAR.
        return function("WEEKNUMBER_OF_YEAR", arg(function, 0), string("ISO"));
    }

    @Override public Expression convertWIDTH_BUCKET(Function function) { return function; }
    @Override public Expression convertYEAR(Function function) { return extract("YEAR", arg(function, 0)); }
    @Override public Expression convertYEARWEEK(Function function) { throw unsupported(function); }

    /**
     * DATE_ADD(d, INTERVAL n unit) and ADDDATE(d, n) (days): months and years through ADD_MONTHS,
     * which keeps month ends valid, the rest as d + CAST(n AS INTERVAL unit(4)).
     */
    private Expression dateAdd(Function function, boolean subtract) {
        // A plain second argument, as in ADDDATE(d, n), is a day count.
        Expression amount = arg(function, 1);
        String unit = "DAY";
        // For an INTERVAL argument, its type supplies the unit and its parameter supplies the
        // amount.
        if (amount instanceof IntervalExpression) {
            unit = String.valueOf(((IntervalExpression) amount).getIntervalType()).toUpperCase();
            amount = ((IntervalExpression) amount).getParameter();
        }
        // Subtraction is handled by negating the amount, so each case below only adds.
        if (subtract) {
            // A literal is negated in place, so INTERVAL 3 DAY gives -3; any other expression
            // becomes (-1 * amount).
            amount = amount instanceof LongValue ? longValue(-((LongValue) amount).getValue())
                    : parenBinary(Multiplication.builder(), longValue(-1), amount);
        }
        // The unit string has been uppercased, so a match does not depend on how the interval type
        // was written.
        switch (unit) {
            // Years and quarters become months, for example 2 years gives ADD_MONTHS(d, 24).
            case "YEAR":
                return function("ADD_MONTHS", arg(function, 0), parenBinary(Multiplication.builder(), amount, longValue(12)));
            case "QUARTER":
                return function("ADD_MONTHS", arg(function, 0), parenBinary(Multiplication.builder(), amount, longValue(3)));
            case "MONTH":
                return function("ADD_MONTHS", arg(function, 0), amount);
            // Weeks become days: n * 7 cast to INTERVAL DAY with precision 4.
            case "WEEK":
                return parenBinary(Addition.builder(), arg(function, 0), createCastExpression(
                        parenBinary(Multiplication.builder(), amount, longValue(7)), "INTERVAL DAY", true, "4"));
            // These units cast the amount straight to INTERVAL unit with precision 4.
            case "DAY":
            case "HOUR":
            case "MINUTE":
            case "SECOND":
                return parenBinary(Addition.builder(), arg(function, 0), createCastExpression(amount, "INTERVAL " + unit, true, "4"));
            // Any other unit, for example MICROSECOND, has no translation.
            default:
                throw unsupported(function);
        }
    }

    /**
     * Example: 01:02:05 gives 1 * 3600 + 2 * 60 + 5 = 3725; the input expression is extracted
     * three times.
     */
    private static Expression timeToSec(Expression time) {
        return parenBinary(Addition.builder(), parenBinary(Addition.builder(),
                parenBinary(Multiplication.builder(), extract("HOUR", time), EngineFunctionUtils.SECONDS_IN_HOUR),
                parenBinary(Multiplication.builder(), extract("MINUTE", time), EngineFunctionUtils.SECONDS_IN_MINUTE)),
                extract("SECOND", time));
    }
}
