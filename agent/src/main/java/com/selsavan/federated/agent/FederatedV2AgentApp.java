/*
 * Starts a Spring context with no web server, then fetches beans and runs their setup in a fixed
 * order: authentication, adapter factory and encryption are initialized, the agent connection is
 * opened, and heartbeats are started. The main thread then sleeps so the process stays up while
 * other threads work. Any exception from startup, or an interrupt of that sleep, is logged and
 * ends the process with exit status 1.
 */
package com.selsavan.federated.agent;

import com.selsavan.federated.agent.adapter.AdapterFactory;
import com.selsavan.federated.agent.bean.AgentLoggerFactory;
import com.selsavan.federated.agent.bean.DomoProxyConfiguration;
import com.selsavan.federated.agent.model.AgentAdapters;
import com.selsavan.federated.agent.service.AgentConnectionService;
import com.selsavan.federated.agent.service.AgentHeartbeatService;
import com.selsavan.federated.agent.service.AuthenticationService;
import com.selsavan.federated.agent.service.EncryptionService;
import com.google.common.base.Joiner;

import java.io.File;

import org.slf4j.Logger;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.gson.GsonAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;

/** Entry point for Federated V2 Execution Agent. */
@SpringBootApplication(
    scanBasePackages = "com.selsavan.federated",
    exclude = {
      GsonAutoConfiguration.class
    } /* Exclude Spring's Gson autoconfiguration; the Gson bean is defined locally. */)
@Configuration
@EnableConfigurationProperties({
  // Both classes are bound from properties and registered as beans, which is how AgentAdapters
  // reaches the adapterFactory bean and DomoProxyConfiguration reaches the httpService bean.
  DomoProxyConfiguration.class, /* Proxy configuration for Domo connection. */
  AgentAdapters.class /* Agent Adapter configuration. */
})
public class FederatedV2AgentApp {

  /**
   * Main Method. Basic startup.
   *
   * @param args The arguments to pass in.
   */
  public static void main(String[] args) {
    final Logger logger = AgentLoggerFactory.getLogger(FederatedV2AgentApp.class);
    // The classpath is read, split and joined only when debug logging is on, so normal startup
    // skips that string work.
    if (logger.isDebugEnabled()) {
      logger.debug("Classpath entries: ");
      String classpath = System.getProperty("java.class.path");
      // File.pathSeparator is the platform separator, for example ":" on Unix and ";" on Windows.
      String[] classPathValues = classpath.split(File.pathSeparator);
      logger.debug("Classpath entries: \n\t" + Joiner.on(", \n\t").join(classPathValues));
    }

    try {
      // The args are passed to Spring, so command-line options such as --domo.drivers.folder=/x
      // can override property values.
      ConfigurableApplicationContext applicationContext =
          new SpringApplicationBuilder(FederatedV2AgentApp.class)
              .web(WebApplicationType.NONE)
              .run(args);

      // Initialize the authentication service.
      AuthenticationService authenticationService =
          applicationContext.getBean("devTokenAuthenticationService", AuthenticationService.class);
      authenticationService.initialize();

      // Initialize the adapter factory.
      AdapterFactory adapterFactory =
          applicationContext.getBean("adapterFactory", AdapterFactory.class);
      adapterFactory.initialize();

      // Initialize the encryption service.
      EncryptionService encryptionService =
          applicationContext.getBean("encryptionService", EncryptionService.class);
      encryptionService.initialize();

      // Establish the agent connection.
      AgentConnectionService connectionService =
          applicationContext.getBean(AgentConnectionService.class);
      // This call is reached only if all three initialize calls returned; a throw from any of them
      // goes straight to the catch block.
      connectionService.connect();

      // Start sending heartbeats.
      AgentHeartbeatService heartbeatService =
          applicationContext.getBean(AgentHeartbeatService.class);
      heartbeatService.startHeartbeat();

      // Inactivate main thread while application runs.
      Thread.sleep(Long.MAX_VALUE);
    } catch (Exception e) {
      logger.error("Startup Error", e);
      // System.exit ends the JVM even if threads started by the context are still running.
      System.exit(1);
    }
  }
}
