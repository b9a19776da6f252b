/*
 * Contract for a dialect translator, which turns a parsed Select into SQL text for its dialect.
 * The default hooks pass column metadata and rows through unchanged, and postProcessQuery only
 * marks a non-null result as post-processed.
 */
package com.selsavan.federated.agent.translation;

import com.selsavan.federated.agent.model.ColumnMetadata;
import com.selsavan.federated.agent.model.QueryResult;
import com.selsavan.federated.agent.model.QueryTable;
import com.selsavan.federated.agent.model.SqlDialect;

import java.util.List;

import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.util.deparser.domo.DeParserConfig;

public interface SqlDialectTranslator {
    SqlDialect getDialect();

    String translateQuery(Select select, List<QueryTable> queryTables, DeParserConfig deParserConfig);

    @Deprecated
    String translateQuery(String query, String catalogName, String schemaName, String tableName);

    default List<ColumnMetadata> postProcessQueryColumnMetadata(List<ColumnMetadata> columnMetadata) {
        return columnMetadata;
    }

    default Object[] postProcessQueryResultRow(List<ColumnMetadata> columnMetadata, Object[] row,
                                               long rowIndex) {
        return row;
    }

    /**
     * A null result is returned as null. The default never calls the column or row hooks, so an
     * implementation that overrides them must also override this method.
     */
    default QueryResult postProcessQuery(QueryResult queryResult) {
        if (null != queryResult)
            queryResult.setPostProcessed(true);
        return queryResult;
    }
}
