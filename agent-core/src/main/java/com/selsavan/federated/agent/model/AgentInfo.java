package com.selsavan.federated.agent.model;

import com.selsavan.federated.agent.adapter.AdapterMetadata;

import java.util.List;

/**
 * The drivers and adapters the agent can run, as registered with the server.
 */
public class AgentInfo {

    private List<JdbcDriver> jdbcDrivers;
    private List<AdapterMetadata> adapters;

    public List<JdbcDriver> getJdbcDrivers() {
        return jdbcDrivers;
    }

    public void setJdbcDrivers(List<JdbcDriver> jdbcDrivers) {
        this.jdbcDrivers = jdbcDrivers;
    }

    public List<AdapterMetadata> getAdapters() {
        return adapters;
    }

    public void setAdapters(List<AdapterMetadata> adapters) {
        this.adapters = adapters;
    }
}
