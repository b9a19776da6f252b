package com.selsavan.federated.agent.bean;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import net.sf.jsqlparser.serialization.module.JsqlSerializerModule;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Serialization configuration for Federated V2 Agent. Provides the JSON serialization beans used
 * in place of Spring Boot's Gson autoconfiguration.
 *
 */
@Configuration
public class AgentSerializationConfig {

  /**
   * Var used to create a {@link ObjectMapper} bean in the Spring boot context so that the mapper
   * can be initialized by another bean in the Spring boot context.
   *
   * @return An {@link ObjectMapper} to be used for JSON serialization and deserialization.
   */
  @Bean
  public ObjectMapper mapper() {
    // Unknown JSON properties are ignored instead of failing deserialization. Floating-point
    // numbers are read as BigDecimal, so 0.1 stays exact rather than becoming a double.
    return new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .configure(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS, true)
        .registerModule(new JsqlSerializerModule());
  }

  /**
   * Var used to create a {@link Gson} bean in the Spring boot context so that the object can be
   * initialized by another bean in the Spring boot context.
   *
   * @return An {@link Gson} to be used for JSON serialization and deserialization.
   */
  @Bean
  public Gson gson() {
    // A plain Gson with default settings. This bean stands in for the excluded
    // GsonAutoConfiguration.
    return new Gson();
  }
}
