/*
 * Connects the agent to PostgreSQL by filling in the generic JDBC adapter's hooks with a Postgres
 * translator and metadata and the plain base repository. For the Postgres federated provider the
 * URL is built here: the tls flag is first turned into an sslmode entry in the configuration map,
 * and then the map is handed to the URL builder. Other provider types use the base URL logic. Pool
 * settings start from a fresh pool rather than the base settings.
 */
package com.selsavan.federated.agent.adapter.jdbc.postgres;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapter;
import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterRepository;
import com.selsavan.federated.agent.adapter.jdbc.JDBCUrlBuilder;
import com.selsavan.federated.agent.exception.AgentIllegalConnectionException;
import com.selsavan.federated.agent.exception.AgentRequestException;
import com.selsavan.federated.agent.translation.postgres.PostgresTranslator;

import java.util.Map;
import java.util.Properties;

import org.apache.tomcat.jdbc.pool.PoolProperties;

public class PostgresAdapter extends JDBCDriverAdapter<PostgresAdapterMetadata, JDBCDriverAdapterRepository, PostgresTranslator> {

    //default constructor
    public PostgresAdapter() {
        super();
    }

    //copy constructor
    public PostgresAdapter(PostgresAdapter other) {
        super(other);
    }

    @Override
    public PostgresTranslator getNewSqlTranslator() {
        return new PostgresTranslator();
    }

    @Override protected PostgresAdapterMetadata getNewAdapterMetadata() {
        return new PostgresAdapterMetadata(driver);
    }

    @Override
    protected JDBCDriverAdapterRepository getNewAdapterRepository() {
        return new JDBCDriverAdapterRepository();
    }
    
    @Override
    protected PoolProperties getPoolProperties(String driverClassName, String url, Properties properties) {
        // Starts from a new pool from the poolProperties field instead of calling the base method,
        // so the db properties, driver class and URL are all set here, and every connection gets
        // socketTimeout=600.
        PoolProperties p = poolProperties.getNewConnectionPool();
        p.setDbProperties(properties);
        p.setConnectionProperties("socketTimeout=600;");
        p.setDriverClassName(driverClassName);
        p.setUrl(url);
        return p;
    }

    @Override
    protected String constructJDBCURL(String dataProviderType, Map<String, String> configurations) throws AgentRequestException {
        // Only the exact provider type string of POSTGRES_FEDERATED_PROVIDER takes the Postgres
        // path; a null or different type goes to the base implementation.
        if(PostgresAdapterMetadata.POSTGRES_FEDERATED_PROVIDER.getProviderType().equals(dataProviderType)) {
            return constructPostgresFederatedURL(configurations);
        }
        return super.constructJDBCURL(dataProviderType, configurations);
    }

    /*
       Postgres JDBC URL: jdbc:postgresql://<host>:<port>/<database>?<param>
     */
    private String constructPostgresFederatedURL(Map<String, String> configurations) throws AgentIllegalConnectionException {
        // Runs before build so that the map passed on holds sslmode and no tls key; this also
        // changes the caller's map.
        handleTSLConfig(configurations);
        return new JDBCUrlBuilder("jdbc:postgresql://")
                .build(configurations);
    }

    @Override
    public PostgresAdapter clone() {
        return new PostgresAdapter(this);
    }

    @Override protected String extractHostnameFromConfig(Map<String, String> configurations) {
        return configurations.get("host");
    }

    @Override protected Integer extractPortFromConfig(Map<String, String> configurations) {
        String portString = configurations.get("port");
        if (portString == null) {
            return null;
        } else {
            // A non-numeric port such as "abc" makes Integer.valueOf throw NumberFormatException;
            // a missing key gives null.
            return Integer.valueOf(portString);
        }
    }

    @Override protected void handleTSLConfig(Map<String, String> configurations) {
        // Only the exact strings "true" and "false" count: "true" gives sslmode=verify-full and
        // "false" gives prefer. Anything else, such as "TRUE" or a missing key, leaves sslmode as
        // it was, and tls is removed in every case.
        if ("true".equals(configurations.get("tls"))) {
            configurations.put("sslmode", "verify-full");
        } else if ("false".equals(configurations.get("tls"))) {
            configurations.put("sslmode", "prefer");
        }
        configurations.remove("tls");
    }
}
