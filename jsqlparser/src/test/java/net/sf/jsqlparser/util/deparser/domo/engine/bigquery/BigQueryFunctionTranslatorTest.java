/*
 * Checks that BigQueryStatementTranslator rewrites source functions into BigQuery forms. Each test
 * parses a SQL string, translates it against a one-entry table map and compares the printed
 * statement with an exact string. Since both tests share the translate helper, every expected FROM
 * clause reads `shop`.`orders` AS T1.
 */
package net.sf.jsqlparser.util.deparser.domo.engine.bigquery;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.JsqlUtil;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BigQueryFunctionTranslatorTest {

    /** As BigQueryTranslator maps a data source to a backtick-quoted table aliased T1. */
    private static String translate(String sql) {
        Map<String, Table> tableMap = new HashMap<>();
        // Alias.alias("T1", true) is what prints the FROM clause as AS T1 in the expected strings.
        tableMap.put("orders", Table.builder().with("`shop`", "`orders`").withAlias(Alias.alias("T1", true)).build());
        return new BigQueryStatementTranslator(JsqlUtil.statement(sql, JsqlParseContext.DEFAULT), tableMap).translateStatement().toString();
    }

    @Test
    void rewritesDateStringAndNullFunctions() {
        // Traced from the pairs: NVL becomes IFNULL. The %i minute specifier becomes %M inside
        // FORMAT_DATETIME over a DATETIME cast. Each CONCAT argument is cast to STRING.
        // DATEDIFF(closed, created) keeps closed first in DATE_DIFF(..., DAY).
        assertEquals("SELECT IFNULL(name, 'n/a') AS `name_or_default`, IFNULL(city, region) AS `place`,"
                + " FORMAT_DATETIME('%Y-%m-%dT%H:%M', CAST(created AS DATETIME)) AS `created_text`, SUBSTRING(name, 2, 3) AS `part`,"
                + " CONCAT(CAST(name AS STRING), '-', CAST(id AS STRING)) AS `label`,"
                + " DATE_DIFF(CAST(closed AS DATE), CAST(created AS DATE), DAY) AS `age`"
                + " FROM `shop`.`orders` AS T1 WHERE (created + INTERVAL 7 DAY) > CURRENT_TIMESTAMP()",
                translate("SELECT IFNULL(name, 'n/a') AS name_or_default, NVL(city, region) AS place,"
                        + " DATE_FORMAT(created, '%Y-%m-%dT%H:%i') AS created_text, SUBSTRING(name, 2, 3) AS part,"
                        + " CONCAT(name, '-', id) AS label, DATEDIFF(closed, created) AS age"
                        + " FROM orders WHERE DATE_ADD(created, INTERVAL 7 DAY) > NOW()"));
    }

    /** Parsed strings are DATETIME, the type BigQueryStatementTranslator casts BETWEEN bounds to. */
    @Test
    void parsesDateStringsAsDatetime() {
        // PARSE_DATETIME takes the pattern first, the reverse of STR_TO_DATE, and TO_DATE's
        // YYYY-MM becomes %Y-%m. Only the BETWEEN bounds gain a DATETIME cast; the literal after >
        // stays bare.
        assertEquals("SELECT id FROM `shop`.`orders` AS T1 WHERE PARSE_DATETIME('%d/%m/%Y', day_text)"
                + " BETWEEN CAST('2020-01-01' AS DATETIME) AND CAST('2020-12-31' AS DATETIME)"
                + " AND PARSE_DATETIME('%Y-%m', month_text) > '2020-06-01'",
                translate("SELECT id FROM orders WHERE STR_TO_DATE(day_text, '%d/%m/%Y') BETWEEN '2020-01-01' AND '2020-12-31'"
                        + " AND TO_DATE(month_text, 'YYYY-MM') > '2020-06-01'"));
    }
}
