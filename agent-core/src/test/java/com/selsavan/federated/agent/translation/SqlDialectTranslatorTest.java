/*
 * Checks that an adapter configured with a dialect hands out a translator for that dialect, and
 * that the translator rewrites one fixed SELECT into that dialect's text. The flow is config, then
 * CustomDriverAdapter, then getNewSqlTranslator, then translateQuery with a one-entry table list.
 * A second test calls BigQueryTranslator's string overload directly.
 */
package com.selsavan.federated.agent.translation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selsavan.federated.agent.adapter.jdbc.CustomDriverAdapter;
import com.selsavan.federated.agent.model.CustomAdapterConfig;
import com.selsavan.federated.agent.model.QueryTable;
import com.selsavan.federated.agent.model.SqlDialect;
import com.selsavan.federated.agent.translation.bigquery.BigQueryTranslator;

import java.util.Collections;

import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.JsqlUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * One SELECT translated into each dialect through the translator the agent picks for it: the
 * datasource is replaced by its table, identifiers are quoted and the row limit is written the
 * dialect's way.
 */
class SqlDialectTranslatorTest {

    /**
     * JUnit converts the first column to the SqlDialect constant with the same name, after
     * trimming the padding. The rows show where dialects differ: BIGQUERY quotes the alias, adds
     * T1 and writes ASC; DRUID orders by __time; ORACLE and SQLSERVER use OFFSET/FETCH; TERADATA
     * uses TOP; SPARKSQL drops the catalog; DRUID and PRESTO leave names unquoted.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "BIGQUERY  | SELECT id, price AS `p` FROM `cat`.`sch`.`items` AS T1 WHERE id > 1 ORDER BY id ASC LIMIT 2",
        "DB2       | SELECT id, price AS p FROM \"cat\".\"sch\".\"items\" WHERE id > 1 ORDER BY id LIMIT 2",
        "DOMOSQL   | SELECT id, price AS p FROM `cat`.`sch`.`items` WHERE id > 1 ORDER BY id LIMIT 2",
        "DRUID     | SELECT id, price AS p FROM cat.sch.items WHERE id > 1 ORDER BY __time LIMIT 2",
        "H2        | SELECT id, price AS p FROM `cat`.`sch`.`items` WHERE id > 1 ORDER BY id LIMIT 2",
        "HANA      | SELECT id, price AS p FROM \"cat\".\"sch\".\"items\" WHERE id > 1 ORDER BY id LIMIT 2",
        "MYSQL     | SELECT id, price AS p FROM `cat`.`sch`.`items` WHERE id > 1 ORDER BY id LIMIT 2",
        "ORACLE    | SELECT id, price AS p FROM \"cat\".\"sch\".\"items\" WHERE id > 1 ORDER BY id OFFSET 0 ROWS FETCH NEXT 2 ROWS ONLY",
        "POSTGRES  | SELECT id, price AS p FROM \"cat\".\"sch\".\"items\" WHERE id > 1 ORDER BY id LIMIT 2",
        "PRESTO    | SELECT id, price AS p FROM cat.sch.items WHERE id > 1 ORDER BY id LIMIT 2",
        "REDSHIFT  | SELECT id, price AS p FROM \"cat\".\"sch\".\"items\" WHERE id > 1 ORDER BY id LIMIT 2",
        "SNOWFLAKE | SELECT id, price AS \"p\" FROM \"cat\".\"sch\".\"items\" WHERE id > 1 ORDER BY id LIMIT 2",
        "SPARKSQL  | SELECT id, price AS p FROM sch.items t1 WHERE id > 1 ORDER BY id LIMIT 2",
        "SQLSERVER | SELECT id, price AS p FROM \"cat\".\"sch\".\"items\" WHERE id > 1 ORDER BY id OFFSET 0 ROWS FETCH NEXT 2 ROWS ONLY",
        "TERADATA  | SELECT TOP 2 id, price AS p FROM \"cat\".\"sch\".\"items\" WHERE id > 1 ORDER BY id",
        "VERTICA   | SELECT id, price AS p FROM \"cat\".\"sch\".\"items\" WHERE id > 1 ORDER BY id LIMIT 2",
        "WATSON    | SELECT id, price AS p FROM \"cat\".\"sch\".\"items\" WHERE id > 1 ORDER BY id LIMIT 2",
    })
    void translatesASelectIntoEachDialect(SqlDialect dialect, String expected) {
        // The dialect is the only setting made on the config, so every difference in output comes
        // from the translator that this setting selects.
        CustomAdapterConfig.AdapterConfig config = new CustomAdapterConfig.AdapterConfig();
        config.setSqlDialect(dialect);
        SqlDialectTranslator translator = new CustomDriverAdapter(config).getNewSqlTranslator();
        // ds1 is the datasource name that the QueryTable below maps onto a real table.
        Select select = (Select) JsqlUtil.statement("SELECT id, price AS p FROM ds1 WHERE id > 1 ORDER BY id LIMIT 2",
            JsqlParseContext.DEFAULT);

        // Checked first, so a wrong output can be told apart from a wrong translator choice.
        assertEquals(dialect, translator.getDialect());
        // QueryTable maps ds1 to catalog cat, schema sch and table items. Those three parts are
        // what each expected row prints, quoted or not. The third argument is passed as null.
        assertEquals(expected, translator.translateQuery(select,
            Collections.singletonList(new QueryTable("ds1", "cat", "sch", "items")), null));
    }

    /** The table preview's form: every table becomes the previewed one, and a column keeps the query's alias for it. */
    @Test
    void bigQueryPreviewKeepsTheTableAliasOfTheQuery() {
        // In the string overload, catalog, schema and table replace ds1 in FROM, and the alias o
        // follows without AS.
        assertEquals("SELECT o.id FROM `cat`.`sch`.`items` o WHERE o.id > 1",
            new BigQueryTranslator().translateQuery("SELECT o.id FROM ds1 o WHERE o.id > 1", "cat", "sch", "items"));
    }
}
