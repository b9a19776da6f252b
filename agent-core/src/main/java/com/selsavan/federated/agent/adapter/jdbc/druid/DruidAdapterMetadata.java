/*
 * Describes the Druid adapter to the agent. It gives type and name, a single "druid-federated"
 * provider, the Avatica remote driver class, an example broker URL, default port 8082, and
 * DruidAdapter as the adapter class. It also reports whitelisting as supported.
 */
package com.selsavan.federated.agent.adapter.jdbc.druid;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterMetadata;
import com.selsavan.federated.agent.model.FederatedProvider;

import java.sql.Driver;
import java.util.Collections;
import java.util.List;

public class DruidAdapterMetadata extends JDBCDriverAdapterMetadata {
    private static final String ADAPTER_TYPE = "druid";
    private static final String ADAPTER_NAME = "Apache Druid";
    /**
     * DruidAdapter compares a request's provider type against this provider's type to choose its
     * URL builder.
     */
    public static final FederatedProvider DRUID_FEDERATED_PROVIDER = new FederatedProvider("druid-federated", "Username/Password");

    /**
     * Singleton list, so it holds exactly one immutable entry.
     */
    private List<FederatedProvider> providers = Collections.singletonList(DRUID_FEDERATED_PROVIDER);

    @SuppressWarnings("FieldCanBeLocal")
    private List<String> driverClassNames = Collections.singletonList("org.apache.calcite.avatica.remote.Driver");

    public DruidAdapterMetadata(Driver driver) {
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
    public List<String> getDriverClassNames() {
        return driverClassNames;
    }

    @Override
    public List<FederatedProvider> getSupportedFederatedProviders() {
        return providers;
    }

    @Override
    protected String getDriverFamily() {
        return "Druid";
    }

    @Override
    protected String getExampleUrl() {
        // Same shape as the URL DruidAdapter assembles: scheme, host and port, then the fixed
        // Avatica path.
        return "jdbc:avatica:remote:url=http://BROKER:8082/druid/v2/sql/avatica/";
    }

    @Override
    public String getAdapterClass() {
        return DruidAdapter.class.getName();
    }

    @Override
    public int getDefaultPort() {
        // Matches the port in the example URL.
        return 8082;
    }

    @Override
    public boolean isWhitelistingSupported() {
        return true;
    }
}
