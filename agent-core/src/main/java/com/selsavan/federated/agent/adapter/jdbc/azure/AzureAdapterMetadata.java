/*
 * Describes the Azure adapter on top of the SQL Server metadata, overriding only identity and
 * defaults. These are the azure type and display name, the single azure-federated provider using
 * username and password, the Azure driver family, the AzureAdapter class to instantiate, default
 * port 1433 and whitelisting support.
 */
package com.selsavan.federated.agent.adapter.jdbc.azure;

import com.selsavan.federated.agent.adapter.jdbc.sqlserver.SqlServerAdapterMetadata;
import com.selsavan.federated.agent.model.FederatedProvider;

import java.sql.Driver;
import java.util.Collections;
import java.util.List;

public class AzureAdapterMetadata extends SqlServerAdapterMetadata {

    public static final String ADAPTER_TYPE = "azure";
    public static final String ADAPTER_NAME = "Microsoft Azure";
    public static final FederatedProvider AZURE_FEDERATED_PROVIDER = new FederatedProvider("azure-federated", "Username/Password");
    /**
     * Immutable single-element list, so the supported providers cannot be changed through
     * getSupportedFederatedProviders.
     */
    private List<FederatedProvider> providers = Collections.singletonList(AZURE_FEDERATED_PROVIDER);

    public AzureAdapterMetadata(Driver driver) {
        super(driver);
    }

    @Override
    public String getAdapterType() {
        return ADAPTER_TYPE;
    }

    @Override
    public String getAdapterName() {
        return ADAPTER_NAME;
    }

    @Override
    public List<FederatedProvider> getSupportedFederatedProviders() {
        return providers;
    }

    @Override
    protected String getDriverFamily() {
        return "Azure";
    }

    @Override
    public String getAdapterClass() {
        return AzureAdapter.class.getName();
    }

    @Override
    public int getDefaultPort() {
        return 1433;
    }

    @Override
    public boolean isWhitelistingSupported() {
        return true;
    }
}
