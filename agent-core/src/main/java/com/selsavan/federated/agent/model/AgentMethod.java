/*
 * Named constants for the kinds of agent method. Table preview and query execution each have a
 * separate _V2 constant.
 */
package com.selsavan.federated.agent.model;

public enum AgentMethod {
  GET_AGENT_INFO,
  GET_DRIVER_INFO,
  CONNECT_DRIVER,
  GET_STANDARD_CALENDAR,
  GET_DATABASE_INFO,
  GET_COLUMN_INFO,
  GET_TABLE_PREVIEW,
  EXECUTE_QUERY,
  CONNECT_ADAPTER,
  GET_ADAPTER_DATABASE_INFO,
  DISCONNECT,
  GET_TABLE_PREVIEW_V2,
  EXECUTE_QUERY_V2,
  UNKNOWN,
}
