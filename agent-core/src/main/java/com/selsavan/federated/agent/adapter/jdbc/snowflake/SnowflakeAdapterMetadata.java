/*
 * Describes the Snowflake adapter: its type and name, the two federated providers it accepts, two
 * candidate driver class names, an example URL carrying db and warehouse as query parameters,
 * default port 443 and whitelisting support. SnowflakeAdapter compares provider types against the
 * two static providers, exactly for the password provider and by prefix for OAuth, and
 * getAdapterClass names that adapter.
 */
package com.selsavan.federated.agent.adapter.jdbc.snowflake;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterMetadata;
import com.selsavan.federated.agent.model.FederatedProvider;
import com.google.common.collect.Lists;

import java.sql.Driver;
import java.util.Collections;
import java.util.List;

public class SnowflakeAdapterMetadata extends JDBCDriverAdapterMetadata {
    private static final String ADAPTER_TYPE="snowflake";
    private static final String ADAPTER_NAME="Snowflake";

    /**
     * Password provider, whose type must match exactly in SnowflakeAdapter.constructJDBCURL.
     */
    public static final FederatedProvider SNOWFLAKE_FEDERATED_PROVIDER = new FederatedProvider("snowflake-federated", "Username/Password");
    /**
     * OAuth provider, whose type "snowflake-federated-oauth" is used as a prefix, so longer types
     * that start with it take the OAuth path too.
     */
    public static final FederatedProvider SNOWFLAKE_FEDERATED_OAUTH_PROVIDER = new FederatedProvider("snowflake-federated-oauth", "OAuth 2.0");

    /**
     * The getters return unmodifiable lists that callers cannot change, ordered with the password
     * provider first and OAuth second.
     */
    private List<FederatedProvider> providers = Collections.unmodifiableList(
            Lists.newArrayList(
                    SNOWFLAKE_FEDERATED_PROVIDER,
                    SNOWFLAKE_FEDERATED_OAUTH_PROVIDER
            )
    );

    /**
     * Both driver class names are listed, with the net.snowflake package first.
     */
    private List<String> driverClassNames = Collections.unmodifiableList(
            Lists.newArrayList("net.snowflake.client.jdbc.SnowflakeDriver", "com.snowflake.client.jdbc.SnowflakeDriver")
    );

    public SnowflakeAdapterMetadata(final Driver driver)
    {
        super(driver);
    }

    @Override
    protected String getDriverFamily() {
        return "Snowflake";
    }

    @Override
    protected String getExampleUrl() {
        return "jdbc:snowflake://[host]/?db=[db]&warehouse=[warehouse]";
    }

    @Override
    public List<String> getDriverClassNames()
    {
        return driverClassNames;
    }

    @Override
    public String getAdapterType()
    {
        return ADAPTER_TYPE;
    }

    @Override
    public String getAdapterName()
    {
        return ADAPTER_NAME;
    }

    @Override
    public List<FederatedProvider> getSupportedFederatedProviders()
    {
        return providers;
    }

    @Override
    public String getAdapterClass()
    {
        return SnowflakeAdapter.class.getName();
    }

    @Override
    public int getDefaultPort() {
        return 443;
    }

    @Override
    public boolean isWhitelistingSupported() {
        return true;
    }
}
