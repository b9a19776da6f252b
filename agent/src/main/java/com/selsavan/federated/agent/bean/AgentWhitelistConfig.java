package com.selsavan.federated.agent.bean;

import com.selsavan.federated.agent.adapter.IPWhitelistProvider;
import com.selsavan.federated.agent.adapter.PortRangeWhitelistProvider;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Contains IP whitelist configuration for the Federated V2 agent.
 *
 */
@Configuration
public class AgentWhitelistConfig {

  private final Logger logger = AgentLoggerFactory.getLogger(AgentWhitelistConfig.class);

  /**
   * Returns the {@link IPWhitelistProvider} to be used by the agent. Whitelist value is pulled from
   * the "domo.agent.ipWhitelist" application property, with an expected comma-delimited list of IP
   * addresses or partial addresses. If no whitelist is provided, an empty list provider is
   * returned.
   *
   * @param ipWhitelistString The comma-delimited set of whitelisted IPs.
   * @return A provider of the configured IP whitelist.
   */
  @Bean
  public IPWhitelistProvider ipWhitelistProvider(
      @Value("${domo.agent.ipWhitelist:#{null}}") String ipWhitelistString) {
    final List<String> whitelist;
    // The value is null only when the property is absent. An empty value still goes through the
    // split and produces an empty list.
    if (null != ipWhitelistString) {
      // Entries are trimmed and blank ones dropped. For example, "10.1, ,10.2.3 " becomes ["10.1",
      // "10.2.3"]. No other validation is done on the entries.
      whitelist =
          Arrays.stream(ipWhitelistString.split(","))
              .map(ipWhitelistPart -> ipWhitelistPart.trim())
              .filter(ipWhitelistPart -> !StringUtils.isAllBlank(ipWhitelistPart))
              .collect(Collectors.toList());

      logger.info("Using IP whitelist: " + Joiner.on(", ").join(whitelist));
    } else {
      logger.info("IP whitelist not configured.");
      whitelist = new ArrayList<>();
    }

    // Every call returns the same list instance that was built at startup.
    return () -> whitelist;
  }

  /**
   * Returns the {@link PortRangeWhitelistProvider} to be used by the agent. Whitelist value is
   * pulled from the "domo.agent.portWhitelist" application property, with an expected comma-
   * delimited list of port range values. Range values can be specified as singular port numbers
   * (ie: "5433") or ranges using a dash (ie "5433-5490"). If no whitelist is provided, an empty
   * list provider is returned.
   *
   * @param portWhitelistString The comma-delimited set of whitelisted port ranges.
   * @return A provider of the configured port range whitelist.
   */
  @Bean
  public PortRangeWhitelistProvider portWhitelistProvider(
      @Value("${domo.agent.portWhitelist:#{null}}") String portWhitelistString) {
    final List<PortRangeWhitelistProvider.PortRange> whitelist;
    if (null != portWhitelistString) {
      // Blank entries are dropped before parsing. A single number N becomes the range N to N, and
      // "L-U" becomes L to U. For example, "5433, 5440-5450" gives (5433, 5433) and (5440, 5450).
      whitelist =
          Arrays.stream(portWhitelistString.split(","))
              .filter(ipWhitelistPart -> !StringUtils.isAllBlank(ipWhitelistPart))
              .map(
                  portWhitelistPart -> {
                    try {
                      // "1-2-3" yields three parts and is rejected. "-5" yields an empty first
                      // part, which fails integer parsing.
                      String[] portRangeParts = portWhitelistPart.trim().split("-");
                      if (portRangeParts.length == 1) {
                        Integer port = Integer.valueOf(portRangeParts[0].trim());
                        return new PortRangeWhitelistProvider.PortRange(port, port);
                      } else if (portRangeParts.length == 2) {
                        Integer lowerPort = Integer.valueOf(portRangeParts[0].trim());
                        Integer upperPort = Integer.valueOf(portRangeParts[1].trim());
                        return new PortRangeWhitelistProvider.PortRange(lowerPort, upperPort);
                      } else {
                        throw new IllegalArgumentException(
                            "Whitelist ports must be a comma-delimited set of integers, "
                                + "or ranges denoted by a dash (ex: 1,2-4). Provided: "
                                + portWhitelistString);
                      }
                    } catch (NumberFormatException ex) {
                      // A parse failure is rethrown with the whole property value in the message.
                      // It is thrown during bean creation, so the application does not start.
                      throw new IllegalArgumentException(
                          "Whitelist ports must be a comma-delimited set of integers, "
                              + "or ranges denoted by a dash (ex: 1,2-4). Provided: "
                              + portWhitelistString);
                    }
                  })
              .collect(Collectors.toList());

      logger.info("Using port range whitelist: " + Joiner.on(", ").join(whitelist));
    } else {
      logger.info("Port range whitelist not configured.");
      whitelist = new ArrayList<>();
    }

    return () -> whitelist;
  }
}
