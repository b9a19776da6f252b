/*
 * Checks HanaStatementDeParser output by comparing the getSql text of a parsed statement, printed
 * under a config with no maps. The cases cover renamed functions, date addition chosen per unit,
 * truncation built from format round trips, and time zone conversion through UTC.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.hana;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;

class HanaFunctionTranslatorTest {

    private static String translate(String sql) {
        return new HanaStatementDeParser(JsqlUtil.statement(sql, JsqlParseContext.DEFAULT),
                DeParserConfig.create(null, Map.of(), Map.of())).getSql();
    }

    @Test
    void rewritesDateStringAndNullFunctions() {
        // CONCAT with three arguments becomes a || chain, while two arguments stay CONCAT.
        // DATEDIFF(d, e) becomes DAYS_BETWEEN(e, d).
        assertEquals("SELECT IFNULL(name, 'none') AS n, TO_VARCHAR(d, 'YYYY-MM-DD'), SUBSTRING(name, 2), (a || b || 'c'), "
                        + "CONCAT(a, b), DAYS_BETWEEN(e, d), CEIL(v), CURRENT_TIMESTAMP FROM t",
                translate("SELECT NVL(name, 'none') AS n, DATE_FORMAT(d, '%Y-%m-%d'), SUBSTRING(name, 2), CONCAT(a, b, 'c'), "
                        + "CONCAT(a, b), DATEDIFF(d, e), CEILING(v), NOW() FROM t"));
    }

    @Test
    void dateArithmeticPicksTheAddFunctionOfTheUnit() {
        // 2 HOUR becomes ADD_SECONDS with 2 * 3600 = 7200. DATE_SUB negates the amount, so 1 YEAR
        // gives ADD_YEARS(d, -1). ADDDATE with a bare count adds days.
        assertEquals("SELECT ADD_SECONDS(d, (2 * 3600)), ADD_YEARS(d, -1), ADD_DAYS(d, n) FROM t",
                translate("SELECT DATE_ADD(d, INTERVAL 2 HOUR), DATE_SUB(d, INTERVAL 1 YEAR), ADDDATE(d, n) FROM t"));
    }

    @Test
    void truncationKeepsTheFormatPartsDownToTheUnit() {
        // Month truncation formats down to YYYY-MM and parses the text back. Quarter truncation
        // goes to the year start, then adds FLOOR((MONTH(d) - 1) / 3) * 3 months; for May that is
        // FLOOR(4 / 3) * 3 = 3, landing on April. Week truncation subtracts WEEKDAY(d) days.
        assertEquals("SELECT TO_TIMESTAMP(TO_VARCHAR(d, 'YYYY-MM'), 'YYYY-MM'), "
                        + "ADD_MONTHS(TO_TIMESTAMP(TO_VARCHAR(d, 'YYYY'), 'YYYY'), (FLOOR(((MONTH(d) - 1) / 3)) * 3)), "
                        + "ADD_DAYS(TO_DATE(d), (-1 * WEEKDAY(d))) FROM t",
                translate("SELECT TRUNC(d, 'MM'), DATE_TRUNC('quarter', d), DATE_TRUNC('week', d) FROM t"));
    }

    @Test
    void zoneConversionLeavesOutTheUtcSide() {
        // A conversion with UTC on one side needs one call. Two named zones go through UTC,
        // LOCALTOUTC first and then UTCTOLOCAL.
        assertEquals("SELECT UTCTOLOCAL(d, 'CET'), LOCALTOUTC(d, 'CET'), UTCTOLOCAL(LOCALTOUTC(d, 'CET'), 'EST') FROM t",
                translate("SELECT CONVERT_TZ(d, 'UTC', 'CET'), CONVERT_TZ(d, 'CET', 'UTC'), CONVERT_TZ(d, 'CET', 'EST') FROM t"));
    }
}
