/*
 * Registers the agent with the configured domain and reports its heartbeats, each as an HTTPS POST
 * carrying the current token headers, and owns the agent ID. The ID is read from a properties file
 * keyed by domain, created as a random UUID the first time a domain has none, and cached in a
 * field after the first lookup. registerAgent combines that ID with the encoded certificate from
 * EncryptionService and the drivers and adapters from FederatedAgentService, so the encryption and
 * authentication services need to be initialized before it runs. Any failure inside either request
 * is wrapped in that method's own checked exception.
 */
package com.selsavan.federated.agent.service;

import com.selsavan.federated.agent.bean.AgentLoggerFactory;
import com.selsavan.federated.agent.exception.AgentHeartbeatException;
import com.selsavan.federated.agent.exception.AgentRegistrationException;
import com.selsavan.federated.agent.http.HttpService;
import com.selsavan.federated.agent.model.AgentHeartbeat;
import com.selsavan.federated.agent.model.AgentInfo;
import com.selsavan.federated.agent.model.AgentProtocol;
import com.selsavan.federated.agent.model.AgentRegistration;
import com.selsavan.federated.agent.util.URIUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.URI;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class AgentRegistrationService implements AgentIdService {

  private final Logger logger = AgentLoggerFactory.getLogger(AgentRegistrationService.class);

  private final AuthenticationService authenticationService;
  private final HttpService httpService;
  private final EncryptionService encryptionService;
  private final FederatedAgentService agentService;

  private final String domoDomain;
  private final String agentIdFile;
  private final String agentName;
  private final String agentVersion;
  private final boolean preTranslationSupported;

  /**
   * Loaded lazily by getAgentId and kept for later lookups; it holds one entry per domain key, so
   * a single file can hold IDs for several domains.
   */
  private Properties agentIdProperties;
  /**
   * The cached ID; once it is set, getAgentId never reads the file again.
   */
  private String agentId;

  @Autowired
  public AgentRegistrationService(
      @Value("${domo.domain:#{null}}") String domoDomain,
      @Value("${domo.agent.id.file}") String agentIdFile,
      @Value("${domo.agent.name:#{null}}") String agentName,
      @Value("${application.version:UNKNOWN}") String agentVersion,
      @Value("${domo.agent.preTranslationSupported:true}") boolean preTranslationSupported,
      AuthenticationService authenticationService,
      HttpService httpService,
      EncryptionService encryptionService,
      FederatedAgentService agentService) {

    // Only the value URIUtils.extractDomain returns is kept, and it serves both as the request
    // host and as the key into the ID file.
    this.domoDomain = URIUtils.extractDomain(domoDomain);
    this.agentIdFile = agentIdFile;
    this.agentName = agentName;
    this.agentVersion = agentVersion;
    this.preTranslationSupported = preTranslationSupported;
    this.authenticationService = authenticationService;
    this.httpService = httpService;
    this.encryptionService = encryptionService;
    this.agentService = agentService;
  }

  public String registerAgent(AgentProtocol protocol) throws AgentRegistrationException {
    // Both checks run before the try block, so these messages reach the caller directly instead of
    // being wrapped.
    if (StringUtils.isBlank(domoDomain)) {
      throw new AgentRegistrationException(
          "Property domo.domain is required to be set in the application-agent.properties.");
    }
    if (StringUtils.isBlank(agentName)) {
      throw new AgentRegistrationException(
          "Property domo.agent.name is required to be set in the application-agent.properties.");
    }

    try {
      agentId = getAgentId();
      AgentRegistration agentRegistration = new AgentRegistration(
          agentId, agentName, encryptionService.getCertificate(), agentVersion, protocol,
          preTranslationSupported);

      // Get the JDBC drivers and adapters
      AgentInfo agentInfo = this.agentService.getAgentInfo();
      agentRegistration.setJdbcDrivers(agentInfo.getJdbcDrivers());
      agentRegistration.setAdapters(agentInfo.getAdapters());

      //
      // POST request to the Domo agent registration API
      //
      logger.info(String.format("Registering agent to %s with ID %s", domoDomain, agentId));
      URI registrationUri = URIUtils.buildURI("https", domoDomain, "/api/federated/v1/agents");
      return httpService.post(
          registrationUri,
          agentRegistration,
          String.class,
          null,
          authenticationService.getAuthorization().getTokenHeaders());
    } catch (Exception e) {
      // Any failure, including the RuntimeException that getAgentId throws, surfaces as
      // AgentRegistrationException with the original exception as its cause.
      throw new AgentRegistrationException(
          String.format("Error registering agent with server %s.", domoDomain), e);
    }
  }

  /**
   * Posts to the agent's own heartbeat path, built from its ID; for example, ID abc gives
   * /api/federated/v1/agents/abc/heartbeat. Unlike registerAgent, it does not check the domain or
   * name first.
   */
  public String reportAgentHeartbeat() throws AgentHeartbeatException {
    try {
      AgentHeartbeat heartbeat = new AgentHeartbeat(getAgentId(), agentName);

      //
      // POST request to the Domo agent heartbeat API
      //
      URI registrationUri =
          URIUtils.buildURI(
              "https",
              domoDomain,
              String.format(
                  "/api/federated/v1/agents/%s/heartbeat", heartbeat.getAgentId()));
      return httpService.post(
          registrationUri,
          heartbeat,
          String.class,
          null,
          authenticationService.getAuthorization().getTokenHeaders());
    } catch (Exception e) {
      throw new AgentHeartbeatException(
          String.format("Reporting agent heartbeat with server %s failed", domoDomain), e);
    }
  }

  @Override
  public String getAgentId() {
    // Only a successful call fills the field; a failing call leaves it null, so the next call
    // tries again.
    if (null == agentId) {
      try {
        if (agentIdProperties == null) {
          // Load properties file with the latest agent ID
          loadProperties();
        }

        String tempAgentId = agentIdProperties.getProperty(domoDomain);
        // No ID is stored for this domain yet, so a new one is generated and the whole property
        // set is written back, letting later runs reuse it.
        if (tempAgentId == null) {
          // Create new agent ID
          tempAgentId = UUID.randomUUID().toString();
          agentIdProperties.setProperty(domoDomain, tempAgentId);

          // Write agent IDs to file
          saveProperties();
        }

        agentId = tempAgentId;
      } catch (Exception e) {
        // File errors become an unchecked exception, since this override declares no checked ones.
        throw new RuntimeException("Error getting agentId.", e);
      }
    }

    return agentId;
  }

  private void loadProperties() throws Exception {
    File idFile = new File(agentIdFile);
    // Creates an empty file when none exists, so the first run loads an empty set instead of
    // failing to open the file.
    idFile.createNewFile();

    Properties properties = new Properties();
    try (FileInputStream fis = new FileInputStream(idFile)) {
      properties.load(fis);
    }

    agentIdProperties = properties;
  }

  private void saveProperties() throws Exception {
    // Overwrites the file with every entry currently held, not just the new one.
    try (FileWriter fileWriter = new FileWriter(agentIdFile)) {
      agentIdProperties.store(fileWriter, "Saving agent properties.");
    }
  }
}
