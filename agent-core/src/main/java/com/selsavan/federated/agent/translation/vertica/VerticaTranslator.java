/*
 * Renders Vertica SQL by passing a Statement and a DeParserConfig to VerticaStatementDeParser. A
 * parsed SELECT is deparsed as given, using the caller's config or, if that is null, one built
 * from its query tables. A query string is parsed with the default context and deparsed with a
 * config built without tables; its catalog, schema and table arguments are unused.
 */
package com.selsavan.federated.agent.translation.vertica;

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
import net.sf.jsqlparser.util.deparser.domo.engine.vertica.VerticaStatementDeParser;

public class VerticaTranslator implements SqlDialectTranslator
{
    @Override
    public SqlDialect getDialect()
    {
        return SqlDialect.VERTICA;
    }

    @Override
    public String translateQuery(
        Select select, List<QueryTable> queryTables, DeParserConfig deParserConfig)
    {
        if (deParserConfig == null) {
            deParserConfig = new DeParserConfigBuilder().build(queryTables);
        }
        // Unlike the Teradata path, the select reaches the deparser with no dataset replacement
        // step.
        VerticaStatementDeParser verticaStatementDeParser =
            new VerticaStatementDeParser(select, deParserConfig);
        return verticaStatementDeParser.getSql();
    }

    @Override
    public String translateQuery(
        String query, String catalog, String schema, String table)
    {
        Statement statement = JsqlUtil.statement(query, JsqlParseContext.DEFAULT);
        DeParserConfig deParserConfig = new DeParserConfigBuilder().build();
        VerticaStatementDeParser verticaStatementDeParser =
            new VerticaStatementDeParser(statement, deParserConfig);
        return verticaStatementDeParser.getSql();
    }
}
