package com.selsavan.federated.agent.adapter.jdbc.ibm.db2;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterRepository;
import com.selsavan.federated.agent.model.AdapterDatabaseInfo;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Db2Repository extends JDBCDriverAdapterRepository {


    @Override
    public List<AdapterDatabaseInfo> getAdapterCatalogs(DatabaseMetaData databaseMetaData) throws SQLException {
        // Catalogs are not listed for IBM databases; an empty list is returned.
        return new ArrayList<>();
    }
}
