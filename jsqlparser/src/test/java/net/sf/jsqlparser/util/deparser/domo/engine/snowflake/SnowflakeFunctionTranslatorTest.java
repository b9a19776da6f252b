/*
 * Checks SnowflakeStatementDeParser by comparing the getSql text of a parsed statement with
 * expected Snowflake SQL. The config has the quote_alias feature enabled, and under it the alias n
 * and the table t both print double-quoted. The tests cover renamed functions, approximate and
 * random functions, date handling, and guarded logarithms.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.snowflake;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;

class SnowflakeFunctionTranslatorTest {

    private static String translate(String sql) {
        // quote_alias is the only feature switched on for every test in this class.
        DeParserConfig config = DeParserConfig.create(null, Map.of(), Map.of())
                .withEnabledFeatures(new DeParserConfig.DeParserFeature[] {DeParserConfig.DeParserFeature.quote_alias});
        return new SnowflakeStatementDeParser(JsqlUtil.statement(sql, JsqlParseContext.DEFAULT), config).getSql();
    }

    @Test
    void rewritesDateStringAndNullFunctions() {
        // DATEDIFF(d, e) becomes DATEDIFF(DAY, e, d). INSTR(name, 'x') becomes POSITION('x',
        // name), with the arguments swapped. CONVERT_TZ becomes CONVERT_TIMEZONE with the order
        // kept.
        assertEquals("SELECT IFNULL(name, 'none') AS \"n\", TO_CHAR(d, 'YYYY-MM-DD HH24:MI'), SUBSTRING(name, 2), "
                        + "CONCAT(a, b), DATEDIFF(DAY, e, d), POSITION('x', name), CEIL(v), "
                        + "CONVERT_TIMEZONE('UTC', 'America/New_York', d), CURRENT_DATE() FROM \"t\"",
                translate("SELECT IFNULL(name, 'none') AS n, DATE_FORMAT(d, '%Y-%m-%d %H:%i'), SUBSTRING(name, 2), "
                        + "CONCAT(a, b), DATEDIFF(d, e), INSTR(name, 'x'), CEILING(v), "
                        + "CONVERT_TZ(d, 'UTC', 'America/New_York'), CURDATE() FROM t"));
    }

    @Test
    void approximateAndRandomFunctionsUseSnowflakesOwn() {
        // PERCENTILE25 becomes PERCENTILE_CONT(0.25). RAND becomes UNIFORM between FLOAT casts of
        // 0 and 1, fed by RANDOM().
        assertEquals("SELECT APPROX_COUNT_DISTINCT(x), APPROX_PERCENTILE(x, 0.9), "
                        + "PERCENTILE_CONT(0.25) WITHIN GROUP (ORDER BY x), "
                        + "UNIFORM(CAST(0 AS FLOAT), CAST(1 AS FLOAT), RANDOM()) FROM \"t\"",
                translate("SELECT APPROXIMATE_COUNT_DISTINCT(x), APPROXIMATE_PERCENTILE(x USING PARAMETERS percentile=0.9), "
                        + "PERCENTILE25(x), RAND() FROM t"));
    }

    @Test
    void datesKeepMySqlMeaning() {
        // DATE_SUB by 2 DAY becomes DATEADD with -2, and DAYOFWEEK becomes DAYOFWEEKISO minus 1.
        // STR_TO_DATE becomes TO_DATE or TO_TIMESTAMP depending on whether the pattern holds time
        // parts. Format text is double-quoted, as in "at".
        assertEquals("SELECT DATEADD(DAY, -2, d), (DAYOFWEEKISO(d) - 1), DATE_TRUNC('MONTH', d), "
                        + "TO_DATE(s, 'DD/MM/YYYY'), TO_TIMESTAMP(s, 'DD/MM/YYYY HH24:MI'), TO_CHAR(d, 'DD \"at\" HH24') FROM \"t\"",
                translate("SELECT DATE_SUB(d, INTERVAL 2 DAY), DAYOFWEEK(d), TRUNC(d, 'MM'), STR_TO_DATE(s, '%d/%m/%Y'), "
                        + "STR_TO_DATE(s, '%d/%m/%Y %H:%i'), DATE_FORMAT(d, '%d at %H') FROM t"));
    }

    @Test
    void logarithmsTakeTheBaseFirstAndGiveNullForNonPositiveValues() {
        // Each CASE has no ELSE, so any x of 0 or below yields NULL. LOG(x) gains base 10 as its
        // first argument.
        assertEquals("SELECT CASE WHEN x > 0 THEN LOG(10, x) END, CASE WHEN x > 0 THEN LOG(2, x) END FROM \"t\"",
                translate("SELECT LOG(x), LOG(2, x) FROM t"));
    }
}
