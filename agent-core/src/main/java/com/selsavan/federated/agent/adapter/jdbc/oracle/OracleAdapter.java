/*
 * Connects the agent to Oracle over the thin JDBC driver by filling in the hooks of the generic
 * JDBC adapter: it supplies the Oracle translator, metadata, repository and response processor,
 * and builds the connection URL and pool settings. A request whose provider type is the Oracle
 * federated provider gets a URL built here from the configuration map; any other type falls back
 * to the base URL logic. Pool settings come from the base class, with one Oracle connection
 * property set on top.
 */
package com.selsavan.federated.agent.adapter.jdbc.oracle;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapter;
import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterRepository;
import com.selsavan.federated.agent.adapter.jdbc.JDBCOperationResponseProcessor;
import com.selsavan.federated.agent.adapter.jdbc.JDBCUrlBuilder;
import com.selsavan.federated.agent.adapter.response.OperationResponse;
import com.selsavan.federated.agent.exception.AgentIllegalConnectionException;
import com.selsavan.federated.agent.exception.AgentRequestException;
import com.selsavan.federated.agent.translation.oracle.OracleTranslator;

import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.tomcat.jdbc.pool.PoolProperties;

/**
 * Oracle Federator Adapter
 */
public class OracleAdapter extends JDBCDriverAdapter<OracleAdapterMetadata, JDBCDriverAdapterRepository, OracleTranslator>  {

    //default constructor
    public OracleAdapter() {
        super();
    }

    //copy constructor
    protected OracleAdapter(OracleAdapter other) {
        // Copies state from another adapter through the base copy constructor; clone relies on
        // this to produce a new adapter.
        super(other);
    }

    @Override
    public OracleTranslator getNewSqlTranslator() {
        return new OracleTranslator();
    }

    @Override
    protected OracleAdapterMetadata getNewAdapterMetadata() {
        // Passes the adapter's current driver field into the metadata.
        return new OracleAdapterMetadata(driver);
    }

    @Override
    protected JDBCDriverAdapterRepository getNewAdapterRepository() {
        return new OracleRepository();
    }

    @Override
    protected JDBCOperationResponseProcessor getResponseProcessor(OperationResponse response) {
        // A new processor is made for each response, and it shares the adapter's gson instance.
        return new OracleOperationResponseProcessor(response, gson);
    }

    @Override
    protected String constructJDBCURL(String dataProviderType, Map<String, String> configurations) throws AgentRequestException {
        // Only the exact provider type string of ORACLE_FEDERATED_PROVIDER takes the Oracle path;
        // a null or different type goes to the base implementation.
        if(OracleAdapterMetadata.ORACLE_FEDERATED_PROVIDER.getProviderType().equals(dataProviderType)){
            return constructOracleFederatedURL(configurations);
        }
        return super.constructJDBCURL(dataProviderType, configurations);
    }

    private String constructOracleFederatedURL(Map<String, String> configurations) throws AgentIllegalConnectionException {
        return new JDBCUrlBuilder("jdbc:oracle:thin:@") {
            @Override
            protected void appendParameters(Map<String, String> configurations, StringBuilder url) throws AgentIllegalConnectionException {
                // remove takes the sid out of the caller's map as it reads it, so the key is gone
                // from configurations after the URL is built.
                String sid = configurations.remove("sid");
                // A sid starting with "/" is appended as is: "/orclpdb" gives
                // "@host:1521/orclpdb". Any other sid gets a ":" first: "ORCL" gives
                // "@host:1521:ORCL". A null or blank sid appends nothing.
                if(StringUtils.isNotBlank(sid) && sid.startsWith("/")) {
                    url.append(sanitizeValue(sid));
                } else if(StringUtils.isNotBlank(sid)) {
                    url.append(":").append(sanitizeValue(sid));
                }
            }
        }.databaseIgnored().build(configurations);
    }

    @Override
    protected PoolProperties getPoolProperties(String driverClassName, String url, Properties properties){
        PoolProperties p = super.getPoolProperties(driverClassName, url, properties);
        // Replaces whatever connection-properties string the base settings held with this single
        // Oracle driver property.
        p.setConnectionProperties("oracle.jdbc.J2EE13Compliant=true;");
        return p;
    }

    @Override
    public OracleAdapter clone() {
        return new OracleAdapter(this);
    }

    @Override protected String extractHostnameFromConfig(Map<String, String> configurations) {
        // Gives null when the map has no host key.
        return configurations.get("host");
    }

    @Override protected Integer extractPortFromConfig(Map<String, String> configurations) {
        // A missing port key gives null, and "1521" gives 1521, but a non-numeric value such as
        // "abc" makes Integer.valueOf throw NumberFormatException.
        String portString = configurations.get("port");
        if (portString == null) {
            return null;
        } else {
            return Integer.valueOf(portString);
        }
    }

    /**
     * Leaves configurations as they are, so any tls key passes through unchanged.
     */
    @Override protected void handleTSLConfig(Map<String, String> configurations) {
    }
}
