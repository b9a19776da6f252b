/*
 * Describes the Redshift adapter: type "redshift", its display name, the single redshift-federated
 * provider, the driver class to load, an example URL, default port 5439 and whitelisting support.
 * RedshiftAdapter matches provider types against REDSHIFT_FEDERATED_PROVIDER, and getAdapterClass
 * points back to that adapter.
 */
package com.selsavan.federated.agent.adapter.jdbc.redshift;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterMetadata;
import com.selsavan.federated.agent.model.FederatedProvider;

import java.sql.Driver;
import java.util.Collections;
import java.util.List;

public class RedshiftAdapterMetadata extends JDBCDriverAdapterMetadata
{
    private static final String ADAPTER_TYPE="redshift";
    private static final String ADAPTER_NAME="Amazon Redshift";

    /**
     * Shared static instance whose type, "redshift-federated", is what
     * RedshiftAdapter.constructJDBCURL compares for an exact match.
     */
    public final static FederatedProvider REDSHIFT_FEDERATED_PROVIDER = new FederatedProvider("redshift-federated", "Username/Password");

    /**
     * Singleton lists are immutable, so the getters hand out lists that callers cannot modify.
     */
    private List<FederatedProvider> providers = Collections.singletonList(REDSHIFT_FEDERATED_PROVIDER);

    private List<String> driverClassNames = Collections.singletonList("com.amazon.redshift.jdbc.Driver");


    public RedshiftAdapterMetadata(final Driver driver)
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
        return "Redshift";
    }

    @Override
    protected String getExampleUrl() {
        return "jdbc:redshift://[host]:[port]/[db]";
    }

    @Override
    public List<String> getDriverClassNames()
    {
        return driverClassNames;
    }

    @Override
    public String getAdapterClass()
    {
        return RedshiftAdapter.class.getName();
    }

    @Override
    public int getDefaultPort() {
        return 5439;
    }

    @Override
    public boolean isWhitelistingSupported() {
        return true;
    }
}
