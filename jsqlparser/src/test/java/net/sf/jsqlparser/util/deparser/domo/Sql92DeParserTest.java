package net.sf.jsqlparser.util.deparser.domo;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.engine.mysql.MySqlStatementDeParser;
import net.sf.jsqlparser.util.deparser.domo.engine.redshift.RedshiftStatementDeParser;
import net.sf.jsqlparser.util.deparser.domo.engine.vertica.VerticaStatementDeParser;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The deparser core through the dialect deparsers, with a config built as the agent builds it from
 * its query tables: datasource id to table, schema and catalog, full_table_resolution on.
 */
class Sql92DeParserTest {

    /** Rows of {datasource id, table, schema, catalog}; an empty schema or catalog gets no entry. */
    private static DeParserConfig config(String[]... queryTables) {
        Map<String, String> tables = new HashMap<>();
        Map<String, String> schemas = new HashMap<>();
        Map<String, String> databases = new HashMap<>();
        for (String[] t : queryTables) {
            tables.put(t[0], t[1]);
            if (!t[2].isEmpty()) {
                schemas.put(t[0], t[2]);
            }
            if (!t[3].isEmpty()) {
                databases.put(t[0], t[3]);
            }
        }
        return DeParserConfig.create(null, new HashMap<>(), tables)
                .withdatasourceToSchemaMap(schemas)
                .withdatasourceToDatabaseMap(databases)
                .withEnabledFeatures(new DeParserConfig.DeParserFeature[] {DeParserConfig.DeParserFeature.full_table_resolution});
    }

    private static Statement parse(String sql) {
        return JsqlUtil.statement(sql, JsqlParseContext.DEFAULT);
    }

    /**
     * Datasource ids in FROM, JOIN and a column qualifier become backtick-quoted MySQL tables (a
     * catalog and a schema each take the database position); CAST to INT becomes SIGNED, the
     * backslash is doubled, LIKE stays LIKE and the function translator renames NVL.
     */
    @Test
    void mySqlResolvesDatasourceIdsAndWritesMySqlLiterals() {
        DeParserConfig config = config(new String[] {"ds-orders", "t7_orders", "", "test"},
                new String[] {"ds-customers", "t7_customers", "test", ""});
        Statement statement = parse("SELECT `ds-orders`.id, c.name AS \"Customer\", CAST(`ds-orders`.amount AS INT) AS amount,"
                + " NVL(`ds-orders`.note, 'none') AS note"
                + " FROM `ds-orders` JOIN `ds-customers` c ON `ds-orders`.customer_id = c.id"
                + " WHERE c.name LIKE 'A%' AND `ds-orders`.note <> 'C:\\temp' ORDER BY `ds-orders`.id LIMIT 10");

        assertEquals("SELECT `test`.`t7_orders`.id, c.name AS `Customer`, CAST(`test`.`t7_orders`.amount AS SIGNED) AS amount,"
                + " IFNULL(`test`.`t7_orders`.note, 'none') AS note"
                + " FROM `test`.`t7_orders` JOIN `test`.`t7_customers` AS c ON `test`.`t7_orders`.customer_id = c.id"
                + " WHERE c.name LIKE 'A%' AND `test`.`t7_orders`.note <> 'C:\\\\temp' ORDER BY `test`.`t7_orders`.id LIMIT 10",
                new MySqlStatementDeParser(statement, config).getSql());
    }

    /**
     * Vertica: database.schema.table in double quotes, LIKE as ILIKE, DATE_FORMAT as TO_CHAR with a
     * Vertica template, CHAR without length as VARCHAR.
     */
    @Test
    void verticaQuotesFullNameAndRewritesDateFormat() {
        DeParserConfig config = config(new String[] {"ds-events", "events", "analytics", "warehouse"});
        Statement statement = parse("SELECT DATE_FORMAT(e.ts, '%Y-%m') AS `Month`, CAST(e.code AS CHAR) AS code,"
                + " COUNT(DISTINCT e.user_id) FROM `ds-events` e WHERE e.kind LIKE 'click%'"
                + " GROUP BY DATE_FORMAT(e.ts, '%Y-%m'), CAST(e.code AS CHAR) LIMIT 100");

        assertEquals("SELECT TO_CHAR(e.ts, 'YYYY\"-\"MM') AS \"Month\", CAST(e.code AS VARCHAR) AS code,"
                + " COUNT(DISTINCT e.user_id) FROM \"warehouse\".\"analytics\".\"events\" AS e WHERE e.kind ILIKE 'click%'"
                + " GROUP BY TO_CHAR(e.ts, 'YYYY\"-\"MM'), CAST(e.code AS VARCHAR) LIMIT 100",
                new VerticaStatementDeParser(statement, config).getSql());
    }

    /**
     * Redshift: the config resolves the datasource id (its translator runs no dataset replacement),
     * an unmapped table and the alias are quoted as in Postgres, IFNULL becomes COALESCE, LIKE
     * BINARY a plain LIKE, DOUBLE is DOUBLE PRECISION.
     */
    @Test
    void redshiftResolvesThroughConfigAndWritesPostgresSql() {
        DeParserConfig config = config(new String[] {"ds-customers", "customers", "public", ""});
        Statement statement = parse("SELECT IFNULL(c.name, 'n/a') AS `Name`, CAST(c.score AS DOUBLE) FROM `ds-customers` c"
                + " WHERE c.name LIKE BINARY 'A%' AND c.id IN (SELECT customer_id FROM raw_orders)"
                + " ORDER BY c.name DESC LIMIT 10 OFFSET 20");

        assertEquals("SELECT COALESCE(\"c\".name, 'n/a') AS \"Name\", CAST(\"c\".score AS DOUBLE PRECISION)"
                + " FROM \"public\".\"customers\" AS \"c\""
                + " WHERE \"c\".name LIKE 'A%' AND \"c\".id IN (SELECT customer_id FROM \"raw_orders\")"
                + " ORDER BY \"c\".name DESC LIMIT 10 OFFSET 20",
                new RedshiftStatementDeParser(statement, config).getSql());
    }
}
