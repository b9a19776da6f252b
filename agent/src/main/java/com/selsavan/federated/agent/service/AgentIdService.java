package com.selsavan.federated.agent.service;

public interface AgentIdService {

  /**
   * Get the current agent Id
   *
   * @return The agent ID
   */
  public abstract String getAgentId() throws Exception;
}
