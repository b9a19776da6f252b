/*
 * Prints a query as Snowflake SQL through JSqlParser's Snowflake deparser, with the quote_alias
 * feature turned on for both entry points. The string path parses the query and starts from a
 * default config. The Select path starts from the caller's config or, if that is null, one built
 * from the query tables.
 */
package com.selsavan.federated.agent.translation.snowflake;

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
import net.sf.jsqlparser.util.deparser.domo.engine.snowflake.SnowflakeStatementDeParser;

public class SnowflakeTranslator implements SqlDialectTranslator {

    @Override
    public SqlDialect getDialect() {
        return SqlDialect.SNOWFLAKE;
    }

    @Override
    public String translateQuery(String query, String catalog, String schema, String table) {
        Statement statement = JsqlUtil.statement(query, JsqlParseContext.DEFAULT);
        DeParserConfig deParserConfig = new DeParserConfigBuilder().build()
                .withEnabledFeatures(new DeParserConfig.DeParserFeature[]{DeParserConfig.DeParserFeature.quote_alias});
        return translateQuery(deParserConfig, statement);
    }

    @Override
    public String translateQuery(Select select, List<QueryTable> queryTables, DeParserConfig deParserConfig) {
        if (deParserConfig == null) {
            deParserConfig = new DeParserConfigBuilder().build(queryTables);
        }
        // This runs after the null check, so quote_alias is enabled on caller-supplied configs
        // too. The result is reassigned because the returned config is the one passed on.
        deParserConfig = deParserConfig.withEnabledFeatures(new DeParserConfig.DeParserFeature[]{DeParserConfig.DeParserFeature.quote_alias});
        return translateQuery(deParserConfig, select);
    }

    private String translateQuery(DeParserConfig deParserConfig, Statement statement) {
        return new SnowflakeStatementDeParser(statement, deParserConfig).getSql();
    }

}
