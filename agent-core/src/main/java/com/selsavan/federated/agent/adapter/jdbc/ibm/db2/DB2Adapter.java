package com.selsavan.federated.agent.adapter.jdbc.ibm.db2;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapter;
import com.selsavan.federated.agent.adapter.jdbc.JDBCUrlBuilder;
import com.selsavan.federated.agent.exception.AgentIllegalConnectionException;
import com.selsavan.federated.agent.exception.AgentRequestException;
import com.selsavan.federated.agent.translation.ibm.db2.DB2Translator;

import java.util.Map;
import java.util.Properties;

import org.apache.tomcat.jdbc.pool.PoolProperties;

public class DB2Adapter extends JDBCDriverAdapter<DB2AdapterMetadata, Db2Repository, DB2Translator> {

    public DB2Adapter() {
    }

    protected DB2Adapter(DB2Adapter other) {
        super(other);
    }


    @Override
    protected String constructJDBCURL(String dataProviderType, Map<String, String> configurations) throws AgentRequestException {
        // A null or unknown provider type fails this equals check and falls through to the base
        // implementation.
        if (DB2AdapterMetadata.DB2_FEDERATED_PROVIDER.getProviderType().equals(dataProviderType)) {
            return constructDB2FederatedURL(configurations);
        }
        return super.constructJDBCURL(dataProviderType, configurations);
    }

    private String constructDB2FederatedURL(Map<String, String> configurations) throws AgentIllegalConnectionException {
        // Runs before the builder so the map it receives holds sslConnection instead of tls; the
        // map is changed in place, so it must be mutable.
        handleTSLConfig(configurations);
        return new JDBCUrlBuilder("jdbc:db2://")
            .withAlternateHostKey("server")
            .build(configurations);
    }


    @Override
    public DB2Translator getNewSqlTranslator() {
        return new DB2Translator();
    }

    @Override
    public DB2AdapterMetadata getNewAdapterMetadata() {
        return new DB2AdapterMetadata(driver);
    }


    @Override
    public Db2Repository getNewAdapterRepository() {
        return new Db2Repository();
    }

    @Override
    protected PoolProperties getPoolProperties(String driverClassName, String url, Properties properties) {
        PoolProperties p = super.getPoolProperties(driverClassName, url, properties);
        // VALUES 1 is a Db2 statement that needs no table, so the pool can check a connection with
        // it.
        p.setValidationQuery("VALUES 1");
        return p;
    }

    @Override
    public DB2Adapter clone() {
        return new DB2Adapter(this);
    }

    @Override
    protected String extractHostnameFromConfig(Map<String, String> configurations) {
        return configurations.get("server");
    }

    @Override
    protected Integer extractPortFromConfig(Map<String, String> configurations) {
        String portString = configurations.get("port");
        if (null != portString) {
            // A non-numeric value such as "5k" makes Integer.valueOf throw NumberFormatException;
            // a missing port gives null.
            return Integer.valueOf(portString);
        }
        return null;
    }

    @Override
    protected void handleTSLConfig(Map<String, String> configurations) {
        // The match is exact and case-sensitive: tls="TRUE" or a missing tls writes no
        // sslConnection and leaves any existing one as it was, yet tls is still removed.
        if("true".equals(configurations.get("tls"))) {
            configurations.put("sslConnection","true");
        }
        else if("false".equals(configurations.get("tls"))) {
            configurations.put("sslConnection","false");
        }
        configurations.remove("tls");
    }
}
