/*
 * Checks H2StatementDeParser by printing a parsed statement under a config with no maps and
 * comparing the getSql text with expected H2 SQL. Unsupported functions are expected as
 * UnsupportedFunctionException thrown directly from translate, not wrapped as a cause.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.h2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.Test;

import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.engine.UnsupportedFunctionException;

class H2FunctionTranslatorTest {

    private static String translate(String sql) {
        return new H2StatementDeParser(JsqlUtil.statement(sql, JsqlParseContext.DEFAULT), DeParserConfig.create(null, Map.of(), Map.of()))
                .getSql();
    }

    @Test
    void rewritesDateStringAndNullFunctions() {
        // DATEDIFF(d, e) becomes DATEDIFF('DAY', e, d), which swaps the operands. DATE_SUB by 2
        // becomes DATEADD with -2. DAYOFWEEK becomes the ISO day number minus 1. LOG maps to LOG10
        // and NOW to LOCALTIMESTAMP.
        assertEquals("SELECT IFNULL(a, 0), FORMATDATETIME(d, 'dd.MM.yyyy HH:mm'), SUBSTRING(s, 2, 3), CONCAT(a, b), DATEDIFF('DAY', e, d), "
                        + "DATEADD('MONTH', -2, d), (EXTRACT(ISO_DAY_OF_WEEK FROM d) - 1), LOG10(x), POWER(x, 2), LOCALTIMESTAMP FROM t",
                translate("SELECT IFNULL(a, 0), DATE_FORMAT(d, '%d.%m.%Y %H:%i'), SUBSTRING(s, 2, 3), CONCAT(a, b), DATEDIFF(d, e), "
                        + "DATE_SUB(d, INTERVAL 2 MONTH), DAYOFWEEK(d), LOG(x), POW(x, 2), NOW() FROM t"));
    }

    @Test
    void parsingPatternsTakeSingleDigitsAndQuoteText() {
        // Parse patterns use single letters (d, M, H, m) so that one-digit input still matches,
        // and each parse result is cast to TIMESTAMP. Each literal word in a format is quoted on
        // its own, so '%Y week of %b' gives yyyy 'week' 'of' MMM.
        assertEquals("SELECT CAST(PARSEDATETIME(s, 'd/M/yyyy H:m') AS TIMESTAMP), FORMATDATETIME(d, 'yyyy ''week'' ''of'' MMM'), "
                        + "CAST(PARSEDATETIME(s, 'yyyy-M-d') AS TIMESTAMP), DATE_TRUNC('MONTH', d), CAST(CAST('2020-01-05 10:00:00' AS TIMESTAMP) AS DATE) FROM t",
                translate("SELECT STR_TO_DATE(s, '%d/%m/%Y %H:%i'), DATE_FORMAT(d, '%Y week of %b'), TO_DATE(s, 'YYYY-MM-DD'), "
                        + "TRUNC(d, 'MM'), DATE('2020-01-05 10:00:00') FROM t"));
    }

    @Test
    void rejectsFunctionsH2CannotExpress() {
        // CONVERT_TZ is rejected, and its name is kept on the exception. INITCAP takes the same
        // path for a string function.
        UnsupportedFunctionException e = assertThrows(UnsupportedFunctionException.class,
                () -> translate("SELECT CONVERT_TZ(d, 'UTC', 'CET') FROM t"));
        assertEquals("CONVERT_TZ", e.getFunctionName());
        assertThrows(UnsupportedFunctionException.class, () -> translate("SELECT INITCAP(s) FROM t"));
    }
}
