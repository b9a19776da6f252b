/*
 * Three constants naming the protocol that an AgentRegistration records.
 */
package com.selsavan.federated.agent.model;

public enum AgentProtocol {
  WEBSOCKETS,
  PUSHER,
  CLOUD
}
