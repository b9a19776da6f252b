/*
 * Describes the Teradata adapter to the rest of the agent: its type and display name, the single
 * federated provider it accepts, the driver class to load and the adapter class to create. Every
 * getter returns a fixed constant or a list built once per instance.
 */
package com.selsavan.federated.agent.adapter.jdbc.teradata;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterMetadata;
import com.selsavan.federated.agent.model.FederatedProvider;

import java.sql.Driver;
import java.util.Collections;
import java.util.List;

public class TeradataAdapterMetadata extends JDBCDriverAdapterMetadata {

    private static final String ADAPTER_TYPE = "teradata";

    private static final String ADAPTER_NAME = "Teradata";

    /**
     * Shared with TeradataAdapter.constructJDBCURL, which matches this provider type string
     * exactly to choose the Teradata URL path.
     */
    public static final FederatedProvider TERADATA_FEDERATED_PROVIDER
            = new FederatedProvider("teradata-federated", "Username/Password");

    /**
     * Collections.singletonList is immutable, so a caller that tries to add or remove providers
     * gets UnsupportedOperationException.
     */
    private List<FederatedProvider> providers
            = Collections.singletonList(TERADATA_FEDERATED_PROVIDER);

    private List<String> driverClassNames =  Collections.singletonList("com.teradata.jdbc.TeraDriver");

    public TeradataAdapterMetadata(Driver driver) {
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
        // The family name is the same string as the display name.
        return ADAPTER_NAME;
    }

    @Override
    protected String getExampleUrl() {
        return "jdbc:teradata://[host]:[port]";
    }

    @Override
    public List<String> getDriverClassNames() {
        return driverClassNames;
    }

    @Override
    public String getAdapterClass() {
        return TeradataAdapter.class.getName();
    }

    /**
     * The default port for a new Teradata adapter.
     */
    @Override
    public int getDefaultPort() {
        return 1025;
    }

    @Override
    public boolean isWhitelistingSupported() {
        return true;
    }
}
