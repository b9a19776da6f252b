/*
 * Describes the Db2 adapter to the rest of the agent: its type key, display name, the one
 * federated provider it supports, the Db2 JCC driver class, an example URL and default port 50000.
 */
package com.selsavan.federated.agent.adapter.jdbc.ibm.db2;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterMetadata;
import com.selsavan.federated.agent.model.FederatedProvider;

import java.sql.Driver;
import java.util.Collections;
import java.util.List;

public class DB2AdapterMetadata extends JDBCDriverAdapterMetadata {

    private static final String ADAPTER_TYPE = "db2";
    private static final String ADAPTER_NAME = "IBM Db2";

    /**
     * Public so DB2Adapter can compare this provider's type, db2-federated, with the requested one
     * when choosing how to build the URL.
     */
    public static final FederatedProvider DB2_FEDERATED_PROVIDER = new FederatedProvider("db2-federated", "Username/Password");

    /**
     * Both lists come from Collections.singletonList, so the getters hand out lists that cannot be
     * modified.
     */
    private List<FederatedProvider> providers = Collections.singletonList(DB2_FEDERATED_PROVIDER);
    private List<String> driverClassNames = Collections.singletonList("com.ibm.db2.jcc.DB2Driver");

    public DB2AdapterMetadata(Driver driver) {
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
        return "DB2";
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
        return DB2Adapter.class.getName();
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
