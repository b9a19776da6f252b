/*
 * Runs a JDBC adapter whose name, type, driver class, URL prefix, authentication types and SQL
 * dialect all come from one AdapterConfig entry instead of fixed code. The constructor stores the
 * config and then builds metadata from it. initialize checks that the required config fields are
 * present, reporting every gap at once, before handing over to the parent's initialize. Connection
 * URLs for the two custom provider types are built from the configured prefix, and other types go
 * to the parent. The SQL translator is picked from the configured dialect. Clones share the same
 * config object.
 */
package com.selsavan.federated.agent.adapter.jdbc;

import com.selsavan.federated.agent.adapter.AllowedInternalConnectionProvider;
import com.selsavan.federated.agent.adapter.IPWhitelistProvider;
import com.selsavan.federated.agent.adapter.JdbcParamProvider;
import com.selsavan.federated.agent.adapter.PortRangeWhitelistProvider;
import com.selsavan.federated.agent.exception.AgentIllegalConnectionException;
import com.selsavan.federated.agent.exception.AgentRequestException;
import com.selsavan.federated.agent.model.CustomAdapterConfig;
import com.selsavan.federated.agent.translation.SqlDialectTranslator;
import com.selsavan.federated.agent.translation.bigquery.BigQueryTranslator;
import com.selsavan.federated.agent.translation.domo.DomoSQLTranslator;
import com.selsavan.federated.agent.translation.druid.DruidTranslator;
import com.selsavan.federated.agent.translation.h2.H2Translator;
import com.selsavan.federated.agent.translation.hana.HanaTranslator;
import com.selsavan.federated.agent.translation.ibm.db2.DB2Translator;
import com.selsavan.federated.agent.translation.ibm.watson.WatsonTranslator;
import com.selsavan.federated.agent.translation.mysql.MySqlTranslator;
import com.selsavan.federated.agent.translation.oracle.OracleTranslator;
import com.selsavan.federated.agent.translation.postgres.PostgresTranslator;
import com.selsavan.federated.agent.translation.presto.PrestoTranslator;
import com.selsavan.federated.agent.translation.redshift.RedshiftTranslator;
import com.selsavan.federated.agent.translation.snowflake.SnowflakeTranslator;
import com.selsavan.federated.agent.translation.sparksql.SparkSqlTranslator;
import com.selsavan.federated.agent.translation.sqlserver.SqlServerTranslator;
import com.selsavan.federated.agent.translation.teradata.TeradataTranslator;
import com.selsavan.federated.agent.translation.vertica.VerticaTranslator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CustomDriverAdapter extends JDBCDriverAdapter<CustomDriverAdapterMetadata,
    JDBCDriverAdapterRepository, SqlDialectTranslator> {

  /**
   * Read by URL building, translator selection and metadata creation. The copy constructor shares
   * this reference rather than copying the object.
   */
  private CustomAdapterConfig.AdapterConfig adapterConfig;

  public CustomDriverAdapter(final CustomAdapterConfig.AdapterConfig ac) {
    adapterConfig = ac;
    // getNewAdapterMetadata reads adapterConfig, so adapterConfig has to be set before the
    // metadata is created.
    setAdapterMetadata(getNewAdapterMetadata());
  }

  /**
   * Used by clone(). The copy points at the same AdapterConfig instance as the source.
   */
  protected CustomDriverAdapter(final CustomDriverAdapter cda) {
    super(cda);
    adapterConfig = cda.adapterConfig;
  }

  @Override
  public boolean initialize(ClassLoader classLoader, AdapterConnectionPoolProperties poolProps,
      IPWhitelistProvider ipwlProvider, PortRangeWhitelistProvider portRangeWhitelistProvider,
      JdbcParamProvider jdbcParamProvider,
      AllowedInternalConnectionProvider allowedInternalConnectionProvider, Gson gson,
      ObjectMapper mapper) {
    // Every missing property name is gathered here, so one exception can name all of them instead
    // of failing on the first.
    final List<String> missing = new ArrayList<>();

    // Log each property for debugging and collect the ones that are missing
    checkStringProperty("adapterName", adapterConfig.getAdapterName(), missing);
    checkStringProperty("adapterType", adapterConfig.getAdapterType(), missing);
    checkStringProperty("driverClassName", adapterConfig.getDriverClassName(), missing);
    checkStringProperty("jdbcDriverPrefix", adapterConfig.getJdbcDriverPrefix(), missing);

    // sqlDialect is an enum rather than a string, so it is only checked for null and skips the
    // blank check.
    if (adapterConfig.getSqlDialect() == null) {
      missing.add("sqlDialect");
    } else {
      logger.debug("Custom adapter property 'sqlDialect': " + adapterConfig.getSqlDialect());
    }

    // Must be non-null and non-empty because the metadata calls contains() on this collection to
    // build its provider list, and an empty set would offer no way to connect.
    if (adapterConfig.getAuthenticationTypes() == null
        || adapterConfig.getAuthenticationTypes().isEmpty()) {
      missing.add("authenticationTypes");
    } else {
      logger.debug(
          "Custom adapter property 'authenticationTypes': " + adapterConfig.getAuthenticationTypes());
    }

    // For example, a config lacking driverClassName and sqlDialect throws with "[driverClassName,
    // sqlDialect]", and super.initialize is never reached.
    if (!missing.isEmpty()) {
      throw new RuntimeException(
          "Could not initialize custom adapter. File customAdapters.json is missing properties: "
              + missing);
    }

    return super.initialize(classLoader, poolProps, ipwlProvider, portRangeWhitelistProvider,
        jdbcParamProvider, allowedInternalConnectionProvider, gson, mapper);
  }

  /**
   * Little helper to make the above initialize step cleaner. Checks if given string property is
   * null or blank, and logs out the result of this check for debugging.
   *
   * @param propName      - name of string prop, used in logging (just so we know which one we were
   *                      looking at)
   * @param propValue     - our string property that we are checking.
   * @param missingFields - after the above check, if the value is indeed null / blank, we add it
   *                      to a list of fields missing (reported at the very end so we know what
   *                      fields need to be set)
   */
  private void checkStringProperty(final String propName, final String propValue,
      final List<String> missingFields) {
    // StringUtils.isBlank is true for null, "" and whitespace-only values, so "  " is counted as
    // missing.
    if (!StringUtils.isBlank(propValue)) {
      logger.debug("Custom adapter property '" + propName + "': " + propValue);
    } else {
      missingFields.add(propName);
    }
  }

  @Override
  protected String constructJDBCURL(
      final String dataProviderType,
      final Map<String, String> configurations) throws AgentRequestException {
    // These two ids are the ones CustomDriverAdapterMetadata advertises for PASSWORD and TOKEN.
    // The JDBC provider id "domo-federateddata" falls through to the parent.
    if (dataProviderType.equals("custom-federated")) {
      return constructCustomFederatedURL(configurations);
    } else if (dataProviderType.equals("custom-federated-token")) {
      return constructCustomFederatedTokenURL(configurations);
    } else {
      return super.constructJDBCURL(dataProviderType, configurations);
    }
  }

  private String constructCustomFederatedURL(
      final Map<String, String> configurations) throws AgentIllegalConnectionException {
    // The URL starts with the configured prefix, and the builder is set to hostOptional and
    // databaseIgnored.
    return new JDBCUrlBuilder(adapterConfig.getJdbcDriverPrefix())
        .hostOptional()
        .databaseIgnored()
        .build(configurations);
  }

  private String constructCustomFederatedTokenURL(
      final Map<String, String> configurations) throws AgentIllegalConnectionException {
    // Same as the password variant, except that portIgnored is also set, so any port in the
    // configurations is left out of the token URL.
    return new JDBCUrlBuilder(adapterConfig.getJdbcDriverPrefix())
        .hostOptional()
        .databaseIgnored()
        .portIgnored()
        .build(configurations);
  }

  @Override
  protected CustomDriverAdapterMetadata getNewAdapterMetadata() {
    // The metadata gets the same config reference, which is why the constructor must set
    // adapterConfig first.
    return new CustomDriverAdapterMetadata(this.driver, adapterConfig);
  }

  @Override
  protected JDBCDriverAdapterRepository getNewAdapterRepository() {
    return new JDBCDriverAdapterRepository();
  }

  @Override
  public SqlDialectTranslator getNewSqlTranslator() {
    // Switching on a null enum throws NullPointerException, so the null case skips the switch and
    // reaches the DomoSQL fallback.
    if (adapterConfig.getSqlDialect() != null) {
      switch (adapterConfig.getSqlDialect()) {
        case BIGQUERY:
          return new BigQueryTranslator();
        case DB2:
          return new DB2Translator();
        case DOMOSQL:
          return new DomoSQLTranslator();
        case DRUID:
          return new DruidTranslator();
        case H2:
          return new H2Translator();
        case HANA:
          return new HanaTranslator();
        case MYSQL:
          return new MySqlTranslator();
        case ORACLE:
          return new OracleTranslator();
        case POSTGRES:
          return new PostgresTranslator();
        case PRESTO:
          return new PrestoTranslator();
        case REDSHIFT:
          return new RedshiftTranslator();
        case SNOWFLAKE:
          return new SnowflakeTranslator();
        case SPARKSQL:
          return new SparkSqlTranslator();
        case SQLSERVER:
          return new SqlServerTranslator();
        case TERADATA:
          return new TeradataTranslator();
        case VERTICA:
          return new VerticaTranslator();
        case WATSON:
          return new WatsonTranslator();
        // Reached for any dialect constant without its own case above.
        default:
          break;
      }
    }

    // Default to DomoSQL if nothing specified or if sqlDialect doesn't match one of our enums
    return new DomoSQLTranslator();
  }

  @Override
  public CustomDriverAdapter clone() {
    // Goes through the copy constructor, so the clone keeps the parent's copied state and shares
    // this adapter's config.
    return new CustomDriverAdapter(this);
  }

  /**
   * Overridden as a no-op, so the configurations map is left unchanged with no TLS settings added.
   */
  @Override
  protected void handleTSLConfig(Map<String, String> configurations) {
    // Do nothing, not handling ssl
  }

  @Override
  protected String extractHostnameFromConfig(Map<String, String> configuration) {
    // Returns null when no "host" key is present.
    return configuration.get("host");
  }

  @Override
  protected Integer extractPortFromConfig(Map<String, String> configuration) {
    // For example, "5432" becomes 5432 and an absent key gives null. A non-numeric value makes
    // Integer.valueOf throw NumberFormatException.
    String portStr = configuration.get("port");
    if (null != portStr) {
      return Integer.valueOf(portStr);
    }
    return null;
  }
}
