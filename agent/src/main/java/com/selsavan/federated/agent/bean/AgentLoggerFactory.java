package com.selsavan.federated.agent.bean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loggers for the agent's classes. Works without Spring, since main calls it before the context
 * exists.
 */
public final class AgentLoggerFactory {

  private AgentLoggerFactory() {
  }

  public static Logger getLogger(Class<?> clazz) {
    return LoggerFactory.getLogger(clazz);
  }
}
