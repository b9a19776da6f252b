/*
 * Processes Crossdata query responses with the generic JDBC processor, overriding only the
 * column-type mapping.
 */
package com.selsavan.federated.agent.adapter.jdbc.crossdata;

import com.selsavan.federated.agent.adapter.jdbc.JDBCOperationResponseProcessor;
import com.selsavan.federated.agent.adapter.response.OperationResponse;
import com.selsavan.federated.agent.model.DomoColumnType;
import com.google.gson.Gson;

import java.sql.Types;

public class CrossdataOperationResponseProcessor extends JDBCOperationResponseProcessor {

    public CrossdataOperationResponseProcessor(OperationResponse response, Gson gson) {
        super(response, gson);
    }

    @Override
    protected DomoColumnType convertSQLTypesToDomoColumnTypes(int sqlType, int colSize, String columnClassName) {
        // This mirrors CrossdataAdapterRepository, so BOOLEAN maps to LONG in both schema metadata
        // and query results.
        if (sqlType == Types.BOOLEAN) return DomoColumnType.LONG;
        return super.convertSQLTypesToDomoColumnTypes(sqlType, colSize, columnClassName);
    }
}
