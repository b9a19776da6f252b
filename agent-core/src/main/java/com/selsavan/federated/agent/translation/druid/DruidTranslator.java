/*
 * Translates queries for the Druid dialect by handing them to DruidStatementTranslator together
 * with a lookup from data source id to Table. For a parsed Select the lookup is built from the
 * query tables. For a raw query string the text is parsed first, and both lookups passed in are
 * empty. In both paths the translator's result is cast to Select and printed with toString.
 */
package com.selsavan.federated.agent.translation.druid;

import com.selsavan.federated.agent.model.QueryTable;
import com.selsavan.federated.agent.model.SqlDialect;
import com.selsavan.federated.agent.translation.SqlDialectTranslator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.schema.Database;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.engine.druid.DruidStatementTranslator;

public class DruidTranslator implements SqlDialectTranslator
{
    @Override
    public SqlDialect getDialect() {
        return SqlDialect.DRUID;
    }

    @Override
    public String translateQuery(Select select, List<QueryTable> queryTables, DeParserConfig deParserConfig) {
        //map each data source id to its table

        Map<String, Table> datasourceToTableMap = new HashMap<>();
        // Each entry is keyed by getDataSourceId, so if two query tables share an id, the later
        // one replaces the earlier in the map.
        for(QueryTable queryTable : queryTables)
        {
                Table.Builder table = Table.builder();
                // With a non-null catalog the table is built from a Database wrapping the catalog
                // plus schema and table. Otherwise only schema and table are given.
                if(queryTable.getCatalog() != null) {
                    table.with(Database.database(queryTable.getCatalog()), queryTable.getSchema(), queryTable.getTable());
                } else {
                    table.with(queryTable.getSchema(), queryTable.getTable());
                }
                datasourceToTableMap.put(queryTable.getDataSourceId(), table.build());
        }

        Map<String, Map<String,String>> tableToColumnMap = new HashMap<>();

        DruidStatementTranslator druidStatementTranslator = new DruidStatementTranslator(select, datasourceToTableMap, tableToColumnMap);
        // The cast throws ClassCastException if translateStatement returns anything other than a
        // Select.
        Select statement = (Select)druidStatementTranslator.translateStatement();

        return statement.toString();
    }

    @Override
    public String translateQuery(String query, String catalog, String schema, String table) {
        Statement statement = JsqlUtil.statement(query, JsqlParseContext.DEFAULT);
        Map<String, Table> datasourceToTableMap = new HashMap<>();
        Map<String, Map<String,String>> tableToColumnMap = new HashMap<>();
        DruidStatementTranslator druidStatementTranslator = new DruidStatementTranslator(statement, datasourceToTableMap, tableToColumnMap);
        Select translatedStatement = (Select)druidStatementTranslator.translateStatement();
        return translatedStatement.toString();
    }
}
