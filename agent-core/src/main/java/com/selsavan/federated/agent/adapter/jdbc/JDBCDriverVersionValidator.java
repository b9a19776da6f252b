/*
 * Checks a JDBC driver's reported version against a minimum of major, optional minor and optional
 * revision, and caches the outcome in instance fields. verifyDriverVersion opens a connection only
 * while no version is cached, and checks only while no outcome is cached. On failure it invokes
 * the callback once and throws. checkCachedDriverVersion just rethrows a cached failure without
 * any connection.
 */
package com.selsavan.federated.agent.adapter.jdbc;

import com.selsavan.federated.agent.exception.AgentNotConnectedException;
import com.selsavan.federated.agent.util.QueryContextHolder;
import com.selsavan.federated.agent.util.Stopwatch;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JDBCDriverVersionValidator {
   protected Logger logger = LoggerFactory.getLogger(getClass());
  private final String driverType;
  private final int minimumMajorVersion;
  private final Integer minimumMinorVersion;
  private final Integer minimumRevision;
  /**
   * Null means not yet checked; TRUE or FALSE is the cached outcome that later calls reuse.
   */
  protected Boolean driverVersionValid;
  protected String driverVersion;

  public JDBCDriverVersionValidator(String driverType, int minimumMajorVersion, Integer minimumMinorVersion, Integer minimumRevision) {
    this.driverType = driverType;
    this.minimumMajorVersion = minimumMajorVersion;
    this.minimumMinorVersion = minimumMinorVersion;
    this.minimumRevision = minimumRevision;
  }

  /**
   * Copies only the minimum-version settings; the cached version and outcome start empty, so the
   * copy checks again.
   */
  public JDBCDriverVersionValidator(JDBCDriverVersionValidator toClone) {
    this.driverType = toClone.driverType;
    this.minimumMajorVersion = toClone.minimumMajorVersion;
    this.minimumMinorVersion = toClone.minimumMinorVersion;
    this.minimumRevision = toClone.minimumRevision;
  }

  public void verifyDriverVersion(Supplier<Connection> connectionSupplier, InvalidVersionCallback invalidVersionCallback) throws AgentNotConnectedException {
    if(null == driverVersionValid) {
      try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("VerifyDriverVersion")) {
        if (null == driverVersion) {
          try (Connection connection = connectionSupplier.get()) {
            driverVersion = connection.getMetaData().getDriverVersion();
          } catch (SQLException e) {
            throw new AgentNotConnectedException("Error retrieving connection metadata and driver version", e);
          }
        }

        try {
          // Example: "4.2.1" parses to 4, 2, 1, while "42" gives minor and revision 0. A part such
          // as "2-beta" fails parseInt and is handled as unsupported below.
          String[] driverVersionParts = driverVersion.split("\\.");
          int major = Integer.parseInt(driverVersionParts[0]);
          int minor = driverVersionParts.length > 1 ? Integer.parseInt(driverVersionParts[1]) : 0;
          int revision = driverVersionParts.length > 2 ? Integer.parseInt(driverVersionParts[2]) : 0;

          // A null minimum minor skips both minor and revision checks. With minimum 4.2, "4.1.9"
          // fails while "4.2.0" and "5.0" pass.
          if (major < minimumMajorVersion ||
              (major == minimumMajorVersion && null != minimumMinorVersion && minor < minimumMinorVersion) ||
              (major == minimumMajorVersion && null != minimumMinorVersion && minor == minimumMinorVersion && null != minimumRevision && revision < minimumRevision)) {
            driverVersionValid = Boolean.FALSE;
            invalidVersionCallback.invoke();
            throw new AgentNotConnectedException(String.format("Unsupported " + driverType + " JDBC driver version: %s, please update to " + formatMinimumVersion() + " or newer.", driverVersion));
          }
          driverVersionValid = Boolean.TRUE;
        } catch (NumberFormatException e) {
          logger.error("Could not parse JDBC driver version to determine if supported - aborting connection.");
          driverVersionValid = Boolean.FALSE;
          invalidVersionCallback.invoke();
          throw new AgentNotConnectedException(String.format("Unsupported " + driverType + " JDBC driver version: %s, please update to " + formatMinimumVersion() + " or newer.", driverVersion));
        }
      }
    } else if (Boolean.FALSE.equals(driverVersionValid)) {
      throw new AgentNotConnectedException(String.format("Unsupported " + driverType + " JDBC driver version: %s, please update to " + formatMinimumVersion() + " or newer.", driverVersion));
    }
  }

  public void checkCachedDriverVersion() throws AgentNotConnectedException {
    // An unchecked (null) state passes; only a cached FALSE throws.
    if(Boolean.FALSE.equals(driverVersionValid)) {
      throw new AgentNotConnectedException(String.format("Unsupported " + driverType + " JDBC driver version: %s, please update to " + formatMinimumVersion() + " or newer.", driverVersion));
    }
  }

  /**
   * The revision is shown only when a minor is set: (4, null, 3) formats as "4", and (4, 2, 3) as
   * "4.2.3".
   */
  private String formatMinimumVersion() {
    StringBuilder buffer = new StringBuilder();
    buffer.append(minimumMajorVersion);
    if(null != minimumMinorVersion) {
      buffer.append(".").append(minimumMinorVersion);
      if(null != minimumRevision) {
        buffer.append(".").append(minimumRevision);
      }
    }
    return buffer.toString();
  }

  public interface InvalidVersionCallback {
    void invoke();
  }
}
