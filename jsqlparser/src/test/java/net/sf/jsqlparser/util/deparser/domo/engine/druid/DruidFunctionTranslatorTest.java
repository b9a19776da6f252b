/*
 * Checks DruidStatementTranslator by parsing SQL, translating it against a table map holding
 * orders as shop.orders and an empty column map, and comparing the printed statement. One test
 * compares a full rewrite of date, string and null functions. The other expects an unsupported
 * function to surface as a RuntimeException whose cause names it.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.druid;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.engine.UnsupportedFunctionException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DruidFunctionTranslatorTest {

    /** As DruidTranslator maps a data source to its table, with no column mappings. */
    private static String translate(String sql) {
        Map<String, Table> tableMap = new HashMap<>();
        // No alias is set, so the expected FROM reads plain shop.orders.
        tableMap.put("orders", Table.builder().with("shop", "orders").build());
        return new DruidStatementTranslator(JsqlUtil.statement(sql, JsqlParseContext.DEFAULT), tableMap, new HashMap<>())
                .translateStatement().toString();
    }

    @Test
    void rewritesDateStringAndNullFunctions() {
        // DATEDIFF(closed, created) becomes TIMESTAMPDIFF(DAY, floor of created, floor of closed),
        // so the operands swap places. DATE_SUB by 1 MONTH becomes TIME_SHIFT with P1M and step
        // -1. DATE(x) becomes TIME_FLOOR(x, 'P1D'), and the literal T in the format is set off
        // with doubled quotes.
        assertEquals("SELECT COALESCE(name, 'n/a') AS name_or_default, NVL(city, region) AS place,"
                + " TIME_FORMAT(created, 'yyyy-MM-dd''T''HH:mm') AS created_text, SUBSTRING(name, 2, 3) AS part,"
                + " CONCAT(name, '-', id) AS label, TIMESTAMPDIFF(DAY, TIME_FLOOR(created, 'P1D'), TIME_FLOOR(closed, 'P1D')) AS age"
                + " FROM shop.orders WHERE TIME_SHIFT(created, 'P1M', -1) > CURRENT_TIMESTAMP() AND TIME_FLOOR(closed, 'P1D') < CURRENT_DATE()",
                translate("SELECT IFNULL(name, 'n/a') AS name_or_default, NVL(city, region) AS place,"
                        + " DATE_FORMAT(created, '%Y-%m-%dT%H:%i') AS created_text, SUBSTRING(name, 2, 3) AS part,"
                        + " CONCAT(name, '-', id) AS label, DATEDIFF(closed, created) AS age"
                        + " FROM orders WHERE DATE_SUB(created, INTERVAL 1 MONTH) > NOW() AND DATE(closed) < CURRENT_DATE"));
    }

    @Test
    void rejectsFunctionsDruidLacks() {
        // The translator wraps the failure, so the test checks getCause for the function name
        // rather than the thrown type.
        RuntimeException e = assertThrows(RuntimeException.class, () -> translate("SELECT INITCAP(name) FROM orders"));
        assertEquals("INITCAP", assertInstanceOf(UnsupportedFunctionException.class, e.getCause()).getFunctionName());
    }
}
