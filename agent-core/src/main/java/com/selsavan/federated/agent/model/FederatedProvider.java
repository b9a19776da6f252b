package com.selsavan.federated.agent.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A way to connect an adapter: the provider id a connect request names (for example
 * "mysql-federated") and the name of its authentication shown to users.
 */
public class FederatedProvider {

    private final String providerType;
    private final String displayName;

    @JsonCreator
    public FederatedProvider(@JsonProperty("providerType") String providerType,
                             @JsonProperty("displayName") String displayName) {
        this.providerType = providerType;
        this.displayName = displayName;
    }

    public String getProviderType() {
        return providerType;
    }

    public String getDisplayName() {
        return displayName;
    }
}
