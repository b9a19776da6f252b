/*
 * Builds a metrics binder for one customer and config id.
 */
package com.selsavan.federated.agent.adapter;

@FunctionalInterface
public interface FederatedAdapterMetricsBinderFactory {

    FederatedAdapterMetricsBinder build(String customer, String configId);
}
