package com.selsavan.federated.agent.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.JsqlUtil;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Only a count of the whole table may be answered from its metadata: a join, a filter or a row limit
 * makes the query one that has to run.
 */
class CountAllRowsQueryDetectorTest {

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "SELECT COUNT(*) FROM ds1                | true",
        "SELECT COUNT(*) FROM ds1 WHERE x > 1    | false",
        "SELECT COUNT(*) FROM ds1 LIMIT 0        | false",
        "SELECT COUNT(1) FROM ds1 JOIN ds2 ON ds1.a = ds2.a | false",
    })
    void detectsOnlyACountOfAllRows(String sql, boolean countAllRows) {
        Select select = (Select) JsqlUtil.statement(sql, JsqlParseContext.DEFAULT);

        assertEquals(countAllRows, CountAllRowsQueryDetector.isCountAllRowsQuery(select));
    }
}
