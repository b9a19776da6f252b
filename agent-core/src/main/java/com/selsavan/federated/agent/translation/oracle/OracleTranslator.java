/*
 * Translates queries into Oracle SQL through OracleStatementDeParser and fixes up the results that
 * come back. Each translation records instance state: whether the query counts rows, and the
 * deparser's map from replacement column names back to the original aliases. The post-processing
 * methods read that state, so they must run after translateQuery on the same instance.
 */
package com.selsavan.federated.agent.translation.oracle;

import com.selsavan.federated.agent.model.ColumnMetadata;
import com.selsavan.federated.agent.model.DomoColumnType;
import com.selsavan.federated.agent.model.QueryResult;
import com.selsavan.federated.agent.model.QueryTable;
import com.selsavan.federated.agent.model.SqlDialect;
import com.selsavan.federated.agent.translation.DeParserConfigBuilder;
import com.selsavan.federated.agent.translation.SqlDialectTranslator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.JsqlUtil;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;
import net.sf.jsqlparser.util.deparser.domo.engine.oracle.OracleStatementDeParser;

public class OracleTranslator implements SqlDialectTranslator
{
    /**
     * Written by every translateQuery call and read by postProcessQueryResultRow, so a later
     * translation overwrites it.
     */
    boolean isCountQuery = false;

    /**
     * Maps a replacement column name from the deparser back to its original alias. Each
     * translation merges entries in, and the shown code never removes any.
     */
    private Map<String, String> replacementAliasMap = new HashMap<>();


    @Override
    public SqlDialect getDialect() {
        return SqlDialect.ORACLE;
    }

    @Override
    public String translateQuery(Select select, List<QueryTable> queryTables, DeParserConfig deParserConfig)
    {
        if(deParserConfig == null) {
            deParserConfig = new DeParserConfigBuilder().build(queryTables);
        }
        String translatedQuery = translateQuery(deParserConfig, select);

        // The test runs on the lowercased translated text, so "SELECT COUNT(1) FROM t" matches,
        // but "select count(*) from t" or text with leading spaces does not.
        isCountQuery = translatedQuery.toLowerCase().startsWith("select count(1) from");

        return translatedQuery;
    }

    @Override
    public String translateQuery(String query, String catalog, String schema, String table)
    {
        // Here the caller's text is tested before parsing, whereas the Select overload tests the
        // deparsed output.
        isCountQuery = query.toLowerCase().startsWith("select count(1) from");

        Statement statement = JsqlUtil.statement(query, JsqlParseContext.DEFAULT);
        DeParserConfig deParserConfig = new DeParserConfigBuilder().build();
        return translateQuery(deParserConfig, statement);
    }


    private String translateQuery(DeParserConfig deParserConfig, Statement statement)
    {
        OracleStatementDeParser deparser = new OracleStatementDeParser(statement, deParserConfig);

        String translatedQuery = deparser.getSql();
        // putAll merges entries, so a replacement name seen before is overwritten with the newer
        // alias.
        replacementAliasMap.putAll(deparser.getReplacementToAlias());
        return translatedQuery;
    }

    @Override
    public List<ColumnMetadata> postProcessQueryColumnMetadata(List<ColumnMetadata> columnMetadata)
    {
        //restore the column aliases the deparser replaced
        if(!replacementAliasMap.isEmpty()) {
            for (ColumnMetadata singleColumnMetadata : columnMetadata) {
                String alias = replacementAliasMap.get(singleColumnMetadata.getName());
                if(alias != null) {
                    singleColumnMetadata.setName(alias);
                }
            }
        }

        return columnMetadata;
    }

    @Override
    public Object[] postProcessQueryResultRow(List<ColumnMetadata> columnMetadata, Object[] row, long rowIndex)
    {
        //a count returned as a double is turned into a long
        if(isCountQuery && 0 == rowIndex) {
            Object firstValue = row[0];
            if (firstValue instanceof Double) {
                row[0] = ((Double)row[0]).longValue();
                columnMetadata.remove(0);
                columnMetadata.add( new ColumnMetadata("count(1)", DomoColumnType.LONG ));
                return row;
            }
        }
        return row;
    }

    @Override
    public QueryResult postProcessQuery(QueryResult queryResult) {
        // The flag makes repeat calls no-ops, so renaming and the count conversion apply once per
        // result. Only row 0 is passed through row post-processing.
        if(!queryResult.isPostProcessed()) {
            List<ColumnMetadata> processedMetadata = postProcessQueryColumnMetadata(queryResult.getColumnMetadata());
            queryResult.setColumnMetadata(processedMetadata);

            if (queryResult.getRows() != null && queryResult.getRows().length > 0) {
                queryResult.getRows()[0] = postProcessQueryResultRow(processedMetadata, queryResult.getRows()[0], 0L);
            }
            queryResult.setPostProcessed(true);
        }

        return queryResult;
    }
}
