/*
 * Turns each platform function call into a T-SQL expression tree. Where T-SQL agrees, the call is
 * handed back. Where it differs, DATEADD, DATEDIFF or DATEPART calls with bare keyword date parts,
 * casts, CASE guards, FORMAT or STRING_AGG calls are built; otherwise the exception from
 * unsupported is thrown. ADDDATE, DATE_ADD, DATE_SUB and SUBDATE share dateAdd, and DATE_TRUNC and
 * TRUNC share truncate, which counts whole units from day 0 and adds them back. Formats go two
 * ways: format rewrites a MySQL pattern into a .NET one for FORMAT with culture 'en-US', while
 * strToDate accepts only the formats in CONVERT_STYLES and picks a CONVERT style number. TO_CHAR
 * and TO_DATE first turn their Oracle format into MySQL form.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.sqlserver;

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
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.keyword;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.parenBinary;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.periodAdd;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.periodDiff;
import static net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.unsupported;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

import net.sf.jsqlparser.expression.AnalyticExpression;
import net.sf.jsqlparser.expression.AnalyticType;
import net.sf.jsqlparser.expression.AtTimeZoneExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.IntervalExpression;
import net.sf.jsqlparser.expression.KeyWordExpression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.OrderByClause;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeKeyExpression;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.arithmetic.Modulo;
import net.sf.jsqlparser.expression.operators.arithmetic.Multiplication;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.util.deparser.domo.FunctionTranslator;
import net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils;
import net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils.DateTimePart;

/**
 * Rewrites the platform's MySQL-like functions into T-SQL: date parts as bare keywords
 * (DATEADD(DAY, n, d)), DATE_FORMAT as FORMAT with a .NET pattern, aggregates by their T-SQL names.
 */
public class SqlServerFunctionTranslator implements FunctionTranslator {

    /**
     * Maps MySQL specifiers to .NET custom date-time tokens; for example %p becomes tt for AM/PM
     * and %f becomes six f digits for microseconds.
     */
    private static final Map<Character, String> FORMAT_TOKENS = ImmutableMap.<Character, String>builder()
            .put('Y', "yyyy").put('y', "yy").put('m', "MM").put('c', "M").put('d', "dd").put('e', "d")
            .put('H', "HH").put('k', "H").put('h', "hh").put('I', "hh").put('l', "h").put('i', "mm")
            .put('s', "ss").put('S', "ss").put('f', "ffffff").put('p', "tt").put('b', "MMM").put('M', "MMMM")
            .put('a', "ddd").put('W', "dddd").put('T', "HH:mm:ss").put('r', "hh:mm:ss tt").build();

    /** MySQL formats that a CONVERT style parses; %e, %c and %k are matched as %d, %m and %H. */
    private static final Map<String, Integer> CONVERT_STYLES = ImmutableMap.<String, Integer>builder()
            .put("%m/%d/%Y", 101).put("%Y.%m.%d", 102).put("%d/%m/%Y", 103).put("%d.%m.%Y", 104)
            .put("%d-%m-%Y", 105).put("%Y/%m/%d", 111).put("%Y%m%d", 112).put("%Y-%m-%d", 23)
            .put("%Y-%m-%d %H:%i:%s", 120).put("%Y-%m-%dT%H:%i:%s", 126).build();

    /**
     * The interval units dateAdd accepts; each is also written as a DATEADD date-part keyword.
     */
    private static final Set<String> DATE_PARTS = ImmutableSet.of("YEAR", "QUARTER", "MONTH", "WEEK", "DAY", "HOUR",
            "MINUTE", "SECOND", "MICROSECOND");

    /** MySQL's day number of 1970-01-01 (TO_DAYS). */
    private static final LongValue EPOCH_DAYS = longValue(719528);

    @Override public Expression convertABS(Function function) { return function; }
    @Override public Expression convertADDDATE(Function function) { return dateAdd(function, false); }

    @Override
    public Expression convertADDTIME(Function function) {
        // The time to add is turned into seconds by timeToSec and added with DATEADD SECOND; for
        // example '01:30:00' adds 5400 seconds.
        return function("DATEADD", keyword("SECOND"), timeToSec(arg(function, 1)), arg(function, 0));
    }

    @Override
    public Expression convertAPPROXIMATE_COUNT_DISTINCT(Function function) {
        // The count is exact: COUNT(DISTINCT x) on the first argument only. The two SYNOPSIS
        // variants delegate here.
        return Function.builder().withName("COUNT").withDistinct(true).withParameters(arg(function, 0)).build();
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
        // The median is the approximate 0.5 percentile built by approxPercentile.
        return approxPercentile(arg(function, 0), doubleValue(0.5));
    }

    @Override
    public Expression convertAPPROXIMATE_PERCENTILE(Function function) {
        return approxPercentile(arg(function, 0), EngineFunctionUtils.getPercentileUsingParameter(function));
    }

    @Override public Expression convertAVG(Function function) { return function; }
    @Override public Expression convertCASE(Function function) { return function; }
    @Override public Expression convertCAST(Function function) { return function; }
    @Override public Expression convertCEILING(Function function) { return function; }
    @Override public Expression convertCOALESCE(Function function) { return function; }

    @Override
    public Expression convertCONCAT(Function function) {
        // T-SQL's CONCAT wants at least two arguments
        return function.getParameterExprs().size() == 1 ? function("CONCAT", arg(function, 0), string("")) : function;
    }

    /**
     * CONVERT_TZ(ts, from, to) reads ts as local time of the first zone and converts it to the
     * second: CAST(ts AT TIME ZONE from AT TIME ZONE to AS DATETIME). The zones must be literals
     * that SQL Server knows (e.g. 'UTC').
     */
    @Override
    public Expression convertCONVERT_TZ(Function function) {
        if (!(arg(function, 1) instanceof StringValue) || !(arg(function, 2) instanceof StringValue)) {
            throw unsupported(function);
        }
        // The first AT TIME ZONE attaches the source zone's offset to the plain value.
        Expression local = AtTimeZoneExpression.builder().withParameter(arg(function, 0))
                .withTimeZone((StringValue) arg(function, 1)).build();
        // The second AT TIME ZONE converts that value to the target zone, and the DATETIME cast
        // drops the offset again.
        return cast(AtTimeZoneExpression.builder().withParameter(local).withTimeZone((StringValue) arg(function, 2))
                .build(), "DATETIME");
    }

    @Override public Expression convertCORR(Function function) { throw unsupported(function); }
    @Override public Expression convertCOUNT(Function function) { return function; }
    @Override public Expression convertCURDATE(Function function) { return convertCURRENT_DATE(function); }
    /**
     * GETDATE is cast to DATE, or to TIME in the line below, so only that part of the current
     * moment remains.
     */
    @Override public Expression convertCURRENT_DATE(Expression function) { return cast(function("GETDATE"), "DATE"); }
    @Override public Expression convertCURRENT_TIME(Expression function) { return cast(function("GETDATE"), "TIME"); }

    @Override
    public Expression convertCURRENT_TIMESTAMP(Expression function) {
        return TimeKeyExpression.timeKey("CURRENT_TIMESTAMP");
    }

    @Override public Expression convertCURTIME(Function function) { return convertCURRENT_TIME(function); }
    @Override public Expression convertDATE(Function function) { return cast(arg(function, 0), "DATE"); }
    @Override public Expression convertDATE_ADD(Function function) { return dateAdd(function, false); }

    @Override
    public Expression convertDATE_FORMAT(Function function) {
        // The culture 'en-US' makes day and month names and AM/PM come out in English, whatever
        // the server language is.
        return function("FORMAT", arg(function, 0), format(EngineFunctionUtils.getNotEscapedValue(arg(function, 1))),
                string("en-US"));
    }

    @Override public Expression convertDATE_SUB(Function function) { return dateAdd(function, true); }

    @Override
    public Expression convertDATE_TRUNC(Function function) {
        Expression unit = arg(function, 0);
        // The unit may be a string literal such as 'month' or a bare word; either way its text is
        // passed on, and truncate upper-cases it.
        return truncate(unit instanceof StringValue ? ((StringValue) unit).getNotEscapedValue() : unit.toString(),
                arg(function, 1), function);
    }

    /**
     * DATEDIFF(a, b) counts the days from b to a; a third argument is dropped.
     */
    @Override
    public Expression convertDATEDIFF(Function function) {
        // T-SQL's DATEDIFF(DAY, start, end) counts from start to end, so DATEDIFF(a, b) becomes
        // DATEDIFF(DAY, b, a). Any third argument is not used.
        return function("DATEDIFF", keyword("DAY"), arg(function, 1), arg(function, 0));
    }

    @Override public Expression convertDAY(Function function) { return function; }

    @Override
    public Expression convertDAYNAME(Function function) {
        // DATENAME with WEEKDAY gives the day's name as text, not a number.
        return function("DATENAME", keyword("WEEKDAY"), arg(function, 0));
    }

    @Override public Expression convertDAYOFMONTH(Function function) { return function("DAY", arg(function, 0)); }

    /**
     * Monday = 0 as for MySQL (WEEKDAY); day 0 (1900-01-01) is a Monday, so no DATEFIRST setting
     * is involved.
     */
    @Override
    public Expression convertDAYOFWEEK(Function function) {
        // DATEDIFF from day 0 counts days since a Monday, so the remainder modulo 7 is the
        // weekday. For example day 8 gives 8 % 7 = 1, a Tuesday. Dates before day 0 give negative
        // counts, and % then gives a value from -6 to 0.
        return parenBinary(Modulo.builder(), function("DATEDIFF", keyword("DAY"), longValue(0), arg(function, 0)), longValue(7));
    }

    @Override
    public Expression convertDAYOFYEAR(Function function) {
        return function("DATEPART", keyword("DAYOFYEAR"), arg(function, 0));
    }

    @Override public Expression convertFIRST_VALUE(Function function) { return function; }
    @Override public Expression convertFIXED(Function function) { return function; }
    @Override public Expression convertFLOOR(Function function) { return function; }

    @Override
    public Expression convertFROM_DAYS(Function function) {
        // FROM_DAYS(n) adds n - 719528 days to the epoch date; for example 719529 is one day after
        // 1970-01-01.
        return function("DATEADD", keyword("DAY"), parenBinary(Subtraction.builder(), arg(function, 0), EPOCH_DAYS),
                cast(string("1970-01-01"), "DATE"));
    }

    @Override
    public Expression convertFROM_UNIXTIME(Function function) {
        // The seconds are added to 1970-01-01 as a DATETIME, with no time-zone shift.
        Expression timestamp = function("DATEADD", keyword("SECOND"), arg(function, 0), cast(string("1970-01-01"), "DATETIME"));
        if (function.getParameterExprs().size() > 1) {
            // A format turns the DATETIME into text with the same FORMAT call as DATE_FORMAT.
            return function("FORMAT", timestamp, format(EngineFunctionUtils.getNotEscapedValue(arg(function, 1))),
                    string("en-US"));
        }
        return timestamp;
    }

    @Override
    public Expression convertHOUR(Function function) {
        return function("DATEPART", keyword("HOUR"), arg(function, 0));
    }

    @Override
    public Expression convertIFNULL(Function function) {
        // COALESCE rather than ISNULL, which would cut the fallback to the first argument's type
        return function("COALESCE", function.getParameterExprs());
    }

    @Override public Expression convertINITCAP(Function function) { throw unsupported(function); }

    @Override
    public Expression convertINSTR(Function function) {
        // CHARINDEX takes the substring first, so INSTR's first two arguments swap; a third
        // argument stays last as the start position.
        return function.getParameterExprs().size() > 2
                ? function("CHARINDEX", arg(function, 1), arg(function, 0), arg(function, 2))
                : function("CHARINDEX", arg(function, 1), arg(function, 0));
    }

    @Override public Expression convertLAG(Function function) { return function; }
    /**
     * EOMONTH returns the last day of the date's month.
     */
    @Override public Expression convertLAST_DAY(Function function) { return function("EOMONTH", arg(function, 0)); }
    @Override public Expression convertLAST_VALUE(Function function) { return function; }
    @Override public Expression convertLEAD(Function function) { return function; }
    @Override public Expression convertLEFT(Function function) { return function; }
    @Override public Expression convertLENGTH(Function function) { return function("LEN", arg(function, 0)); }

    @Override
    public Expression convertLISTAGG(Function function) {
        Expression separator = function.getParameterExprs().size() > 1 ? arg(function, 1) : string(",");
        // STRING_AGG takes the value first and the separator second, which defaults to a comma.
        return function("STRING_AGG", arg(function, 0), separator);
    }

    /**
     * T-SQL's LOG is the natural logarithm. A value that is not positive gives NULL, as in MySQL,
     * instead of an error.
     */
    @Override
    public Expression convertLN(Function function) {
        Expression value = arg(function, 0);
        // A CASE with no operand and no ELSE returns NULL unless the value is positive, so LN(0)
        // and LN(-1) give NULL instead of an error.
        return caseWhen(null, null, when(greaterThan(value, longValue(0)), function("LOG", value)));
    }

    /**
     * LOG(x) is base 10 and LOG(b, x) base b; T-SQL takes the base second.
     */
    @Override
    public Expression convertLOG(Function function) {
        // LOG(b, x) puts x first for T-SQL: LOG(2, 8) becomes LOG(8, 2). Only x is checked by the
        // guard, not the base.
        boolean withBase = function.getParameterExprs().size() > 1;
        Expression value = arg(function, withBase ? 1 : 0);
        Expression log = withBase ? function("LOG", value, arg(function, 0)) : function("LOG10", value);
        return caseWhen(null, null, when(greaterThan(value, longValue(0)), log));
    }

    @Override public Expression convertLOWER(Function function) { return function; }

    /**
     * LPAD(s, n, p): s cut to n characters, preceded by as much of the repeated pad as fills n.
     */
    @Override
    public Expression convertLPAD(Function function) {
        Expression length = arg(function, 1);
        Expression cut = function("LEFT", arg(function, 0), length);
        Expression padLength = parenBinary(Subtraction.builder(), length, function("LEN", cut));
        // Worked example: LPAD('abc', 5, 'xy') gives cut = 'abc' and padLength = 5 - 3 = 2.
        // REPLICATE('xy', 5) cut to 2 is 'xy', so the result is 'xyabc'. LPAD('abcdef', 3, 'xy')
        // gives 'abc' with no pad.
        return function("CONCAT", function("LEFT", function("REPLICATE", arg(function, 2), length), padLength), cut);
    }

    @Override public Expression convertMAX(Function function) { return function; }

    @Override
    public Expression convertMEDIAN(Function function) {
        // PERCENTILE_CONT is only a window function in T-SQL
        throw unsupported(function);
    }

    @Override public Expression convertMIN(Function function) { return function; }

    @Override
    public Expression convertMINUTE(Function function) {
        return function("DATEPART", keyword("MINUTE"), arg(function, 0));
    }

    @Override
    public Expression convertMOD(Function function) {
        // MOD(a, b) becomes a % b.
        return parenBinary(Modulo.builder(), arg(function, 0), arg(function, 1));
    }

    @Override public Expression convertMONTH(Function function) { return function; }

    @Override
    public Expression convertMONTHNAME(Function function) {
        return function("DATENAME", keyword("MONTH"), arg(function, 0));
    }

    @Override public Expression convertNOW(Expression f) { return TimeKeyExpression.timeKey("CURRENT_TIMESTAMP"); }
    @Override public Expression convertNTILE(Function function) { return function; }
    @Override public Expression convertNULLIF(Function function) { return function; }

    @Override
    public Expression convertNVL(Function function) {
        // NVL becomes COALESCE with the same arguments, as IFNULL does.
        return function("COALESCE", function.getParameterExprs());
    }

    @Override
    public Expression convertOCTET_LENGTH(Function function) {
        // DATALENGTH counts bytes, matching OCTET_LENGTH.
        return function("DATALENGTH", arg(function, 0));
    }

    @Override
    public Expression convertONLY_AGG(Function function) {
        // Only the first argument is passed to onlyAgg, which builds the whole result.
        return onlyAgg(arg(function, 0));
    }

    @Override public Expression convertPERCENTILE(Function function) { throw unsupported(function); }
    @Override public Expression convertPERCENTILE25(Function function) { throw unsupported(function); }
    @Override public Expression convertPERCENTILE75(Function function) { throw unsupported(function); }
    @Override public Expression convertPERCENTILE99(Function function) { throw unsupported(function); }
    @Override public Expression convertPERCENTILE_CONT(Function function) { return function; }

    @Override public Expression convertPERIOD_ADD(Function function) { return periodAdd(function, true); }
    @Override public Expression convertPERIOD_DIFF(Function function) { return periodDiff(function, true); }

    @Override public Expression convertPOWER(Function function) { return function; }

    @Override
    public Expression convertPOW(Function function) {
        // POW is renamed POWER and keeps its arguments.
        return function("POWER", function.getParameterExprs());
    }

    @Override
    public Expression convertQUARTER(Function function) {
        return function("DATEPART", keyword("QUARTER"), arg(function, 0));
    }

    @Override public Expression convertRAND(Function function) { return ensureFunctionName(function, "RAND"); }
    @Override public Expression convertRANK(Function function) { return function; }
    @Override public Expression convertREPLACE(Function function) { return function; }
    @Override public Expression convertRIGHT(Function function) { return function; }

    @Override
    public Expression convertROUND(Function function) {
        // T-SQL's ROUND needs a length. 0 rounds to an integer, as a one-argument ROUND does in
        // MySQL; two-argument calls pass through.
        return function.getParameterExprs().size() == 1 ? function("ROUND", arg(function, 0), longValue(0)) : function;
    }

    @Override
    public Expression convertRPAD(Function function) {
        Expression length = arg(function, 1);
        // Worked example: RPAD('ab', 5, 'xy') gives CONCAT('ab', 'xyxyxyxyxy') = 'abxyxyxyxyxy',
        // and LEFT 5 keeps 'abxyx'. A string longer than n is cut to n.
        return function("LEFT", function("CONCAT", arg(function, 0), function("REPLICATE", arg(function, 2), length)),
                length);
    }

    @Override
    public Expression convertSEC_TO_TIME(Function function) {
        // The seconds are added to day 0, which is midnight, and the TIME cast keeps the clock
        // time. SEC_TO_TIME(3723) is 01:02:03, and values of 86400 or more wrap past midnight.
        return cast(function("DATEADD", keyword("SECOND"), arg(function, 0), longValue(0)), "TIME");
    }

    @Override
    public Expression convertSECOND(Function function) {
        return function("DATEPART", keyword("SECOND"), arg(function, 0));
    }

    @Override public Expression convertSQRT(Function function) { return function; }
    @Override public Expression convertSPLIT_PART(Function function) { throw unsupported(function); }

    @Override
    public Expression convertSTDDEV(Function function) {
        return function("STDEV", function.getParameterExprs());
    }

    @Override
    public Expression convertSTDDEV_POP(Function function) {
        // STDEVP is T-SQL's population standard deviation.
        return function("STDEVP", function.getParameterExprs());
    }

    @Override
    public Expression convertSTRPOS(Function function) {
        // STRPOS(s, sub) becomes CHARINDEX(sub, s), with the substring first.
        return function("CHARINDEX", arg(function, 1), arg(function, 0));
    }

    @Override
    public Expression convertSTR_TO_DATE(Function function) {
        return strToDate(arg(function, 0), EngineFunctionUtils.getNotEscapedValue(arg(function, 1)));
    }

    @Override public Expression convertSUBDATE(Function function) { return dateAdd(function, true); }

    /**
     * T-SQL's SUBSTRING needs a length; DATALENGTH is never shorter than the string.
     */
    @Override
    public Expression convertSUBSTRING(Function function) {
        if (function.getParameterExprs().size() == 2) {
            // DATALENGTH stands in for the missing length; SUBSTRING stops at the string's end
            // anyway.
            return function("SUBSTRING", arg(function, 0), arg(function, 1), function("DATALENGTH", arg(function, 0)));
        }
        return function;
    }

    @Override
    public Expression convertSUBTIME(Function function) {
        // Subtracting is adding -1 times the seconds; for example '00:01:00' moves the time back
        // 60 seconds.
        return function("DATEADD", keyword("SECOND"), parenBinary(Multiplication.builder(), longValue(-1), timeToSec(arg(function, 1))),
                arg(function, 0));
    }

    @Override public Expression convertSUM(Function function) { return function; }
    @Override public Expression convertSYSDATE(Function function) { return function("GETDATE"); }
    @Override public Expression convertTIME(Function function) { return cast(arg(function, 0), "TIME"); }

    @Override
    public Expression convertTIME_FORMAT(Function function) {
        // FORMAT of a TIME value takes TimeSpan patterns, so the time is formatted as a DATETIME
        return function("FORMAT", cast(arg(function, 0), "DATETIME"),
                format(EngineFunctionUtils.getNotEscapedValue(arg(function, 1))), string("en-US"));
    }

    @Override public Expression convertTIME_TO_SEC(Function function) { return timeToSec(arg(function, 0)); }

    @Override
    public Expression convertTIMEDIFF(Function function) {
        Expression seconds = function("DATEDIFF", keyword("SECOND"), arg(function, 1), arg(function, 0));
        // The seconds from b to a are added to day 0 and cast to TIME. For example 90 gives
        // 00:01:30; a negative difference such as -60 wraps to 23:59:00.
        return cast(function("DATEADD", keyword("SECOND"), seconds, longValue(0)), "TIME");
    }

    @Override
    public Expression convertTIMESTAMP(Function function) {
        // The value is cast to DATETIME, and an optional time argument is added to it in seconds.
        Expression timestamp = cast(arg(function, 0), "DATETIME");
        if (function.getParameterExprs().size() > 1) {
            return function("DATEADD", keyword("SECOND"), timeToSec(arg(function, 1)), timestamp);
        }
        return timestamp;
    }

    /**
     * TO_CHAR(d, 'YYYY-MM-DD'): the Oracle pattern goes through its MySQL form to a .NET one.
     */
    @Override
    public Expression convertTO_CHAR(Function function) {
        if (function.getParameterExprs().size() == 1) {
            // Without a format the value is cast to VARCHAR through createCastExpression.
            return createCastExpression(arg(function, 0), "VARCHAR", true, "8000");
        }
        String mysqlFormat = EngineFunctionUtils.convertOracleFormatToMySQL(
                EngineFunctionUtils.getNotEscapedValue(arg(function, 1)));
        return function("FORMAT", arg(function, 0), format(mysqlFormat), string("en-US"));
    }

    @Override
    public Expression convertTO_DATE(Function function) {
        if (function.getParameterExprs().size() == 1) {
            return cast(arg(function, 0), "DATE");
        }
        // The format goes through strToDate, so it must match a CONVERT style once in MySQL form.
        return strToDate(arg(function, 0), EngineFunctionUtils.convertOracleFormatToMySQL(
                EngineFunctionUtils.getNotEscapedValue(arg(function, 1))));
    }

    @Override
    public Expression convertTO_DAYS(Function function) {
        // TO_DAYS is the days from 1970-01-01 to d plus 719528; the day after the epoch gives 1 +
        // 719528 = 719529.
        return parenBinary(Addition.builder(), function("DATEDIFF", keyword("DAY"), string("1970-01-01"), arg(function, 0)),
                EPOCH_DAYS);
    }

    @Override public Expression convertTO_NUMBER(Function function) { return cast(arg(function, 0), "FLOAT"); }
    @Override public Expression convertTRIM(Function function) { return function; }

    /**
     * TRUNC(d[, 'MM']) truncates a date to the finest part of its Oracle format (DD when absent).
     */
    @Override
    public Expression convertTRUNC(Function function) {
        DateTimePart part = function.getParameterExprs().size() > 1
                ? EngineFunctionUtils.convertOracleFormatToDateTimePart(EngineFunctionUtils.getNotEscapedValue(arg(function, 1)))
                : DateTimePart.DAY;
        return truncate(part.name(), arg(function, 0), function);
    }

    @Override public Expression convertTRY_CAST(Function function) { return function; }

    @Override
    public Expression convertUNIX_TIMESTAMP(Function function) {
        // With no argument the current UTC time is used, so the result counts seconds since the
        // Unix epoch.
        Expression timestamp = function.getParameterExprs().isEmpty() ? function("GETUTCDATE") : arg(function, 0);
        return function("DATEDIFF", keyword("SECOND"), string("1970-01-01"), timestamp);
    }

    @Override public Expression convertUPPER(Function function) { return function; }

    @Override
    public Expression convertVAR_POP(Function function) {
        // VARP is T-SQL's population variance.
        return function("VARP", function.getParameterExprs());
    }

    /**
     * WEEK(d): weeks start on Sunday and the one holding January 1 is week 1, which is
     * DATEPART(WEEK) under the default DATEFIRST 7.
     */
    @Override
    public Expression convertWEEK(Function function) {
        if (function.getParameterExprs().size() > 1) {
            throw unsupported(function);
        }
        // Any mode argument is rejected, so only the default week numbering is produced.
        return function("DATEPART", keyword("WEEK"), arg(function, 0));
    }

    @Override public Expression convertWEEKDAY(Function function) { return convertDAYOFWEEK(function); }

    @Override
    public Expression convertWEEKOFYEAR(Function function) {
        // ISO_WEEK numbers weeks from Monday, and week 1 holds the year's first Thursday.
        return function("DATEPART", keyword("ISO_WEEK"), arg(function, 0));
    }

    @Override public Expression convertWIDTH_BUCKET(Function function) { throw unsupported(function); }
    @Override public Expression convertYEAR(Function function) { return function; }
    @Override public Expression convertYEARWEEK(Function function) { throw unsupported(function); }

    /**
     * DATE_ADD(d, INTERVAL n unit) and ADDDATE(d, n) (days) as DATEADD(unit, n, d); subtracting
     * negates n.
     */
    private Expression dateAdd(Function function, boolean subtract) {
        Expression amount = arg(function, 1);
        String unit = "DAY";
        if (amount instanceof IntervalExpression) {
            // String.valueOf turns a missing interval type into "NULL". That is not in DATE_PARTS,
            // so an interval whose unit sits inside its text is rejected.
            unit = String.valueOf(((IntervalExpression) amount).getIntervalType()).toUpperCase();
            amount = ((IntervalExpression) amount).getParameter();
        }
        if (!DATE_PARTS.contains(unit)) {
            throw unsupported(function);
        }
        if (subtract) {
            // A literal amount is negated at once, so 3 becomes -3; an expression becomes (-1 *
            // expr).
            amount = amount instanceof LongValue ? longValue(-((LongValue) amount).getValue())
                    : parenBinary(Multiplication.builder(), longValue(-1), amount);
        }
        // DATEADD takes the date part first and the date last.
        return function("DATEADD", keyword(unit), amount, arg(function, 0));
    }

    /**
     * DATEADD(unit, DATEDIFF(unit, 0, d), 0) drops what is finer than unit; weeks start on
     * Monday (day 0 is one), seconds count from 2000 so that they fit an INT.
     */
    private Expression truncate(String unit, Expression date, Function function) {
        switch (unit.toUpperCase()) {
            case "WEEK":
                // Days since day 0 divided by 7 as integers give whole weeks; for example day 10
                // gives 1.
                Expression days = parenBinary(Division.builder(), function("DATEDIFF", keyword("DAY"), longValue(0), date), longValue(7));
                // Whole weeks times 7, added back to day 0, give the Monday on or before the date;
                // day 10 gives day 7.
                return function("DATEADD", keyword("DAY"), parenBinary(Multiplication.builder(), days, longValue(7)), longValue(0));
            case "SECOND":
                Expression origin = cast(string("2000-01-01"), "DATETIME");
                // Seconds since the 2000 origin fit an INT, whose top value of 2147483647 is about
                // 68 years of seconds; the count is added back to the same origin.
                return function("DATEADD", keyword("SECOND"), function("DATEDIFF", keyword("SECOND"), origin, date), origin);
            case "YEAR":
            case "QUARTER":
            case "MONTH":
            case "DAY":
            case "HOUR":
            case "MINUTE":
                KeyWordExpression part = keyword(unit.toUpperCase());
                // For example MONTH: DATEDIFF(MONTH, 0, d) counts whole months since day 0, and
                // adding them back to day 0 gives the first of d's month at midnight.
                return function("DATEADD", part, function("DATEDIFF", part, longValue(0), date), longValue(0));
            default:
                // Other units, such as WEEK spelled differently or MICROSECOND, are rejected.
                throw unsupported(function);
        }
    }

    private static Expression timeToSec(Expression time) {
        // The TIME cast drops the date, and DATEDIFF SECOND from 0 gives seconds since midnight;
        // for example '01:02:03' gives 3723.
        return function("DATEDIFF", keyword("SECOND"), longValue(0), cast(time, "TIME"));
    }

    /**
     * CONVERT(DATE or DATETIME, s, style) for the MySQL formats a CONVERT style reads.
     */
    private static Expression strToDate(Expression text, String mysqlFormat) {
        // %e, %c and %k are changed to %d, %m and %H before the lookup; for example '%e/%c/%Y'
        // finds style 103.
        Integer style = CONVERT_STYLES.get(mysqlFormat.replace("%e", "%d").replace("%c", "%m").replace("%k", "%H"));
        if (style == null) {
            // A format with no CONVERT style goes to throwFormatError.
            EngineFunctionUtils.throwFormatError(mysqlFormat);
        }
        // The unchanged format decides the result type: DAY or coarser gives DATE. For example
        // '%Y-%m-%d' is CONVERT(DATE, s, 23) and '%Y-%m-%d %H:%i:%s' is CONVERT(DATETIME, s, 120).
        boolean dateOnly = EngineFunctionUtils.convertMysqlFormatToDateTimePart(mysqlFormat).ordinal()
                <= DateTimePart.DAY.ordinal();
        return function("CONVERT", keyword(dateOnly ? "DATE" : "DATETIME"), text, longValue(style));
    }

    /**
     * APPROX_PERCENTILE_CONT(p) WITHIN GROUP (ORDER BY x), an aggregate since SQL Server 2022.
     */
    private static Expression approxPercentile(Expression value, Expression percentile) {
        // Built as an AnalyticExpression of type WITHIN_GROUP, with the percentile as its only
        // argument and the value as the ORDER BY key.
        return AnalyticExpression.builder().withName("APPROX_PERCENTILE_CONT").withExpressionList(percentile)
                .withType(AnalyticType.WITHIN_GROUP)
                .withWithinGroupOrderBy(OrderByClause.builder()
                        .withOrderByElements(ImmutableList.of(OrderByElement.orderBy(value, true))).build())
                .build();
    }

    /**
     * A MySQL DATE_FORMAT pattern as a .NET one; literal characters other than separators are
     * escaped, and a lone letter gets the % that keeps it from being a standard format.
     */
    private static StringValue format(String mysqlFormat) {
        StringBuilder pattern = new StringBuilder();
        for (int i = 0; i < mysqlFormat.length(); i++) {
            char c = mysqlFormat.charAt(i);
            // For '%%' the ++i consumes the second %, and the % then falls through as an escaped
            // literal, giving \%.
            if (c == '%' && i + 1 < mysqlFormat.length() && mysqlFormat.charAt(++i) != '%') {
                String token = FORMAT_TOKENS.get(mysqlFormat.charAt(i));
                if (token == null) {
                    // An unknown specifier is passed to throwFormatError with its % prefix.
                    EngineFunctionUtils.throwFormatError("%" + mysqlFormat.charAt(i));
                }
                pattern.append(token);
                continue;
            }
            // The separators space, -, /, :, . and , are copied as they are; any other literal is
            // escaped with a backslash so .NET does not read it as a token. For example the T in
            // '%Y-%m-%dT%H' becomes \T.
            pattern.append(" -/:.,".indexOf(c) >= 0 ? "" : "\\").append(c);
        }
        // A pattern of one letter would be read by .NET as a standard format. For example '%e'
        // maps to d, which alone means the short date, so it becomes %d.
        boolean lone = pattern.length() == 1 && Character.isLetter(pattern.charAt(0));
        // Single quotes are doubled for the T-SQL string literal.
        return string((lone ? "%" + pattern : pattern.toString()).replace("'", "''"));
    }
}
