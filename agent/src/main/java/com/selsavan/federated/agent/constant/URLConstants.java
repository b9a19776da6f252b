package com.selsavan.federated.agent.constant;

/**
 * URLConstants class has all the webserver URLs
 *
 */
public final class URLConstants {

  /**
   * Holder of path constants only, so it is never instantiated.
   */
  private URLConstants() {
  }

  // Url to register agent or get agent status
  public static final String AGENT_REGISTRATION_ENDPOINT = "/api/federated/v1/agents";

  /**
   * The placeholder is the path segment after agents/ and is filled in with String.format.
   */
  public static final String AGENT_HEARTBEAT_ENDPOINT = "/api/federated/v1/agents/%s/heartbeat";

  // URL of app to get pusher's key
  public static final String FEDERATED_PUSHER_KEY_URL = "/api/federated/pusher/key";

  public static final String FEDERATED_PUSHER_CUSTOMER_ID = "/api/federated/pusher/key";

  // URL for agent to authenticate on the domo side
  public static final String FEDERATED_PUSHER_AUTH_URL = "/api/federated/v2/pusher/auth";

  // Url to check if the agent has subscribed to agent channel
  public static final String PUSHER_SUBSCRIBED_URL = "/api/federated/v2/pusher/subscribed";

  // Url to send responses over pusher
  public static final String PUSHER_RESPONSE_URL = "/api/federated/v2/pusher/agents/%s/responses/%s";

  // Url to check if the request is being waiting on the domo side
  public static final String PUSHER_REQUEST_WAITING_URL = "/api/federated/v2/pusher/agents/%s/request/%s";

  public static final String CUSTOMER_MAPPING_URL = "/api/content/v1/customers/current";
}
