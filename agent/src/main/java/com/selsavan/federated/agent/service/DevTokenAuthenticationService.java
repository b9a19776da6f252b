/*
 * Authenticates with a fixed token taken from configuration. initialize wraps the configured
 * string in a DomoDevToken, and getAuthorization returns that same object on every call.
 */
package com.selsavan.federated.agent.service;

import com.selsavan.federated.agent.exception.AgentStartupException;
import com.selsavan.federated.agent.model.DomoDevToken;
import com.selsavan.federated.agent.model.Token;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class DevTokenAuthenticationService implements AuthenticationService {

  private String authToken;
  private Token token;

  @Autowired
  public DevTokenAuthenticationService(@Value("${domo.auth.token:#{null}}") String authToken) {
    // The value is only stored here; validation waits for initialize.
    this.authToken = authToken;
  }

  @Override
  public void initialize() throws AgentStartupException {
    // Null or empty values fail startup, and getAuthorization returns null until initialize has
    // succeeded.
    if (authToken != null && !authToken.isEmpty()) {
      this.token = new DomoDevToken(authToken);
    } else {
      throw new AgentStartupException(
          "Property domo.auth.token is required to be set in the application-agent.properties.");
    }
  }

  @Override
  public Token getAuthorization() {
    return token;
  }
}
