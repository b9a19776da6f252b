package com.selsavan.federated.agent.adapter;

import com.selsavan.federated.agent.model.FederatedProvider;

import java.util.List;

/**
 * Describes one kind of adapter, as reported to the server at registration.
 */
public interface AdapterMetadata {

    String getAdapterName();

    /**
     * The adapter's key, for example "mysql".
     */
    String getAdapterType();

    List<FederatedProvider> getSupportedFederatedProviders();

    String getAdapterClass();

    /**
     * The port checked against the port whitelist when the configuration names none.
     */
    int getDefaultPort();

    boolean isWhitelistingSupported();
}
