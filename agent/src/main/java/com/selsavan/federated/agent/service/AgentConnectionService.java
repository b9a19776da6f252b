/*
 * Contract for setting up the agent's connection; connect may throw any exception.
 */
package com.selsavan.federated.agent.service;

public interface AgentConnectionService {

  void connect() throws Exception;
}
