package com.selsavan.federated.agent.bean;

import com.selsavan.federated.agent.http.HttpService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.ExecutorService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/** Used to configure the HttpService using Spring Boot. */
@Configuration
public class HttpServiceConfiguration {

  /**
   * Returns the service used for HTTP calls.
   *
   * @param domoProxyConfiguration The proxy configuration to use.
   * @param apacheHttpExecutor The executor service for the HTTP client.
   * @param mapper The JSON object mapper to use.
   * @return The HTTP service.
   */
  @Bean
  public HttpService httpService(
      DomoProxyConfiguration domoProxyConfiguration,
      ExecutorService apacheHttpExecutor,
      ObjectMapper mapper) {
    // The proxy settings are bound from the domo.proxy.* properties. The mapper is the shared bean
    // that ignores unknown properties and reads floats as BigDecimal.
    return new HttpService(domoProxyConfiguration, apacheHttpExecutor, mapper);
  }
}
