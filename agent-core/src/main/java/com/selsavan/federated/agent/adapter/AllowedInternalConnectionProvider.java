package com.selsavan.federated.agent.adapter;

/**
 * Whether adapters may connect to private, loopback and link-local addresses.
 */
@FunctionalInterface
public interface AllowedInternalConnectionProvider {

    boolean isAllowedInternalConnections();
}
