/*
 * Describes the SAP HANA adapter to the agent. It gives type and name, a single "hana-federated"
 * provider, the SAP driver class, an example URL, default port 30015, and HanaAdapter as the
 * adapter class. It also reports whitelisting as supported.
 */
package com.selsavan.federated.agent.adapter.jdbc.hana;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterMetadata;
import com.selsavan.federated.agent.model.FederatedProvider;

import java.sql.Driver;
import java.util.Collections;
import java.util.List;

public class HanaAdapterMetadata extends JDBCDriverAdapterMetadata {
    private static final String ADAPTER_TYPE = "hana";
    private static final String ADAPTER_NAME = "SAP HANA";
    public static final FederatedProvider HANA_FEDERATED_PROVIDER = new FederatedProvider("hana-federated", "Username/Password");

    private List<FederatedProvider> providers = Collections.singletonList(HANA_FEDERATED_PROVIDER);

    @SuppressWarnings("FieldCanBeLocal")
    private List<String> driverClassNames = Collections.singletonList("com.sap.db.jdbc.Driver");

    public HanaAdapterMetadata(Driver driver) {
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
        return "Hana";
    }

    @Override
    protected String getExampleUrl() {
        // Same prefix as the URL HanaAdapter builds for the federated provider.
        return "jdbc:sap://[host]:[port]";
    }

    @Override
    public List<String> getDriverClassNames() {
        return driverClassNames;
    }

    @Override
    public String getAdapterClass() {
        return HanaAdapter.class.getName();
    }

    @Override
    public int getDefaultPort() {
        // Port reported when none is configured.
        return 30015;
    }

    @Override
    public boolean isWhitelistingSupported() {
        return true;
    }
}
