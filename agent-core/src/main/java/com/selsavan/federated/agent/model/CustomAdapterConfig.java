/*
 * JSON-bound wrapper around a single custom adapter definition. The nested static AdapterConfig
 * holds the adapter's name, type, SQL dialect, driver class, JDBC URL prefix and accepted
 * authentication types. Both classes ignore unknown JSON properties and are filled through
 * setters.
 */
package com.selsavan.federated.agent.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomAdapterConfig {

  private AdapterConfig customAdapter;

  public AdapterConfig getCustomAdapter() {
    return customAdapter;
  }

  public void setCustomAdapter(AdapterConfig customAdapter) {
    this.customAdapter = customAdapter;
  }

  /**
   * These are the authentication kinds that AdapterConfig lists as accepted. A JSON value that
   * matches none of them fails to deserialize.
   */
  public static enum AuthenticationType {
    TOKEN,
    PASSWORD,
    JDBC
  }

  /**
   * The class is static, so Jackson can create it without an enclosing CustomAdapterConfig
   * instance.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class AdapterConfig {
    private String adapterName;
    private String adapterType;
    private SqlDialect sqlDialect;
    private String driverClassName;
    /**
     * This default stays when the JSON omits the field. Any value in the JSON, including an
     * explicit null, replaces it through the setter.
     */
    private String jdbcDriverPrefix = "jdbc:federated://";
    private List<AuthenticationType> authenticationTypes;

    public String getAdapterName() {
      return adapterName;
    }

    public void setAdapterName(String adapterName) {
      this.adapterName = adapterName;
    }

    public String getAdapterType() {
      return adapterType;
    }

    public void setAdapterType(String adapterType) {
      this.adapterType = adapterType;
    }

    public SqlDialect getSqlDialect() {
      return sqlDialect;
    }

    public void setSqlDialect(SqlDialect sqlDialect) {
      this.sqlDialect = sqlDialect;
    }

    public String getDriverClassName() {
      return driverClassName;
    }

    public void setDriverClassName(String driverClassName) {
      this.driverClassName = driverClassName;
    }

    public String getJdbcDriverPrefix() {
      return jdbcDriverPrefix;
    }

    public void setJdbcDriverPrefix(String jdbcDriverPrefix) {
      this.jdbcDriverPrefix = jdbcDriverPrefix;
    }

    public List<AuthenticationType> getAuthenticationTypes() {
      return authenticationTypes;
    }

    public void setAuthenticationTypes(List<AuthenticationType> authenticationTypes) {
      this.authenticationTypes = authenticationTypes;
    }
  }
}
