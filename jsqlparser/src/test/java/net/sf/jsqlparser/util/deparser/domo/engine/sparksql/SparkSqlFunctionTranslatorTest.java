/*
 * Checks SparkSqlStatementTranslator by parsing SQL, translating it against a table map holding
 * orders as shop.orders aliased t1 and an empty column map, and comparing the printed statement.
 * One test covers function rewrites. The other checks that functions used with OVER stay plain
 * calls and that a function that cannot stay plain fails with a wrapped IllegalStateException.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.sparksql;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.JsqlUtil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SparkSqlFunctionTranslatorTest {

    /** As SparkSqlTranslator maps a data source to a schema table aliased t1. */
    private static String translate(String sql) {
        Map<String, Table> tableMap = new HashMap<>();
        // Alias.alias("t1", false) prints the alias without AS, so the FROM clause reads
        // shop.orders t1.
        tableMap.put("orders", Table.builder().withSchemaName("shop").withName("orders").withAlias(Alias.alias("t1", false)).build());
        return new SparkSqlStatementTranslator(JsqlUtil.statement(sql, JsqlParseContext.DEFAULT), tableMap, new HashMap<>())
                .translateStatement().toString();
    }

    @Test
    void rewritesDateStringAndNullFunctions() {
        // The format becomes a yyyy-MM-dd pattern with %i as mm and the literal T escaped as
        // \'T\'. DATE_SUB with a column count subtracts MAKE_INTERVAL with lag_days in the fourth
        // slot. STR_TO_DATE becomes TO_DATE with dd/MM/yyyy.
        assertEquals("SELECT IFNULL(name, 'n/a') AS name_or_default, NVL(city, region) AS place,"
                + " DATE_FORMAT(created, 'yyyy-MM-dd\\'T\\'HH:mm') AS created_text, SUBSTRING(name, 2, 3) AS part,"
                + " CONCAT(name, '-', id) AS label, DATEDIFF(closed, created) AS age, TO_DATE(day_text, 'dd/MM/yyyy') AS day"
                + " FROM shop.orders t1 WHERE (created - MAKE_INTERVAL(0, 0, 0, lag_days)) > CURRENT_TIMESTAMP()",
                translate("SELECT IFNULL(name, 'n/a') AS name_or_default, NVL(city, region) AS place,"
                        + " DATE_FORMAT(created, '%Y-%m-%dT%H:%i') AS created_text, SUBSTRING(name, 2, 3) AS part,"
                        + " CONCAT(name, '-', id) AS label, DATEDIFF(closed, created) AS age, STR_TO_DATE(day_text, '%d/%m/%Y') AS day"
                        + " FROM orders WHERE DATE_SUB(created, INTERVAL lag_days DAY) > NOW()"));
    }

    /** Analytic expressions need a plain function back; one that becomes a CASE cannot be windowed. */
    @Test
    void keepsAnalyticFunctionsPlain() {
        // STDDEV becomes STDDEV_POP and MEDIAN becomes PERCENTILE(sales, 0.5). Each OVER clause is
        // carried over unchanged.
        assertEquals("SELECT RANK() OVER (PARTITION BY region ORDER BY sales DESC) AS r, STDDEV_POP(sales) OVER (PARTITION BY region) AS sd,"
                + " PERCENTILE(sales, 0.5) OVER (PARTITION BY region) AS m FROM shop.orders t1",
                translate("SELECT RANK() OVER (PARTITION BY region ORDER BY sales DESC) AS r, STDDEV(sales) OVER (PARTITION BY region) AS sd,"
                        + " MEDIAN(sales) OVER (PARTITION BY region) AS m FROM orders"));
        // The failure comes wrapped, so the test checks the type of the cause only, not its
        // message.
        assertInstanceOf(IllegalStateException.class,
                assertThrows(RuntimeException.class, () -> translate("SELECT ONLY_AGG(region) OVER () FROM orders")).getCause());
    }
}
