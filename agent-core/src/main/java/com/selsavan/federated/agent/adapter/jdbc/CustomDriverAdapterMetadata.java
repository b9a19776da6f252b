/*
 * Answers the adapter's descriptive queries by reading the same AdapterConfig that
 * CustomDriverAdapter uses, so name, type, driver class and URL prefix all follow the config. The
 * supported provider list is derived from the configured authentication types.
 */
package com.selsavan.federated.agent.adapter.jdbc;

import com.selsavan.federated.agent.model.CustomAdapterConfig;
import com.selsavan.federated.agent.model.FederatedProvider;

import java.sql.Driver;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomDriverAdapterMetadata extends
    com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterMetadata {

  private CustomAdapterConfig.AdapterConfig adapterConfig;

  public CustomDriverAdapterMetadata(Driver driver, CustomAdapterConfig.AdapterConfig ac) {
    super(driver);
    adapterConfig = ac;
  }

  @Override
  public List<String> getDriverClassNames() {
    // A single-element list holding the one configured driver class.
    return Arrays.asList(adapterConfig.getDriverClassName());
  }

  @Override
  public String getAdapterName() {
    return adapterConfig.getAdapterName();
  }

  @Override
  public String getAdapterType() {
    return adapterConfig.getAdapterType();
  }

  @Override
  public List<FederatedProvider> getSupportedFederatedProviders() {
    // The order is fixed as PASSWORD, TOKEN, JDBC whatever the config order. For example, {TOKEN,
    // PASSWORD} yields [custom-federated, custom-federated-token]. A null authentication set would
    // throw here, which initialize guards against.
    final List<FederatedProvider> fedProviders = new ArrayList<>();

    if (adapterConfig.getAuthenticationTypes().contains(
        CustomAdapterConfig.AuthenticationType.PASSWORD)) {
      fedProviders.add(new FederatedProvider("custom-federated", "Username/Password"));
    }
    if (adapterConfig.getAuthenticationTypes().contains(
        CustomAdapterConfig.AuthenticationType.TOKEN)) {
      fedProviders.add(
          new FederatedProvider("custom-federated-token", "AuthToken"));
    }
    if (adapterConfig.getAuthenticationTypes().contains(
        CustomAdapterConfig.AuthenticationType.JDBC)) {
      fedProviders.add(new FederatedProvider("domo-federateddata", "JDBC"));
    }

    return fedProviders;
  }

  @Override
  @Deprecated
  protected String getDriverFamily() {
    return adapterConfig.getAdapterName();
  }

  @Override
  @Deprecated
  protected String getExampleUrl() {
    return adapterConfig.getJdbcDriverPrefix() + "<host>:<port>/<database>";
  }

  @Override
  public String getAdapterClass() {
    return CustomDriverAdapter.class.getName();
  }

  @Override
  public int getDefaultPort() {
    // -1 is returned because a config-driven adapter has no built-in port.
    return -1;
  }

  @Override
  public boolean isWhitelistingSupported() {
    return true;
  }
}
