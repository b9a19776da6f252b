package com.selsavan.federated.agent.adapter.jdbc.azure;

import com.selsavan.federated.agent.adapter.jdbc.sqlserver.SqlServerAdapter;
import com.selsavan.federated.agent.adapter.jdbc.sqlserver.SqlServerRepository;
import com.selsavan.federated.agent.exception.AgentRequestException;
import com.selsavan.federated.agent.model.AdapterDatabaseInfo;
import com.selsavan.federated.agent.model.ColumnInfo;
import com.selsavan.federated.agent.model.ColumnMetadata;
import com.selsavan.federated.agent.model.DatabaseInfo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AzureAdapter extends SqlServerAdapter {

    @Override
    public AzureAdapterMetadata getNewAdapterMetadata() {
        return new AzureAdapterMetadata(driver);
    }

    @Override
    public AzureRepository getNewAdapterRepository() {
        return new AzureRepository();
    }

    @Override
    protected String constructJDBCURL(String dataProviderType, Map<String, String> configurations) throws AgentRequestException {
        if (AzureAdapterMetadata.AZURE_FEDERATED_PROVIDER.getProviderType().equals(dataProviderType)) {
            return constructAzureFederatedURL(configurations);
        } else {
            return super.constructJDBCURL(dataProviderType, configurations);
        }
    }

    private String constructAzureFederatedURL(Map<String, String> configurations) throws AgentRequestException {
        String jdbcURLFormat = "jdbc:sqlserver://";

        // The four input keys are removed before handleTSLConfig runs, so that step sees a map
        // without them.
        String serverName = configurations.remove("server-name");
        String instanceName = configurations.remove("instance-name");
        String databaseName = configurations.remove("database-name");
        String port = configurations.remove("port");

        handleTSLConfig(configurations);

        // A null or blank port falls back to 1433, the same value AzureAdapterMetadata reports as
        // the default port.
        if (StringUtils.isBlank(port)) {
            port = "1433";
        }

        // Example: server-name s1 and database-name d1 with no port give serverName=s1,
        // portNumber=1433, databaseName=d1; a missing server or database name yields a 400
        // AgentRequestException.
        if(serverName != null && databaseName != null) {
            configurations.put("serverName", serverName);
            configurations.put("portNumber", port);
            if(instanceName != null) {
                configurations.put("instanceName", instanceName);
            }
            configurations.put("databaseName", databaseName);
        } else {
            throw new AgentRequestException(400, "Server name and database name are required properties", null, getSqlDialect());
        }
        // Returned with no host, so the server details must come from the properties added to the
        // map above.
        return jdbcURLFormat;
    }

    @Override
    protected ColumnInfo getColumnInfo(Connection connection, String catalog, String schema, String table, Map<String, String> userProperties) throws SQLException {

        // an empty catalog is treated as null when querying the DatabaseMetaData
        if(catalog != null && catalog.isEmpty()) {
            catalog = null;
        }
        DatabaseMetaData databaseMetaData = connection.getMetaData();
        ColumnInfo columnInfo = new ColumnInfo();

        // Columns are read through the repository cast to SqlServerRepository; an absent or empty
        // list throws a RuntimeException naming the fully qualified table, so callers never
        // receive an empty ColumnInfo.
        List<ColumnMetadata> columnMetadataList = ((SqlServerRepository) getRepository()).getColumnInfo(databaseMetaData, catalog, schema, table);
        if (columnMetadataList == null || columnMetadataList.isEmpty()) {
            throw new RuntimeException(String.format("No columns found for table %s", getFullyQualifiedTableName(catalog, schema, table)));
        }

        columnInfo.setColumns(columnMetadataList);

        logger.debug("Column info successfully retrieved for table: " + getFullyQualifiedTableName(catalog, schema, table));
        return columnInfo;
    }

    // lists schemas and tables under a single unnamed catalog
    @Override
    protected DatabaseInfo getDatabaseInfo(Connection connection, Map<String, String> userProperties) throws SQLException {
        DatabaseMetaData databaseMetaData = connection.getMetaData();

        List<DatabaseInfo.Catalog> catalogs = new ArrayList<>();
        // A single Catalog built with no arguments represents the whole server; its name is passed
        // to the schema and table lookups, so the loop below runs exactly once.
        catalogs.add(new DatabaseInfo.Catalog());
        for (DatabaseInfo.Catalog catalog : catalogs) {
            catalog.setSchemas(((SqlServerRepository) getRepository()).getSchemas(databaseMetaData, catalog.getName()));
            for (DatabaseInfo.Schema schema : catalog.getSchemas()) {
                schema.setTables(((SqlServerRepository) getRepository()).getTables(databaseMetaData, catalog.getName(), schema.getName()));
            }
        }

        DatabaseInfo databaseInfo = new DatabaseInfo();
        databaseInfo.setCatalogs(catalogs);

        // Display labels come from the driver's catalog and schema terms rather than fixed
        // strings.
        databaseInfo.setCatalogDisplayName(databaseMetaData.getCatalogTerm());
        databaseInfo.setSchemaDisplayName(databaseMetaData.getSchemaTerm());

        return databaseInfo;
    }

    // populates tables per schema without a catalog
    @Override
    protected AdapterDatabaseInfo getAdapterDatabaseInfo(Connection connection, Map<String, String> userProperties) throws SQLException {
        DatabaseMetaData databaseMetaData = connection.getMetaData();

        AdapterDatabaseInfo topLevel = new AdapterDatabaseInfo();

        // Schemas are listed with a null catalog and each schema's tables are added into topLevel;
        // when no schemas come back, one call with a null schema fills topLevel instead.
        List<AdapterDatabaseInfo> schemas = ((SqlServerRepository)getRepository()).getAdapterSchemas(databaseMetaData, null);

        if (schemas != null && !schemas.isEmpty()) {
            for (AdapterDatabaseInfo schema : schemas) {
                getRepository().populateAdapterTables(databaseMetaData, topLevel, null, schema.getName(), getCatalogDisplayName(), getSchemaDisplayName(), getTableDisplayName());
            }
        } else {
            getRepository().populateAdapterTables(databaseMetaData, topLevel, null, null, getCatalogDisplayName(), getSchemaDisplayName(), getTableDisplayName());
        }

        return topLevel;
    }

    @Override
    public AzureAdapter clone() {
        return new AzureAdapter(this);
    }

    @Override
    protected String extractHostnameFromConfig(Map<String, String> configurations) {
        // Reads without removing, so the map is unchanged; once constructAzureFederatedURL has
        // processed the same map, the key is gone and null is returned.
        return configurations.get("server-name");
    }

    @Override
    protected Integer extractPortFromConfig(Map<String, String> configurations) {
        // A value such as 1433 parses to 1433 and a missing key gives null; text that is not an
        // integer makes Integer.valueOf throw NumberFormatException.
        String portString = configurations.get("port");
        if (null != portString) {
            return Integer.valueOf(portString);
        }
        return null;
    }

    public AzureAdapter() {
    }

    private AzureAdapter(AzureAdapter other) {
        super(other);
    }
}
