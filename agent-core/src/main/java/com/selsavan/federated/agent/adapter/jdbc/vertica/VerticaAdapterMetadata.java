/*
 * Describes the Vertica adapter to the rest of the agent: its type and display name, its one
 * federated provider, the com.vertica driver class and VerticaAdapter as the class to create. Each
 * getter returns a fixed constant or a list built once per instance, and whitelisting is reported
 * as supported.
 */
package com.selsavan.federated.agent.adapter.jdbc.vertica;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterMetadata;
import com.selsavan.federated.agent.model.FederatedProvider;

import java.sql.Driver;
import java.util.Collections;
import java.util.List;

public class VerticaAdapterMetadata extends JDBCDriverAdapterMetadata {

    private static final String ADAPTER_TYPE = "vertica";

    private static final String ADAPTER_NAME = "Vertica";

    /**
     * Vertica supports basic username/password authentication.
     */
    public static final FederatedProvider VERTICA_FEDERATED_PROVIDER
        = new FederatedProvider("vertica-federated", "Username/Password");

    /**
     * Immutable single-element list holding the provider that VerticaAdapter.constructJDBCURL
     * matches on; add or remove throws UnsupportedOperationException.
     */
    private List<FederatedProvider> providers
        = Collections.singletonList(VERTICA_FEDERATED_PROVIDER);

    private List<String> driverClassNames =  Collections.singletonList("com.vertica.jdbc.Driver");

    public VerticaAdapterMetadata(Driver driver) {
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
        // The family name is the display name string.
        return ADAPTER_NAME;
    }

    @Override
    protected String getExampleUrl() {
        return "jdbc:vertica://[host]:[port]/[db]";
    }

    @Override
    public List<String> getDriverClassNames() {
        return driverClassNames;
    }

    @Override
    public String getAdapterClass() {
        // Fully qualified VerticaAdapter class name, tying this metadata to the adapter it
        // describes.
        return VerticaAdapter.class.getName();
    }

    @Override
    public boolean isWhitelistingSupported() {
        return true;
    }

    /**
     * The default port for a new Vertica adapter.
     */
    @Override
    public int getDefaultPort() {
        return 5433;
    }
}
