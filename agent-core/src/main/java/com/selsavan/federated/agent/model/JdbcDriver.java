/*
 * JSON-bound record of one JDBC driver: its family, class name, version numbers and example URL.
 * Equality and hashing depend only on the family. prettyFormat builds a one-line summary from the
 * family, class name and version.
 */
package com.selsavan.federated.agent.model;

import com.selsavan.bedrock.i18n.annotation.LocalizationIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

@LocalizationIgnore
@JsonIgnoreProperties(ignoreUnknown = true)
public class JdbcDriver {

  private String driverFamily;
  private String driverClassName;
  /**
   * Because these are primitive ints, they read 0 when the JSON omits them.
   */
  private int majorVersion;
  private int minorVersion;
  private String exampleUrl;

  /**
   * Jackson uses this constructor and then calls the setters.
   */
  public JdbcDriver() {}

  public JdbcDriver(
      String driverFamily,
      String driverClassName,
      int majorVersion,
      int minorVersion,
      String exampleUrl) {
    this.driverFamily = driverFamily;
    this.driverClassName = driverClassName;
    this.majorVersion = majorVersion;
    this.minorVersion = minorVersion;
    this.exampleUrl = exampleUrl;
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

  public int getMajorVersion() {
    return majorVersion;
  }

  public void setMajorVersion(int majorVersion) {
    this.majorVersion = majorVersion;
  }

  public int getMinorVersion() {
    return minorVersion;
  }

  public void setMinorVersion(int minorVersion) {
    this.minorVersion = minorVersion;
  }

  public String getExampleUrl() {
    return exampleUrl;
  }

  public void setExampleUrl(String exampleUrl) {
    this.exampleUrl = exampleUrl;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The getClass comparison makes an instance of a subclass unequal to a plain JdbcDriver, even
    // when both have the same family.
    if (o == null || getClass() != o.getClass()) return false;

    JdbcDriver that = (JdbcDriver) o;

    // Only database family is compared.
    return Objects.equals(driverFamily, that.driverFamily);
  }

  /**
   * The hash uses only the family, which keeps it consistent with equals. Two MySQL drivers with
   * different class names or versions therefore land on the same key, and a HashSet keeps only one
   * of them.
   */
  @Override
  public int hashCode() {
    return Objects.hash(driverFamily);
  }

  /**
   * This produces family:class[major.minor]. For example, "MySQL", "com.mysql.cj.jdbc.Driver", 8
   * and 0 give "MySQL:com.mysql.cj.jdbc.Driver[8.0]". A null family throws a NullPointerException
   * from the StringBuilder constructor, while a null class name is appended as the text null.
   */
  public String prettyFormat() {
    return new StringBuilder(driverFamily)
        .append(":")
        .append(driverClassName)
        .append("[")
        .append(majorVersion)
        .append(".")
        .append(minorVersion)
        .append("]")
        .toString();
  }
}
