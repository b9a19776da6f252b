package com.selsavan.federated.agent.adapter.jdbc.ibm.watson;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapter;
import com.selsavan.federated.agent.adapter.jdbc.JDBCUrlBuilder;
import com.selsavan.federated.agent.exception.AgentIllegalConnectionException;
import com.selsavan.federated.agent.exception.AgentRequestException;
import com.selsavan.federated.agent.translation.ibm.watson.WatsonTranslator;

import java.util.Map;
import java.util.Properties;

import org.apache.tomcat.jdbc.pool.PoolProperties;

public class WatsonAdapter extends JDBCDriverAdapter<WatsonAdapterMetadata, WatsonAdapterRepository, WatsonTranslator> {

    public WatsonAdapter() {
    }

    protected WatsonAdapter(WatsonAdapter other) {
        super(other);
    }

    @Override
    protected String constructJDBCURL(String dataProviderType, Map<String, String> configurations) throws AgentRequestException {
        if (WatsonAdapterMetadata.WATSON_FEDERATED_PROVIDER.getProviderType().equals(dataProviderType)) {
            return constructWatsonFederatedURL(configurations);
        }
        return super.constructJDBCURL(dataProviderType, configurations);
    }

    private String constructWatsonFederatedURL(Map<String, String> configurations) throws AgentIllegalConnectionException {
        // Must run first: it mutates the map in place, so the builder sees sslConnection and no
        // tls key.
        handleTSLConfig(configurations);

        return new JDBCUrlBuilder("jdbc:db2://")
            .withAlternateHostKey("server")
            .build(configurations);
    }


    @Override
    public WatsonTranslator getNewSqlTranslator() {
        return new WatsonTranslator();
    }

    @Override
    public WatsonAdapterMetadata getNewAdapterMetadata() {
        return new WatsonAdapterMetadata(driver);
    }


    @Override
    public WatsonAdapterRepository getNewAdapterRepository() {
        return new WatsonAdapterRepository();
    }

    @Override
    protected PoolProperties getPoolProperties(String driverClassName, String url, Properties properties) {
        PoolProperties p = super.getPoolProperties(driverClassName, url, properties);
        // Same check as for Db2, since Watson connections use the Db2 driver.
        p.setValidationQuery("VALUES 1");
        return p;
    }

    @Override
    public WatsonAdapter clone() {
        return new WatsonAdapter(this);
    }

    @Override
    protected String extractHostnameFromConfig(Map<String, String> configurations) {
        return configurations.get("server");
    }

    @Override
    protected Integer extractPortFromConfig(Map<String, String> configurations) {
        String portString = configurations.get("port");
        if (null != portString) {
            // Throws NumberFormatException for a value like "abc"; returns null when no port is
            // configured.
            return Integer.valueOf(portString);
        }
        return null;
    }

    @Override
    protected void handleTSLConfig(Map<String, String> configurations) {
        // Examples: tls="false" gives sslConnection=false, while tls="true", "False" or no tls all
        // give sslConnection=true and overwrite any sslConnection already in the map.
        if("true".equals(configurations.get("tls"))) {
            configurations.put("sslConnection","true");
        }
        else if("false".equals(configurations.get("tls"))) {
            configurations.put("sslConnection","false");
        }
        else {
            // the default for the Watson connector is sslConnection set to true
            configurations.put("sslConnection","true");
        }
        // Removing tls keeps it out of the map that the URL builder receives.
        configurations.remove("tls");
    }
}
