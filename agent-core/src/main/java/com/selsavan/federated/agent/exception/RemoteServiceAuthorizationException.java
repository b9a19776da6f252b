/*
 * Remote service authorization failure, typed as an AgentNotConnectedException but reporting
 * status 403 in every constructor.
 */
package com.selsavan.federated.agent.exception;

public class RemoteServiceAuthorizationException
    extends AgentNotConnectedException
{
  private Integer sqlErrorCode;

  public RemoteServiceAuthorizationException()
  {
    super(403, null, null);
  }

  public RemoteServiceAuthorizationException(String message)
  {
    super(403, message, null);
  }

  public RemoteServiceAuthorizationException(String message, Throwable cause)
  {
    super(403, message, cause);
  }

  public RemoteServiceAuthorizationException(Throwable cause)
  {
    // The message stays null here, whereas the parent's cause-only constructor sets an empty
    // message.
    super(403, null, cause);
  }
}
