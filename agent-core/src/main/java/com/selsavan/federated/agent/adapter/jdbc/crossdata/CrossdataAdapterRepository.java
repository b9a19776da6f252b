/*
 * Adjusts generic JDBC schema metadata handling for Crossdata. Names are passed through without
 * special-character handling, no catalog list is produced, and BOOLEAN columns are mapped to LONG.
 */
package com.selsavan.federated.agent.adapter.jdbc.crossdata;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterRepository;
import com.selsavan.federated.agent.model.AdapterDatabaseInfo;
import com.selsavan.federated.agent.model.DomoColumnType;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

public class CrossdataAdapterRepository extends JDBCDriverAdapterRepository {
    @Override
    protected String handleSpecialCharacters(String str, String specialCharacters, MetadataContext context) {
        // The input is returned unchanged, whatever special characters are given.
        return str;
    }

    @Override
    public List<AdapterDatabaseInfo> getAdapterCatalogs(DatabaseMetaData databaseMetaData) throws SQLException {
        // Returns null, not an empty list, so callers must handle null.
        return null;
    }

    @Override
    protected DomoColumnType convertSQLTypesToDomoColumnTypes(int sqlType, int colSize, String columnClassName) {
        // Only BOOLEAN is overridden, to LONG; every other SQL type goes to the base mapping.
        if (sqlType == Types.BOOLEAN) return DomoColumnType.LONG;
        return super.convertSQLTypesToDomoColumnTypes(sqlType, colSize, columnClassName);
    }
}
