/*
 * Builds, once at class initialisation, an immutable table from upper-case function name to the
 * parameter range it accepts and whether it aggregates rows. Every caller of getSupportedFunctions
 * gets that same map. Names are grouped into add calls that share one range and one aggregation
 * flag, so a name's entry follows from the group it is listed in.
 */
package net.sf.jsqlparser.supportedfunctions;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * The platform's functions by upper-case name. A name missing here gets no parameter count check
 * and counts as not aggregating. The ranges accept every form the function translators handle.
 */
public final class SupportedSQLFunctions {

    /**
     * Upper bound for open-ended ranges. checkParamCountValid tests count <= maxParams, so any
     * count from the minimum on passes: COUNT with 5 arguments gives 5 >= 1 and 5 <=
     * Integer.MAX_VALUE.
     */
    private static final int ANY = Integer.MAX_VALUE;

    private static final Map<String, SQLFunction> FUNCTIONS = build();

    private SupportedSQLFunctions() {
    }

    public static Map<String, SQLFunction> getSupportedFunctions() {
        return FUNCTIONS;
    }

    private static Map<String, SQLFunction> build() {
        // Guava's builder rejects a repeated key when build() runs, so listing a name in two
        // groups makes class initialisation fail rather than letting one entry win. The map
        // iterates in the order names are added here.
        ImmutableMap.Builder<String, SQLFunction> b = ImmutableMap.builder();
        // aggregates
        add(b, true, 1, 1, "SUM", "AVG", "MIN", "MAX", "MEDIAN", "STDDEV", "STDDEV_POP", "STDDEV_SAMP",
                "VARIANCE", "VAR_POP", "VAR_SAMP", "ONLY_AGG", "PERCENTILE25", "PERCENTILE75", "PERCENTILE99",
                "PERCENTILE_CONT", "APPROXIMATE_MEDIAN", "APPROXIMATE_PERCENTILE");
        add(b, true, 2, 2, "CORR", "PERCENTILE");
        // LISTAGG accepts one or two arguments; a call with 3 fails the check because 3 > 2.
        add(b, true, 1, 2, "LISTAGG");
        add(b, true, 1, ANY, "COUNT", "GROUP_CONCAT", "APPROXIMATE_COUNT_DISTINCT", "APPROXIMATE_COUNT_DISTINCT_SYNOPSIS",
                "APPROXIMATE_COUNT_DISTINCT_OF_SYNOPSIS", "APPROX_COUNT_DISTINCT");
        // scalar and window functions
        add(b, false, 0, 0, "CURDATE", "CURRENT_DATE");
        add(b, false, 0, 1, "CURRENT_TIME", "CURRENT_TIMESTAMP", "CURTIME", "NOW", "SYSDATE", "RAND", "RANDOM",
                "UNIX_TIMESTAMP");
        add(b, false, 0, ANY, "RANK", "CASE", "FIXED");
        add(b, false, 1, 1, "ABS", "CEILING", "DATE", "DAY", "DAYNAME", "DAYOFMONTH", "DAYOFWEEK", "DAYOFYEAR",
                "FIRST_VALUE", "FLOOR", "FROM_DAYS", "HOUR", "INITCAP", "LAST_DAY", "LAST_VALUE", "LENGTH", "LN",
                "LOWER", "MINUTE", "MONTH", "MONTHNAME", "NTILE", "OCTET_LENGTH", "QUARTER", "SEC_TO_TIME", "SECOND",
                "SQRT", "TIME", "TIME_TO_SEC", "TO_DAYS", "UPPER", "WEEKDAY", "WEEKOFYEAR", "YEAR");
        add(b, false, 1, 2, "CAST", "TRY_CAST", "FROM_UNIXTIME", "LOG", "ROUND", "TIMESTAMP", "TRIM", "TRUNC", "WEEK",
                "YEARWEEK");
        add(b, false, 1, 3, "LAG", "LEAD", "TO_CHAR", "TO_DATE", "TO_NUMBER");
        add(b, false, 1, ANY, "COALESCE", "CONCAT");
        add(b, false, 2, 2, "ADDDATE", "ADDTIME", "DATE_ADD", "DATE_FORMAT", "DATE_SUB", "DATE_TRUNC", "IFNULL", "LEFT",
                "MOD", "NULLIF", "NVL", "PERIOD_ADD", "PERIOD_DIFF", "POW", "POWER", "RIGHT", "STRPOS", "SUBDATE",
                "SUBTIME", "TIME_FORMAT", "TIMEDIFF");
        add(b, false, 2, 3, "DATEDIFF", "LPAD", "REPLACE", "RPAD", "SUBSTRING");
        add(b, false, 2, 4, "INSTR");
        add(b, false, 2, ANY, "STR_TO_DATE");
        add(b, false, 3, 3, "CONVERT_TZ", "SPLIT_PART");
        add(b, false, 4, 4, "WIDTH_BUCKET");
        return b.build();
    }

    /**
     * Each name gets its own SQLFunction with the group's bounds and flag. Names are stored
     * exactly as written, so lookups must already be upper-case.
     */
    private static void add(ImmutableMap.Builder<String, SQLFunction> b, boolean aggregation, int min, int max, String... names) {
        for (String name : names) {
            b.put(name, new SQLFunction(min, max, aggregation));
        }
    }
}
