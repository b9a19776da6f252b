/*
 * Translates a parsed query into BigQuery SQL. Each datasource id is mapped to a backtick-quoted
 * table reference with a generated alias, the standard calendar table is added, and both are
 * handed to BigQueryStatementTranslator. Translation leaves state on the instance: a map from
 * replacement names to aliases and a count of extra select items. The post-processing methods use
 * that state to rename result columns and drop the trailing extra columns. So postProcessQuery
 * must run on the same instance after translateQuery, and each later translateQuery call
 * overwrites that state.
 */
package com.selsavan.federated.agent.translation.bigquery;

import com.selsavan.federated.agent.model.ColumnMetadata;
import com.selsavan.federated.agent.model.QueryResult;
import com.selsavan.federated.agent.model.QueryTable;
import com.selsavan.federated.agent.model.SqlDialect;
import com.selsavan.federated.agent.translation.SqlDialectTranslator;
import com.selsavan.federated.agent.util.QueryContextHolder;
import com.selsavan.federated.agent.util.Stopwatch;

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
import net.sf.jsqlparser.util.deparser.domo.engine.bigquery.BigQueryStatementTranslator;

public class BigQueryTranslator implements SqlDialectTranslator {

	/**
	 * Set by each translateQuery call, it maps a result column name to the alias that column
	 * should carry.
	 */
	private Map<String, String> replacementAliasMap;
	/**
	 * The number of items the statement translator appended to the select list; post-processing
	 * drops that many trailing columns.
	 */
	private int extraColumnsInSelectCount = 0;

	@Override
	public SqlDialect getDialect() { return SqlDialect.BIGQUERY; }

	@Override
	public String translateQuery(Select select, List<QueryTable> queryTables, DeParserConfig deParserConfig) {
		Map<String, Table> tableMap = new HashMap<>();
		
		// The catalog comes from the first table with a non-empty catalog. If a table returns null
		// before that, catalog stays null for the rest of the loop and every later table gets a
		// two-part name.
		String catalog = ""; // we assume all tables have the same catalog, if not blank
		int aliasCount = 1;
		for (QueryTable queryTable : queryTables) {
			if ((catalog != null) && catalog.isEmpty())
				catalog = queryTable.getCatalog();
			
			Table.Builder table = Table.builder();
			if ((catalog != null) && !catalog.isEmpty())
				table.with(Database.database(surroundNameWithBackticks(queryTable.getCatalog())),
					surroundNameWithBackticks(queryTable.getSchema()),
					surroundNameWithBackticks(queryTable.getTable()));
			else
				table.with(surroundNameWithBackticks(queryTable.getSchema()),
					surroundNameWithBackticks(queryTable.getTable()));
			// Aliases follow list order: the first table is T1, the second T2, and so on.
			table.withAlias(Alias.alias("T"+aliasCount++, true));
			tableMap.put(queryTable.getDataSourceId(), table.build());
		}
		// The calendar uses the same catalog as the query tables. It is registered under three
		// keys, so a reference by CAL0, domo or standardcalendar resolves to the one aliased
		// table.
		Table.Builder standardCalendarBuilder = Table.builder();
		if ((catalog != null) && !catalog.isEmpty())
			standardCalendarBuilder.with(Database.database(surroundNameWithBackticks(catalog)),
				surroundNameWithBackticks("domo"), surroundNameWithBackticks("standardcalendar"));
		else
			standardCalendarBuilder.with(surroundNameWithBackticks("domo"), 
					surroundNameWithBackticks("standardcalendar"));
		standardCalendarBuilder.withAlias(Alias.alias("CAL0", true));
		Table standardCalendar = standardCalendarBuilder.build();
		tableMap.put("CAL0", standardCalendar);
		tableMap.put("domo", standardCalendar);
		tableMap.put("standardcalendar", standardCalendar);
		
		BigQueryStatementTranslator bigQueryStatementTranslator = new BigQueryStatementTranslator(select, tableMap);
		String sql = bigQueryStatementTranslator.translateStatement().toString();
		// Kept on the instance for the post-processing calls that follow.
		replacementAliasMap = bigQueryStatementTranslator.getReplacementToAliasMap();
		extraColumnsInSelectCount = bigQueryStatementTranslator.getExtraItemsInSelectCount();
		return sql;
	}
	
	/**
	 * Single-table path: it parses the raw text with the default parse context and passes the
	 * calendar and the one table, aliased t1, straight to the statement translator instead of a
	 * datasource map.
	 */
	@Override
	public String translateQuery(String query, String catalog, String schema, String table) {
		Table.Builder queryTable = Table.builder();
		if ((catalog != null) && !catalog.isEmpty())
			queryTable.with(Database.database(surroundNameWithBackticks(catalog)), 
					surroundNameWithBackticks(schema), surroundNameWithBackticks(table));
		else
			queryTable.with(surroundNameWithBackticks(schema), surroundNameWithBackticks(table));
		queryTable.withAlias(Alias.alias("t1", true));
		
		Table.Builder standardCalendar = Table.builder();
		if ((catalog != null) && !catalog.isEmpty())
			standardCalendar.with(Database.database(surroundNameWithBackticks(catalog)),
				surroundNameWithBackticks("domo"), surroundNameWithBackticks("standardcalendar"));
		else
			standardCalendar.with(surroundNameWithBackticks("domo"), 
					surroundNameWithBackticks("standardcalendar"));

		standardCalendar.withAlias(Alias.alias("CAL0", true));
		
		Statement statement = JsqlUtil.statement(query, JsqlParseContext.DEFAULT);
		BigQueryStatementTranslator bigQueryStatementTranslator = new BigQueryStatementTranslator(
				statement, standardCalendar.build(), queryTable.build());
		String sql = bigQueryStatementTranslator.translateStatement().toString();
		replacementAliasMap = bigQueryStatementTranslator.getReplacementToAliasMap();
		extraColumnsInSelectCount = bigQueryStatementTranslator.getExtraItemsInSelectCount();
		return sql;
	}	
	
	public int getExtraColumnsInSelectCount() { return extraColumnsInSelectCount; }
	
	@Override
	public List<ColumnMetadata> postProcessQueryColumnMetadata(List<ColumnMetadata> columnMetadata) {
		// Renames are made in place on the metadata objects, before trimming, so the caller's
		// entries change too.
		if ((replacementAliasMap != null) && !replacementAliasMap.isEmpty()) {
			for (ColumnMetadata singleColumnMetadata : columnMetadata) {
				String alias = replacementAliasMap.get(singleColumnMetadata.getName());
				if (alias != null)
					singleColumnMetadata.setName(alias);
			}
		}
		
		// A negative count is treated as 0. For example, 7 metadata columns with 2 extra items
		// leave a sublist view of the first 5.
		if (extraColumnsInSelectCount < 0)
			extraColumnsInSelectCount = 0;
		if (extraColumnsInSelectCount > 0) {
			int numColumns = columnMetadata.size() - extraColumnsInSelectCount;
			columnMetadata = columnMetadata.subList(0, numColumns);
		}
		
		return columnMetadata;
	}
	
	@Override
	public Object[] postProcessQueryResultRow(List<ColumnMetadata> columnMetadata, Object[] row, long rowIndex) {
		// Copies only the first columnMetadata.size() values, so passing the trimmed metadata
		// drops the extra trailing values from each row.
		int numColumns = columnMetadata.size();
		Object[] newRow = new Object[numColumns];
		for (int i = 0; i < numColumns; i++)
			newRow[i] = row[i];
		return newRow;
	}
	
	@Override
    public QueryResult postProcessQuery(QueryResult queryResult) {
		// The flag check keeps a second call from renaming and trimming again.
		if (!queryResult.isPostProcessed()) {
		    // The work is timed as a PostProcessing task in the query context, and
		    // try-with-resources ends the task even if a hook throws.
		    try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("PostProcessing")) {

				List<ColumnMetadata> processedMetadata = postProcessQueryColumnMetadata(queryResult.getColumnMetadata());
				queryResult.setColumnMetadata(processedMetadata);

				Object[][] rows = queryResult.getRows();
				for (int rowIndex = 0; rowIndex < rows.length; rowIndex++) {
					// Each row is replaced by a copy sized to the processed metadata, so rows and
					// metadata stay the same width.
					rows[rowIndex] = postProcessQueryResultRow(processedMetadata, rows[rowIndex], rowIndex);
				}
				queryResult.setPostProcessed(true);
			}
		}
		return queryResult;
	}
	
	// Surrounding table and column names with backticks 
	private String surroundNameWithBackticks(String name) {
		// Quotes every name without checking it, so an empty name still becomes a pair of
		// backticks.
		return "`" + name + "`";
	}
		
}
