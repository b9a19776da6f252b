/*
 * Rewrites each call of the platform's function set into a Db2 expression tree, one converter per
 * function, returning the input Function unchanged, the result of ensureFunctionName with a Db2
 * name, a newly built expression, or throwing the exception built by unsupported. Interval
 * arithmetic goes through dateAdd, which resolves the unit against DURATIONS and scales weeks and
 * quarters. The DATE_FORMAT-style converters share format, which rewrites a pattern character by
 * character through the FORMAT table. The only fields are static immutable maps and a constant, so
 * no state is kept between calls.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.ibm.db2;

import static net.sf.jsqlparser.expression.CastExpression.cast;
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

import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.IntervalExpression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.Concat;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.arithmetic.Multiplication;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.util.deparser.domo.FunctionTranslator;
import net.sf.jsqlparser.util.deparser.domo.engine.EngineFunctionUtils;

/**
 * Rewrites the platform's MySQL-like functions into Db2 (LUW 11) ones. Date arithmetic uses labeled
 * durations (d + 3 DAYS). Open for dialects built on Db2.
 */
public class DB2FunctionTranslator implements FunctionTranslator {

    /** MySQL DATE_FORMAT specifiers as VARCHAR_FORMAT elements; Db2 has no unpadded numbers. */
    private static final Map<Character, String> FORMAT = ImmutableMap.<Character, String>builder()
            .put('a', "Dy").put('b', "Mon").put('d', "DD").put('f', "NNNNNN").put('H', "HH24").put('h', "HH12")
            .put('I', "HH12").put('i', "MI").put('j', "DDD").put('M', "Month").put('m', "MM").put('p', "AM")
            .put('r', "HH12:MI:SS AM").put('S', "SS").put('s', "SS").put('T', "HH24:MI:SS").put('v', "IW")
            .put('W', "Day").put('x', "IYYY").put('Y', "YYYY").put('y', "YY").build();

    /** Labeled durations per MySQL interval unit, with the count of them one unit makes. */
    private static final Map<String, String> DURATIONS = ImmutableMap.<String, String>builder()
            .put("MICROSECOND", "MICROSECONDS").put("SECOND", "SECONDS").put("MINUTE", "MINUTES").put("HOUR", "HOURS")
            .put("DAY", "DAYS").put("WEEK", "DAYS").put("MONTH", "MONTHS").put("QUARTER", "MONTHS").put("YEAR", "YEARS").build();

    /** DAYS('0001-01-01') is 1 and MySQL's TO_DAYS of that day 366. */
    private static final LongValue DAYS_OFFSET = longValue(365);

    /**
     * Pass-through converters hand back the very same Function object, not a copy.
     */
    @Override public Expression convertABS(Function function) { return function; }
    /**
     * ADDDATE, DATE_ADD, DATE_SUB and SUBDATE all go through dateAdd, differing only in the
     * subtract flag; a second argument that is not an INTERVAL is read as a count of days.
     */
    @Override public Expression convertADDDATE(Function function) { return dateAdd(function, false); }
    /**
     * ADDTIME and SUBTIME go through timeAdd, which adds or subtracts the second argument as a
     * time duration since midnight.
     */
    @Override public Expression convertADDTIME(Function function) { return timeAdd(function, false); }
    @Override public Expression convertAPPROXIMATE_COUNT_DISTINCT(Function function) {
        // The result is an exact COUNT(DISTINCT x) of the first argument, and any further
        // arguments are dropped; both synopsis variants below delegate to this method.
        return Function.builder().withName("COUNT").withDistinct(true).withParameters(arg(function, 0)).build();
    }
    @Override public Expression convertAPPROXIMATE_COUNT_DISTINCT_SYNOPSIS(Function function) { return convertAPPROXIMATE_COUNT_DISTINCT(function); }
    @Override public Expression convertAPPROXIMATE_COUNT_DISTINCT_OF_SYNOPSIS(Function function) { return convertAPPROXIMATE_COUNT_DISTINCT(function); }
    /**
     * APPROXIMATE_MEDIAN becomes an exact MEDIAN of the first argument.
     */
    @Override public Expression convertAPPROXIMATE_MEDIAN(Function function) { return function("MEDIAN", arg(function, 0)); }
    @Override public Expression convertAPPROXIMATE_PERCENTILE(Function function) {
        // The fraction comes from getPercentileUsingParameter and the ordered value from the first
        // argument.
        return percentileCont(EngineFunctionUtils.getPercentileUsingParameter(function), arg(function, 0));
    }
    @Override public Expression convertAVG(Function function) { return function; }
    @Override public Expression convertCASE(Function function) { return function; }
    @Override public Expression convertCAST(Function function) { return function; }
    @Override public Expression convertCEILING(Function function) { return function; }
    @Override public Expression convertCOALESCE(Function function) { return function; }

    @Override
    public Expression convertCONCAT(Function function) {
        // Db2's CONCAT takes two arguments
        Expression concat = grouped(arg(function, 0));
        // Folding left turns CONCAT(a, b, c) into two nested Concat nodes over the grouped a, b
        // and c, so any count of arguments reduces to the binary operator.
        for (int i = 1; i < function.getParameterExprs().size(); i++) {
            concat = binary(Concat.builder(), concat, grouped(arg(function, i)));
        }
        // Only a Concat chain gets outer parentheses, so it stays one operand inside a larger
        // expression; a single argument comes back as just its grouped form.
        return concat instanceof Concat ? paren(concat) : concat;
    }

    @Override public Expression convertCONVERT_TZ(Function function) {
        // TO_UTC_TIMESTAMP reads the value in the zone of the second argument and gives UTC, then
        // FROM_UTC_TIMESTAMP moves it into the zone of the third.
        return function("FROM_UTC_TIMESTAMP", function("TO_UTC_TIMESTAMP", arg(function, 0), arg(function, 1)), arg(function, 2));
    }
    @Override public Expression convertCORR(Function function) { return function; }
    @Override public Expression convertCOUNT(Function function) { return function; }
    /**
     * Current date and time functions become special registers through timeKey; any arguments of
     * the call are ignored.
     */
    @Override public Expression convertCURDATE(Function function) { return timeKey("CURRENT_DATE"); }
    @Override public Expression convertCURRENT_DATE(Expression function) { return timeKey("CURRENT_DATE"); }
    @Override public Expression convertCURRENT_TIME(Expression function) { return timeKey("CURRENT_TIME"); }
    @Override public Expression convertCURRENT_TIMESTAMP(Expression function) { return timeKey("CURRENT_TIMESTAMP"); }
    @Override public Expression convertCURTIME(Function function) { return timeKey("CURRENT_TIME"); }
    @Override public Expression convertDATE(Function function) { return function; }
    @Override public Expression convertDATE_ADD(Function function) { return dateAdd(function, false); }
    /**
     * The first argument is the value to format; the second must be a pattern that format can
     * rewrite.
     */
    @Override public Expression convertDATE_FORMAT(Function function) { return function("VARCHAR_FORMAT", arg(function, 0), format(arg(function, 1))); }
    @Override public Expression convertDATE_SUB(Function function) { return dateAdd(function, true); }
    @Override public Expression convertDATE_TRUNC(Function function) { return function; }
    @Override public Expression convertDATEDIFF(Function function) {
        // DAYS gives whole day numbers, so times of day drop out: a first date three days after
        // the second gives 3, and the reverse gives -3.
        return parenBinary(Subtraction.builder(), function("DAYS", arg(function, 0)), function("DAYS", arg(function, 1)));
    }
    @Override public Expression convertDAY(Function function) { return function; }
    @Override public Expression convertDAYNAME(Function function) { return function; }
    /**
     * DAYOFMONTH is given Db2's name DAY through ensureFunctionName.
     */
    @Override public Expression convertDAYOFMONTH(Function function) { return ensureFunctionName(function, "DAY"); }
    // Monday is 0, as MySQL's WEEKDAY, which the platform's DAYOFWEEK stands for
    @Override public Expression convertDAYOFWEEK(Function function) {
        // DAYOFWEEK_ISO runs from 1 on Monday to 7 on Sunday, so subtracting 1 gives 0 for Monday
        // and 6 for Sunday.
        return parenBinary(Subtraction.builder(), function("DAYOFWEEK_ISO", arg(function, 0)), longValue(1));
    }
    @Override public Expression convertDAYOFYEAR(Function function) { return function; }
    @Override public Expression convertFIRST_VALUE(Function function) { return function; }
    @Override public Expression convertFIXED(Function function) { return function; }
    @Override public Expression convertFLOOR(Function function) { return function; }
    @Override public Expression convertFROM_DAYS(Function function) {
        // The inverse of TO_DAYS: a platform day number of 366 minus DAYS_OFFSET gives 1, which
        // DATE turns into the first day Db2 counts.
        return function("DATE", binary(Subtraction.builder(), grouped(arg(function, 0)), DAYS_OFFSET));
    }
    @Override public Expression convertFROM_UNIXTIME(Function function) {
        // The seconds become a SECONDS duration added to the epoch timestamp, so 90 gives 00:01:30
        // on the epoch day; no time zone shift is applied.
        Expression timestamp = parenBinary(Addition.builder(), function("TIMESTAMP", string("1970-01-01 00:00:00")),
                IntervalExpression.interval("SECONDS", grouped(arg(function, 0)), false));
        // A second argument formats the timestamp through VARCHAR_FORMAT; otherwise the bare
        // timestamp is the result.
        return function.getParameterExprs().size() > 1 ? function("VARCHAR_FORMAT", timestamp, format(arg(function, 1))) : timestamp;
    }
    @Override public Expression convertHOUR(Function function) { return function; }
    /**
     * IFNULL is given the name COALESCE through ensureFunctionName.
     */
    @Override public Expression convertIFNULL(Function function) { return ensureFunctionName(function, "COALESCE"); }
    @Override public Expression convertINITCAP(Function function) { return function; }
    @Override public Expression convertINSTR(Function function) { return function; }
    @Override public Expression convertLAG(Function function) { return function; }
    @Override public Expression convertLAST_DAY(Function function) { return function; }
    @Override public Expression convertLAST_VALUE(Function function) { return function; }
    @Override public Expression convertLEAD(Function function) { return function; }
    @Override public Expression convertLEFT(Function function) { return function; }
    @Override public Expression convertLENGTH(Function function) { return function; }
    @Override public Expression convertLISTAGG(Function function) { return function; }
    @Override public Expression convertLN(Function function) { return function; }
    // The platform's LOG(x) is base 10 and LOG(b, x) base b; Db2's LOG is the natural logarithm
    @Override public Expression convertLOG(Function function) {
        if (function.getParameterExprs().size() == 1) {
            // A one-argument LOG is base 10, which Db2 spells LOG10.
            return function("LOG10", arg(function, 0));
        }
        // Two arguments use the change of base with the base first: LOG(2, 8) becomes LN(8) /
        // LN(2), which is 3.
        return parenBinary(Division.builder(), function("LN", arg(function, 1)), function("LN", arg(function, 0)));
    }
    @Override public Expression convertLOWER(Function function) { return function; }
    @Override public Expression convertLPAD(Function function) { return function; }
    @Override public Expression convertMAX(Function function) { return function; }
    @Override public Expression convertMEDIAN(Function function) { return function; }
    @Override public Expression convertMIN(Function function) { return function; }
    @Override public Expression convertMINUTE(Function function) { return function; }
    @Override public Expression convertMOD(Function function) { return function; }
    @Override public Expression convertMONTH(Function function) { return function; }
    @Override public Expression convertMONTHNAME(Function function) { return function; }
    @Override public Expression convertNOW(Expression f) { return timeKey("CURRENT_TIMESTAMP"); }
    @Override public Expression convertNTILE(Function function) { return function; }
    @Override public Expression convertNULLIF(Function function) { return function; }
    @Override public Expression convertNVL(Function function) { return function; }
    @Override public Expression convertOCTET_LENGTH(Function function) { return function; }

    @Override
    public Expression convertONLY_AGG(Function function) {
        // ONLY takes exactly one argument; any other count is rejected before onlyAgg builds the
        // aggregate.
        if (function.getParameterExprs().size() != 1) {
            throw new IllegalArgumentException("Incorrect number of parameters for ONLY function");
        }
        return onlyAgg(arg(function, 0));
    }

    /**
     * PERCENTILE(x, p) has the value first and the fraction second, so the two are swapped for
     * percentileCont.
     */
    @Override public Expression convertPERCENTILE(Function function) { return percentileCont(arg(function, 1), arg(function, 0)); }
    /**
     * The fixed-percentile functions pass their fraction as a literal and the first argument as
     * the value.
     */
    @Override public Expression convertPERCENTILE25(Function function) { return percentileCont(DoubleValue.doubleValue(0.25), arg(function, 0)); }
    @Override public Expression convertPERCENTILE75(Function function) { return percentileCont(DoubleValue.doubleValue(0.75), arg(function, 0)); }
    @Override public Expression convertPERCENTILE99(Function function) { return percentileCont(DoubleValue.doubleValue(0.99), arg(function, 0)); }
    @Override public Expression convertPERCENTILE_CONT(Function function) { return function; }

    @Override public Expression convertPERIOD_ADD(Function function) { return periodAdd(function, false); }
    @Override public Expression convertPERIOD_DIFF(Function function) { return periodDiff(function, false); }
    @Override public Expression convertPOWER(Function function) { return function; }
    /**
     * POW is given Db2's name POWER through ensureFunctionName.
     */
    @Override public Expression convertPOW(Function function) { return ensureFunctionName(function, "POWER"); }
    @Override public Expression convertQUARTER(Function function) { return function; }
    @Override public Expression convertRAND(Function function) { return function; }
    @Override public Expression convertRANK(Function function) { return function; }
    @Override public Expression convertREPLACE(Function function) { return function; }
    @Override public Expression convertRIGHT(Function function) { return function; }
    @Override public Expression convertROUND(Function function) { return function; }
    @Override public Expression convertRPAD(Function function) { return function; }
    @Override public Expression convertSEC_TO_TIME(Function function) {
        // The seconds are added to midnight as a SECONDS duration, so 3661 gives 01:01:01.
        return parenBinary(Addition.builder(), function("TIME", string("00:00:00")), IntervalExpression.interval("SECONDS", grouped(arg(function, 0)), false));
    }
    @Override public Expression convertSECOND(Function function) { return function; }
    @Override public Expression convertSQRT(Function function) { return function; }
    /**
     * Functions with no Db2 form here throw the exception built by unsupported instead of
     * returning an expression; TIMEDIFF and TRY_CAST below do the same.
     */
    @Override public Expression convertSPLIT_PART(Function function) { throw unsupported(function); }
    // Db2's STDDEV and VARIANCE are the population forms, as MySQL's STDDEV
    @Override public Expression convertSTDDEV(Function function) { return function; }
    /**
     * STDDEV_POP is given the name STDDEV through ensureFunctionName, as VAR_POP below is given
     * VARIANCE.
     */
    @Override public Expression convertSTDDEV_POP(Function function) { return ensureFunctionName(function, "STDDEV"); }
    /**
     * STRPOS is given the name INSTR through ensureFunctionName.
     */
    @Override public Expression convertSTRPOS(Function function) { return ensureFunctionName(function, "INSTR"); }
    /**
     * STR_TO_DATE parses through TIMESTAMP_FORMAT, so the result is a timestamp even for a
     * date-only pattern.
     */
    @Override public Expression convertSTR_TO_DATE(Function function) { return function("TIMESTAMP_FORMAT", arg(function, 0), format(arg(function, 1))); }
    @Override public Expression convertSUBDATE(Function function) { return dateAdd(function, true); }
    // SUBSTRING(s FROM p FOR n) holds its arguments as named parameters, in SUBSTR's order
    @Override public Expression convertSUBSTRING(Function function) {
        // Without named parameters the call already lists SUBSTR's arguments and only takes the
        // new name.
        return function.getNamedParameters() == null ? ensureFunctionName(function, "SUBSTR")
                : function("SUBSTR", function.getNamedParameters().getExpressions());
    }
    @Override public Expression convertSUBTIME(Function function) { return timeAdd(function, true); }
    @Override public Expression convertSUM(Function function) { return function; }
    @Override public Expression convertSYSDATE(Function function) { return timeKey("CURRENT_TIMESTAMP"); }
    @Override public Expression convertTIME(Function function) { return function; }
    // VARCHAR_FORMAT takes no TIME, so the time is put on today's date
    @Override public Expression convertTIME_FORMAT(Function function) {
        Function timestamp = function("TIMESTAMP", timeKey("CURRENT_DATE"), function("TIME", arg(function, 0)));
        return function("VARCHAR_FORMAT", timestamp, format(arg(function, 1)));
    }
    /**
     * TIME_TO_SEC becomes MIDNIGHT_SECONDS, the seconds since midnight of the value.
     */
    @Override public Expression convertTIME_TO_SEC(Function function) { return ensureFunctionName(function, "MIDNIGHT_SECONDS"); }
    @Override public Expression convertTIMEDIFF(Function function) { throw unsupported(function); }
    @Override public Expression convertTIMESTAMP(Function function) { return function; }
    @Override public Expression convertTO_CHAR(Function function) { return function; }
    @Override public Expression convertTO_DATE(Function function) { return function; }
    @Override public Expression convertTO_DAYS(Function function) {
        return parenBinary(Addition.builder(), function("DAYS", arg(function, 0)), DAYS_OFFSET);
    }
    @Override public Expression convertTO_NUMBER(Function function) { return function; }
    @Override public Expression convertTRIM(Function function) { return function; }
    @Override public Expression convertTRUNC(Function function) { return function; }
    @Override public Expression convertTRY_CAST(Function function) { throw unsupported(function); }

    @Override
    public Expression convertUNIX_TIMESTAMP(Function function) {
        // DAYS('1970-01-01') is 719163
        Expression time = function.getParameterExprs().isEmpty() ? timeKey("CURRENT_TIMESTAMP") : arg(function, 0);
        // With no argument the current timestamp is used; the difference from the epoch's day
        // number counts whole days.
        Expression days = parenBinary(Subtraction.builder(), function("DAYS", time), longValue(719163));
        // Whole days times SECONDS_IN_DAY plus the seconds since midnight give the epoch seconds:
        // one day and 10 seconds after the epoch gives one day's seconds plus 10, read from the
        // value's own clock with no zone shift.
        return parenBinary(Addition.builder(), binary(Multiplication.builder(), days, EngineFunctionUtils.SECONDS_IN_DAY), function("MIDNIGHT_SECONDS", time));
    }

    @Override public Expression convertUPPER(Function function) { return function; }
    @Override public Expression convertVAR_POP(Function function) { return ensureFunctionName(function, "VARIANCE"); }

    @Override
    public Expression convertWEEK(Function function) {
        // Db2's WEEK starts weeks on Sunday with January 1 in week 1, as the platform's one-argument WEEK
        if (function.getParameterExprs().size() == 1) {
            // The one-argument form is returned unchanged.
            return function;
        }
        // Of the modes only 3, the ISO week, has a Db2 counterpart
        if (!"3".equals(arg(function, 1).toString())) {
            throw unsupported(function);
        }
        // Mode 3 delegates to WEEKOFYEAR, which reads WEEK_ISO of the first argument.
        return convertWEEKOFYEAR(function);
    }

    /**
     * WEEKDAY and DAYOFWEEK share one conversion, numbering Monday as 0.
     */
    @Override public Expression convertWEEKDAY(Function function) { return convertDAYOFWEEK(function); }
    @Override public Expression convertWEEKOFYEAR(Function function) { return function("WEEK_ISO", arg(function, 0)); }
    @Override public Expression convertWIDTH_BUCKET(Function function) { return function; }
    @Override public Expression convertYEAR(Function function) { return function; }

    @Override
    public Expression convertYEARWEEK(Function function) {
        // YEARWEEK with a mode argument is not converted.
        if (function.getParameterExprs().size() > 1) {
            throw unsupported(function);
        }
        // A week belongs to the year of its Sunday; WW numbers the weeks from January 1
        Expression back = IntervalExpression.interval("DAYS",
                parenBinary(Subtraction.builder(), function("DAYOFWEEK", arg(function, 0)), longValue(1)), false);
        // Db2's DAYOFWEEK is 1 on Sunday, so stepping back DAYOFWEEK - 1 days lands on the Sunday
        // on or before the date: a Wednesday, day 4, steps back 3 days.
        Expression sunday = binary(Subtraction.builder(), function("DATE", arg(function, 0)), back);
        // The Sunday's four-digit year and WW week are formatted side by side and cast to INTEGER,
        // so week 5 gives the year times 100 plus 5.
        return cast(function("VARCHAR_FORMAT", sunday, string("YYYYWW")), "INTEGER");
    }

    /**
     * Builds the date plus or minus a labeled duration; the unit comes from the INTERVAL's type,
     * or is DAY when the second argument is a bare amount.
     */
    private Expression dateAdd(Function function, boolean subtract) {
        Expression amount = arg(function, 1);
        String unit = "DAY";
        if (amount instanceof IntervalExpression) {
            IntervalExpression interval = (IntervalExpression) amount;
            // An INTERVAL with no type gives an empty unit, which DURATIONS lacks, so it ends in
            // unsupported like any unknown unit.
            unit = interval.getIntervalType() == null ? "" : interval.getIntervalType().toUpperCase();
            amount = interval.getParameter();
        }
        String duration = DURATIONS.get(unit);
        if (duration == null) {
            throw unsupported(function);
        }
        // WEEK and QUARTER share DAYS and MONTHS in DURATIONS, so their amount is scaled by 7 and
        // 3; every other unit has factor 1.
        long factor = unit.equals("WEEK") ? 7 : unit.equals("QUARTER") ? 3 : 1;
        // A literal amount is multiplied at conversion time, so INTERVAL 2 WEEK becomes 14 DAYS;
        // any other expression is multiplied in SQL, and an unscaled amount is only grouped.
        amount = factor == 1 ? grouped(amount) : amount instanceof LongValue ? longValue(((LongValue) amount).getValue() * factor)
                : parenBinary(Multiplication.builder(), grouped(amount), longValue(factor));
        // Db2 does no arithmetic on a date string
        Expression date = arg(function, 0) instanceof StringValue ? function("TIMESTAMP", arg(function, 0)) : arg(function, 0);
        // Subtraction is built as its own operator rather than by negating the amount, so
        // DATE_SUB(d, INTERVAL 1 QUARTER) gives d - 3 MONTHS.
        return parenBinary(subtract ? Subtraction.builder() : Addition.builder(), date, IntervalExpression.interval(duration, amount, false));
    }

    /** The time is added as the time duration between it and midnight. */
    private Expression timeAdd(Function function, boolean subtract) {
        // Subtracting TIME('00:00:00') from the second argument turns it into a Db2 time duration
        // that can be added to a time or timestamp.
        Expression duration = parenBinary(Subtraction.builder(), function("TIME", arg(function, 1)), function("TIME", string("00:00:00")));
        // The first argument is the base, so ADDTIME(t, '01:30:00') adds one hour thirty minutes
        // to t, and SUBTIME takes them away.
        return parenBinary(subtract ? Subtraction.builder() : Addition.builder(), arg(function, 0), duration);
    }

    /** A MySQL DATE_FORMAT format as a VARCHAR_FORMAT format, which allows no text but separators. */
    private static StringValue format(Expression format) {
        // The pattern text is read through getNotEscapedValue and rebuilt one character at a time.
        String mysqlFormat = EngineFunctionUtils.getNotEscapedValue(format);
        StringBuilder pattern = new StringBuilder();
        for (int i = 0; i < mysqlFormat.length(); i++) {
            char c = mysqlFormat.charAt(i);
            // A % followed by another character consumes both through ++i; a % as the last
            // character falls through to the separator check and is rejected, and %% is rejected
            // too, because FORMAT has no '%' key.
            if (c == '%' && i + 1 < mysqlFormat.length()) {
                String token = FORMAT.get(mysqlFormat.charAt(++i));
                if (token == null) {
                    // Specifiers FORMAT lacks, such as %e or %c, go to throwFormatError with the
                    // specifier text.
                    EngineFunctionUtils.throwFormatError("%" + mysqlFormat.charAt(i));
                }
                pattern.append(token);
            }
            else if (" -/:.,;'".indexOf(c) < 0) {
                // Letters and any other text outside the separator list go to throwFormatError, so
                // the word in '%H at %i' is refused.
                EngineFunctionUtils.throwFormatError(String.valueOf(c));
            }
            else {
                // Separators are copied as they stand.
                pattern.append(c);
            }
        }
        // Single quotes are doubled so the pattern fits an SQL string literal, since an apostrophe
        // is one of the separators allowed above.
        return string(pattern.toString().replace("'", "''"));
    }
}
