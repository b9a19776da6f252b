/*
 * Plugs Teradata into the generic JDBC adapter by supplying the Teradata translator, metadata and
 * the stock repository. It builds its own URL only for the teradata-federated provider. Host
 * lookup, both in that URL and in extractHostnameFromConfig, uses the database-server-name setting
 * rather than a host setting. No port is reported, and the TLS hook is empty.
 */
package com.selsavan.federated.agent.adapter.jdbc.teradata;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapter;
import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterRepository;
import com.selsavan.federated.agent.adapter.jdbc.JDBCUrlBuilder;
import com.selsavan.federated.agent.exception.AgentIllegalConnectionException;
import com.selsavan.federated.agent.exception.AgentRequestException;
import com.selsavan.federated.agent.translation.teradata.TeradataTranslator;

import java.util.Map;

/**
 * Teradata JDBC adapter.
 */
public class TeradataAdapter extends JDBCDriverAdapter<TeradataAdapterMetadata, JDBCDriverAdapterRepository, TeradataTranslator> {

    /**
     * Configuration key given to the URL builder as the alternate host key;
     * extractHostnameFromConfig reads the same key as a literal, so both must change together.
     */
    private static final String CONFIG_KEY_DATABASE_SERVER_NAME = "database-server-name";

    public TeradataAdapter() {
    }

    /**
     * Used only by clone; being private, it cannot be called by subclasses.
     */
    private TeradataAdapter(final TeradataAdapter obj) {
        super(obj);
    }

    @Override
    public TeradataTranslator getNewSqlTranslator() {
        return new TeradataTranslator();
    }

    @Override
    protected TeradataAdapterMetadata getNewAdapterMetadata() {
        return new TeradataAdapterMetadata(driver);
    }

    @Override
    protected JDBCDriverAdapterRepository getNewAdapterRepository() {
        return new JDBCDriverAdapterRepository();
    }

    @Override
    protected String constructJDBCURL(final String dataProviderType,
                                      final Map<String, String> configurations) throws AgentRequestException {
        // Because equals is called on the constant, a null dataProviderType does not throw here
        // and falls through to the superclass.
        if (TeradataAdapterMetadata.TERADATA_FEDERATED_PROVIDER.getProviderType().equals(dataProviderType)) {
            return constructTeradataFederatedURL(configurations);
        }
        return super.constructJDBCURL(dataProviderType, configurations);
    }

    /**
     * The host comes from the database server name; database and port are left out of the URL.
     */
    private String constructTeradataFederatedURL(final Map<String, String> configurations) throws AgentIllegalConnectionException {
        return new JDBCUrlBuilder("jdbc:teradata://")
                .withAlternateHostKey(CONFIG_KEY_DATABASE_SERVER_NAME)
                .databaseIgnored()
                .portIgnored()
                .build(configurations);
    }

    @Override
    public TeradataAdapter clone() {
        return new TeradataAdapter(this);
    }

    @Override
    protected String extractHostnameFromConfig(Map<String, String> configurations) {
        return configurations.get("database-server-name");
    }

    @Override
    protected Integer extractPortFromConfig(Map<String, String> configurations) {
        // Returns null whatever the configuration holds, even when it contains a port entry.
        return null;
    }

    @Override
    protected void handleTSLConfig(Map<String, String> configurations) {
    }
}
