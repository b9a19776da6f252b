package com.selsavan.federated.agent.bean;

import com.selsavan.federated.agent.adapter.AdapterFactory;
import com.selsavan.federated.agent.adapter.IPWhitelistProvider;
import com.selsavan.federated.agent.adapter.JdbcParamProvider;
import com.selsavan.federated.agent.adapter.NoOpFederatedAdapterMetricsBinder;
import com.selsavan.federated.agent.adapter.PortRangeWhitelistProvider;
import com.selsavan.federated.agent.model.AgentAdapters;
import com.selsavan.federated.agent.service.FederatedAdapterCache;
import com.selsavan.federated.agent.service.FederatedAgentService;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Used to initialize the {@link FederatedAgentService}.
 *
 */
@Configuration
public class AgentClientConfig {

  /**
   * Returns the {@link FederatedAgentService}.
   *
   * @param adapterFactory The adapter factory to use.
   * @param adapterCacheHours The number of hours to cache adapters.
   * @return The service.
   */
  @Bean
  public FederatedAgentService agentService(
      AdapterFactory adapterFactory,
      @Value("${domo.adapters.cache.hours:24}") long adapterCacheHours) {
    // One logger, named for FederatedAgentService, is shared by the service and its adapter cache.
    Logger logger = AgentLoggerFactory.getLogger(FederatedAgentService.class);
    // The cache lifetime is passed in milliseconds. The default of 24 hours becomes 86,400,000 ms.
    // Every customer and account gets a no-op metrics binder.
    return new FederatedAgentService(
        adapterFactory,
        new FederatedAdapterCache(
            TimeUnit.MILLISECONDS.convert(adapterCacheHours, TimeUnit.HOURS), logger, false),
        (customer, accountId) -> new NoOpFederatedAdapterMetricsBinder(),
        logger);
  }

  /**
   * Returns the {@link AdapterFactory} used by the agent.
   *
   * @param driversFolder The location of the custom drivers.
   * @param customAdaptersFile The custom adapters json file.
   * @param agentAdapters The agent configuration, which will specify which adapters to expose.
   * @param ipWhitelistProvider The IP whitelist provider.
   * @param portRangeWhitelistProvider The port whitelist provider.
   * @param jdbcParamProvider the class that provides jdbc metadata.
   * @return The configured adapter factory.
   */
  @Bean
  public AdapterFactory adapterFactory(
      @Value("${domo.drivers.folder}") String driversFolder,
      @Value("${domo.custom-adapters.file}") String customAdaptersFile,
      AgentAdapters agentAdapters,
      IPWhitelistProvider ipWhitelistProvider,
      PortRangeWhitelistProvider portRangeWhitelistProvider,
      JdbcParamProvider jdbcParamProvider,
      Gson gson,
      ObjectMapper mapper) {
    // domo.drivers.folder and domo.custom-adapters.file have no default values. If either property
    // is unset, the placeholder cannot be resolved and context startup fails.
    return new AdapterFactory(
        null,
        agentAdapters,
        ipWhitelistProvider,
        portRangeWhitelistProvider,
        jdbcParamProvider,
        () -> true,
        driversFolder,
        customAdaptersFile,
        gson,
        mapper);
  }
}
