/*
 * Checks PostgresStatementDeParser by comparing the getSql text of a parsed statement with
 * expected PostgreSQL. Each translate call builds one config and hands it both to a
 * PostgresExpressionDeParser and to the statement deparser. Table names come out double-quoted, as
 * "t".
 */
package net.sf.jsqlparser.util.deparser.domo.engine.postgres;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.Test;

import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.engine.UnsupportedFunctionException;

class PostgresFunctionTranslatorTest {

    private static String translate(String sql) {
        DeParserConfig config = DeParserConfig.create(null, Map.of(), Map.of());
        // The expression deparser and the statement deparser receive the same config instance.
        return new PostgresStatementDeParser(JsqlUtil.statement(sql, JsqlParseContext.DEFAULT), new PostgresExpressionDeParser(config), config)
                .getSql();
    }

    @Test
    void rewritesDateStringAndNullFunctions() {
        // IFNULL and NVL both become COALESCE. DATEDIFF becomes a subtraction of DATE casts. A day
        // interval becomes the literal INTERVAL '7 DAY'.
        assertEquals("SELECT COALESCE(a, 0), COALESCE(b, 'n/a'), TO_CHAR(d, 'YYYY-MM-DD HH24:MI'), SUBSTRING(s, 2, 3), CONCAT(a, b), "
                        + "(CAST(d AS DATE) - CAST(e AS DATE)), (EXTRACT(ISODOW FROM d) - 1), LOCALTIMESTAMP "
                        + "FROM \"t\" WHERE (d + INTERVAL '7 DAY') > CURRENT_DATE",
                translate("SELECT IFNULL(a, 0), NVL(b, 'n/a'), DATE_FORMAT(d, '%Y-%m-%d %H:%i'), SUBSTRING(s, 2, 3), CONCAT(a, b), "
                        + "DATEDIFF(d, e), DAYOFWEEK(d), NOW() FROM t WHERE DATE_ADD(d, INTERVAL 7 DAY) > CURDATE()"));
    }

    @Test
    void dateArithmeticScalesQuartersAndTypesStringDates() {
        // 2 QUARTER becomes '6 MONTH', and the string date is cast to TIMESTAMP. A column count
        // multiplies INTERVAL '1 WEEK'. ADDDATE with a bare 3 adds days. The compound DAY_HOUR
        // unit is rejected.
        assertEquals("SELECT (CAST('2020-03-31' AS TIMESTAMP) - INTERVAL '6 MONTH'), (d + n * INTERVAL '1 WEEK'), (d + INTERVAL '3 DAY') FROM \"t\"",
                translate("SELECT DATE_SUB('2020-03-31', INTERVAL 2 QUARTER), DATE_ADD(d, INTERVAL n WEEK), ADDDATE(d, 3) FROM t"));
        assertThrows(UnsupportedFunctionException.class, () -> translate("SELECT DATE_ADD(d, INTERVAL '1 2' DAY_HOUR) FROM t"));
    }

    @Test
    void formatSpecifiersBecomeToCharPatterns() {
        // FM is placed before each unpadded or text field, so %e gives FMDD. STR_TO_DATE becomes
        // TO_TIMESTAMP when the pattern has time parts and TO_DATE when it has only date parts. %U
        // has no mapping and throws.
        assertEquals("SELECT TO_CHAR(d, 'FMDay, FMDD FMMonth YYYY \"at\" FMHH12:MI AM'), TO_TIMESTAMP(s, 'DD/MM/YYYY HH24:MI'), "
                        + "TO_DATE(s, 'DD/MM/YYYY') FROM \"t\"",
                translate("SELECT DATE_FORMAT(d, '%W, %e %M %Y at %l:%i %p'), STR_TO_DATE(s, '%d/%m/%Y %H:%i'), "
                        + "STR_TO_DATE(s, '%d/%m/%Y') FROM t"));
        assertThrows(RuntimeException.class, () -> translate("SELECT DATE_FORMAT(d, '%U') FROM t"));
    }

    @Test
    void rewritesLogarithmsAndAggregatesPostgresLacks() {
        // LOG(x) is left as is, and LOG(2, x) becomes LN(x) / LN(2). MEDIAN and
        // APPROXIMATE_PERCENTILE with percentile=0.9 become PERCENTILE_CONT with 0.5 and 0.9.
        // LISTAGG becomes STRING_AGG over a VARCHAR cast, and STDDEV becomes STDDEV_POP. WEEK with
        // a mode argument is rejected.
        assertEquals("SELECT LOG(x), (LN(x) / LN(2)), PERCENTILE_CONT(0.5) WITHIN GROUP (ORDER BY x), "
                        + "PERCENTILE_CONT(0.9) WITHIN GROUP (ORDER BY x), STRING_AGG(CAST(s AS VARCHAR), ','), STDDEV_POP(x) FROM \"t\"",
                translate("SELECT LOG(x), LOG(2, x), MEDIAN(x), APPROXIMATE_PERCENTILE(x USING PARAMETERS percentile=0.9), "
                        + "LISTAGG(s, ','), STDDEV(x) FROM t"));
        assertThrows(UnsupportedFunctionException.class, () -> translate("SELECT WEEK(d, 2) FROM t"));
    }
}
