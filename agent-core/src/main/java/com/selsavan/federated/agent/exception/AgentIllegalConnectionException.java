/*
 * Signals a refused agent connection: an AgentRequestException with status 403 in every
 * constructor, and no translated query or SQL dialect.
 */
package com.selsavan.federated.agent.exception;

public class AgentIllegalConnectionException
    extends AgentRequestException
{
  public AgentIllegalConnectionException()
  {
    super(403, null, null);
  }

  public AgentIllegalConnectionException(String message)
  {
    super(403, message, null, null);
  }

  public AgentIllegalConnectionException(String message, Throwable cause)
  {
    super(403, message, cause, null, null);
  }

  public AgentIllegalConnectionException(Throwable cause)
  {
    super(403, cause);
  }
}
