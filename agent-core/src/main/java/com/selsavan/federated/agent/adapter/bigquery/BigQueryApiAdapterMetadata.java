/*
 * Describes the BigQuery adapter with fixed values: a display name, a type key, the adapter class
 * by name, port 443 as default, no whitelisting support, and two federated providers, one for
 * service-account and one for OAuth 2.0 authentication. Every getter returns a constant or the
 * same shared list, so each instance reports identical metadata.
 */
package com.selsavan.federated.agent.adapter.bigquery;

import com.selsavan.federated.agent.adapter.AdapterMetadata;
import com.selsavan.federated.agent.model.FederatedProvider;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

public class BigQueryApiAdapterMetadata implements AdapterMetadata {
    private final static String ADAPTER_TYPE = "big-query";
    private final static String ADAPTER_NAME = "Google BigQuery";
    public static final FederatedProvider BIG_QUERY_SERVICE_PROVIDER = new FederatedProvider("bigquery-federated", "Service Account");
    public static final FederatedProvider BIG_QUERY_OAUTH_PROVIDER = new FederatedProvider("bigquery-federated-oauth", "OAuth 2.0");

    /**
     * Wrapped as unmodifiable, so callers of getSupportedFederatedProviders cannot add or remove
     * providers from the list that every call returns.
     */
    private List<FederatedProvider> providers = Collections.unmodifiableList(Lists.newArrayList(
            BigQueryApiAdapterMetadata.BIG_QUERY_SERVICE_PROVIDER, BigQueryApiAdapterMetadata.BIG_QUERY_OAUTH_PROVIDER));

    @Override
    public String getAdapterName() {
        return ADAPTER_NAME;
    }

    @Override
    public String getAdapterType() {
        return ADAPTER_TYPE;
    }

    @Override
    public List<FederatedProvider> getSupportedFederatedProviders() {
        return providers;
    }

    @Override
    public String getAdapterClass() {
        // Given as a fully qualified class name string rather than a Class object.
        return BigQueryApiAdapter.class.getName();
    }

    @Override
    public int getDefaultPort() {
        return 443;
    }

    @Override
    public boolean isWhitelistingSupported() {
        return false;
    }

}
