/*
 * Describes the SQL Server adapter to the framework: its type and display name, the single
 * federated provider it accepts, the driver class it loads, its example URL and its default port.
 * getAdapterClass points back to SqlServerAdapter, and SQLSERVER_FEDERATED_PROVIDER is the
 * constant that SqlServerAdapter compares against when it decides how to build a connection URL.
 */
package com.selsavan.federated.agent.adapter.jdbc.sqlserver;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterMetadata;
import com.selsavan.federated.agent.model.FederatedProvider;

import java.sql.Driver;
import java.util.Collections;
import java.util.List;

public class SqlServerAdapterMetadata extends JDBCDriverAdapterMetadata
{
    public static final String ADAPTER_TYPE = "sql-server";
    public static final String ADAPTER_NAME = "Microsoft SQL Server";

    public static final FederatedProvider SQLSERVER_FEDERATED_PROVIDER = new FederatedProvider(
            "sqlserver-federated",
            "Username/Password"
    );

    /**
     * Both lists are immutable one-element lists returned directly, so callers cannot add
     * providers or driver classes through them.
     */
    private List<FederatedProvider> providers = Collections.singletonList(SQLSERVER_FEDERATED_PROVIDER);
    private List<String> driverClassNames = Collections.singletonList("com.microsoft.sqlserver.jdbc.SQLServerDriver");

    public SqlServerAdapterMetadata(Driver driver)
    {
        super(driver);
    }

    @Override
    public String getAdapterType()
    {
        return ADAPTER_TYPE;
    }

    @Override
    public String getAdapterName()
    {
        return ADAPTER_NAME;
    }

    @Override
    public List<FederatedProvider> getSupportedFederatedProviders()
    {
        return providers;
    }

    @Override
    protected String getDriverFamily()
    {
        return "SQLServer";
    }

    @Override
    protected String getExampleUrl() {
        return "jdbc:sqlserver://[host]:[port];databaseName=[db]";
    }

    @Override
    public List<String> getDriverClassNames()
    {
        return driverClassNames;
    }

    @Override
    public String getAdapterClass() {
        return SqlServerAdapter.class.getName();
    }

    /**
     * Matches the 1433 fallback that SqlServerAdapter uses when no port is configured.
     */
    @Override
    public int getDefaultPort() { return 1433; }

    @Override
    public boolean isWhitelistingSupported() {
        return true;
    }
}
