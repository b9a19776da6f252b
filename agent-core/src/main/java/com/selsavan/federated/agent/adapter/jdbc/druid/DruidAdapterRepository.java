/*
 * Uses the generic JDBC repository, except that no catalog list is produced for Druid.
 */
package com.selsavan.federated.agent.adapter.jdbc.druid;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterRepository;
import com.selsavan.federated.agent.model.AdapterDatabaseInfo;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;

public class DruidAdapterRepository extends JDBCDriverAdapterRepository {
    @Override
    public List<AdapterDatabaseInfo> getAdapterCatalogs(DatabaseMetaData databaseMetaData) throws SQLException {
        // Returns null rather than an empty list; callers must allow for it.
        return null;
    }
}
