package com.selsavan.federated.agent.adapter.jdbc.hana;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapter;
import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterRepository;
import com.selsavan.federated.agent.adapter.jdbc.JDBCUrlBuilder;
import com.selsavan.federated.agent.exception.AgentIllegalConnectionException;
import com.selsavan.federated.agent.exception.AgentRequestException;
import com.selsavan.federated.agent.translation.hana.HanaTranslator;

import java.util.Map;

public class HanaAdapter extends JDBCDriverAdapter<HanaAdapterMetadata, JDBCDriverAdapterRepository, HanaTranslator> {

    public HanaAdapter() {
        super();
    }

    protected HanaAdapter(HanaAdapter source) {
        super(source);
    }

    @Override
    public HanaTranslator getNewSqlTranslator() {
        return new HanaTranslator();
    }

    @Override
    public HanaAdapterMetadata getNewAdapterMetadata() {
        return new HanaAdapterMetadata(driver);
    }

    @Override
    public JDBCDriverAdapterRepository getNewAdapterRepository() {
        // No HANA-specific repository exists, so the generic one is used unchanged.
        return new JDBCDriverAdapterRepository();
    }

    @Override
    protected String constructJDBCURL(String dataProviderType, Map<String, String> configurationMap) throws AgentRequestException {
        // Only the hana-federated provider type uses the custom URL; any other type falls through
        // to the base builder.
        if (HanaAdapterMetadata.HANA_FEDERATED_PROVIDER.getProviderType().equals(dataProviderType)) {
            return constructHanaFederatedURL(configurationMap);
        }

        return super.constructJDBCURL(dataProviderType, configurationMap);
    }

    private String constructHanaFederatedURL(Map<String, String> configurationMap) throws AgentIllegalConnectionException {
        // This must run before build, because the builder sees the map only after "tls" has been
        // replaced by "encrypt".
        handleTSLConfig(configurationMap);
        // The host is read from "server" as an alternate key, the same key
        // extractHostnameFromConfig uses.
        return new JDBCUrlBuilder("jdbc:sap://")
                .withAlternateHostKey("server")
                .databaseIgnored()
                .build(configurationMap);
    }

    @Override
    public HanaAdapter clone() {
        return new HanaAdapter(this);
    }

    @Override
    protected String extractHostnameFromConfig(Map<String, String> configurationMap) {
        return configurationMap.get("server");
    }

    @Override
    protected Integer extractPortFromConfig(Map<String, String> configurationMap) {
        String portString = configurationMap.get("port");
        if (null != portString) {
            // A non-numeric port throws NumberFormatException. A missing port gives null.
            return Integer.valueOf(portString);
        }
        return null;
    }

    @Override
    protected void handleTSLConfig(Map<String, String> configurations) {
        // Only the exact strings "true" and "false" set "encrypt". Any other value, such as
        // "TRUE", leaves "encrypt" as it was, and "tls" is removed in every case.
        if ("true".equals(configurations.get("tls"))) {
            configurations.put("encrypt", "true");
        } else if ("false".equals(configurations.get("tls"))) {
            configurations.put("encrypt", "false");
        }

        // Remove tls attribute
        configurations.remove("tls");
    }
}
