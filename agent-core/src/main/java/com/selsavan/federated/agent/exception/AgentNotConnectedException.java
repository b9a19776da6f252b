/*
 * Reports that the agent is not connected, as an AgentRequestException with status 424 by default
 * and no translated query or SQL dialect.
 */
package com.selsavan.federated.agent.exception;

public class AgentNotConnectedException
    extends AgentRequestException
{
  public AgentNotConnectedException()
  {
    super(424, null, null);
  }

  public AgentNotConnectedException(String message)
  {
    super(424, message, null, null);
  }

  public AgentNotConnectedException(String message, Throwable cause)
  {
    super(424, message, cause, null, null);
  }

  public AgentNotConnectedException(Throwable cause)
  {
    super(424, cause);
  }

  /**
   * Lets subclasses such as RemoteServiceAuthorizationException keep this type while reporting
   * another status.
   */
  public AgentNotConnectedException(int status, String message, Throwable cause) {
    super(status, message, cause, null, null);
  }
}
