/*
 * Checks SqlServerStatementDeParser by comparing the getSql text of a parsed statement, printed
 * under a config with no maps, with expected T-SQL. The tests cover renamed functions, DATEADD
 * arithmetic, formats and CONVERT styles, guarded logarithms, PERIOD_DIFF arithmetic, and rejected
 * inputs.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.sqlserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.Test;

import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.engine.UnsupportedFunctionException;

class SqlServerFunctionTranslatorTest {

    private static String translate(String sql) {
        return new SqlServerStatementDeParser(JsqlUtil.statement(sql, JsqlParseContext.DEFAULT),
                DeParserConfig.create(null, Map.of(), Map.of())).getSql();
    }

    @Test
    void rewritesDateStringAndNullFunctions() {
        // FORMAT gains the 'en-US' culture. A two-argument SUBSTRING gains DATALENGTH(name) as its
        // length. DATEDIFF(d, e) becomes DATEDIFF(DAY, e, d). CONVERT_TZ becomes two AT TIME ZONE
        // steps cast to DATETIME.
        assertEquals("SELECT COALESCE(name, 'none') AS n, FORMAT(d, 'yyyy-MM-dd HH:mm', 'en-US'), "
                        + "SUBSTRING(name, 2, DATALENGTH(name)), CONCAT(a, b), DATEDIFF(DAY, e, d), LEN(name), "
                        + "CAST(d AT TIME ZONE 'UTC' AT TIME ZONE 'Pacific Standard Time' AS DATETIME), CURRENT_TIMESTAMP FROM t",
                translate("SELECT IFNULL(name, 'none') AS n, DATE_FORMAT(d, '%Y-%m-%d %H:%i'), SUBSTRING(name, 2), "
                        + "CONCAT(a, b), DATEDIFF(d, e), LENGTH(name), CONVERT_TZ(d, 'UTC', 'Pacific Standard Time'), NOW() FROM t"));
    }

    @Test
    void dateArithmeticTakesTheIntervalUnitAndNegatesToSubtract() {
        // DATE_SUB negates a literal to -2, while a column count becomes (-1 * n). ADDDATE and
        // SUBDATE with a bare count use DAY.
        assertEquals("SELECT DATEADD(MONTH, 3, d), DATEADD(DAY, -2, d), DATEADD(DAY, (-1 * n), d), DATEADD(DAY, 1, d) FROM t",
                translate("SELECT DATE_ADD(d, INTERVAL 3 MONTH), DATE_SUB(d, INTERVAL 2 DAY), SUBDATE(d, n), ADDDATE(d, 1) FROM t"));
        assertThrows(UnsupportedFunctionException.class,
                () -> translate("SELECT DATE_ADD(d, INTERVAL '1 2' DAY_HOUR) FROM t"));
    }

    @Test
    void formatsEscapeLiteralTextAndParsingGoesThroughConvertStyles() {
        // A lone %e becomes '%d', and the literal word Day is escaped letter by letter.
        // STR_TO_DATE patterns map to CONVERT styles: dd/mm/yyyy gives 103 as DATE, and the full
        // date and time gives 120 as DATETIME. A pattern with a month name has no style and
        // throws.
        assertEquals("SELECT FORMAT(d, '%d', 'en-US'), FORMAT(d, '\\D\\a\\y dd', 'en-US'), CONVERT(DATE, s, 103), "
                        + "CONVERT(DATETIME, s, 120) FROM t",
                translate("SELECT DATE_FORMAT(d, '%e'), DATE_FORMAT(d, 'Day %d'), STR_TO_DATE(s, '%d/%m/%Y'), "
                        + "STR_TO_DATE(s, '%Y-%m-%d %H:%i:%s') FROM t"));
        assertThrows(RuntimeException.class, () -> translate("SELECT STR_TO_DATE(s, '%d %M %Y') FROM t"));
    }

    @Test
    void logarithmsTakeTheBaseSecondAndGiveNullForNonPositiveValues() {
        // LN becomes LOG, LOG becomes LOG10, and LOG(2, x) becomes LOG(x, 2) with the base second.
        // Each CASE without ELSE gives NULL for x of 0 or below.
        assertEquals("SELECT CASE WHEN x > 0 THEN LOG(x) END, CASE WHEN x > 0 THEN LOG10(x) END, "
                        + "CASE WHEN x > 0 THEN LOG(x, 2) END FROM t",
                translate("SELECT LN(x), LOG(x), LOG(2, x) FROM t"));
    }

    @Test
    void periodArithmeticGroupsAnOperandBeforeDividingIt() {
        // Each YYYYMM value becomes a month count, value / 100 * 12 + value % 100; for 202003 and
        // 201912 that is 24243 - 24240 = 3. The parentheses around a + b keep / 100 from applying
        // to b alone.
        assertEquals("SELECT ((a + b) / 100 * 12 + (a + b) % 100 - (q / 100 * 12 + q % 100)) FROM t",
                translate("SELECT PERIOD_DIFF(a + b, q) FROM t"));
    }

    @Test
    void functionsWithoutATSqlFormAreRejected() {
        assertThrows(UnsupportedFunctionException.class, () -> translate("SELECT MEDIAN(x) FROM t"));
        // CONVERT_TZ with the zone held in a column is rejected, while the literal zone in the
        // first test translates.
        assertThrows(UnsupportedFunctionException.class, () -> translate("SELECT CONVERT_TZ(d, 'UTC', zone) FROM t"));
    }
}
