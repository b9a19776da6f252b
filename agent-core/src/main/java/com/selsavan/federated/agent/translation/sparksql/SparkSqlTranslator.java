/*
 * Rewrites a query for Spark SQL by giving JSqlParser's Spark SQL statement translator two maps:
 * data source keys to aliased target tables, and lowercase table names or aliases to column maps.
 * Both entry points add the standard calendar table, aliased CAL0, under StandardCalendar, and add
 * its column map under standardcalendar and cal0. The Select path keys each query table by its
 * data source id, while the string path keys the one named table by schema.table. The private
 * helper runs the translation and returns its toString text.
 */
package com.selsavan.federated.agent.translation.sparksql;

import com.selsavan.federated.agent.model.QueryTable;
import com.selsavan.federated.agent.model.SqlDialect;
import com.selsavan.federated.agent.translation.SqlDialectTranslator;
import com.selsavan.federated.translation.DomoStandardCalendar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.engine.sparksql.SparkSqlStatementTranslator;

public class SparkSqlTranslator implements SqlDialectTranslator {

    @Override
    public SqlDialect getDialect() {
        return SqlDialect.SPARKSQL;
    }

    @Override
    public String translateQuery(Select select, List<QueryTable> queryTables, DeParserConfig deParserConfig) {
        Map<String, Table> datasourceToTableMap = new HashMap<>();
        // Aliases are numbered from 1 in list order, so three query tables get t1, t2 and t3; the
        // post-increment advances the counter after each use.
        int aliasCount = 1;
        for (QueryTable queryTable : queryTables) {
            Table table = Table.builder()
                    .withSchemaName(queryTable.getSchema())
                    .withName(queryTable.getTable())
                    .withAlias(Alias.alias("t" + aliasCount++, false)).build();
            // A repeated data source id keeps the last table. The StandardCalendar entry put below
            // overwrites any query table with that id.
            datasourceToTableMap.put(queryTable.getDataSourceId(), table);
        }
        Table standardCalendar = Table.builder()
                .withName("standardcalendar").withSchemaName("domo")
                .withAlias(Alias.alias("CAL0", false)).build();
        datasourceToTableMap.put("StandardCalendar", standardCalendar);
        Map<String, Map<String, String>> tableToColumnMap = new HashMap<>();
        tableToColumnMap.put("standardcalendar", DomoStandardCalendar.getColumnMap());
        tableToColumnMap.put("cal0", DomoStandardCalendar.getColumnMap());

        return translateQuery(select, datasourceToTableMap, tableToColumnMap);
    }

    @Override
    public String translateQuery(String query, String catalog, String schema, String tableName) {
        // The cast throws ClassCastException when the query is not a SELECT.
        Select statement = (Select) JsqlUtil.statement(query, JsqlParseContext.DEFAULT);
        Table table = Table.builder().withName(tableName)
                .withSchemaName(schema)
                .withAlias(Alias.alias("t1", false)).build();
        Table standardCalendar = Table.builder().withName("standardcalendar")
                .withSchemaName("domo")
                .withAlias(Alias.alias("CAL0", false)).build();
        Map<String, Table> datasourceToTableMap = new HashMap<>();
        // The key joins schema and table with a dot, so sales and orders give sales.orders. The
        // table gets alias t1, the same alias the first table gets on the Select path.
        datasourceToTableMap.put(schema + "." + tableName, table);
        datasourceToTableMap.put("StandardCalendar", standardCalendar);
        Map<String, Map<String, String>> tableToColumnMap = new HashMap<>();
        tableToColumnMap.put("standardcalendar", DomoStandardCalendar.getColumnMap());
        tableToColumnMap.put("cal0", DomoStandardCalendar.getColumnMap());

        return translateQuery(statement, datasourceToTableMap, tableToColumnMap);
    }

    private String translateQuery(Statement statement,
                                  Map<String, Table> datasourceToTableMap,
                                  Map<String, Map<String, String>> tableToColumnMap) {
        return new SparkSqlStatementTranslator(statement, datasourceToTableMap,
                tableToColumnMap).translateStatement().toString();
    }

}
