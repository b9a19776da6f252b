/*
 * Meets the metrics-binder contract while doing nothing: binding or unbinding a data source
 * records no metrics.
 */
package com.selsavan.federated.agent.adapter;

import javax.sql.DataSource;

public class NoOpFederatedAdapterMetricsBinder implements FederatedAdapterMetricsBinder {

    @Override
    public void bindTo(DataSource dataSourceToBind) {
        // no-op
    }

    @Override
    public void unbindFrom(DataSource dataSourceToBind) {
        // no-op
    }

}
