/*
 * Adapts the generic JDBC driver adapter to Crossdata. It supplies a Spark SQL translator,
 * Crossdata metadata built from the inherited driver, a Crossdata repository and a Crossdata
 * response processor. It also adds a validation query to the inherited connection-pool settings.
 * Hostname and port are not separate keys; both are parsed out of the single "url" configuration
 * entry, in the form shown by the metadata's example URL. clone goes through the copy constructor,
 * which hands the original to the base class.
 */
package com.selsavan.federated.agent.adapter.jdbc.crossdata;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapter;
import com.selsavan.federated.agent.adapter.jdbc.JDBCOperationResponseProcessor;
import com.selsavan.federated.agent.adapter.response.OperationResponse;
import com.selsavan.federated.agent.translation.sparksql.SparkSqlTranslator;

import java.util.Map;
import java.util.Properties;

import org.apache.tomcat.jdbc.pool.PoolProperties;

public class CrossdataAdapter extends JDBCDriverAdapter<CrossdataAdapterMetadata, CrossdataAdapterRepository, SparkSqlTranslator> {

    public CrossdataAdapter() {
        super();
    }

    protected CrossdataAdapter(CrossdataAdapter original) {
        super(original);
    }

    @Override
    public SparkSqlTranslator getNewSqlTranslator() {
        return new SparkSqlTranslator();
    }

    @Override
    public CrossdataAdapterMetadata getNewAdapterMetadata() {
        // The metadata is built from the driver field inherited from the base adapter.
        return new CrossdataAdapterMetadata(driver);
    }

    @Override
    public CrossdataAdapterRepository getNewAdapterRepository() {
        return new CrossdataAdapterRepository();
    }

    @Override
    protected JDBCOperationResponseProcessor getResponseProcessor(OperationResponse response) {
        return new CrossdataOperationResponseProcessor(response, gson);
    }

    @Override
    protected PoolProperties getPoolProperties(String driverClassName, String url, Properties properties) {
        PoolProperties p = super.getPoolProperties(driverClassName, url, properties);
        // The pool checks connections with this trivial query; every other pool setting is kept
        // from the base class.
        p.setValidationQuery("SELECT 1");
        return p;
    }

    @Override
    public CrossdataAdapter clone() {
        return new CrossdataAdapter(this);
    }

    @Override
    protected String extractHostnameFromConfig(Map<String, String> configurations) {
        String url = configurations.get("url");
        String hostname = url.split("//")[1];
        // A colon is checked before a semicolon, so for "Server=h:1;a=b" the host is cut at the
        // colon.
        if (hostname.contains(":")) {
            hostname = hostname.split(":")[0];
        } else if (hostname.contains(";")) {
            hostname = hostname.split(";")[0];
        }

        // The example form "Server=[host]:[port]" puts the key before the host.
        return hostname.substring(hostname.indexOf('=') + 1);
    }

    @Override
    protected Integer extractPortFromConfig(Map<String, String> configurations) {
        String url = configurations.get("url");
        String port = url.split("//")[1];
        if (port.contains(":")) {
            // The text is first cut at ';' so that trailing options do not reach the port. For
            // "Server=h:13422;a=b" this leaves "Server=h:13422", then "13422", which is parsed to
            // 13422.
            if (port.contains(";")) {
                port = port.split(";")[0];
            }
            port = port.split(":")[1];
            return Integer.valueOf(port);
        }

        // With no colon after "//" no port can be read, so null is returned.
        return null;
    }

    /**
     * Intentionally empty: no TLS key is translated for this adapter.
     */
    @Override
    protected void handleTSLConfig(Map<String, String> configurations) {

    }
}
