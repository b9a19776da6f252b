package com.selsavan.federated.agent.bean;

import com.selsavan.federated.agent.adapter.JdbcParamProvider;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Contains JDBC connection parameter configuration for the Federated V2 agent.
 *
 */
@Configuration
public class AgentJdbcParamConfig {

  private final Logger logger = AgentLoggerFactory.getLogger(AgentJdbcParamConfig.class);

  /**
   * Returns the {@link JdbcParamProvider} to be used by the agent. This allows users to set SSL
   * trust store properties.
   *
   * @param trustServerCertificate Value set for the trustServerCertificate property in the
   *     connection URL.
   * @param trustStorePath Value set for the trustStore property in the connection URL.
   * @param trustStorePassword Value set for the trustStorePassword property in the connection URL.
   * @param maxMetadataThreads The maximum number of adapter metadata retrieval threads.
   * @param maxMetadataCount The maximum adapter metadata retrieval count; only logged when positive.
   * @return A provider of the configured JDBC parameters.
   */
  @Bean
  public JdbcParamProvider jdbcParamProvider(
      @Value("${domo.agent.trustServerCertificate:false}") String trustServerCertificate,
      @Value("${domo.agent.trustStorePath:#{null}}") String trustStorePath,
      @Value("${domo.agent.trustStorePassword:#{null}}") String trustStorePassword,
      @Value("${domo.agent.adapters.metadata.maxThreads:10}") int maxMetadataThreads,
      @Value("${domo.agent.adapters.metadata.maxCount:0}") int maxMetadataCount) {

    // Only the exact lowercase string "true" enables this setting. Any other value, such as "TRUE"
    // or "yes", is replaced with "false", so the provider only ever yields "true" or "false".
    if (trustServerCertificate.equals("true")) {
      logger.info("Trust server certificate enabled.");
    } else {
      logger.info("Trust server certificate disabled.");
      trustServerCertificate = "false";
    }

    if (StringUtils.isNotBlank(trustStorePath)) {
      logger.info("Trust store path: '" + trustStorePath + "'");
    }

    if (StringUtils.isNotBlank(trustStorePassword)) {
      // Only the fact that a password is set is logged, never its value.
      logger.info("Trust store password: [PROTECTED]");
    }

    logger.info("Maximum adapter metadata retrieval threads: " + maxMetadataThreads);
    // The default of 0, or a negative value, is not logged but is still passed to JdbcParams
    // unchanged.
    if (0 < maxMetadataCount) {
      logger.info("Maximum adapter metadata retrieval count: " + maxMetadataCount);
    }

    // This copy is needed because trustServerCertificate is reassigned above, and the lambda can
    // capture only effectively final variables.
    String finalTrustServerCertificate = trustServerCertificate;
    // Each call builds a new JdbcParams from the same values fixed at startup.
    return () ->
        new JdbcParamProvider.JdbcParams(
            finalTrustServerCertificate,
            trustStorePath,
            trustStorePassword,
            maxMetadataThreads,
            maxMetadataCount);
  }
}
