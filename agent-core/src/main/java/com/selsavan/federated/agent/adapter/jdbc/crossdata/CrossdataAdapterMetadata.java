/*
 * Describes the Crossdata adapter to the agent. It gives the adapter's type and display name, the
 * two federated providers it serves, the Stratio driver class, an example URL and a default port.
 * It also names CrossdataAdapter as the class to instantiate, and reports whitelisting as
 * supported.
 */
package com.selsavan.federated.agent.adapter.jdbc.crossdata;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterMetadata;
import com.selsavan.federated.agent.model.FederatedProvider;
import com.google.common.collect.Lists;

import java.sql.Driver;
import java.util.Collections;
import java.util.List;

public class CrossdataAdapterMetadata extends JDBCDriverAdapterMetadata {

    public static final String ADAPTER_TYPE = "crossdata";
    public static final String ADAPTER_NAME = "Stratio Crossdata";
    /**
     * Provider under the "crossdata-federated" type.
     */
    public static final FederatedProvider FEDERATED_CROSSDATA_PROVIDER = new FederatedProvider("crossdata-federated", "JDBC Driver");
    /**
     * Provider under the "domo-federateddata" type.
     */
    public static final FederatedProvider FEDERATED_DATA_PROVIDER = new FederatedProvider("domo-federateddata", "Legacy JDBC Driver");

    /**
     * The list is unmodifiable, so callers of getSupportedFederatedProviders cannot change it. It
     * lists the "domo-federateddata" provider before "crossdata-federated".
     */
    @SuppressWarnings("FieldCanBeLocal")
    private List<FederatedProvider> providers = Collections.unmodifiableList(Lists.newArrayList(FEDERATED_DATA_PROVIDER, FEDERATED_CROSSDATA_PROVIDER));

    /**
     * Only this one driver class name is offered for the adapter.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private List<String> driverClassNames = Collections.singletonList("com.stratio.jdbc.core.jdbc4.StratioDriver");

    public CrossdataAdapterMetadata(final Driver driver) {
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
    public List<String> getDriverClassNames() {
        return driverClassNames;
    }

    @Override
    protected String getDriverFamily() {
        return "Crossdata";
    }

    @Override
    protected String getExampleUrl() {
        // The key=value host form here is what CrossdataAdapter strips, by taking the text after
        // '=' when extracting the hostname.
        return "jdbc:crossdata://Server=[host]:[port]";
    }

    @Override
    public String getAdapterClass() {
        return CrossdataAdapter.class.getName();
    }

    @Override
    public int getDefaultPort() {
        // Port reported when none is configured.
        return 13422;
    }

    @Override
    public boolean isWhitelistingSupported() {
        return true;
    }
}
