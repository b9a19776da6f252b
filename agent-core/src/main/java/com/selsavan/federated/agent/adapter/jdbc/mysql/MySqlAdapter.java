package com.selsavan.federated.agent.adapter.jdbc.mysql;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapter;
import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterRepository;
import com.selsavan.federated.agent.adapter.jdbc.JDBCUrlBuilder;
import com.selsavan.federated.agent.exception.AgentIllegalConnectionException;
import com.selsavan.federated.agent.exception.AgentRequestException;
import com.selsavan.federated.agent.translation.mysql.MySqlTranslator;

import java.util.Map;
import java.util.Properties;

import org.apache.tomcat.jdbc.pool.PoolProperties;

public class MySqlAdapter extends JDBCDriverAdapter<MySqlAdapterMetadata, JDBCDriverAdapterRepository, MySqlTranslator> {

    public MySqlAdapter() {
    }

    protected MySqlAdapter(MySqlAdapter other) {
        super(other);
    }

    @Override
    public MySqlTranslator getNewSqlTranslator() {
        return new MySqlTranslator();
    }

    @Override
    public MySqlAdapterMetadata getNewAdapterMetadata() {
        return new MySqlAdapterMetadata(this.driver);
    }


    @Override
    public JDBCDriverAdapterRepository getNewAdapterRepository() {
        return new JDBCDriverAdapterRepository();
    }

    @Override
    protected PoolProperties getPoolProperties(String driverClassName, String url, Properties properties) {
        PoolProperties p = super.getPoolProperties(driverClassName, url, properties);
        // Writes into the caller's Properties object, then installs it as the pool's driver
        // properties, replacing whatever the base configuration set there.
        properties.setProperty("zeroDateTimeBehavior", "round");
        p.setDbProperties(properties);
        p.setValidationQuery("SELECT 1");
			// Added after setDbProperties so it lands in the properties the pool uses; it allows
			// TLS versions 1.0 through 1.3.
			p.getDbProperties().put("enabledTLSProtocols","TLSv1,TLSv1.1,TLSv1.2,TLSv1.3");
        return p;
    }


    @Override
    protected String constructJDBCURL(String dataProviderType, Map<String, String> configurations) throws AgentRequestException {
        if (MySqlAdapterMetadata.MYSQL_FEDERATED_PROVIDER.getProviderType().equals(dataProviderType)) {
            return constructMySQLFederatedURL(configurations);
        }
        return super.constructJDBCURL(dataProviderType, configurations);
    }

    private String constructMySQLFederatedURL(Map<String, String> configurations) throws AgentIllegalConnectionException {
        // Mutates the map first so the URL builder sees requireSSL and sslMode rather than tls.
        handleTSLConfig(configurations);
        return new JDBCUrlBuilder("jdbc:mysql://").databaseIgnored().build(configurations);
    }

    @Override
    public MySqlAdapter clone() {
        return new MySqlAdapter(this);
    }

    @Override
    protected String extractHostnameFromConfig(Map<String, String> configurations) {
        // MySQL reads the host from the host key, where the IBM adapters use server.
        return configurations.get("host");
    }

    @Override
    protected Integer extractPortFromConfig(Map<String, String> configurations) {
        String portString = configurations.get("port");
        if (null != portString) {
            // Integer.valueOf rejects input like "3306 " with NumberFormatException; no port
            // yields null.
            return Integer.valueOf(portString);
        }
        return null;
    }

    @Override
    protected void handleTSLConfig(Map<String, String> configurations) {
        if("true".equals(configurations.get("tls"))) {
            configurations.put("requireSSL","true");
            configurations.put("sslMode","REQUIRED");
        }
        else if("false".equals(configurations.get("tls"))) {
            configurations.put("requireSSL","false");
            configurations.put("sslMode","DISABLED");
        }
        else {
            // Any other tls value, including none or "TRUE", sets only sslMode=PREFERRED and
            // leaves an existing requireSSL untouched.
            configurations.put("sslMode","PREFERRED");
        }
        configurations.remove("tls");
    }


}
