/*
 * Checked exception type offering just the four standard Exception constructors, with no added
 * fields or methods.
 */
package com.selsavan.federated.agent.exception;

public class AgentStartupException extends Exception {
  public AgentStartupException() {
  }

  public AgentStartupException(String message) {
    super(message);
  }

  public AgentStartupException(String message, Throwable cause) {
    super(message, cause);
  }

  public AgentStartupException(Throwable cause) {
    super(cause);
  }
}
