package com.selsavan.federated.agent.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Which adapters the agent exposes, bound from configuration. enabledAdapters lists adapter types
 * (for example "mysql,postgres"); empty means every adapter whose driver loads.
 */
public class DomoAdapters {

    private List<String> enabledAdapters = new ArrayList<>();

    public List<String> getEnabledAdapters() {
        return enabledAdapters;
    }

    public void setEnabledAdapters(List<String> enabledAdapters) {
        this.enabledAdapters = enabledAdapters;
    }

    public boolean isExposed(String adapterType) {
        return enabledAdapters == null || enabledAdapters.isEmpty()
            || enabledAdapters.stream().anyMatch(type -> type.trim().equalsIgnoreCase(adapterType));
    }
}
