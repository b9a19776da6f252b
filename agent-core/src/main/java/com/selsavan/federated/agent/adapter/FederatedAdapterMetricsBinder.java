package com.selsavan.federated.agent.adapter;

import javax.sql.DataSource;

/**
 * Attaches metrics to an adapter's connection pool.
 */
public interface FederatedAdapterMetricsBinder {

    void bindTo(DataSource dataSource);

    void unbindFrom(DataSource dataSource);
}
