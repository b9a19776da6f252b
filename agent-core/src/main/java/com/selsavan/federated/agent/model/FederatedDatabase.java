/*
 * Fixed catalog of supported databases. Each constant bundles a display name, a driver family, a
 * SQL dialect, an example connection URL with bracketed placeholders, and one or more JDBC driver
 * class names. Only the varargs constructor sets the values, and plain getters expose them.
 * toString returns the display name instead of the constant name.
 */
package com.selsavan.federated.agent.model;

import java.util.Arrays;
import java.util.List;

public enum FederatedDatabase {

  /**
   * The arguments are, in order: display name, family, dialect, example URL, then the driver class
   * names.
   */
  ATHENA(
      "Athena",
      "Athena",
      SqlDialect.PRESTO,
      "jdbc:awsathena://AwsRegion=[region];S3OutputLocation=[output-location]",
      "com.simba.athena.jdbc.Driver"),
  BIGQUERY(
      "BigQuery",
      "BigQuery",
      SqlDialect.BIGQUERY,
      "jdbc:bigquery://[Host]:[Port];ProjectId=[Project];OAuthType=[AuthValue];[Property1]=[Value1];[Property2]=[Value2];",
      "com.simba.googlebigquery.jdbc42.Driver"),
  CROSSDATA(
      "Crossdata",
      "Crossdata",
      SqlDialect.SPARKSQL,
      "jdbc:crossdata://Server=[host]:[port]",
      "com.stratio.jdbc.core.jdbc4.StratioDriver"),
  DB2(
      "DB2",
      "DB2",
      SqlDialect.DB2,
      "jdbc:db2://[host]:[port]/[db]",
      "com.ibm.db2.jcc.DB2Driver"),
  H2("H2", "H2", SqlDialect.H2, "jdbc:h2:[path]", "org.h2.Driver"),
  HANA(
      "Hana",
      "Hana",
      SqlDialect.HANA,
      "jdbc:sap://[host]:[port]",
      "com.sap.db.jdbc.Driver"),
  /**
   * Two driver class names are listed. Their order is kept in getDriverClassNames.
   */
  MYSQL(
      "MySQL",
      "MySQL",
      SqlDialect.MYSQL,
      "jdbc:mysql://[host]:[port]",
      "com.mysql.cj.jdbc.Driver",
      "com.mysql.jdbc.Driver"),
  ORACLE(
      "Oracle",
      "Oracle",
      SqlDialect.ORACLE,
      "jdbc:oracle:thin:@[host]:[port]:[db]",
      "oracle.jdbc.OracleDriver"),
  POSTGRES(
      "Postgres",
      "Postgres",
      SqlDialect.POSTGRES,
      "jdbc:postgres://[host]:[port]/[db]",
      "org.postgresql.Driver"),
  /**
   * ATHENA, PRESTO and TRINO all share the PRESTO dialect.
   */
  PRESTO(
      "Presto",
      "Presto",
      SqlDialect.PRESTO,
      "jdbc:presto://[host]:[port]/[db]",
      "com.facebook.presto.jdbc.PrestoDriver"),
  REDSHIFT(
      "Redshift",
      "Redshift",
      SqlDialect.REDSHIFT,
      "jdbc:redshift://[host]:[port]/[db]",
      "com.amazon.redshift.jdbc.Driver"),
  /**
   * This constant also has two driver class names, stored in the order written.
   */
  SNOWFLAKE(
      "Snowflake",
      "Snowflake",
      SqlDialect.SNOWFLAKE,
      "jdbc:snowflake://[host]/?db=[db]&warehouse=[warehouse]",
      "net.snowflake.client.jdbc.SnowflakeDriver",
      "com.snowflake.client.jdbc.SnowflakeDriver"),
  SQLSERVER(
      "SQLServer",
      "SQLServer",
      SqlDialect.SQLSERVER,
      "jdbc:sqlserver:[host]:[port];databaseName=[db]//",
      "com.microsoft.sqlserver.jdbc.SQLServerDriver"),
  TERADATA(
      "Teradata",
      "Teradata",
      SqlDialect.TERADATA,
      "jdbc:teradata://[host]:[port]",
      "com.teradata.jdbc.TeraDriver"),
  TRINO(
      "Trino",
      "Trino",
      SqlDialect.PRESTO,
      "jdbc:trino://[host]:[port]/[db]",
      "io.trino.jdbc.TrinoDriver"),
  VERTICA(
      "Vertica",
      "Vertica",
      SqlDialect.VERTICA,
      "jdbc:vertica://[host]:[port]/[db]",
      "com.vertica.jdbc.Driver"),
  /**
   * Name, family, URL and driver class are the same as DB2; only the dialect differs. Both
   * constants therefore print as "DB2".
   */
  WATSON(
      "DB2",
      "DB2",
      SqlDialect.WATSON,
      "jdbc:db2://[host]:[port]/[db]",
      "com.ibm.db2.jcc.DB2Driver");

  private String driverName;
  private String driverFamily;
  private List<String> driverClassNames;
  private String exampleUrl;
  private SqlDialect sqlDialect;

  /**
   * The trailing varargs let one constant list any number of driver classes. Enum constructors run
   * only when the constants are created.
   */
  FederatedDatabase(
      String driverName,
      String driverFamily,
      SqlDialect sqlDialect,
      String exampleUrl,
      String... driverClassNames) {
    this.driverName = driverName;
    this.driverFamily = driverFamily;
    // Arrays.asList returns a fixed-size list backed by the varargs array. Calling add or remove
    // on the list returned by the getter throws UnsupportedOperationException.
    this.driverClassNames = Arrays.asList(driverClassNames);
    this.exampleUrl = exampleUrl;
    this.sqlDialect = sqlDialect;
  }

  /**
   * The display name is returned, so SQLSERVER prints "SQLServer" and WATSON prints "DB2".
   */
  @Override
  public String toString() {
    return this.driverName;
  }

  public String getDriverName() {
    return driverName;
  }

  public String getDriverFamily() {
    return driverFamily;
  }

  public List<String> getDriverClassNames() {
    return driverClassNames;
  }

  public String getExampleUrl() {
    return exampleUrl;
  }

  public SqlDialect getSqlDialect() {
    return sqlDialect;
  }
}
