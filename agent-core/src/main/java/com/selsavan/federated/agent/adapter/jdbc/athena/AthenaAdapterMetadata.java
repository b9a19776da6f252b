/*
 * Describes the Athena adapter to the agent: its type and display name, the single
 * athena-federated provider using access and secret keys, the one driver class name to load, an
 * example URL in the form the adapter builds, and the adapter class to instantiate.
 */
package com.selsavan.federated.agent.adapter.jdbc.athena;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterMetadata;
import com.selsavan.federated.agent.model.FederatedProvider;

import java.sql.Driver;
import java.util.Collections;
import java.util.List;

public class AthenaAdapterMetadata extends JDBCDriverAdapterMetadata {

    public static final String ADAPTER_TYPE = "athena";
    public static final String ADAPTER_NAME = "Amazon Athena";
    public static final FederatedProvider ATHENA_FEDERATED_PROVIDER = new FederatedProvider("athena-federated", "Access Key/Secret Key");

    /**
     * Both lists are immutable single-element lists held per instance, so callers cannot add
     * providers or driver names through the getters.
     */
    private List<FederatedProvider> providers = Collections.singletonList(ATHENA_FEDERATED_PROVIDER);

    private List<String> driverClassNames = Collections.singletonList("com.simba.athena.jdbc.Driver");

    public AthenaAdapterMetadata(Driver driver) {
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
        return "Athena";
    }

    @Override
    protected String getExampleUrl() {
        return "jdbc:awsathena://AwsRegion=[region];S3OutputLocation=[output-location]";
    }

    @Override
    public List<String> getDriverClassNames() {
        return driverClassNames;
    }

    @Override
    public String getAdapterClass() {
        return AthenaAdapter.class.getName();
    }

    @Override
    public int getDefaultPort() {
        // Fixed value; the Athena URL that AthenaAdapter builds contains no port, so it is not
        // written there.
        return 444;
    }

    @Override
    public boolean isWhitelistingSupported() {
        return false;
    }
}
