/*
 * Describes an adapter for AdapterMetadata: its type, its name, an optional implementing class
 * name, the federated providers it supports, whether whitelisting applies and a default port.
 * Values are set through setters. Whitelisting defaults to true and the port defaults to 0.
 */
package com.selsavan.federated.agent.model;

import com.selsavan.bedrock.i18n.annotation.LocalizationIgnore;
import com.selsavan.federated.agent.adapter.AdapterMetadata;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@LocalizationIgnore
@JsonIgnoreProperties(ignoreUnknown = true)
public class SimpleAdapterMetadata implements AdapterMetadata {

    private String adapterType;
    private String adapterName;

    /**
     * Omitted from serialized JSON when null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String adapterClass;

    private List<FederatedProvider> supportedFederatedProviders;
    /**
     * Defaults to true, so metadata that never sets it reports whitelisting as supported.
     */
    private boolean whitelistingSupported = true;
    /**
     * Stays 0 when no port is set.
     */
    private int defaultPort = 0;

    public String getAdapterName() {
        return adapterName;
    }

    public void setAdapterName(String adapterName) {
        this.adapterName = adapterName;
    }

    public String getAdapterType() {
        return adapterType;
    }

    /**
     * The only setter for adapterType. Its name does not match getAdapterType, so code that pairs
     * getters and setters by property name sees it as a separate property.
     */
    public void setAdapterTypeV1(String adapterType) {
        this.adapterType = adapterType;
    }

    @Override
    public String getAdapterClass(){
        return this.adapterClass;
    }

    public void setAdapterClass(String adapterClass) {
        this.adapterClass = adapterClass;
    }

    public List<FederatedProvider> getSupportedFederatedProviders() {
        return supportedFederatedProviders;
    }

    public void setSupportedFederatedProviders(List<FederatedProvider> supportedFederatedProviders) {
        this.supportedFederatedProviders = supportedFederatedProviders;
    }

    public int getDefaultPort() {
        return defaultPort;
    }

    public void setDefaultPort(int defaultPort) {
        this.defaultPort = defaultPort;
    }

    public boolean isWhitelistingSupported() {
        return whitelistingSupported;
    }

    public void setWhitelistingSupported(boolean whitelistingSupported) {
        this.whitelistingSupported = whitelistingSupported;
    }

}
