/*
 * Keeps the loaded JDBC Driver and combines its runtime class name and version with a
 * subclass-supplied family and example URL to describe the driver as a JdbcDriver.
 */
package com.selsavan.federated.agent.adapter.jdbc;

import com.selsavan.federated.agent.adapter.AdapterMetadata;
import com.selsavan.federated.agent.model.JdbcDriver;

import java.sql.Driver;
import java.util.List;

public abstract class JDBCDriverAdapterMetadata implements AdapterMetadata {

  private final Driver driver;

  public JDBCDriverAdapterMetadata(final Driver driver) {
    this.driver = driver;
  }

  @Deprecated
  protected abstract String getDriverFamily();

  @Deprecated
  protected abstract String getExampleUrl();

  public abstract List<String> getDriverClassNames();

  @Deprecated
  public JdbcDriver getJdbcDriver() {
    final JdbcDriver jdbcDriver = new JdbcDriver();
    // Takes the name from the driver instance's runtime class, not from getDriverClassNames.
    jdbcDriver.setDriverClassName(driver.getClass().getName());
    jdbcDriver.setMajorVersion(driver.getMajorVersion());
    jdbcDriver.setMinorVersion(driver.getMinorVersion());
    jdbcDriver.setDriverFamily(getDriverFamily());
    jdbcDriver.setExampleUrl(getExampleUrl());
    return jdbcDriver;
  }
}
