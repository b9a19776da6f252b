package com.selsavan.federated.agent.model;

import java.util.Map;

/**
 * The properties every request carries: they name the connected adapter (the cache key is
 * customer_configId_configType, plus _userId for a TEMPLATE configuration).
 */
public abstract class CommonRequestProperties {

    private String customer;
    private String configId;
    private String configType;
    private String userId;
    private Map<String, String> userProperties;

    protected CommonRequestProperties() {
    }

    protected CommonRequestProperties(String customer, String configId, String configType, String userId,
                                      Map<String, String> userProperties) {
        this.customer = customer;
        this.configId = configId;
        this.configType = configType;
        this.userId = userId;
        this.userProperties = userProperties;
    }

    public String getCustomer() {
        return customer;
    }

    public String getConfigId() {
        return configId;
    }

    public String getConfigType() {
        return configType;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * May be null.
     */
    public Map<String, String> getUserProperties() {
        return userProperties;
    }
}
