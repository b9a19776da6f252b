/*
 * Configures JDBC access to SQL Server: it builds connection settings for the federated provider,
 * sets and clears per-user session values through SqlServerRepository, and walks catalogs, schemas
 * and tables into one tree. constructJDBCURL moves the server, instance, port and TLS keys of the
 * configuration map into driver property names and returns only the URL prefix, so the remaining
 * map entries hold the connection details. setSessionContext and revertSessionContext work as a
 * pair: every user property key is first set, then written back as null. getAdapterDatabaseInfo
 * falls back to a null catalog or schema whenever the repository reports that level as empty.
 */
package com.selsavan.federated.agent.adapter.jdbc.sqlserver;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapter;
import com.selsavan.federated.agent.exception.AgentRequestException;
import com.selsavan.federated.agent.model.AdapterDatabaseInfo;
import com.selsavan.federated.agent.translation.sqlserver.SqlServerTranslator;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.tomcat.jdbc.pool.PoolProperties;

public class SqlServerAdapter extends JDBCDriverAdapter<SqlServerAdapterMetadata, SqlServerRepository, SqlServerTranslator>
{
    /**
     * Keys of the incoming configuration; both are removed and renamed to driver property names
     * when the federated URL is built, and server-name is also read as the hostname.
     */
    private static final String CONFIG_KEY_SERVER_NAME = "server-name";
    private static final String CONFIG_KEY_INSTANCE_NAME = "instance-name";

    public SqlServerAdapter() {
        super();
    }

    protected SqlServerAdapter(SqlServerAdapter other) {
        super(other);
    }

    @Override
    protected void setSessionContext(Connection connection, Map<String, String> userProperties) throws SQLException
    {
        // A null map means there are no session values, so nothing is sent.
        if(userProperties == null) return;

        // Each entry becomes one sp_set_session_context call on the same connection, so three
        // properties mean three executions.
        for(Map.Entry<String, String> entry : userProperties.entrySet()) {
            getRepository().setSessionContext(connection, entry.getKey(), entry.getValue());
        }
    }

    @Override
    protected void revertSessionContext(Connection connection, Map<String, String> userProperties) throws SQLException
    {
        if(userProperties == null) return;

        for(Map.Entry<String, String> entry : userProperties.entrySet()) {
            // Writing null under every key set earlier clears the values, so a connection returned
            // to the pool does not carry them into the next request.
            getRepository().setSessionContext(connection, entry.getKey(), null);
        }
    }

    @Override
    public SqlServerTranslator getNewSqlTranslator() {
        return new SqlServerTranslator();
    }

    @Override
    public SqlServerAdapterMetadata getNewAdapterMetadata()
    {
        return new SqlServerAdapterMetadata(driver);
    }

    @Override
    public SqlServerRepository getNewAdapterRepository()
    {
        return new SqlServerRepository();
    }

    @Override
    protected PoolProperties getPoolProperties(String driverClassName, String url, Properties properties)
    {
        PoolProperties p = super.getPoolProperties(driverClassName, url, properties);
        p.setValidationQuery("SELECT 1");

        return p;
    }

    @Override
    protected String constructJDBCURL(String dataProviderType, Map<String, String> configurations) throws AgentRequestException
    {
        // Only the sqlserver-federated provider type builds its URL here; every other type uses
        // the base class logic.
        if(SqlServerAdapterMetadata.SQLSERVER_FEDERATED_PROVIDER.getProviderType().equals(dataProviderType)) {
            return constructSqlServerFederatedURL(configurations);
        } else {
            return super.constructJDBCURL(dataProviderType, configurations);
        }
    }

    private String constructSqlServerFederatedURL(Map<String, String> configurations)
    {
        String jdbcURLFormat = "jdbc:sqlserver://";
        // remove is used instead of get, so these keys are consumed and do not stay in the map
        // under their configuration names.
        String serverName = configurations.remove(CONFIG_KEY_SERVER_NAME);
        String instanceName = configurations.remove(CONFIG_KEY_INSTANCE_NAME);
        String port = configurations.remove("port");
        // A missing or blank port falls back to 1433; for example, a port of "" or "  " gives
        // portNumber=1433.
        if (StringUtils.isBlank(port)) {
            port = "1433";
        }
        // TLS is translated first, which turns tls into encrypt before the driver properties are
        // added.
        handleTSLConfig(configurations);
        configurations.put("serverName", serverName);

        // instanceName is added only when it is configured.
        if(instanceName != null) {
            configurations.put("instanceName", instanceName);
        }

        configurations.put("portNumber", port);
        // trustServerCertificate always comes from the shared JDBC parameters, while the trust
        // store path and password are added only when they are non-blank.
        configurations.put("trustServerCertificate", jdbcParamProvider.getJdbcParams().getTrustServerCertificate());

        if (StringUtils.isNotBlank(jdbcParamProvider.getJdbcParams().getTrustStorePath())) {
            configurations.put("trustStore", jdbcParamProvider.getJdbcParams().getTrustStorePath());
        }
        if (StringUtils.isNotBlank(jdbcParamProvider.getJdbcParams().getTrustStorePassword())) {
            configurations.put("trustStorePassword", jdbcParamProvider.getJdbcParams().getTrustStorePassword());
        }

        // Only the prefix is returned; the server, port and security settings travel in the
        // changed map.
        return jdbcURLFormat;
    }

    @Override
    public SqlServerAdapter clone()
    {
        return new SqlServerAdapter(this);
    }

    @Override
    protected String extractHostnameFromConfig(Map<String, String> configurations) {
        return configurations.get(CONFIG_KEY_SERVER_NAME);
    }

    @Override
    protected Integer extractPortFromConfig(Map<String, String> configurations) {
        // Returns null when the key is absent, for example after constructSqlServerFederatedURL
        // has removed it; a non-numeric value makes Integer.valueOf throw NumberFormatException.
        final String portString = configurations.get("port");
        if (null != portString) {
            return Integer.valueOf(portString);
        }
        return null;
    }

    @Override
    protected void handleTSLConfig(Map<String, String> configurations)
    {
        // A tls value of "true" gives encrypt=true and "false" gives encrypt=false; any other
        // value, or no value, adds no encrypt key, and tls is removed in every case.
        if("true".equals(configurations.get("tls"))) {
            configurations.put("encrypt", "true");
        } else if("false".equals(configurations.get("tls"))) {
            // SqlServer does not support any mechanism of turning off tls support, but in the event that we use the same UI element
            //  for multiple usages we do not want to fully remove configuration options if the value is explicitly false.
            configurations.put("encrypt", "false");
        }
        configurations.remove("tls");
    }

    @Override
    protected AdapterDatabaseInfo getAdapterDatabaseInfo( Connection connection, Map<String, String> userProperties ) throws SQLException
    {
        DatabaseMetaData databaseMetaData = connection.getMetaData();

        // The object that will eventually be returned to the user. The top level has no name;
        // each catalog will be in the list returned by getChildren()
        AdapterDatabaseInfo topLevel = new AdapterDatabaseInfo();

        List<AdapterDatabaseInfo> catalogs;
        // topLevel is passed to every populateAdapterTables call, which fills it; the branches
        // below cover servers that report no catalogs, no schemas, or neither, by passing null for
        // the missing level.
        catalogs = getRepository().getAdapterCatalogs(databaseMetaData);

        if(catalogs != null && !catalogs.isEmpty()) {
            for (AdapterDatabaseInfo catalog : catalogs) {
                List<AdapterDatabaseInfo> schemas;

                schemas = getRepository().getAdapterSchemas(databaseMetaData, catalog.getName());

                if(schemas != null && !schemas.isEmpty()) {
                    for (AdapterDatabaseInfo schema : schemas) {

                        // One populate call runs per catalog and schema pair; for example, 2
                        // catalogs with 3 schemas each give 6 calls.
                        getRepository().populateAdapterTables(databaseMetaData, topLevel, catalog.getName(), schema.getName(), getCatalogDisplayName(), getSchemaDisplayName(), getTableDisplayName());
                    }
                }else {
                    // Descend the connection without schema
                    getRepository().populateAdapterTables(databaseMetaData, topLevel, catalog.getName(), null, getCatalogDisplayName(), getSchemaDisplayName(), getTableDisplayName());
                }
            }
        } else {

            // Descend the connection without catalog
            List<AdapterDatabaseInfo> schemas;
            schemas = getRepository().getAdapterSchemas(databaseMetaData, null);
            if(schemas != null && !schemas.isEmpty()) {
                for (AdapterDatabaseInfo schema : schemas) {
                    getRepository().populateAdapterTables(databaseMetaData, topLevel, null, schema.getName(), getCatalogDisplayName(), getSchemaDisplayName(), getTableDisplayName());
                }
            } else {
                // Descend the connection without schema or catalog
                getRepository().populateAdapterTables(databaseMetaData, topLevel, null, null, getCatalogDisplayName(), getSchemaDisplayName(), getTableDisplayName());
            }
        }
        return topLevel;
    }
}
