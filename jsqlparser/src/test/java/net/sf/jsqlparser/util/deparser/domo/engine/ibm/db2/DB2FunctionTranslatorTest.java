/*
 * Checks DB2StatementDeParser against expected DB2 text; one case also runs
 * WatsonStatementDeParser and expects identical output. All tests share one config with no maps.
 * They cover renamed functions, labeled-duration date arithmetic, format limits that end in a
 * RuntimeException, and functions with no DB2 form.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.ibm.db2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.Test;

import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.engine.UnsupportedFunctionException;
import net.sf.jsqlparser.util.deparser.domo.engine.ibm.watson.WatsonStatementDeParser;

class DB2FunctionTranslatorTest {

    /**
     * Reused by translate and by both deparsers in the first test, so every case prints under the
     * same settings.
     */
    private static final DeParserConfig CONFIG = DeParserConfig.create(null, Map.of(), Map.of());

    private static String translate(String sql) {
        return new DB2StatementDeParser(JsqlUtil.statement(sql, JsqlParseContext.DEFAULT), CONFIG).getSql();
    }

    @Test
    void rewritesDateStringAndNullFunctionsForDb2AndWatson() {
        String sql = "SELECT IFNULL(a, 0), DATE_FORMAT(d, '%Y-%m-%d %H:%i'), SUBSTRING(s, 2, 3), CONCAT(a, '-', b), DATEDIFF(d, e), "
                + "DATE_ADD(d, INTERVAL 2 WEEK), DAYOFWEEK(d), NOW() FROM t";
        // DATEDIFF becomes a difference of DAYS values, and 2 WEEK becomes 14 DAYS. DAYOFWEEK
        // becomes DAYOFWEEK_ISO minus 1.
        String expected = "SELECT COALESCE(a, 0), VARCHAR_FORMAT(d, 'YYYY-MM-DD HH24:MI'), SUBSTR(s, 2, 3), (a || '-' || b), "
                + "(DAYS(d) - DAYS(e)), (d + 14 DAYS), (DAYOFWEEK_ISO(d) - 1), CURRENT_TIMESTAMP FROM t";
        // One parsed statement feeds both deparsers, so the second assert would also fail if
        // printing with the first changed what the second prints.
        Statement statement = JsqlUtil.statement(sql, JsqlParseContext.DEFAULT);

        assertEquals(expected, new DB2StatementDeParser(statement, CONFIG).getSql());
        assertEquals(expected, new WatsonStatementDeParser(statement, CONFIG).getSql());
    }

    @Test
    void dateArithmeticUsesLabeledDurations() {
        // A string date is wrapped in TIMESTAMP before a duration is subtracted. A week count held
        // in a column becomes (n * 7) DAYS. ADDTIME adds its time text as the difference from
        // TIME('00:00:00').
        assertEquals("SELECT (TIMESTAMP('2020-01-31') - n MONTHS), (d + (n * 7) DAYS), (d - 90 MINUTES), "
                        + "(d + (TIME('01:30:00') - TIME('00:00:00'))) FROM t",
                translate("SELECT DATE_SUB('2020-01-31', INTERVAL n MONTH), DATE_ADD(d, INTERVAL n WEEK), DATE_SUB(d, INTERVAL 90 MINUTE), "
                        + "ADDTIME(d, '01:30:00') FROM t"));
    }

    @Test
    void formatsTakeNoTextAndNoUnpaddedNumbers() {
        // %W and %M become the DB2 words Day and Month. Free text such as 'at' throws, and so does
        // the unpadded day %e.
        assertEquals("SELECT VARCHAR_FORMAT(d, 'Day, DD Month YYYY') FROM t", translate("SELECT DATE_FORMAT(d, '%W, %d %M %Y') FROM t"));
        assertThrows(RuntimeException.class, () -> translate("SELECT DATE_FORMAT(d, '%Y at %m') FROM t"));
        assertThrows(RuntimeException.class, () -> translate("SELECT DATE_FORMAT(d, '%e') FROM t"));
    }

    @Test
    void spellsOutWhatDb2NamesOrShapesOtherwise() {
        // LOG(2, x) becomes LN(x) / LN(2). WEEKOFYEAR maps to WEEK_ISO while WEEK stays WEEK.
        // TIMEDIFF has no mapping and is rejected.
        assertEquals("SELECT LOG10(x), (LN(x) / LN(2)), WEEK(d), WEEK_ISO(d), VARIANCE(x), MIDNIGHT_SECONDS(t) FROM t",
                translate("SELECT LOG(x), LOG(2, x), WEEK(d), WEEKOFYEAR(d), VAR_POP(x), TIME_TO_SEC(t) FROM t"));
        assertThrows(UnsupportedFunctionException.class, () -> translate("SELECT TIMEDIFF(d, e) FROM t"));
    }
}
