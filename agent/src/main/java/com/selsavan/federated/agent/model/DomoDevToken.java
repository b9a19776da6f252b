/*
 * Token that authenticates with a developer token, returning a new map that holds it under the
 * X-DOMO-Developer-Token header.
 */
package com.selsavan.federated.agent.model;

import java.util.HashMap;
import java.util.Map;

public class DomoDevToken implements Token {

  private String devToken;

  public DomoDevToken(final String devToken) {
    this.devToken = devToken;
  }

  @Override
  public Map<String, String> getTokenHeaders() {
    Map<String, String> headers = new HashMap<>();
    headers.put("X-DOMO-Developer-Token", devToken);
    return headers;
  }

}
