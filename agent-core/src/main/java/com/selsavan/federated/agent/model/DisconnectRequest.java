/*
 * Request that carries only the shared request properties. The second constructor supplies an
 * empty user properties map for callers that have none.
 */
package com.selsavan.federated.agent.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

public class DisconnectRequest extends CommonRequestProperties {

  @JsonCreator
  public DisconnectRequest(
      @JsonProperty("customer") String customer,
      @JsonProperty("configId") String configId,
      @JsonProperty("configType") String configType,
      @JsonProperty("userId") String userId,
      @JsonProperty("userProperties") Map<String, String> userProperties) {
    super(customer, configId, configType, userId, userProperties);
  }

  public DisconnectRequest(String customer, String configId, String configType, String userId) {
    // An empty map is passed instead of null, so userProperties is never null when this
    // constructor is used.
    this(customer, configId, configType, userId, new HashMap());
  }
}
