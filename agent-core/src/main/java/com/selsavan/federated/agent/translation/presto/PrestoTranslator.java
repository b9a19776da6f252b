/*
 * Rewrites a query for Presto by giving JSqlParser's Presto statement translator two maps: data
 * source keys to target tables, and lowercase table names or aliases to column maps. Both entry
 * points register the standard calendar table, with the schema and CAL0 alias set below, under the
 * key StandardCalendar. They also register its column map under standardcalendar and cal0. The
 * Select path also maps each query table by its data source id, while the string path parses the
 * query and maps only the calendar. The translated statement is cast to Select and printed with
 * toString.
 */
package com.selsavan.federated.agent.translation.presto;

import com.selsavan.federated.agent.model.QueryTable;
import com.selsavan.federated.agent.model.SqlDialect;
import com.selsavan.federated.agent.translation.SqlDialectTranslator;
import com.selsavan.federated.translation.DomoStandardCalendar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.schema.Database;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.engine.presto.PrestoStatementTranslator;

public class PrestoTranslator implements SqlDialectTranslator {

	@Override
	public SqlDialect getDialect() {
		return SqlDialect.PRESTO;
	}
	
	@Override
	public String translateQuery(Select select, List<QueryTable> queryTables, DeParserConfig deParserConfig) {
		Map<String, Table> datasourceToTableMap = new HashMap<>();
		for (QueryTable queryTable : queryTables) {
			Table.Builder tableBuilder = Table.builder();
			// With a catalog the table is qualified as catalog.schema.table; without one only
			// schema and name are set, so the output carries no catalog part.
			if(queryTable.getCatalog() != null) {
				tableBuilder.with(Database.database(queryTable.getCatalog()), queryTable.getSchema(), queryTable.getTable());
			} else {
				tableBuilder.withSchemaName(queryTable.getSchema());
				tableBuilder.withName(queryTable.getTable());
			}
			// Keys are data source ids, so a repeated id keeps the last table. An id equal to
			// StandardCalendar is replaced by the calendar entry added below.
			datasourceToTableMap.put(queryTable.getDataSourceId(), tableBuilder.build());
		}
		
		Table.Builder standardCalendarBuilder = Table.builder();
		standardCalendarBuilder.withName("standardcalendar");
		standardCalendarBuilder.withSchemaName("domo");
        Alias cal0 = Alias.alias("CAL0", false);
        standardCalendarBuilder.withAlias(cal0);		
		datasourceToTableMap.put("StandardCalendar", standardCalendarBuilder.build());

		Map<String, Map<String, String>> tableToColumnMap = new HashMap<>();
		tableToColumnMap.put("standardcalendar", DomoStandardCalendar.getColumnMap());
		tableToColumnMap.put("cal0", DomoStandardCalendar.getColumnMap());

		PrestoStatementTranslator prestoStatementTranslator = new PrestoStatementTranslator(select, datasourceToTableMap, tableToColumnMap);
		
		// The cast throws ClassCastException if the translator returns anything other than a
		// Select.
		Select statement = (Select)prestoStatementTranslator.translateStatement();
		return statement.toString();
	}

	@Override
	public String translateQuery(String query, String catalog, String schema, String table) {
		Statement statement = JsqlUtil.statement(query, JsqlParseContext.DEFAULT);

		Table.Builder standardCalendar = Table.builder();
		standardCalendar.withName("standardcalendar");
		standardCalendar.withSchemaName("domo");
        Alias cal0 = Alias.alias("CAL0", false);
        standardCalendar.withAlias(cal0);
		
		Map<String, Table> datasourceToTableMap = new HashMap<>();
		datasourceToTableMap.put("StandardCalendar", standardCalendar.build());
		
		Map<String, Map<String, String>> tableToColumnMap = new HashMap<>();
		tableToColumnMap.put("standardcalendar", DomoStandardCalendar.getColumnMap());
		tableToColumnMap.put("cal0", DomoStandardCalendar.getColumnMap());
		
		PrestoStatementTranslator prestoStatementTranslator = new PrestoStatementTranslator(statement, datasourceToTableMap, tableToColumnMap);
		// A query that parses to a non-Select statement ends in a ClassCastException here.
		Select translatedStatement = (Select)prestoStatementTranslator.translateStatement();
		return translatedStatement.toString();
	}

}
