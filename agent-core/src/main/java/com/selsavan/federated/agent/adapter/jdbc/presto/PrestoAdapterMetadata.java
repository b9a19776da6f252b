/*
 * Describes the Presto adapter to the rest of the agent: its type and display names, the single
 * presto-federated provider it accepts, the driver class to load, an example URL, default port
 * 8080 and whitelisting support. PrestoAdapter compares incoming provider types against
 * PRESTO_FEDERATED_PROVIDER to choose its URL path, and getAdapterClass names that adapter.
 */
package com.selsavan.federated.agent.adapter.jdbc.presto;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterMetadata;
import com.selsavan.federated.agent.model.FederatedProvider;

import java.sql.Driver;
import java.util.Collections;
import java.util.List;

public class PrestoAdapterMetadata extends JDBCDriverAdapterMetadata
{
    private static final String ADAPTER_TYPE="presto";
    private static final String ADAPTER_NAME="Presto";

    /**
     * Shared static instance whose provider type, "presto-federated", is what
     * PrestoAdapter.constructJDBCURL matches exactly.
     */
    public final static FederatedProvider PRESTO_FEDERATED_PROVIDER = new FederatedProvider("presto-federated", "Username/Password");

    /**
     * Both lists are fixed-size singletons, so callers of the getters cannot add or remove
     * entries.
     */
    private List<FederatedProvider> providers = Collections.singletonList(PRESTO_FEDERATED_PROVIDER);

    private List<String> driverClassNames = Collections.singletonList("com.facebook.presto.jdbc.PrestoDriver");

    public PrestoAdapterMetadata(final Driver driver)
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
    protected String getDriverFamily() {
        return "Presto";
    }

    @Override
    protected String getExampleUrl() {
        return "jdbc:presto://[host]:[port]/[db]";
    }

    @Override
    public List<String> getDriverClassNames()
    {
        return driverClassNames;
    }

    @Override
    public String getAdapterClass()
    {
        return PrestoAdapter.class.getName();
    }

    @Override
    public int getDefaultPort() {
        return 8080;
    }

    @Override
    public boolean isWhitelistingSupported() {
        return true;
    }
}
