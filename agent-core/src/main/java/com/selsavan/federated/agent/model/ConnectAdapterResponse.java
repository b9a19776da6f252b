/*
 * JSON-bound response holding two strings, the adapter and its source type. Jackson fills it
 * through the implicit no-argument constructor and the setters, and ignores unknown properties.
 */
package com.selsavan.federated.agent.model;

import com.selsavan.bedrock.i18n.annotation.LocalizationIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@LocalizationIgnore
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConnectAdapterResponse {
  private String adapter;
  private String sourceType;

  public String getAdapter() {
    return adapter;
  }

  public void setAdapter(String adapter) {
    this.adapter = adapter;
  }

  public String getSourceType() {
    return sourceType;
  }

  public void setSourceType(String sourceType) {
    this.sourceType = sourceType;
  }
}
