/*
 * Binds configuration properties under the domo.agent prefix onto the fields inherited from
 * DomoAdapters.
 */
package com.selsavan.federated.agent.model;

import com.selsavan.federated.agent.adapter.DomoAdapters;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "domo.agent")
public class AgentAdapters extends DomoAdapters {
}
