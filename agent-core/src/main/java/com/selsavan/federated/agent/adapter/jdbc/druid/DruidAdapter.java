/*
 * Adapts the generic JDBC driver adapter to Apache Druid over the Avatica remote driver. It
 * supplies a Druid translator, metadata and repository. For the druid-federated provider it
 * assembles its own URL from protocol, host and port entries, and hands any other provider type to
 * the base class. Hostname and port are read directly from the "host" and "port" keys. The TLS
 * hook does nothing, and clone copies through the protected copy constructor.
 */
package com.selsavan.federated.agent.adapter.jdbc.druid;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapter;
import com.selsavan.federated.agent.adapter.jdbc.JDBCUrlBuilder;
import com.selsavan.federated.agent.exception.AgentIllegalConnectionException;
import com.selsavan.federated.agent.exception.AgentRequestException;
import com.selsavan.federated.agent.translation.druid.DruidTranslator;

import java.util.Map;

public class DruidAdapter extends JDBCDriverAdapter<DruidAdapterMetadata, DruidAdapterRepository, DruidTranslator> {
    /**
     * Key naming the URL scheme in the configuration map.
     */
    private static String CONFIG_KEY_PROTOCOL = "protocol";

    public DruidAdapter() {
        super();
    }

    protected DruidAdapter(DruidAdapter source) {
        super(source);
    }

    @Override
    public DruidTranslator getNewSqlTranslator() {
        return new DruidTranslator();
    }

    @Override
    public DruidAdapterMetadata getNewAdapterMetadata() {
        return new DruidAdapterMetadata(driver);
    }

    @Override
    public DruidAdapterRepository getNewAdapterRepository() {
        return new DruidAdapterRepository();
    }

    @Override
    protected String constructJDBCURL(String dataProviderType, Map<String, String> configurationMap) throws AgentRequestException {
        // Only the druid-federated provider type takes the custom URL path; any other type,
        // including null, falls through to the base builder.
        if (DruidAdapterMetadata.DRUID_FEDERATED_PROVIDER.getProviderType().equals(dataProviderType)) {
            return constructDruidFederatedURL(configurationMap);
        }
        return super.constructJDBCURL(dataProviderType, configurationMap);
    }

    private String constructDruidFederatedURL(Map<String, String> configurationMap) throws AgentIllegalConnectionException {
        return new JDBCUrlBuilder("jdbc:avatica:remote:url=") {
            @Override
            public String build(Map<String, String> configurations) throws AgentIllegalConnectionException {
                StringBuilder urlBuilder = new StringBuilder(jdbcPrefix);

                // remove takes the protocol out of the caller's map, so it is gone from that map
                // after the URL is built.
                String protocol = configurations.remove(DruidAdapter.CONFIG_KEY_PROTOCOL);
                if (protocol != null) {
                    urlBuilder.append(sanitizeValue(protocol));
                } else {
                    urlBuilder.append("http");
                }
                urlBuilder.append("://");

                appendHost(configurations, urlBuilder);
                appendPort(configurations, urlBuilder);

                urlBuilder.append("/druid/v2/sql/avatica/");

                return urlBuilder.toString();
            }
        }.build(configurationMap);
    }

    @Override
    public DruidAdapter clone() {
        return new DruidAdapter(this);
    }

    @Override
    protected String extractHostnameFromConfig(Map<String, String> configurationMap) {
        return configurationMap.get("host");
    }

    @Override
    protected Integer extractPortFromConfig(Map<String, String> configurationMap) {
        String portString = configurationMap.get("port");
        if (null != portString) {
            // A non-numeric port string makes Integer.valueOf throw NumberFormatException. A
            // missing port gives null.
            return Integer.valueOf(portString);
        }
        return null;
    }

    /**
     * Intentionally empty: no TLS setting is rewritten for Druid.
     */
    @Override
    protected void handleTSLConfig(Map<String, String> configurations) {

    }
}
