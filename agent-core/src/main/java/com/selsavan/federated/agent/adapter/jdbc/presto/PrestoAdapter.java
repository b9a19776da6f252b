package com.selsavan.federated.agent.adapter.jdbc.presto;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapter;
import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterRepository;
import com.selsavan.federated.agent.adapter.jdbc.JDBCUrlBuilder;
import com.selsavan.federated.agent.exception.AgentIllegalConnectionException;
import com.selsavan.federated.agent.exception.AgentRequestException;
import com.selsavan.federated.agent.translation.presto.PrestoTranslator;

import java.util.Map;

public class PrestoAdapter extends JDBCDriverAdapter<PrestoAdapterMetadata, JDBCDriverAdapterRepository, PrestoTranslator>
{
    public PrestoAdapter()
    {
        super();
    }

    protected PrestoAdapter(PrestoAdapter template)
    {
        super(template);
    }

    @Override
    public PrestoTranslator getNewSqlTranslator()
    {
        return new PrestoTranslator();
    }

    @Override
    protected PrestoAdapterMetadata getNewAdapterMetadata()
    {
        return new PrestoAdapterMetadata(driver);
    }

    @Override
    protected JDBCDriverAdapterRepository getNewAdapterRepository()
    {
        return new JDBCDriverAdapterRepository();
    }

    /**
     * Only the exact presto-federated type takes the custom path; a null or different type goes to
     * the superclass.
     */
    @Override
    protected String constructJDBCURL(String dataProviderType, Map<String, String> configurations) throws AgentRequestException
    {
        if (PrestoAdapterMetadata.PRESTO_FEDERATED_PROVIDER.getProviderType().equals(dataProviderType)) {
            return constructPrestoFederatedURL(configurations);
        }
        return super.constructJDBCURL(dataProviderType, configurations);
    }

    private String constructPrestoFederatedURL(Map<String, String> configurations) throws AgentIllegalConnectionException
    {
        // This mutates the caller's map before the builder reads it, so the builder sees "SSL" and
        // never "tls".
        handleTSLConfig(configurations);

        return new JDBCUrlBuilder("jdbc:presto://")
                .databaseOptional()
                .build(configurations);
    }

    @Override
    public PrestoAdapter clone()
    {
        return new PrestoAdapter(this);
    }

    @Override
    protected String extractHostnameFromConfig(Map<String, String> configurations)
    {
        return configurations.get("host");
    }

    @Override
    protected Integer extractPortFromConfig(Map<String, String> configurations)
    {
        // A missing port yields null, while a non-numeric value such as "80a" makes
        // Integer.valueOf throw NumberFormatException.
        String portString = configurations.get("port");
        if(null != portString) {
            return Integer.valueOf(portString);
        }
        return null;
    }

    /**
     * TLS is on unless "tls" is exactly "false". Both {tls:"yes"} and a map with no tls key end as
     * {SSL:"true"}, while {tls:"false"} becomes {SSL:"false"}. The "tls" key is always removed,
     * and a null map is left untouched.
     */
    @Override
    protected void handleTSLConfig(Map<String, String> configurations)
    {
        if(null == configurations) {
            return;
        }

        if ("true".equals(configurations.get("tls"))) {
            configurations.put("SSL", "true");
        } else if ("false".equals(configurations.get("tls"))) {
            configurations.put("SSL", "false");
        } else {
            configurations.put("SSL", "true");
        }
        configurations.remove("tls");
    }

}
