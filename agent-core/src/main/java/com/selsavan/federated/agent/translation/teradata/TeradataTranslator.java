/*
 * Produces Teradata SQL from a raw query string or from a parsed SELECT, and both paths end in
 * TeradataStatementDeParser. The string path parses with the default context and uses a config
 * built without tables. The Select path first runs DatasetReplacementVisitor over the query
 * tables, and it is the statement that visitor returns, not the original select, that gets
 * deparsed.
 */
package com.selsavan.federated.agent.translation.teradata;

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
import net.sf.jsqlparser.util.deparser.domo.engine.teradata.TeradataStatementDeParser;

public class TeradataTranslator implements SqlDialectTranslator
{
    @Override
    public SqlDialect getDialect()
    {
        return SqlDialect.TERADATA;
    }

    @Override
    public String translateQuery(
        String query, String catalog, String schema, String table)
    {
        // The catalog, schema and table arguments play no part here; only the query text is
        // parsed.
        Statement statement = JsqlUtil.statement(query, JsqlParseContext.DEFAULT);
        DeParserConfig deParserConfig = new DeParserConfigBuilder().build();
        return translateQuery(deParserConfig, statement);
    }

    @Override
    public String translateQuery(
        Select select, List<QueryTable> queryTables, DeParserConfig deParserConfig)
    {
        DatasetReplacementVisitor datasetReplacementVisitor = new DatasetReplacementVisitor(
            queryTables);
        Statement statement = select.accept(datasetReplacementVisitor);
        // The config is built from the same query tables the visitor used, but only when the
        // caller passes none.
        if (deParserConfig == null) {
            deParserConfig = new DeParserConfigBuilder().build(queryTables);
        }
        return translateQuery(deParserConfig, statement);
    }

    private String translateQuery(DeParserConfig deParserConfig, Statement statement)
    {
        return new TeradataStatementDeParser(statement, deParserConfig)
            .getSql();
    }
}
