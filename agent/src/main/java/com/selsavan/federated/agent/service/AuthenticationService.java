/*
 * Supplies the token whose headers authenticate agent requests; initialize must run before
 * getAuthorization.
 */
package com.selsavan.federated.agent.service;

import com.selsavan.federated.agent.exception.AgentStartupException;
import com.selsavan.federated.agent.model.Token;

public interface AuthenticationService {

  public abstract void initialize() throws AgentStartupException;

  public abstract Token getAuthorization();
}
