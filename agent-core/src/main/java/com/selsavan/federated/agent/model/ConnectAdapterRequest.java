/*
 * Request to connect an adapter, holding a provider type, a string configuration map and encrypted
 * secret key bytes on top of the shared request properties. Jackson builds it from JSON through
 * the annotated constructor. The second constructor converts a ConnectDriverRequest into this
 * form.
 */
package com.selsavan.federated.agent.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

public class ConnectAdapterRequest extends CommonRequestProperties {

  private String dataProviderType;
  private Map<String, String> configurations;
  private byte[] encryptedSecretKey;

  /**
   * Each parameter is bound to the JSON property of the same name. A property missing from the
   * JSON arrives as null.
   */
  @JsonCreator
  public ConnectAdapterRequest(
      @JsonProperty("customer") String customer,
      @JsonProperty("configId") String configId,
      @JsonProperty("configType") String configType,
      @JsonProperty("userId") String userId,
      @JsonProperty("dataProviderType") String dataProviderType,
      @JsonProperty("configurations") Map<String, String> configurations,
      @JsonProperty("encryptedSecretKey") byte[] encryptedSecretKey,
      @JsonProperty("userProperties") Map<String, String> userProperties) {

    // The five shared request fields are handed to the superclass before the adapter-specific
    // fields are set.
    super(customer, configId, configType, userId, userProperties);
    this.dataProviderType = dataProviderType;
    this.configurations = configurations;
    this.encryptedSecretKey = encryptedSecretKey;
  }

  // Builds an adapter request from a driver request: the URL and driver properties become configurations
  public ConnectAdapterRequest(ConnectDriverRequest connectDriverRequest) {
    super(
        connectDriverRequest.getCustomer(),
        connectDriverRequest.getConfigId(),
        connectDriverRequest.getConfigType(),
        connectDriverRequest.getUserId(),
        connectDriverRequest.getUserProperties());
    // A driver request always becomes an adapter request of this one fixed provider type.
    this.dataProviderType = "domo-federateddata";
    // A new map is built, so the driver request's own properties map is never changed by this
    // conversion.
    this.configurations = new HashMap<>();
    // The URL goes in first and the driver properties are added after it. A driver property keyed
    // "url" therefore replaces the URL. For example, url "jdbc:a" together with {"url":"jdbc:b"}
    // leaves "jdbc:b". A null driver properties map makes putAll throw a NullPointerException.
    this.configurations.put("url", connectDriverRequest.getUrl());
    this.configurations.putAll(connectDriverRequest.getDriverProperties());
    // The same array reference is shared with the source request, not a copy.
    this.encryptedSecretKey = connectDriverRequest.getEncryptedSecretKey();
  }

  public String getDataProviderType() {
    return dataProviderType;
  }

  public void setDataProviderType(String dataProviderType) {
    this.dataProviderType = dataProviderType;
  }

  public Map<String, String> getConfigurations() {
    return configurations;
  }

  public void setConfigurations(Map<String, String> configurations) {
    this.configurations = configurations;
  }

  public byte[] getEncryptedSecretKey() {
    return encryptedSecretKey;
  }

  public void setEncryptedSecretKey(byte[] encryptedSecretKey) {
    this.encryptedSecretKey = encryptedSecretKey;
  }
}
