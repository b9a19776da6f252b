/*
 * Immutable heartbeat payload: the id and name are fixed by the constructor, and Jackson writes
 * them through the two getters.
 */
package com.selsavan.federated.agent.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of the heartbeat POST: {"agentId":…,"agentName":…}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AgentHeartbeat {

  private final String agentId;
  private final String agentName;

  public AgentHeartbeat(String agentId, String agentName) {
    this.agentId = agentId;
    this.agentName = agentName;
  }

  public String getAgentId() {
    return agentId;
  }

  public String getAgentName() {
    return agentName;
  }
}
