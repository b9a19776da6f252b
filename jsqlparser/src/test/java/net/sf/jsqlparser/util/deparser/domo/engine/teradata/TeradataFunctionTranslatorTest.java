/*
 * Checks TeradataStatementDeParser by comparing the getSql text of a parsed statement, printed
 * under a config with no maps, with expected Teradata SQL. The tests cover renamed functions,
 * interval-cast arithmetic, weekday and logarithm rewrites, and rejected functions.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.teradata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.Test;

import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.engine.UnsupportedFunctionException;

class TeradataFunctionTranslatorTest {

    private static String translate(String sql) {
        return new TeradataStatementDeParser(JsqlUtil.statement(sql, JsqlParseContext.DEFAULT),
                DeParserConfig.create(null, Map.of(), Map.of())).getSql();
    }

    @Test
    void rewritesDateStringAndNullFunctions() {
        // CONCAT becomes a || chain, and DATEDIFF becomes a subtraction of DATE casts. YEAR
        // becomes EXTRACT(YEAR FROM d).
        assertEquals("SELECT COALESCE(name, 'none') AS n, TO_CHAR(d, 'YYYY-MM-DD'), SUBSTR(name, 2), (a || b || 'c'), "
                        + "(CAST(d AS DATE) - CAST(e AS DATE)), EXTRACT(YEAR FROM d), CURRENT_TIMESTAMP FROM t",
                translate("SELECT IFNULL(name, 'none') AS n, DATE_FORMAT(d, '%Y-%m-%d'), SUBSTRING(name, 2), "
                        + "CONCAT(a, b, 'c'), DATEDIFF(d, e), YEAR(d), NOW() FROM t"));
    }

    @Test
    void dateArithmeticUsesAddMonthsAndIntervalCastsTheDeparserAccepts() {
        // Day counts are cast to INTERVAL DAY(4), and weeks become n * 7. SEC_TO_TIME splits
        // seconds into hours and the remainder: for s = 3725, that is 1 hour plus 125 seconds,
        // giving 01:02:05.
        assertEquals("SELECT ADD_MONTHS(d, 1), (d + CAST(-2 AS INTERVAL DAY(4))), (d + CAST((n * 7) AS INTERVAL DAY(4))), "
                        + "((TIME '00:00:00' + CAST((s / 3600) AS INTERVAL HOUR(4))) + CAST((s MOD 3600) AS INTERVAL SECOND(4))) FROM t",
                translate("SELECT DATE_ADD(d, INTERVAL 1 MONTH), DATE_SUB(d, INTERVAL 2 DAY), DATE_ADD(d, INTERVAL n WEEK), "
                        + "SEC_TO_TIME(s) FROM t"));
    }

    @Test
    void weekdaysLogarithmsAndModuloKeepMySqlMeaning() {
        // (TD_DAY_OF_WEEK(d) + 5) MOD 7 maps 2 to 0 and 1 to 6. LOG(2, x) becomes a guarded LN
        // ratio, and MOD becomes the MOD operator.
        assertEquals("SELECT ((TD_DAY_OF_WEEK(d) + 5) MOD 7), CASE WHEN x > 0 THEN (LN(x) / LN(2)) END, (a MOD 3) FROM t",
                translate("SELECT DAYOFWEEK(d), LOG(2, x), MOD(a, 3) FROM t"));
    }

    @Test
    void functionsWithoutATeradataFormAreRejected() {
        // Neither CONVERT_TZ nor LISTAGG has a Teradata mapping, so both throw.
        assertThrows(UnsupportedFunctionException.class, () -> translate("SELECT CONVERT_TZ(d, 'UTC', 'CET') FROM t"));
        assertThrows(UnsupportedFunctionException.class, () -> translate("SELECT LISTAGG(name, ',') FROM t"));
    }
}
