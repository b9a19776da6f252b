/*
 * Checked exception type with only the four standard Exception constructors; it carries no extra
 * state or behavior.
 */
package com.selsavan.federated.agent.exception;

public class AgentHeartbeatException extends Exception {
  public AgentHeartbeatException() {
  }

  public AgentHeartbeatException(String message) {
    super(message);
  }

  public AgentHeartbeatException(String message, Throwable cause) {
    super(message, cause);
  }

  public AgentHeartbeatException(Throwable cause) {
    super(cause);
  }
}
