/*
 * Lists catalogs, schemas, tables and columns through JDBC DatabaseMetaData into the agent's model
 * objects, and runs translated SQL either into an in-memory QueryResult or through a streaming
 * processor. Metadata methods pass names through the escape hooks before the driver sees them.
 * Query methods call prepStatement, cap rows, time execution, process results and then call
 * cleanupStatement in a finally block. Subclasses adapt behaviour per driver by overriding the
 * protected hooks: escaping, quote character, statement setup, value conversion and type mapping.
 */
package com.selsavan.federated.agent.adapter.jdbc;

import com.selsavan.federated.agent.adapter.processor.OperationResponseProcessor;
import com.selsavan.federated.agent.model.AdapterDatabaseInfo;
import com.selsavan.federated.agent.model.ColumnMetadata;
import com.selsavan.federated.agent.model.DatabaseInfo;
import com.selsavan.federated.agent.model.DomoColumnType;
import com.selsavan.federated.agent.model.QueryResult;
import com.selsavan.federated.agent.translation.SqlDialectTranslator;
import com.selsavan.federated.agent.util.QueryContextHolder;
import com.selsavan.federated.agent.util.Stopwatch;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JDBCDriverAdapterRepository {

  /**
   * Built with getClass(), so subclasses log under their own class name.
   */
  protected Logger logger = LoggerFactory.getLogger(getClass());

  /**
   * Dates and times are rendered in the host's default zone, so the same instant can format
   * differently on agents in different zones.
   */
  private static final ZoneId ZONE_ID = ZoneId.systemDefault();
  /**
   * No fractional-second field, so sub-second precision of timestamps is dropped when formatted.
   */
  private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZONE_ID);
  private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZONE_ID);


  /**
   * Passed to the escape hooks so an override can treat a name differently per metadata call; the
   * default implementations ignore it.
   */
  protected enum MetadataContext {
    GET_SCHEMAS,
    GET_TABLES,
    GET_COLUMNS
  }

  /**
   * Looks for tables named "standardcalendar" and returns them as candidates.
   *
   * @param databaseMetaData the database meta data
   * @return the quoted, qualified names of the standard calendar tables
   */

  public List<String> getStandardCalendar(DatabaseMetaData databaseMetaData) throws SQLException {
    // Null catalog and schema mean the search is not narrowed by them. Example: catalog "db", no
    // schema, default quote gives `db`.`standardcalendar`. Names are wrapped in getQuoteChar()
    // without escaping any quote characters inside them.
    List<String> candidates = new ArrayList<>();
    try (ResultSet rs = databaseMetaData.getTables(null, null, "standardcalendar", new String[]{"TABLE"})) {
      while (rs.next()) {
        String catalog = rs.getString("TABLE_CAT");
        String schema = rs.getString("TABLE_SCHEM");
        String table = rs.getString("TABLE_NAME");
        StringBuilder builder = new StringBuilder();
        if (catalog != null && !catalog.isEmpty()) {
          builder.append(getQuoteChar()).append(catalog).append(getQuoteChar())
              .append(".");
        }
        if (schema != null && !schema.isEmpty()) {
          builder.append(getQuoteChar()).append(schema).append(getQuoteChar())
              .append(".");
        }

        builder.append(
            getQuoteChar()).append(table).append(getQuoteChar());
        candidates.add(builder.toString());
      }
    }
    return candidates;
  }

  public List<DatabaseInfo.Catalog> getCatalogs(DatabaseMetaData databaseMetaData) throws SQLException {
    List<DatabaseInfo.Catalog> catalogs = new ArrayList<>();
    // A driver failure is logged and swallowed, so callers get the fallback list instead of an
    // exception.
    try (ResultSet rs = databaseMetaData.getCatalogs()) {
      while (rs.next()) {
        String catalog = rs.getString("TABLE_CAT");
        DatabaseInfo.Catalog databaseCatalog = new DatabaseInfo.Catalog();
        databaseCatalog.setName(catalog);
        catalogs.add(databaseCatalog);
      }
    } catch (SQLException e) {
      logger.warn("Error getting Catalogs", e);
    }
    if (catalogs.isEmpty()) { // add a blank entry when no catalogs were found
      catalogs.add(new DatabaseInfo.Catalog());
    }
    return catalogs;
  }

  public List<DatabaseInfo.Schema> getSchemas(DatabaseMetaData databaseMetaData, String catalog) throws SQLException {
    String escapeString = databaseMetaData.getSearchStringEscape();
    List<DatabaseInfo.Schema> schemas = new ArrayList<>();
    // By default the catalog goes through unchanged, and the "%" schema pattern matches every
    // schema in it.
    try (ResultSet rs = databaseMetaData.getSchemas(escapeCatalog(catalog, escapeString, MetadataContext.GET_SCHEMAS), "%")) {
      while (rs.next()) {
        String schema = rs.getString("TABLE_SCHEM");
        DatabaseInfo.Schema databaseSchema = new DatabaseInfo.Schema();
        databaseSchema.setName(schema);
        schemas.add(databaseSchema);
      }
    } catch (SQLException e) {
      logger.warn("Error getting Schemas", e);
    }
    if (schemas.isEmpty()) { // add a blank entry when no schemas were found
      schemas.add(new DatabaseInfo.Schema());
    }
    return schemas;
  }

  /**
   * Unlike getCatalogs and getSchemas, there is no blank fallback entry; an error or no match
   * yields an empty list.
   */
  public List<DatabaseInfo.Table> getTables(DatabaseMetaData databaseMetaData, String catalog, String schema) throws SQLException {
    String escapeString = databaseMetaData.getSearchStringEscape();
    List<DatabaseInfo.Table> tables = new ArrayList<>();
    try (ResultSet rs = databaseMetaData.getTables(escapeCatalog(catalog, escapeString, MetadataContext.GET_TABLES),
        escapeSchema(schema, escapeString, MetadataContext.GET_TABLES), "%", new String[]{"TABLE", "VIEW"})) {
      while (rs.next()) {
        String table = rs.getString("TABLE_NAME");
        String type = rs.getString("TABLE_TYPE");
        DatabaseInfo.Table currentTable = new DatabaseInfo.Table();
        currentTable.setName(table);
        currentTable.setType(type);
        tables.add(currentTable);
      }
    } catch (SQLException e) {
      logger.warn("Error getting Tables", e);
    }
    return tables;
  }

  /**
   * Errors leave a partial or empty list with no blank fallback entry.
   */
  public List<AdapterDatabaseInfo> getAdapterCatalogs(DatabaseMetaData databaseMetaData) throws SQLException {
    List<AdapterDatabaseInfo> adapterDatabaseInfos = new ArrayList<>();
    try (ResultSet rs = databaseMetaData.getCatalogs()) {
      while (rs.next()) {
        String catalog = rs.getString("TABLE_CAT");
        AdapterDatabaseInfo adapterDatabaseInfo = new AdapterDatabaseInfo();
        adapterDatabaseInfo.setName(catalog);
        adapterDatabaseInfo.setType(AdapterDatabaseInfo.Type.catalog);
        adapterDatabaseInfos.add(adapterDatabaseInfo);
      }
    } catch (SQLException e) {
      logger.warn("Error getting catalogs", e);
    }
    return adapterDatabaseInfos;
  }

  public List<AdapterDatabaseInfo> getAdapterSchemas(DatabaseMetaData databaseMetaData, String catalog) throws SQLException {
    String escapeString = databaseMetaData.getSearchStringEscape();
    List<AdapterDatabaseInfo> adapterDatabaseInfos = new ArrayList<>();
    try (ResultSet rs = databaseMetaData.getSchemas(escapeCatalog(catalog, escapeString, MetadataContext.GET_SCHEMAS), "%")) {
      while (rs.next()) {
        String schema = rs.getString("TABLE_SCHEM");
        AdapterDatabaseInfo adapterDatabaseInfo = new AdapterDatabaseInfo();
        adapterDatabaseInfo.setName(schema);
        adapterDatabaseInfo.setType(AdapterDatabaseInfo.Type.schema);
        adapterDatabaseInfos.add(adapterDatabaseInfo);
      }
    } catch (SQLException e) {
      // Logs the escaped catalog, which is the value actually sent to the driver.
      logger.warn("Error getting schemas. Catalog: " + escapeCatalog(catalog, escapeString, MetadataContext.GET_SCHEMAS), e);
    }
    return adapterDatabaseInfos;
  }

  public List<AdapterDatabaseInfo> getAdapterTables(final DatabaseMetaData databaseMetaData,
                                                    final String catalog,
                                                    final String schema) throws SQLException {
    String escapeString = databaseMetaData.getSearchStringEscape();
    List<AdapterDatabaseInfo> adapterDatabaseInfoList = new ArrayList<>();
    try (ResultSet rs = databaseMetaData.getTables(escapeCatalog(catalog, escapeString, MetadataContext.GET_TABLES),
        escapeSchema(schema, escapeString, MetadataContext.GET_TABLES), "%", new String[]{"TABLE", "VIEW"})) {
      while (rs.next()) {
        String table = rs.getString("TABLE_NAME");
        AdapterDatabaseInfo adapterDatabaseInfo = new AdapterDatabaseInfo();
        adapterDatabaseInfo.setName(table);
        adapterDatabaseInfo.setType(AdapterDatabaseInfo.Type.table);

        adapterDatabaseInfoList.add(adapterDatabaseInfo);
      }
    } catch (SQLException e) {
      logger.warn("Error getting tables. Catalog: " + escapeCatalog(catalog, escapeString, MetadataContext.GET_TABLES)
          + ", Schema: " + escapeSchema(schema, escapeString, MetadataContext.GET_TABLES), e);
    }
    return adapterDatabaseInfoList;
  }

  /**
   * Builds a tree under topLevel, one path per table: optional catalog node, optional schema node,
   * then the table leaf. Each node's display name labels its children. Row (c1, s1, t1) gives
   * topLevel[catalogDisplayName] -> c1[schemaDisplayName] -> s1[tableDisplayName] -> t1[null].
   * With a blank catalog, topLevel gets schemaDisplayName instead.
   */
  public void populateAdapterTables(final DatabaseMetaData databaseMetaData,
                                    AdapterDatabaseInfo topLevel,
                                    final String catalog,
                                    final String schema,
                                    final String catalogDisplayName,
                                    final String schemaDisplayName,
                                    final String tableDisplayName) throws SQLException {
    String escapeString = databaseMetaData.getSearchStringEscape();
    try (ResultSet rs = databaseMetaData.getTables(escapeCatalog(catalog, escapeString, MetadataContext.GET_TABLES),
        escapeSchema(schema, escapeString, MetadataContext.GET_TABLES), "%", new String[]{"TABLE", "VIEW"})) {
      while (rs.next()) {
        String catalogName = rs.getString("TABLE_CAT");
        String schemaName = rs.getString("TABLE_SCHEM");
        String tableName = rs.getString("TABLE_NAME");

        AdapterDatabaseInfo levelAbove = topLevel;

        if (StringUtils.isNotBlank(catalogName)) {
          levelAbove.setDisplayName(catalogDisplayName);
          // computeIfAbsent reuses a node already created by an earlier row, so tables in the same
          // catalog or schema share one parent, and a repeated table name is added only once.
          levelAbove = (AdapterDatabaseInfo) levelAbove.getValuesMap().computeIfAbsent(catalogName, key -> new AdapterDatabaseInfo(schemaDisplayName, AdapterDatabaseInfo.Type.catalog, key));
        }
        if (StringUtils.isNotBlank(schemaName)) {
          levelAbove.setDisplayName(schemaDisplayName);
          levelAbove = (AdapterDatabaseInfo) levelAbove.getValuesMap().computeIfAbsent(schemaName, key -> new AdapterDatabaseInfo(tableDisplayName, AdapterDatabaseInfo.Type.schema, key));
        }

        levelAbove.setDisplayName(tableDisplayName);
        levelAbove.getValuesMap().computeIfAbsent(tableName, key -> new AdapterDatabaseInfo(null, AdapterDatabaseInfo.Type.table, key));
      }
    } catch (SQLException e) {
      logger.warn("Error getting Tables", e);
    }
  }

  /**
   * Returns columns for one table, or null when no columns came back and the table itself cannot
   * be found. A table that exists with no columns yields an empty list. Unlike the other metadata
   * methods, errors from getColumns are not caught.
   */
  public List<ColumnMetadata> getColumnInfo(DatabaseMetaData databaseMetaData, String catalog, String schema, String table) throws SQLException {
    logger.debug("Processing metadata");

    String escapeString = databaseMetaData.getSearchStringEscape();
    List<ColumnMetadata> columnMetadataList = new ArrayList<>();
    try (ResultSet rs = databaseMetaData.getColumns(escapeCatalog(catalog, escapeString, MetadataContext.GET_COLUMNS),
        escapeSchema(schema, escapeString, MetadataContext.GET_COLUMNS),
        escapeTable(table, escapeString, MetadataContext.GET_COLUMNS), "%")) {
      while (rs.next()) {
        ColumnMetadata columnMetadata = new ColumnMetadata();
        columnMetadata.setName(rs.getString("COLUMN_NAME"));
        // Read as Object because drivers return different integer types. Null means no scale
        // applies and keeps 0. Long and BigInteger are narrowed exactly and throw
        // ArithmeticException outside the int range. Any other type also leaves 0.
        Object decimalDigits = rs.getObject("DECIMAL_DIGITS");
        int scale = 0;
        if (decimalDigits != null) {
          if (decimalDigits instanceof Integer) {
            scale = (Integer) decimalDigits;
          } else if (decimalDigits instanceof Short) {
            scale = (int) ((Short) decimalDigits);
          } else if (decimalDigits instanceof Byte) {
            scale = (int) ((Byte) decimalDigits);
          } else if (decimalDigits instanceof Long) {
            scale = Math.toIntExact((Long) decimalDigits);
          } else if (decimalDigits instanceof BigInteger) {
            scale = ((BigInteger) decimalDigits).intValueExact();
          }
        }
        int type = rs.getInt("DATA_TYPE");
        // Scale only matters for DECIMAL and NUMERIC. With no class name, scale 0 maps to LONG.
        columnMetadata.setType(convertColumnSQLTypesToDomoColumnTypes(type, scale));
        columnMetadataList.add(columnMetadata);
      }
    }
    if (columnMetadataList.isEmpty()) {
      // Null types means every table type is searched. Names returned by the pattern search are
      // compared to the requested name ignoring case before the table is treated as existing.
      try (ResultSet tableRs = databaseMetaData.getTables(escapeCatalog(catalog, escapeString, MetadataContext.GET_TABLES),
          escapeSchema(schema, escapeString, MetadataContext.GET_TABLES),
          escapeTable(table, escapeString, MetadataContext.GET_TABLES), null)) {
        boolean tableExists = false;
        while (tableRs.next()) {
          if (table.equalsIgnoreCase(tableRs.getString("TABLE_NAME"))) {
            tableExists = true;
            break;
          }
        }
        if (!tableExists) {
          return null;
        }
      }
    }
    return columnMetadataList;
  }

  /**
   * For some drivers each of these contexts needs to differ regarding how to handle the catalog, schema, or table
   * So it supplies a default that can be overridden
   */
  protected String escapeCatalog(String catalog, String escapeString, MetadataContext context) {
    // Left unescaped by default because JDBC metadata methods take the catalog as a plain name,
    // not as a search pattern.
    return catalog;
  }

  protected String escapeSchema(String schema, String escapeString, MetadataContext context) {
    // Schema and table arguments of JDBC metadata calls are LIKE-style patterns, so literal names
    // must be escaped.
    return handleSpecialCharacters(schema, escapeString, context);
  }

  protected String escapeTable(String table, String escapeString, MetadataContext context) {
    return handleSpecialCharacters(table, escapeString, context);
  }

  protected String handleSpecialCharacters(String name, String escapeString, MetadataContext context) {
    if (name == null) {
      return null;
    }
    //Escape underscores and percent signs, which are search pattern characters in JDBC metadata calls.
    // The escape string is doubled because the replacement string of replaceAll treats backslashes specially.
    return name.replaceAll("_", escapeString + escapeString + "_").replaceAll("%", escapeString + escapeString + "%");
  }

  protected String getQuoteChar() {
    // Default identifier quote; override for drivers that quote identifiers differently.
    return "`";
  }

  /**
   * The statement is closed by try-with-resources only after cleanupStatement has run in the inner
   * finally.
   */
  public QueryResult queryTable(Connection connection, String translatedSql) throws SQLException {
    try (Statement statement = connection.createStatement()) {
      try {
        QueryResult queryResult;
        prepStatement(statement);
        // The driver stops returning rows past this limit, so larger results are cut off without
        // an error.
        statement.setMaxRows(1000000); // set 1m max rows
        final Stopwatch.TaskInfo task = QueryContextHolder.startTask("ExecuteRemoteQuery");
        try (ResultSet rs = statement.executeQuery(translatedSql)) {
          // Stopping here keeps row conversion out of the ExecuteRemoteQuery timing; the finally
          // call covers the path where executeQuery throws.
          task.stop();
          queryResult = getQueryResult(rs);
        } finally {
          task.stop();
        }
        return queryResult;
      } finally {
        cleanupStatement(statement);
      }
    }
  }

  public void queryTableStreaming(Connection connection, String translatedSql, SqlDialectTranslator translator,
                                  String dialect, OperationResponseProcessor processor) throws Exception {
    // Times statement creation and prepStatement together; the timer stops only once setup
    // succeeds.
    final Stopwatch.TaskInfo statementTask = QueryContextHolder.startTask("CreatePrepStatement");
    try (Statement statement = connection.createStatement()) {
      try {
        prepStatement(statement);
        statement.setMaxRows(1000000); // set 1m max rows
        statementTask.stop();

        final Stopwatch.TaskInfo task = QueryContextHolder.startTask("ExecuteRemoteQuery");
        try (ResultSet rs = statement.executeQuery(translatedSql)) {
          task.stop();
          try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("StreamingResultProcessing")) {
            // The supplier returns the already-open ResultSet, which is closed when this block
            // exits, so the processor must finish reading before processResults returns.
            processor.processResults(translatedSql, translator, dialect, () -> rs);
          }
        } finally {
          task.stop();
        }
      } finally {
        cleanupStatement(statement);
      }
    }
  }

  /**
   * Set-up the Statement (fetch size, fetch direction, etc.)
   * <p>
   * Subclasses should override this as needed.
   *
   * @param statement the Statement to prepare
   * @throws SQLException in case of statement set-up error
   */
  protected void prepStatement(Statement statement) throws SQLException {
    // No custom properties
  }

  /**
   * Clean up statement if necessary after prepStatement is called on it
   */
  protected void cleanupStatement(Statement statement) throws SQLException {
    // No custom properties
  }

  /**
   * First pass records each column's mapped type and JDBC type, using the column label so aliases
   * appear as names. Second pass reads all rows into memory, converting values column by column.
   * JDBC indexes are 1-based and the arrays 0-based, hence i - 1.
   */
  protected QueryResult getQueryResult(ResultSet rs) throws SQLException {
    try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("ResultProcessing")) {
      ResultSetMetaData metaData = rs.getMetaData();
      int columnCount = metaData.getColumnCount();
      DomoColumnType[] typeArray = new DomoColumnType[columnCount];
      int[] sqlTypeArray = new int[columnCount];
      List<ColumnMetadata> columnMetadataList = new ArrayList<>(columnCount);
      for (int i = 1; i <= columnCount; i++) {
        String columnName = metaData.getColumnLabel(i);
        int type = metaData.getColumnType(i);
        int scale = metaData.getScale(i);
        String className = metaData.getColumnClassName(i);
        DomoColumnType domoColumnType = convertSQLTypesToDomoColumnTypes(type, scale, className);
        typeArray[i - 1] = domoColumnType;
        sqlTypeArray[i - 1] = type;

        ColumnMetadata columnMetadata = new ColumnMetadata();
        columnMetadata.setName(columnName);
        columnMetadata.setType(domoColumnType);
        columnMetadataList.add(columnMetadata);
      }
      List<Object[]> rows = new ArrayList<>();
      while (rs.next()) {
        Object[] row = new Object[columnCount];
        for (int i = 1; i <= columnCount; i++) {
          DomoColumnType domoColumnType = typeArray[i - 1];
          int sqlType = sqlTypeArray[i - 1];
          Object value;
          // If String type and also not BOOLEAN
          if (domoColumnType == DomoColumnType.STRING && sqlType != Types.BOOLEAN) {
            value = rs.getString(i);
          } else {
            // SQL NULL stays null and skips conversion.
            value = rs.getObject(i);
            if (value != null) {
              value = convertValue(value, sqlType, domoColumnType);
            }
          }
          row[i - 1] = value;
        }
        rows.add(row);
      }
      // QueryResult takes a two-dimensional array, so the collected rows are copied into one of
      // exact size.
      Object[][] rowArray = new Object[rows.size()][];
      int i = 0;
      for (Object[] row : rows) {
        rowArray[i++] = row;
      }

      QueryResult queryResult = new QueryResult();
      queryResult.setColumnMetadata(columnMetadataList);
      queryResult.setRows(rowArray);
      return queryResult;
    }
  }

  /**
   * Branch order matters. TIME types with a Date become "HH:mm:ss". Any other Date, including
   * java.sql.Timestamp, becomes "yyyy-MM-dd HH:mm:ss". STRING columns use toString(). A Boolean in
   * a LONG column becomes 1L or 0L. Anything else is returned unchanged.
   */
  protected Object convertValue(Object value, int sqlType, DomoColumnType type) throws SQLException {
    Object convertedValue = value;
    if (sqlType == Types.TIME || sqlType == Types.TIME_WITH_TIMEZONE) {
      if (value instanceof Date) {
        convertedValue = TIME_FORMAT.format(Instant.ofEpochMilli(((Date) value).getTime()).atZone(ZONE_ID).toLocalDateTime());
      }
    } else if (value instanceof Date) {
      convertedValue = DATE_FORMAT.format(Instant.ofEpochMilli(((Date) value).getTime()).atZone(ZONE_ID).toLocalDateTime());
    } else if (type == DomoColumnType.STRING) {
      convertedValue = value.toString();
    } else if (type == DomoColumnType.LONG && value instanceof Boolean) {
      if ((Boolean) value) {
        convertedValue = 1L;
      } else {
        convertedValue = 0L;
      }
    }
    return convertedValue;
  }

  /**
   * Column metadata has no Java class name, so DECIMAL and NUMERIC with scale 0 always map to LONG
   * here.
   */
  protected DomoColumnType convertColumnSQLTypesToDomoColumnTypes(int type, int scale) {
    return convertSQLTypesToDomoColumnTypes(type, scale, null);
  }

  /**
   * Examples: NUMERIC with scale 0 and class java.lang.Long gives LONG. Scale 0 with class
   * java.math.BigDecimal gives DECIMAL. Scale 2 gives DECIMAL. BOOLEAN, BIT, TIME and any unlisted
   * type fall back to STRING.
   */
  protected DomoColumnType convertSQLTypesToDomoColumnTypes(int type, int scale, String className) {
    switch (type) {
      case Types.BOOLEAN:
        return DomoColumnType.STRING;
      case Types.BIGINT:
      case Types.INTEGER:
      case Types.SMALLINT:
        return DomoColumnType.LONG;
      case Types.DECIMAL:
      case Types.NUMERIC:
        if (0 == scale && !"java.math.BigDecimal".equals(className)) {
          return DomoColumnType.LONG;
        } else {
          return DomoColumnType.DECIMAL;
        }
      case Types.DOUBLE:
      case Types.FLOAT:
      case Types.REAL:
        return DomoColumnType.DOUBLE;
      case Types.DATE:
        return DomoColumnType.DATE;
      case Types.TIME:
        return DomoColumnType.STRING;
      case Types.TIMESTAMP:
      case Types.TIMESTAMP_WITH_TIMEZONE:
        return DomoColumnType.DATETIME;
      case Types.TINYINT:
        return DomoColumnType.LONG;
      case Types.BIT:
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR:
      case Types.TIME_WITH_TIMEZONE:
      case Types.NCHAR:
      case Types.NVARCHAR:
      case Types.LONGNVARCHAR:
      case Types.SQLXML:
      case Types.ROWID:
      case Types.DATALINK:
      case Types.NULL:
      case Types.BLOB:
      case Types.CLOB:
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
      case Types.NCLOB:
      case Types.OTHER:
        return DomoColumnType.STRING;
      default:
        return DomoColumnType.STRING;
    }
  }
}
