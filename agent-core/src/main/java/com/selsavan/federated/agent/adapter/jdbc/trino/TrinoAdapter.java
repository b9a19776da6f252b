/*
 * Plugs Trino into the generic JDBC adapter, reusing the Presto translator and a repository that
 * lists catalogs with SHOW CATALOGS. Only the trino-federated provider gets its own URL path. On
 * that path, handleTSLConfig first rewrites the caller's configuration map in place, turning tls
 * into SSL, and the URL builder then reads that map with the database treated as optional. Host
 * and port come from the host and port settings.
 */
package com.selsavan.federated.agent.adapter.jdbc.trino;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapter;
import com.selsavan.federated.agent.adapter.jdbc.JDBCUrlBuilder;
import com.selsavan.federated.agent.exception.AgentIllegalConnectionException;
import com.selsavan.federated.agent.exception.AgentRequestException;
import com.selsavan.federated.agent.translation.presto.PrestoTranslator;

import java.util.Map;

/**
 * Override the URL to add TSL option.
 */
public class TrinoAdapter extends JDBCDriverAdapter<TrinoAdapterMetadata, TrinoAdapterRepository, PrestoTranslator> {

    public TrinoAdapter() {
    }

    protected TrinoAdapter(final TrinoAdapter obj) {
        super(obj);
    }

    /**
     * Reuses the Presto translator.
     * @return new {@link PrestoTranslator}
     */
    @Override
    public PrestoTranslator getNewSqlTranslator() {
        return new PrestoTranslator();
    }

    @Override
    protected TrinoAdapterMetadata getNewAdapterMetadata() {
        return new TrinoAdapterMetadata(driver);
    }

    @Override
    protected TrinoAdapterRepository getNewAdapterRepository() {
        return new TrinoAdapterRepository();
    }

    @Override
    protected String constructJDBCURL(final String dataProviderType,
                                      final Map<String, String> configurations) throws AgentRequestException {
        if (TrinoAdapterMetadata.TRINO_FEDERATED_PROVIDER.getProviderType().equals(dataProviderType)) {
            return constructTrinoFederatedURL(configurations);
        }
        return super.constructJDBCURL(dataProviderType, configurations);
    }

    private String constructTrinoFederatedURL(final Map<String, String> configurations) throws AgentIllegalConnectionException {
        // Must run before build, so the builder reads a map that already holds SSL and no longer
        // holds tls; the map must therefore accept put and remove.
        handleTSLConfig(configurations);
        return new JDBCUrlBuilder("jdbc:trino://")
                .databaseOptional()
                .build(configurations);
    }

    @Override
    public TrinoAdapter clone() {
        return new TrinoAdapter(this);
    }

    @Override
    protected String extractHostnameFromConfig(Map<String, String> configurations) {
        return configurations.get("host");
    }

    @Override
    protected Integer extractPortFromConfig(Map<String, String> configurations) {
        final String portString = configurations.get("port");
        if (null != portString) {
            // Integer.valueOf throws NumberFormatException for text such as "80a" or " 8080";
            // "8080" gives 8080.
            return Integer.valueOf(portString);
        }
        return null;
    }

    /**
     * Replaces the "tls" setting with the driver's "SSL" parameter; SSL is on unless tls is "false".
     */
    @Override
    protected void handleTSLConfig(Map<String, String> configurations) {
        if (null == configurations) {
            return;
        }
        // The match is case-sensitive: tls "TRUE", or no tls at all, falls to the last branch and
        // sets SSL to true, and any SSL value already in the map is overwritten.
        if ("true".equals(configurations.get("tls"))) {
            configurations.put("SSL", "true");
        } else if ("false".equals(configurations.get("tls"))) {
            configurations.put("SSL", "false");
        } else {
            configurations.put("SSL", "true");
        }
        // Removed after reading so only SSL stays in the map; calling this twice leaves SSL true,
        // because tls is missing on the second call.
        configurations.remove("tls");
    }
}
