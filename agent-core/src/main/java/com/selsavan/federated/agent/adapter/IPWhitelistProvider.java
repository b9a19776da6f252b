package com.selsavan.federated.agent.adapter;

import java.util.List;

/**
 * IP addresses or address prefixes (for example "10.1") that adapters may connect to; an empty
 * list allows every host.
 */
@FunctionalInterface
public interface IPWhitelistProvider {

    List<String> getIPWhitelist();
}
