/*
 * Produces Postgres SQL text from a query by printing its JSqlParser tree through the Postgres
 * deparser. The string path parses the raw query and uses a default config. The Select path first
 * rewrites the tree with a replacement visitor built from the query tables, then builds a config
 * from those tables only when the caller passes none. Both paths finish in the private helper.
 */
package com.selsavan.federated.agent.translation.postgres;

import com.selsavan.federated.agent.model.QueryTable;
import com.selsavan.federated.agent.model.SqlDialect;
import com.selsavan.federated.agent.translation.DatasetReplacementVisitor;
import com.selsavan.federated.agent.translation.DeParserConfigBuilder;
import com.selsavan.federated.agent.translation.SqlDialectTranslator;

import java.util.List;

import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.engine.postgres.PostgresExpressionDeParser;
import net.sf.jsqlparser.util.deparser.domo.engine.postgres.PostgresStatementDeParser;

public class PostgresTranslator implements SqlDialectTranslator {

	@Override
	public SqlDialect getDialect() {
		return SqlDialect.POSTGRES;
	}

	@Override
	public String translateQuery(String query, String catalog, String schema, String table) {
		Statement statement = JsqlUtil.statement(query, JsqlParseContext.DEFAULT);
		DeParserConfig deParserConfig = new DeParserConfigBuilder().build();
		return translateQuery(deParserConfig, statement);
	}

	@Override
	public String translateQuery(Select select, List<QueryTable> queryTables, DeParserConfig deParserConfig) {
		DatasetReplacementVisitor datasetReplacementVisitor = new DatasetReplacementVisitor(queryTables);
		// The statement returned by the visitor, not the original select, is the one that gets
		// printed.
		Statement statement = select.accept(datasetReplacementVisitor);

		if (deParserConfig == null) {
			deParserConfig = new DeParserConfigBuilder().build(queryTables);
		}

		return translateQuery(deParserConfig, statement);
	}

	private String translateQuery(DeParserConfig deParserConfig, Statement statement) {
		// The expression deparser and the statement deparser are given the same config.
		return new PostgresStatementDeParser(statement, new PostgresExpressionDeParser(deParserConfig), deParserConfig)
				.getSql();
	}

}
