/*
 * Plugs Vertica into the generic JDBC adapter with the Vertica translator, metadata and the stock
 * repository. Only the vertica-federated provider gets its own URL path, built from the
 * configuration map with four named Vertica connection settings passed to the builder's
 * allowURLParameters. Every other provider type goes to the superclass. Host and port come from
 * the host and port settings, and the TLS hook does nothing.
 */
package com.selsavan.federated.agent.adapter.jdbc.vertica;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapter;
import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterRepository;
import com.selsavan.federated.agent.adapter.jdbc.JDBCUrlBuilder;
import com.selsavan.federated.agent.exception.AgentIllegalConnectionException;
import com.selsavan.federated.agent.exception.AgentRequestException;
import com.selsavan.federated.agent.translation.vertica.VerticaTranslator;

import java.util.Map;

public class VerticaAdapter extends JDBCDriverAdapter<VerticaAdapterMetadata, JDBCDriverAdapterRepository, VerticaTranslator> {

    public VerticaAdapter() {
    }

    protected VerticaAdapter(final VerticaAdapter obj) {
        super(obj);
    }

    @Override
    public VerticaTranslator getNewSqlTranslator() {
        return new VerticaTranslator();
    }

    @Override
    protected VerticaAdapterMetadata getNewAdapterMetadata() {
        return new VerticaAdapterMetadata(driver);
    }

    @Override
    protected JDBCDriverAdapterRepository getNewAdapterRepository() {
        return new JDBCDriverAdapterRepository();
    }

    @Override
    protected String constructJDBCURL(final String dataProviderType,
                                      final Map<String, String> configurations) throws AgentRequestException {
        // A null or unmatched provider type does not throw here and is handled by the superclass.
        if (VerticaAdapterMetadata.VERTICA_FEDERATED_PROVIDER.getProviderType().equals(dataProviderType)) {
            return constructVerticaFederatedURL(configurations);
        }
        return super.constructJDBCURL(dataProviderType, configurations);
    }

    private String constructVerticaFederatedURL(final Map<String, String> configurations) throws AgentIllegalConnectionException {
        // Unlike the Trino path, no TLS rewriting runs first, so the builder reads the map exactly
        // as given.
        return new JDBCUrlBuilder("jdbc:vertica://")
                .allowURLParameters("ConnectionLoadBalance", "BackupServerNode", "LoginNetworkTimeout", "LoginNodeTimeout")
                .build(configurations);
    }

    @Override
    public VerticaAdapter clone() {
        return new VerticaAdapter(this);
    }

    @Override
    protected String extractHostnameFromConfig(final Map<String, String> configurations) {
        return configurations.get("host");
    }

    @Override
    protected Integer extractPortFromConfig(final Map<String, String> configurations) {
        final String portString = configurations.get("port");
        if (null != portString) {
            // Integer.valueOf rejects non-numeric text such as "5433x" with NumberFormatException;
            // a missing port gives null.
            return Integer.valueOf(portString);
        }
        return null;
    }

    @Override
    protected void handleTSLConfig(Map<String, String> configurations) {
    }
}
