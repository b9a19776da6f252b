/*
 * Request to connect through a JDBC driver: driver family and class name, connection URL, string
 * driver properties and encrypted secret key bytes on top of the shared request properties.
 * Jackson creates it through the annotated constructor and skips unknown properties. The
 * Properties view is rebuilt from the map on each call.
 */
package com.selsavan.federated.agent.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;
import java.util.Properties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConnectDriverRequest extends CommonRequestProperties {

  private Map<String, String> driverProperties;
  private String driverFamily;
  private String driverClassName;
  private String url;
  private byte[] encryptedSecretKey;

  /**
   * Parameters are matched to JSON properties by name. Any property missing from the JSON is
   * passed as null.
   */
  @JsonCreator
  public ConnectDriverRequest(
      @JsonProperty("customer") String customer,
      @JsonProperty("configId") String configId,
      @JsonProperty("configType") String configType,
      @JsonProperty("userId") String userId,
      @JsonProperty("driverProperties") Map<String, String> driverProperties,
      @JsonProperty("driverFamily") String driverFamily,
      @JsonProperty("driverClassName") String driverClassName,
      @JsonProperty("url") String url,
      @JsonProperty("encryptedSecretKey") byte[] encryptedSecretKey,
      @JsonProperty("userProperties") Map<String, String> userProperties) {
    super(customer, configId, configType, userId, userProperties);
    this.driverProperties = driverProperties;
    this.driverFamily = driverFamily;
    this.driverClassName = driverClassName;
    this.url = url;
    this.encryptedSecretKey = encryptedSecretKey;
  }

  public Map<String, String> getDriverProperties() {
    return driverProperties;
  }

  public void setDriverProperties(Map<String, String> driverProperties) {
    this.driverProperties = driverProperties;
  }

  /**
   * Without this annotation, Jackson would serialize the getter as an extra property named
   * driverPropertiesAsProperties.
   */
  @JsonIgnore
  public Properties getDriverPropertiesAsProperties() {
    // A new Properties object is built on every call, so changing it does not affect
    // driverProperties.
    Properties info = new Properties();
    // Each map entry is copied as it is. For example, {"user":"a","ssl":"true"} becomes user=a and
    // ssl=true. A null map makes the loop throw a NullPointerException. A null value also throws
    // one, because Properties rejects null values.
    for (Map.Entry<String, String> entry : driverProperties.entrySet()) {
      info.setProperty(entry.getKey(), entry.getValue());
    }
    return info;
  }

  public String getDriverFamily() {
    return driverFamily;
  }

  public void setDriverFamily(String driverFamily) {
    this.driverFamily = driverFamily;
  }

  public String getDriverClassName() {
    return driverClassName;
  }

  public void setDriverClassName(String driverClassName) {
    this.driverClassName = driverClassName;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  /**
   * The stored array is returned directly, so callers share it with this request.
   */
  public byte[] getEncryptedSecretKey() {
    return encryptedSecretKey;
  }

  public void setEncryptedSecretKey(byte[] encryptedSecretKey) {
    this.encryptedSecretKey = encryptedSecretKey;
  }
}
