/*
 * Overrides catalog listing for Trino by running SHOW CATALOGS on the connection behind the given
 * metadata and wrapping each returned name as a catalog entry.
 */
package com.selsavan.federated.agent.adapter.jdbc.trino;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterRepository;
import com.selsavan.federated.agent.model.AdapterDatabaseInfo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class TrinoAdapterRepository extends JDBCDriverAdapterRepository {

    /**
     * Lists the catalogs returned by SHOW CATALOGS.
     */
    @Override
    public List<AdapterDatabaseInfo> getAdapterCatalogs(DatabaseMetaData databaseMetaData) throws SQLException {
        List<AdapterDatabaseInfo> adapterDatabaseInfoList = new ArrayList<>();
        // The connection is borrowed from the metadata and is not closed here; only the statement
        // and the result set are closed.
        Connection connection = databaseMetaData.getConnection();
        try (final Statement statement = connection.createStatement();
             final ResultSet tablesRs = statement.executeQuery("SHOW CATALOGS")){
            while (tablesRs.next()) {
                // The first column holds the catalog name despite the variable name. An empty
                // result gives an empty list, and a SQLException discards any partial list.
                String tableName = tablesRs.getString(1);
                AdapterDatabaseInfo adapterDatabaseInfo = new AdapterDatabaseInfo();
                adapterDatabaseInfo.setName(tableName);
                adapterDatabaseInfo.setType(AdapterDatabaseInfo.Type.catalog);
                adapterDatabaseInfoList.add(adapterDatabaseInfo);
            }
        }
        return adapterDatabaseInfoList;
    }
}
