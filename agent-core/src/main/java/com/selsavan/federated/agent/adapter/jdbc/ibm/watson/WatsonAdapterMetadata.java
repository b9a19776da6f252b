/*
 * Describes the Watson Query adapter: type key watson and its single watson-federated provider. It
 * shares the driver class, example URL and default port 50000 with Db2 and differs only in names
 * and driver family.
 */
package com.selsavan.federated.agent.adapter.jdbc.ibm.watson;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterMetadata;
import com.selsavan.federated.agent.model.FederatedProvider;

import java.sql.Driver;
import java.util.Collections;
import java.util.List;

public class WatsonAdapterMetadata extends JDBCDriverAdapterMetadata {
    private static final String ADAPTER_TYPE = "watson";
    private static final String ADAPTER_NAME = "IBM Watson Query";

    /**
     * WatsonAdapter compares requested provider types with this constant's type, watson-federated,
     * to pick its own URL construction.
     */
    public static final FederatedProvider WATSON_FEDERATED_PROVIDER = new FederatedProvider("watson-federated", "Username/Password");

    /**
     * singletonList makes both lists immutable, so callers of the getters cannot change the
     * supported providers or driver classes.
     */
    private List<FederatedProvider> providers = Collections.singletonList(WATSON_FEDERATED_PROVIDER);
    // the standard DB2 driver is used for Watson connections
    private List<String> driverClassNames = Collections.singletonList("com.ibm.db2.jcc.DB2Driver");

    public WatsonAdapterMetadata(Driver driver) {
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
        // Reports Watson as the family even though the driver class is the Db2 one.
        return "Watson";
    }

    @Override
    protected String getExampleUrl() {
        return "jdbc:db2://[host]:[port]/[db]";
    }

    @Override
    public List<String> getDriverClassNames() {
        return driverClassNames;
    }

    @Override
    public String getAdapterClass() {
        return WatsonAdapter.class.getName();
    }

    @Override
    public int getDefaultPort() {
        return 50000;
    }

    @Override
    public boolean isWhitelistingSupported() {
        return true;
    }

}
