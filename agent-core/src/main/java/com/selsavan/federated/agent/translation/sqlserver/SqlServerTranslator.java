/*
 * Turns a parsed SELECT or a raw query string into SQL Server text by handing a Statement and a
 * DeParserConfig to SqlServerStatementDeParser. The Select path uses the caller's config or builds
 * one from the query tables. The string path first swaps backtick identifier quotes for double
 * quotes, then parses with the default parse context and uses a config built with no tables.
 */
package com.selsavan.federated.agent.translation.sqlserver;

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
import net.sf.jsqlparser.util.deparser.domo.engine.sqlserver.SqlServerStatementDeParser;

public class SqlServerTranslator implements SqlDialectTranslator
{
    @Override
    public SqlDialect getDialect()
    {
        return SqlDialect.SQLSERVER;
    }

    @Override
    public String translateQuery(
        Select select, List<QueryTable> queryTables, DeParserConfig deParserConfig)
    {
        // A config passed in by the caller is used as is; one is built from the query tables only
        // when it is null.
        if (deParserConfig == null) {
            deParserConfig = new DeParserConfigBuilder().build(queryTables);
        }
        return translateQuery(deParserConfig, select);
    }

    @Override
    public String translateQuery(
        String query, String catalog, String schema, String table)
    {
        // Every backtick outside single-quoted string literals is replaced.
        query = replaceBackticksOutsideLiterals(query);
        // Backtick identifier quotes are replaced by double quotes
        Statement statement = JsqlUtil.statement(query, JsqlParseContext.DEFAULT);
        DeParserConfig deParserConfig = new DeParserConfigBuilder().build();
        return translateQuery(deParserConfig, statement);
    }

    private static String replaceBackticksOutsideLiterals(String query)
    {
        // Sized to the input because each character is copied one for one, with only backticks
        // swapped.
        StringBuilder sb = new StringBuilder(query.length());
        boolean inLiteral = false;
        for (int i = 0; i < query.length(); i++) {
            char c = query.charAt(i);
            // Each single quote flips the state, so a doubled '' escape flips twice and leaves it
            // unchanged; for example, `a` = 'x`y' becomes "a" = 'x`y'.
            if (c == '\'') {
                inLiteral = !inLiteral;
            }
            sb.append(c == '`' && !inLiteral ? '"' : c);
        }
        return sb.toString();
    }

    private String translateQuery(DeParserConfig deParserConfig, Statement statement)
    {
        return new SqlServerStatementDeParser(statement, deParserConfig)
            .getSql();
    }
}
