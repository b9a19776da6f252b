/*
 * A checked exception for agent registration failures, with the four usual Exception constructors;
 * callers must catch or declare it.
 */
package com.selsavan.federated.agent.exception;

public class AgentRegistrationException extends Exception {
  public AgentRegistrationException() {
  }

  public AgentRegistrationException(String message) {
    super(message);
  }

  public AgentRegistrationException(String message, Throwable cause) {
    super(message, cause);
  }

  public AgentRegistrationException(Throwable cause) {
    super(cause);
  }
}
