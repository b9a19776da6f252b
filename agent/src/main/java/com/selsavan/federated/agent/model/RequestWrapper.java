package com.selsavan.federated.agent.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The envelope of a request from the server, as a Pusher event carries it or as it is fetched by
 * id. The body is the inner request JSON, AES-encrypted and base64-encoded, under the RSA-wrapped
 * key. The method stays a String, so an unknown name reaches the router and answers 400.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestWrapper {

  private String id;
  private String toe;
  private String originatingServerAddress;
  private String method;
  private byte[] encryptedSecretKey;
  private String body;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getToe() {
    return toe;
  }

  public void setToe(String toe) {
    this.toe = toe;
  }

  public String getOriginatingServerAddress() {
    return originatingServerAddress;
  }

  public void setOriginatingServerAddress(String originatingServerAddress) {
    this.originatingServerAddress = originatingServerAddress;
  }

  public String getMethod() {
    return method;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  public byte[] getEncryptedSecretKey() {
    return encryptedSecretKey;
  }

  public void setEncryptedSecretKey(byte[] encryptedSecretKey) {
    this.encryptedSecretKey = encryptedSecretKey;
  }

  public String getBody() {
    return body;
  }

  public void setBody(String body) {
    this.body = body;
  }
}
