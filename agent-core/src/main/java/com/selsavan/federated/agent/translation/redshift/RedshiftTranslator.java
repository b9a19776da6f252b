/*
 * Prints a query as Redshift SQL through JSqlParser's Redshift statement deparser. The Select path
 * deparses the given tree directly and builds a config from the query tables only when the caller
 * passes none. The string path parses the raw query and uses a default config.
 */
package com.selsavan.federated.agent.translation.redshift;

import com.selsavan.federated.agent.model.QueryTable;
import com.selsavan.federated.agent.model.SqlDialect;
import com.selsavan.federated.agent.translation.DeParserConfigBuilder;
import com.selsavan.federated.agent.translation.SqlDialectTranslator;

import java.util.List;

import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.engine.redshift.RedshiftStatementDeParser;

public class RedshiftTranslator implements SqlDialectTranslator {

	@Override
	public SqlDialect getDialect() {
		return SqlDialect.REDSHIFT;
	}

	@Override
	public String translateQuery(Select select, List<QueryTable> queryTables, DeParserConfig deParserConfig) {
		// A caller-supplied config is used as given, so the query tables affect the output only
		// through a config built here.
		if (deParserConfig == null) {
			deParserConfig = new DeParserConfigBuilder().build(queryTables);
		}
		
		return new RedshiftStatementDeParser(select, deParserConfig).getSql();
	}

	@Override
	public String translateQuery(String query, String catalog, String schema, String table) {
		Statement statement = JsqlUtil.statement(query, JsqlParseContext.DEFAULT);
		DeParserConfig deParserConfig = new DeParserConfigBuilder().build();
		return new RedshiftStatementDeParser(statement, deParserConfig).getSql();
	}

}
