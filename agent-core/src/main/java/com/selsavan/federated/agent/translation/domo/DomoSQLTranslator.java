/*
 * Implements the DOMOSQL dialect translator: a parsed Select is rewritten by a
 * DatasetReplacementVisitor built from the query tables and then printed back to SQL, while a raw
 * query string passes through untouched.
 */
package com.selsavan.federated.agent.translation.domo;

import com.selsavan.federated.agent.model.QueryTable;
import com.selsavan.federated.agent.model.SqlDialect;
import com.selsavan.federated.agent.translation.DatasetReplacementVisitor;
import com.selsavan.federated.agent.translation.SqlDialectTranslator;

import java.util.List;

import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;

public class DomoSQLTranslator implements SqlDialectTranslator
{
    @Override
    public SqlDialect getDialect() {
        return SqlDialect.DOMOSQL;
    }

    @Override
    public String translateQuery(Select select, List<QueryTable> queryTables, DeParserConfig deParserConfig) {
        //replace dataset references with the query tables

        DatasetReplacementVisitor datasetReplacementVisitor = new DatasetReplacementVisitor(queryTables);
        // The output text comes from the Statement the visitor returns rather than from the
        // original select, so whatever the visitor rewrites shows up in the returned SQL.
        Statement statement = select.accept(datasetReplacementVisitor);

        return statement.toString();
    }

    @Override
    public String translateQuery(String query, String catalog, String schema, String table) {
        //the query is returned unchanged
        return query;
    }
}
