/*
 * Checked exception type that adds nothing beyond the four standard Exception constructors
 * combining message and cause.
 */
package com.selsavan.federated.agent.exception;

public class AgentConnectionException extends Exception {
  public AgentConnectionException() {
  }

  public AgentConnectionException(String message) {
    super(message);
  }

  public AgentConnectionException(String message, Throwable cause) {
    super(message, cause);
  }

  public AgentConnectionException(Throwable cause) {
    super(cause);
  }
}
