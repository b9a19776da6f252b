/*
 * Mutable JSON-bound description of an agent: its identity, certificate bytes, version, protocol,
 * pre-translation flag, JDBC drivers and adapter metadata. Jackson builds it through the
 * no-argument constructor and the setters, and it skips unknown JSON properties. The six-argument
 * constructor sets everything except the two lists, which stay null until their setters are
 * called.
 */
package com.selsavan.federated.agent.model;

import com.selsavan.bedrock.i18n.annotation.LocalizationIgnore;
import com.selsavan.federated.agent.adapter.AdapterMetadata;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@LocalizationIgnore
@JsonIgnoreProperties(ignoreUnknown = true)
public class AgentRegistration {

  private String agentId;
  private String agentName;
  /**
   * Jackson writes a byte array as a Base64 string and reads it back the same way.
   */
  private byte[] certificate;
  private String version;
  /**
   * This is a primitive, so it reads false when the JSON omits it or when the field is never set.
   */
  private boolean preTranslationSupported;
  private AgentProtocol agentProtocol;
  /**
   * JdbcDriver equality compares only the driver family. Lookups or de-duplication over this list
   * therefore treat two drivers with the same family as one.
   */
  private List<JdbcDriver> jdbcDrivers;
  private List<AdapterMetadata> adapters;

  /**
   * Jackson needs this constructor, because none of the constructors is marked as a JSON creator.
   */
  public AgentRegistration() {}

  public AgentRegistration(
      String agentId,
      String agentName,
      byte[] certificate,
      String version,
      AgentProtocol agentProtocol,
      boolean preTranslationSupported) {
    this.agentId = agentId;
    this.agentName = agentName;
    this.certificate = certificate;
    this.version = version;
    this.agentProtocol = agentProtocol;
    this.preTranslationSupported = preTranslationSupported;
  }

  public String getAgentId() {
    return agentId;
  }

  public void setAgentId(String agentId) {
    this.agentId = agentId;
  }

  public String getAgentName() {
    return agentName;
  }

  public void setAgentName(String agentName) {
    this.agentName = agentName;
  }

  /**
   * The stored array itself is returned, so a change made by the caller also changes this
   * registration.
   */
  public byte[] getCertificate() {
    return certificate;
  }

  /**
   * The caller's array is stored without copying, so later writes to it show up here.
   */
  public void setCertificate(byte[] certificate) {
    this.certificate = certificate;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public boolean isPreTranslationSupported() {
    return preTranslationSupported;
  }

  public void setPreTranslationSupported(boolean preTranslationSupported) {
    this.preTranslationSupported = preTranslationSupported;
  }

  public AgentProtocol getAgentProtocol() {
    return agentProtocol;
  }

  public void setAgentProtocol(AgentProtocol agentProtocol) {
    this.agentProtocol = agentProtocol;
  }

  public List<JdbcDriver> getJdbcDrivers() {
    return jdbcDrivers;
  }

  public void setJdbcDrivers(List<JdbcDriver> jdbcDrivers) {
    this.jdbcDrivers = jdbcDrivers;
  }

  public List<AdapterMetadata> getAdapters() {
    return adapters;
  }

  public void setAdapters(List<AdapterMetadata> adapters) {
    this.adapters = adapters;
  }
}
