/*
 * Checked exception for failures while the agent starts up; it carries only a message and a cause,
 * with no status code.
 */
package com.selsavan.federated.agent.exception;

public class AgentStartupException
    extends Exception
{
  public AgentStartupException()
  {
  }

  public AgentStartupException(String message)
  {
    super(message);
  }

  public AgentStartupException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public AgentStartupException(Throwable cause)
  {
    super("", cause);
  }
}
