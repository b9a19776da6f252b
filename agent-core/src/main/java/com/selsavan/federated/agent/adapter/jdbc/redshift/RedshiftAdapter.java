package com.selsavan.federated.agent.adapter.jdbc.redshift;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapter;
import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterRepository;
import com.selsavan.federated.agent.adapter.jdbc.JDBCUrlBuilder;
import com.selsavan.federated.agent.exception.AgentIllegalConnectionException;
import com.selsavan.federated.agent.exception.AgentRequestException;
import com.selsavan.federated.agent.translation.redshift.RedshiftTranslator;

import java.util.Map;

public class RedshiftAdapter extends JDBCDriverAdapter<RedshiftAdapterMetadata, JDBCDriverAdapterRepository, RedshiftTranslator>
{
    /**
     * Config key holding the server address, shared by the URL builder call and
     * extractHostnameFromConfig.
     */
    private static final String CONFIG_KEY_ENDPOINT = "endpoint";


    public RedshiftAdapter()
    {
        super();
    }

    protected RedshiftAdapter(RedshiftAdapter template)
    {
        super(template);
    }

    @Override
    public RedshiftTranslator getNewSqlTranslator()
    {
        return new RedshiftTranslator();
    }

    @Override
    protected RedshiftAdapterMetadata getNewAdapterMetadata()
    {
        return new RedshiftAdapterMetadata(driver);
    }

    @Override
    protected JDBCDriverAdapterRepository getNewAdapterRepository()
    {
        return new JDBCDriverAdapterRepository();
    }

    @Override
    protected String constructJDBCURL(String dataProviderType, Map<String, String> configurations) throws AgentRequestException
    {
        if (RedshiftAdapterMetadata.REDSHIFT_FEDERATED_PROVIDER.getProviderType().equals(dataProviderType)) {
            return constructRedshiftFederatedURL(configurations);
        }
        return super.constructJDBCURL(dataProviderType, configurations);
    }

    private String constructRedshiftFederatedURL(Map<String, String> configurations) throws AgentIllegalConnectionException
    {
        // Runs before the builder so that the rewritten SSL keys, not "tls", are in the map it
        // reads.
        handleTSLConfig(configurations);
        return new JDBCUrlBuilder("jdbc:redshift://")
                .withAlternateHostKey(CONFIG_KEY_ENDPOINT)
                .build(configurations);
    }

    @Override
    public RedshiftAdapter clone()
    {
        return new RedshiftAdapter(this);
    }

    @Override
    protected String extractHostnameFromConfig(Map<String, String> configurations)
    {
        return configurations.get(CONFIG_KEY_ENDPOINT);
    }

    @Override
    protected Integer extractPortFromConfig(Map<String, String> configurations)
    {
        // A missing port yields null, and a non-numeric value throws NumberFormatException from
        // Integer.valueOf.
        String portString = configurations.get("port");
        if(null != portString) {
            return Integer.valueOf(portString);
        }
        return null;
    }

    /**
     * Unlike PrestoAdapter, this method adds no SSL keys when "tls" is missing or unrecognised,
     * and it expects a non-null map. "true" adds SSL=true and SSLMode=verify-full, while "false"
     * adds only SSL=false. The "tls" key is removed in every case.
     */
    @Override
    protected void handleTSLConfig(Map<String, String> configurations)
    {
        if ("true".equals(configurations.get("tls"))) {
            configurations.put("SSL", "true");
            configurations.put("SSLMode", "verify-full");
        } else if ("false".equals(configurations.get("tls"))) {
            configurations.put("SSL", "false");
        }
        configurations.remove("tls");
    }
}
