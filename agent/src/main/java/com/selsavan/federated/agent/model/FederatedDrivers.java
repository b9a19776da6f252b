/*
 * Jackson model for a list of custom drivers, each holding a family, driver class name, example
 * URL and SQL dialect. Unknown JSON fields are ignored at both levels, so extra server-side fields
 * do not break parsing.
 */
package com.selsavan.federated.agent.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.beans.ConstructorProperties;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FederatedDrivers {

  /**
   * Null when the JSON has no customDrivers field, since there is no initializer.
   */
  private List<FederatedDriver> customDrivers;

  public List<FederatedDriver> getCustomDrivers() {
    return customDrivers;
  }

  public void setCustomDrivers(List<FederatedDriver> customDrivers) {
    this.customDrivers = customDrivers;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class FederatedDriver {
    private String driverFamily;
    private String driverClassName;
    private String exampleUrl;
    private SqlDialect sqlDialect;


    /**
     * Jackson matches constructor parameters by the names listed here, so the JSON field
     * driverName is read into driverFamily, while the other three names match their fields; a
     * missing field leaves that parameter null.
     */
    @ConstructorProperties({"driverName", "driverClassName", "exampleUrl", "sqlDialect"})
    public FederatedDriver(String driverFamily, String driverClassName, String exampleUrl, SqlDialect sqlDialect) {
      this.driverFamily = driverFamily;
      this.driverClassName = driverClassName;
      this.exampleUrl = exampleUrl;
      this.sqlDialect = sqlDialect;
    }

    public String getDriverFamily() {
      return driverFamily;
    }

    public void setDriverFamily(String driverFamily) {
      this.driverFamily = driverFamily;
    }

    public String getDriverClassName() {
      return driverClassName;
    }

    public void setDriverClassName(String driverClassName) {
      this.driverClassName = driverClassName;
    }

    public String getExampleUrl() {
      return exampleUrl;
    }

    public void setExampleUrl(String exampleUrl) {
      this.exampleUrl = exampleUrl;
    }

    public SqlDialect getSqlDialect() {
      return sqlDialect;
    }

    public void setSqlDialect(SqlDialect sqlDialect) {
      this.sqlDialect = sqlDialect;
    }
  }
}
