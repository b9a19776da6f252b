/*
 * Sends a heartbeat to the server on a background thread at a fixed interval, through
 * AgentRegistrationService.reportAgentHeartbeat. The constructor turns the configured minutes into
 * milliseconds and falls back to one day when the value is under 15. When heartbeats are disabled,
 * startHeartbeat only logs a warning. Otherwise each call starts another thread that reports
 * first, then sleeps, and repeats until it is interrupted.
 */
package com.selsavan.federated.agent.service;

import com.selsavan.federated.agent.bean.AgentLoggerFactory;
import com.selsavan.federated.agent.exception.AgentHeartbeatException;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/** Service that periodically reports the agent heartbeat. */
@Service
public class AgentHeartbeatService {

  private final Logger logger = AgentLoggerFactory.getLogger(AgentHeartbeatService.class);

  private AgentRegistrationService agentRegistrationService;
  private final boolean heartbeatEnabled;
  private final long heartbeatIntervalMillis;

  @Autowired
  public AgentHeartbeatService(
      AgentRegistrationService agentRegistrationService,
      @Value("${domo.agent.heartbeat.enabled:true}") boolean heartbeatEnabled,
      @Value("${domo.agent.heartbeat.interval.minutes:1440}") int heartbeatIntervalMinutes) {
    this.agentRegistrationService = agentRegistrationService;
    this.heartbeatEnabled = heartbeatEnabled;

    // Heartbeat interval should not be lower than 15 minutes
    if (heartbeatIntervalMinutes >= 15) {
      // The long literals keep the product in long arithmetic, so large minute counts do not
      // overflow int; for example, 60 minutes gives 60 × 60000 = 3,600,000 ms.
      this.heartbeatIntervalMillis = heartbeatIntervalMinutes * 60L * 1000L;
    } else {
      logger.warn(
        "Configured heartbeat interval minutes is lower than the 15 minute minimum threshold - overriding to default of 1 day.");
      // Default to 1 day
      this.heartbeatIntervalMillis = 86400000L;
    }
  }

  public void startHeartbeat() {
    if (heartbeatEnabled) {
      Thread heartbeatThread =
          new Thread("heartbeat-thread") {
            @Override
            public void run() {
              while (true) {
                try {
                  logger.info("Reporting agent heartbeat.");
                  agentRegistrationService.reportAgentHeartbeat();
                } catch (AgentHeartbeatException e) {
                  // A failed report is only logged, so the loop carries on and tries again after
                  // the next sleep.
                  logger.warn("Error reporting agent heartbeat", e);
                }

                try {
                  Thread.sleep(heartbeatIntervalMillis);
                } catch (InterruptedException e) {
                  // Interruption during the sleep is the only way out of the loop, and it ends the
                  // thread.
                  break;
                }
              }
            }
          };
      heartbeatThread.start();
    } else {
      logger.warn("Agent heartbeat has been disabled via configuration.");
    }
  }
}
