/*
 * Builds a DeParserConfig by keying each query table's table, schema and catalog names on its
 * datasource id, then merging in the standard calendar's table and schema mappings and enabling
 * full table resolution.
 */
package com.selsavan.federated.agent.translation;

import com.selsavan.federated.agent.model.QueryTable;
import com.selsavan.federated.translation.DomoStandardCalendar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;

import org.apache.commons.lang3.StringUtils;

public class DeParserConfigBuilder {

	public DeParserConfigBuilder() {
	}
	
	public DeParserConfig build() {
		return build(null);
	}

	/**
	 * A null list gives maps that hold only the calendar entries. For duplicate datasource ids,
	 * the later table wins in the table map, but an empty schema or catalog is skipped, so an
	 * earlier non-empty value survives.
	 */
	public DeParserConfig build(List<QueryTable> tables) {
		Map<String,String> datasourceToTableMap = new HashMap<>();
		Map<String,String> datasourceToSchemaMap = new HashMap<>();
		Map<String,String> datasourceToDatabaseMap = new HashMap<>();

		if (null != tables) {
			for (QueryTable table : tables) {
				datasourceToTableMap.put(table.getDataSourceId(), table.getTable());
				if (StringUtils.isNotEmpty(table.getSchema()))
					datasourceToSchemaMap.put(table.getDataSourceId(), table.getSchema());
				if (StringUtils.isNotEmpty(table.getCatalog()))
					datasourceToDatabaseMap.put(table.getDataSourceId(), table.getCatalog());
			}
		}
		// These run after the loop, so a calendar entry overrides any query table with the same
		// key.
		datasourceToTableMap.putAll(DomoStandardCalendar.getTableNameMap());
		datasourceToSchemaMap.putAll(DomoStandardCalendar.getSchemaNameMap());
		
		var deParserConfig = DeParserConfig.create(null, new HashMap<>(), datasourceToTableMap)
				.withdatasourceToSchemaMap(datasourceToSchemaMap)
				.withdatasourceToDatabaseMap(datasourceToDatabaseMap)				
				.withEnabledFeatures(new DeParserConfig.DeParserFeature[]{DeParserConfig.DeParserFeature.full_table_resolution});
		return deParserConfig;
	}
}
