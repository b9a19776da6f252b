/*
 * Checks OracleStatementDeParser by comparing the getSql text of a parsed statement, printed under
 * a config with no maps, with expected Oracle SQL. The tests cover renamed functions, fill-mode
 * handling in TO_CHAR formats, month and day-second date arithmetic, row limits, aggregate shapes,
 * and a rejected function.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.Test;

import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.engine.UnsupportedFunctionException;

class OracleFunctionTranslatorTest {

    private static String translate(String sql) {
        return new OracleStatementDeParser(JsqlUtil.statement(sql, JsqlParseContext.DEFAULT), DeParserConfig.create(null, Map.of(), Map.of()))
                .getSql();
    }

    @Test
    void rewritesDateStringAndNullFunctions() {
        // DATEDIFF becomes a difference of TRUNC values. A month step uses ADD_MONTHS, while a day
        // step adds NUMTODSINTERVAL(7, 'DAY'). CURDATE becomes TRUNC(CURRENT_DATE) so that the
        // time part is dropped.
        assertEquals("SELECT NVL(a, 0), TO_CHAR(d, 'YYYY-MM-DD'), SUBSTR(s, 2, 3), (a || '-' || b), (TRUNC(d) - TRUNC(e)), "
                        + "ADD_MONTHS(d, 1), CEIL(x), LOCALTIMESTAMP FROM t WHERE (d + NUMTODSINTERVAL(7, 'DAY')) > TRUNC(CURRENT_DATE)",
                translate("SELECT IFNULL(a, 0), DATE_FORMAT(d, '%Y-%m-%d'), SUBSTRING(s, 2, 3), CONCAT(a, '-', b), DATEDIFF(d, e), "
                        + "DATE_ADD(d, INTERVAL 1 MONTH), CEILING(x), NOW() FROM t WHERE DATE_ADD(d, INTERVAL 7 DAY) > CURDATE()"));
        // Oracle has no TIME type: a time stays text, compared with the text TIME() gives.
        assertEquals("SELECT a FROM t WHERE TO_CHAR(d, 'HH24:MI:SS') > '12:00:00'", translate("SELECT a FROM t WHERE TIME(d) > '12:00:00'"));
    }

    @Test
    void fillModeIsToggledOnlyWhereItChanges() {
        // FM flips fill mode each time it appears. In '%M %d, %Y', FMMonth turns it on for the
        // unpadded month name, and FMDD turns it off so the day stays zero-padded. In the second
        // format, %e reuses the mode already on. FMYYYY switches it off, FMHH12 on for the
        // unpadded %l, and FMMI off again.
        assertEquals("SELECT TO_CHAR(d, 'FMMonth FMDD, YYYY'), TO_CHAR(d, 'FMDay, DD Month FMYYYY \"at\" FMHH12:FMMI AM') FROM t",
                translate("SELECT DATE_FORMAT(d, '%M %d, %Y'), DATE_FORMAT(d, '%W, %e %M %Y at %l:%i %p') FROM t"));
    }

    @Test
    void dateArithmeticUsesAddMonthsAndDaySecondIntervals() {
        // 2 QUARTER becomes ADD_MONTHS with -6, that is 2 * 3 negated, and the string date becomes
        // a DATE literal. A week count becomes n * 7 days, and ADDTIME becomes an HOUR TO SECOND
        // interval.
        assertEquals("SELECT ADD_MONTHS(DATE '2020-03-31', -6), (d + NUMTODSINTERVAL(n * 7, 'DAY')), (d + NUMTODSINTERVAL(90, 'MINUTE')), "
                        + "(d + INTERVAL '01:30:00' HOUR TO SECOND) FROM t",
                translate("SELECT DATE_SUB('2020-03-31', INTERVAL 2 QUARTER), DATE_ADD(d, INTERVAL n WEEK), DATE_ADD(d, INTERVAL 90 MINUTE), "
                        + "ADDTIME(d, '01:30:00') FROM t"));
    }

    @Test
    void keepsTheRowLimitTheQueryFetches() {
        // A FETCH FIRST clause without an offset gains OFFSET 0 ROWS in front, and the count of 5
        // is kept.
        assertEquals("SELECT a FROM t ORDER BY a OFFSET 0 ROWS FETCH FIRST 5 ROWS ONLY",
                translate("SELECT a FROM t ORDER BY a FETCH FIRST 5 ROWS ONLY"));
    }

    @Test
    void spellsOutWhatOracleNamesOrShapesOtherwise() {
        // LISTAGG gains WITHIN GROUP (ORDER BY NULL). LOG(x) becomes LOG(10, x) with the base
        // first. HOUR reads TO_CHAR 'HH24' through TO_NUMBER. SPLIT_PART is rejected.
        assertEquals("SELECT LISTAGG(s, ',') WITHIN GROUP (ORDER BY NULL), LOG(10, x), SYSDATE, TO_NUMBER(TO_CHAR(d, 'HH24')), "
                        + "APPROX_COUNT_DISTINCT(x) FROM t",
                translate("SELECT LISTAGG(s, ','), LOG(x), SYSDATE(), HOUR(d), APPROXIMATE_COUNT_DISTINCT(x) FROM t"));
        assertThrows(UnsupportedFunctionException.class, () -> translate("SELECT SPLIT_PART(s, ',', 2) FROM t"));
    }
}
