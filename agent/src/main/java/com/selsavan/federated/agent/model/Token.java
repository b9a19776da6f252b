/*
 * Source of header names and values that carry an authentication credential.
 */
package com.selsavan.federated.agent.model;

import java.util.Map;

public interface Token {

  Map<String, String> getTokenHeaders();
}
