/*
 * Checks PrestoStatementTranslator by parsing SQL, translating it against a table map holding
 * orders as shop.orders and an empty column map, and comparing the printed statement with expected
 * Presto SQL for a set of date, string and null functions.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.presto;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.JsqlUtil;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PrestoFunctionTranslatorTest {

    /** As PrestoTranslator maps a data source without a catalog to schema.table. */
    private static String translate(String sql) {
        Map<String, Table> tableMap = new HashMap<>();
        // Schema and name are set separately with no alias, which gives FROM shop.orders.
        tableMap.put("orders", Table.builder().withSchemaName("shop").withName("orders").build());
        return new PrestoStatementTranslator(JsqlUtil.statement(sql, JsqlParseContext.DEFAULT), tableMap, new HashMap<>())
                .translateStatement().toString();
    }

    /** Formats pass as written, since DATE_FORMAT and DATE_PARSE read MySQL specifiers; bare time keys are converted too. */
    @Test
    void rewritesDateStringAndNullFunctions() {
        // CONCAT arguments are cast to VARCHAR. DATEDIFF(closed, created) becomes DATE_DIFF('day',
        // created, closed), with the start first. DATE_SUB by 1 MONTH becomes DATE_ADD('month',
        // -1, ...). DATE(x) becomes a DATE cast and NOW becomes LOCALTIMESTAMP.
        assertEquals("SELECT COALESCE(name, 'n/a') AS name_or_default, COALESCE(city, region) AS place,"
                + " DATE_FORMAT(created, '%Y-%m-%dT%H:%i') AS created_text, SUBSTR(name, 2, 3) AS part,"
                + " CONCAT(CAST(name AS VARCHAR), '-', CAST(id AS VARCHAR)) AS label,"
                + " DATE_DIFF('day', CAST(created AS DATE), CAST(closed AS DATE)) AS age, DATE_PARSE(day_text, '%d/%m/%Y') AS day"
                + " FROM shop.orders WHERE DATE_ADD('month', -1, created) > LOCALTIMESTAMP AND CAST(closed AS DATE) < CURRENT_DATE",
                translate("SELECT IFNULL(name, 'n/a') AS name_or_default, NVL(city, region) AS place,"
                        + " DATE_FORMAT(created, '%Y-%m-%dT%H:%i') AS created_text, SUBSTRING(name, 2, 3) AS part,"
                        + " CONCAT(name, '-', id) AS label, DATEDIFF(closed, created) AS age, STR_TO_DATE(day_text, '%d/%m/%Y') AS day"
                        + " FROM orders WHERE DATE_SUB(created, INTERVAL 1 MONTH) > NOW() AND DATE(closed) < CURRENT_DATE"));
    }
}
