/*
 * Produces HANA SQL by passing a Statement and a DeParserConfig to HanaStatementDeParser. The
 * Select overload uses the caller's config or one derived from the query tables. The string
 * overload parses the query and builds a table-less config. Both routes end in the same private
 * helper.
 */
package com.selsavan.federated.agent.translation.hana;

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
import net.sf.jsqlparser.util.deparser.domo.engine.hana.HanaStatementDeParser;

public class HanaTranslator implements SqlDialectTranslator
{
    @Override
    public SqlDialect getDialect() {
        return SqlDialect.HANA;
    }

    //builds a config from the query tables if deParserConfig is null
    @Override
    public String translateQuery(Select select, List<QueryTable> queryTables, DeParserConfig deParserConfig) {
        if(deParserConfig == null) {
            // Only reached when no config was supplied; a non-null deParserConfig is used as given
            // and the query tables are then not applied here.
            deParserConfig = new DeParserConfigBuilder().build(queryTables);
        }
        return translateQuery(deParserConfig, select);
    }

    @Override
    public String translateQuery(String query, String catalog, String schema, String table) {
        Statement statement = JsqlUtil.statement(query, JsqlParseContext.DEFAULT);
        // No query tables are available on this path, so the builder's no-argument form is used.
        DeParserConfig deParserConfig = new DeParserConfigBuilder().build();
        return translateQuery(deParserConfig, statement);
    }

    private String translateQuery(DeParserConfig deParserConfig, Statement statement) {
        return new HanaStatementDeParser(statement, deParserConfig).getSql();
    }
}
