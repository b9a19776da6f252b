/*
 * Describes the Trino adapter to the rest of the agent: its type and display name, its one
 * federated provider, the io.trino driver class and TrinoAdapter as the class to create. The
 * getters return fixed constants or lists built once per instance, and isWhitelistingSupported is
 * fixed to true.
 */
package com.selsavan.federated.agent.adapter.jdbc.trino;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterMetadata;
import com.selsavan.federated.agent.model.FederatedProvider;

import java.sql.Driver;
import java.util.Collections;
import java.util.List;

public class TrinoAdapterMetadata extends JDBCDriverAdapterMetadata {

    private static final String ADAPTER_TYPE = "trino";

    private static final String ADAPTER_NAME = "Trino";

    /**
     * Trino supports basic username/password authentication.
     */
    public static final FederatedProvider TRINO_FEDERATED_PROVIDER
            = new FederatedProvider("trino-federated", "Username/Password");

    /**
     * Immutable single-element list; adding or removing throws UnsupportedOperationException.
     */
    private List<FederatedProvider> providers
            = Collections.singletonList(TRINO_FEDERATED_PROVIDER);

    private List<String> driverClassNames =  Collections.singletonList("io.trino.jdbc.TrinoDriver");

    public TrinoAdapterMetadata(Driver driver) {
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
        // The family name reuses the display name string.
        return ADAPTER_NAME;
    }

    @Override
    protected String getExampleUrl() {
        return "jdbc:trino://[host]:[port]/[db]";
    }

    @Override
    public List<String> getDriverClassNames() {
        return driverClassNames;
    }

    @Override
    public String getAdapterClass() {
        // Fully qualified name of TrinoAdapter, linking this metadata back to the adapter that
        // creates it.
        return TrinoAdapter.class.getName();
    }

    /**
     * The default port for a new Trino adapter.
     */
    @Override
    public int getDefaultPort() {
        return 8080;
    }

    @Override
    public boolean isWhitelistingSupported() {
        return true;
    }
}
