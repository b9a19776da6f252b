/*
 * Adjusts the generic JDBC repository for Oracle. It reports no catalogs, drops the SYS schema
 * from schema listings, runs queries with a row cap and fetch size, and passes object names
 * through without escaping. CLOB, BLOB and NCLOB values are read through the driver's stringValue
 * method before falling back to the base conversion.
 */
package com.selsavan.federated.agent.adapter.jdbc.oracle;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterRepository;
import com.selsavan.federated.agent.model.AdapterDatabaseInfo;
import com.selsavan.federated.agent.model.DomoColumnType;
import com.selsavan.federated.agent.model.QueryResult;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OracleRepository extends JDBCDriverAdapterRepository {
    @Override
    public List<AdapterDatabaseInfo> getAdapterCatalogs(DatabaseMetaData databaseMetaData) throws SQLException {
        // Each call returns a fresh empty list, whatever the metadata holds.
        return new ArrayList<>();
    }

    @Override
    public List<AdapterDatabaseInfo> getAdapterSchemas(DatabaseMetaData databaseMetaData, String catalog) throws SQLException {
        List<AdapterDatabaseInfo> schemas = super.getAdapterSchemas(databaseMetaData, catalog);
        List<AdapterDatabaseInfo> schemasToRemove = new ArrayList<>();
        Set<String> schemaNamesToExclude = new HashSet<String>() {{
             add("SYS");
        }};

        // Matches are collected first and removed after the loop, because removing inside the
        // for-each would throw ConcurrentModificationException. The match is case-sensitive, so
        // "sys" stays, and removeAll needs the base list to be mutable.
        for (AdapterDatabaseInfo schema : schemas) {
            if(schemaNamesToExclude.contains(schema.getName())) {
                schemasToRemove.add(schema);
            }
        }
        schemas.removeAll(schemasToRemove);
        return schemas;
    }

    @Override
    public QueryResult queryTable(Connection connection, String translatedSql) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            // At most 1,000,000 rows come back, fetched 1000 at a time. The result set and
            // statement are closed on exit, but the connection stays open for the caller.
            statement.setMaxRows(1000000);
            statement.setFetchSize(1000);
            try (ResultSet rs = statement.executeQuery(translatedSql)) {
                return getQueryResult(rs);
            }
        }
    }

    @Override
    protected String handleSpecialCharacters(String name, String escapeString, MetadataContext context) {
        // Returns the name unchanged; escapeString and context are not used.
        return name;
    }

    @Override protected Object convertValue(Object value, int sqlType, DomoColumnType type) throws SQLException {
        // LOB values are read through the driver's stringValue method
        if (sqlType == Types.CLOB || sqlType == Types.BLOB || sqlType == Types.NCLOB) {
            // stringValue is looked up by reflection on every call. Any failure, a null value
            // included, is logged and the value then goes to the base conversion.
            try {
                Method stringValue = value.getClass().getMethod("stringValue");
                return stringValue.invoke(value);
            } catch (Exception e) {
                logger.warn("Could not invoke Oracle stringValue from sql type: " + sqlType, e);
            }
        }

        return super.convertValue(value, sqlType, type);
    }
}
