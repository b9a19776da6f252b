/*
 * Describes the PostgreSQL adapter to the rest of the agent: the type "postgres", the display
 * name, the single supported federated provider, the expected org.postgresql.Driver class, an
 * example URL, default port 5432 and whitelisting support. The returned lists are immutable
 * single-element lists, and each call returns the same list object.
 */
package com.selsavan.federated.agent.adapter.jdbc.postgres;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterMetadata;
import com.selsavan.federated.agent.model.FederatedProvider;

import java.sql.Driver;
import java.util.Collections;
import java.util.List;

public class PostgresAdapterMetadata extends JDBCDriverAdapterMetadata {
    private static final String ADAPTER_TYPE = "postgres";
    private static final String ADAPTER_NAME = "PostgreSQL";
    /**
     * PostgresAdapter compares a request's provider type with this shared instance to pick its own
     * URL builder.
     */
    public static final FederatedProvider POSTGRES_FEDERATED_PROVIDER = new FederatedProvider("postgres-federated", "Username/Password");

    private List<FederatedProvider> providers = Collections.singletonList(POSTGRES_FEDERATED_PROVIDER);

    private List<String> driverClassNames = Collections.singletonList("org.postgresql.Driver");

    public PostgresAdapterMetadata(final Driver driver) {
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
        // Unlike the display name "PostgreSQL", the family reads "Postgres".
        return "Postgres";
    }

    @Override protected String getExampleUrl() {
        return "jdbc:postgresql://[host]:[port]/[db]";
    }

    @Override
    public List<String> getDriverClassNames() {
        return driverClassNames;
    }

    @Override
    public String getAdapterClass() {
        return PostgresAdapter.class.getName();
    }

    @Override
    public int getDefaultPort() {
        return 5432;
    }

    @Override
    public boolean isWhitelistingSupported() {
        return true;
    }
}
