/*
 * Describes the Oracle adapter to the rest of the agent: its type and display name, the single
 * federated provider it supports, the driver class it expects, an example URL, default port 1521
 * and whitelisting support. The returned lists are immutable single-element lists, and each call
 * returns the same list object.
 */
package com.selsavan.federated.agent.adapter.jdbc.oracle;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterMetadata;
import com.selsavan.federated.agent.model.FederatedProvider;

import java.sql.Driver;
import java.util.Collections;
import java.util.List;

public class OracleAdapterMetadata extends JDBCDriverAdapterMetadata {
    private static final String ADAPTER_TYPE = "oracle";
    private static final String ADAPTER_NAME = "Oracle";
    /**
     * A shared static instance; OracleAdapter compares its provider type with the request's type
     * to choose the Oracle URL path.
     */
    public static final FederatedProvider ORACLE_FEDERATED_PROVIDER = new FederatedProvider("oracle-federated",
                                                                                            "Username/Password");

    private List<FederatedProvider> providers = Collections.singletonList(ORACLE_FEDERATED_PROVIDER);

    private List<String> driverClassNames = Collections.singletonList("oracle.jdbc.OracleDriver");

    public OracleAdapterMetadata(final Driver driver) {
        super(driver);
    }

    @Override public String getAdapterType() {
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

    @Override protected String getDriverFamily() {
        // Reuses the display name, so the family and the name both read "Oracle".
        return ADAPTER_NAME;
    }

    @Override protected String getExampleUrl() {
        // Shows the colon-sid form; the adapter also accepts a sid starting with "/".
        return "jdbc:oracle:thin:@[host]:[port]:[sid]";
    }

    @Override
    public List<String> getDriverClassNames() {
        return driverClassNames;
    }

    @Override
    public String getAdapterClass() {
        return OracleAdapter.class.getName();
    }

    @Override
    public int getDefaultPort() {
        return 1521;
    }

    @Override
    public boolean isWhitelistingSupported() {
        return true;
    }
}
