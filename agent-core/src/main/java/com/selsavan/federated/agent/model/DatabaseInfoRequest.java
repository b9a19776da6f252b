/*
 * Request that carries only the shared request properties. Jackson creates it through the
 * annotated constructor and skips unknown JSON properties.
 */
package com.selsavan.federated.agent.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DatabaseInfoRequest extends CommonRequestProperties {

  /**
   * Each argument is bound by JSON property name and passed straight to the superclass. Missing
   * properties arrive as null.
   */
  @JsonCreator
  public DatabaseInfoRequest(
      @JsonProperty("customer") String customer,
      @JsonProperty("configId") String configId,
      @JsonProperty("configType") String configType,
      @JsonProperty("userId") String userId,
      @JsonProperty("userProperties") Map<String, String> userProperties) {

    super(customer, configId, configType, userId, userProperties);
  }
}
