/*
 * Reads database structure and query results through JDBC and turns them into the agent's model
 * objects. The metadata methods walk a caller-supplied DatabaseMetaData into catalog and schema
 * trees, table lists and column lists, with column types mapped from java.sql.Types codes.
 * queryTable runs SQL on a caller-supplied Connection and passes the still-open ResultSet to
 * getQueryResult. getQueryResult maps each column's Java class name to a DomoColumnType and reads
 * every cell according to that type. The caller owns connections and metadata objects; only the
 * statements and result sets opened here are closed here.
 */
package com.selsavan.federated.agent.repository;

import com.selsavan.federated.agent.model.ColumnMetadata;
import com.selsavan.federated.agent.model.DatabaseInfo;
import com.selsavan.federated.agent.model.DomoColumnType;
import com.selsavan.federated.agent.model.QueryResult;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FederatedAgentRepository {

  private Logger logger = LoggerFactory.getLogger(this.getClass());

  /**
   * Groups the flat rows of getSchemas into catalogs by tracking the catalog and schema being
   * built. It relies on rows arriving ordered by catalog, then schema, as JDBC specifies for
   * getSchemas; a catalog that reappears later would become a second Catalog entry. Example: rows
   * (A,s1),(A,s2),(B,s1) give A[s1,s2] and B[s1]. Objects.equals lets a null catalog name compare
   * equal, so drivers without catalogs yield one Catalog named null. An empty result gives an
   * empty list.
   */
  public List<DatabaseInfo.Catalog> getCatalogsAndSchemas(DatabaseMetaData databaseMetaData) throws SQLException {
    List<DatabaseInfo.Catalog> catalogs = new ArrayList<>();
    try (ResultSet rs = databaseMetaData.getSchemas()) {
      DatabaseInfo.Catalog currentCatalog = null;
      DatabaseInfo.Schema currentSchema = null;
      while (rs.next()) {
        String catalog = rs.getString("TABLE_CATALOG");
        String schema = rs.getString("TABLE_SCHEM");

        // On a catalog change, the pending schema is flushed into the old catalog first, and the
        // old catalog is kept only if it holds at least one schema.
        if (currentCatalog == null || !Objects.equals(catalog, currentCatalog.getName())) {
          if (currentSchema != null) {
            currentCatalog.getSchemas().add(currentSchema);
          }

          if (currentCatalog != null
              && currentCatalog.getSchemas() != null
              && !currentCatalog.getSchemas().isEmpty()) {
            catalogs.add(currentCatalog);
          }
          currentCatalog = new DatabaseInfo.Catalog();
          currentCatalog.setName(catalog);
          currentCatalog.setSchemas(new ArrayList<>());
          currentSchema = null;
        }

        // Consecutive rows with the same schema name collapse into one Schema.
        if (currentSchema != null && Objects.equals(schema, currentSchema.getName())) {
          continue;
        }

        if (currentSchema != null) {
          currentCatalog.getSchemas().add(currentSchema);
        }

        currentSchema = new DatabaseInfo.Schema();
        currentSchema.setName(schema);
      }

      // The loop flushes only on a change, so the last schema and the last catalog are added here.
      if (currentSchema != null) {
        currentCatalog.getSchemas().add(currentSchema);
      }
      if (currentCatalog != null
          && currentCatalog.getSchemas() != null
          && !currentCatalog.getSchemas().isEmpty()) {
        catalogs.add(currentCatalog);
      }
    }
    return catalogs;
  }

  /**
   * Lists the tables and views of one schema. Each row becomes one Table carrying its name and the
   * driver's type string, such as TABLE or VIEW.
   */
  public List<DatabaseInfo.Table> getTables(DatabaseMetaData databaseMetaData,
                                            String catalog,
                                            String schema) throws SQLException {
    List<DatabaseInfo.Table> tables = new ArrayList<>();
    try (ResultSet rs = databaseMetaData.getTables(catalog, escapeObjectName(schema),
        "%", new String[]{"TABLE", "VIEW"})) {
      while (rs.next()) {
        String table = rs.getString("TABLE_NAME");
        String type = rs.getString("TABLE_TYPE");

        DatabaseInfo.Table currentTable = new DatabaseInfo.Table();
        currentTable.setName(table);
        currentTable.setType(type);
        tables.add(currentTable);
      }
    }
    return tables;
  }

  public List<ColumnMetadata> getColumnInfo(DatabaseMetaData databaseMetaData,
                                           String catalog, String schema, String table) throws SQLException {
    // A null catalog becomes the empty string, which JDBC reads as objects without a catalog
    // rather than any catalog.
    if (catalog == null) {
      catalog = "";
    }

    List<ColumnMetadata> columnMetadataList = new ArrayList<>();
    // Schema and table are escaped, so a table named a_b does not also match aXb; the column
    // pattern % returns every column of the table.
    try (ResultSet rs = databaseMetaData.getColumns(catalog, escapeObjectName(schema), escapeObjectName(table), "%")) {
      while (rs.next()) {
        ColumnMetadata columnMetadata = new ColumnMetadata();
        String columnName = rs.getString("COLUMN_NAME");
        int columnType = rs.getInt("DATA_TYPE");

        columnMetadata.setName(columnName);
        // Types here come from the SQL type code, while query results take their types from Java
        // class names, so the two can differ. For example, a NUMERIC column is DECIMAL here, but a
        // BigDecimal value is DOUBLE in getQueryResult.
        columnMetadata.setType(convertSqlTypToDomoType(columnType));

        columnMetadataList.add(columnMetadata);
      }
    }
    return columnMetadataList;
  }

  /**
   * Escapes the LIKE wildcards with a backslash for use as a metadata search pattern, so my_tab%
   * becomes my\_tab\%. The Java replacement text "\\\\_" yields a literal backslash followed by
   * the character. A null name becomes the empty pattern.
   */
  private String escapeObjectName(String name) {
    if (name == null) {
      return "";
    }

    return name.replaceAll("_", "\\\\_")
                .replaceAll("%", "\\\\%");
  }

  public QueryResult queryTable(Connection connection, String translatedSql) throws SQLException {

    try (Statement statement = connection.createStatement()) {
      // Caps the result at one million rows; under JDBC, rows beyond the limit are silently
      // dropped rather than raising an error.
      statement.setMaxRows(1_000_000);
      long startTime = System.currentTimeMillis();
      // The logged time covers only executeQuery. getQueryResult must run inside this block,
      // because closing the ResultSet or Statement ends access to the rows.
      try (ResultSet rs = statement.executeQuery(translatedSql)) {
        long stopTime = System.currentTimeMillis();
        long elapsedTime = stopTime - startTime;
        logger.info("Query Execution Time: " + elapsedTime + " ms");
        return getQueryResult(rs);
      }
    }
  }

  /**
   * BIT and BOOLEAN both map to STRING here, so boolean columns are reported as text, and any code
   * not listed also falls to STRING.
   */
  private DomoColumnType convertSqlTypToDomoType(int type) {
    switch (type) {
      case Types.BIT:
      case Types.DATALINK:
      case Types.CHAR:
      case Types.LONGNVARCHAR:
      case Types.LONGVARCHAR:
      case Types.NCHAR:
      case Types.NVARCHAR:
      case Types.VARCHAR:
      case Types.OTHER:
      case Types.SQLXML:
      case Types.NCLOB:
      case Types.CLOB:
      case Types.BLOB:
      case Types.NULL:
      case Types.DISTINCT:
      case Types.STRUCT:
      case Types.ARRAY:
      case Types.REF:
      case Types.JAVA_OBJECT: {       // Handle Java objects by representing as string
        return DomoColumnType.STRING;
      }

      case Types.INTEGER: {
          return DomoColumnType.LONG;
      }

      case Types.BOOLEAN: {
        return DomoColumnType.STRING;
      }

      case Types.DECIMAL:
      case Types.NUMERIC: {
        return DomoColumnType.DECIMAL;
      }

      case Types.BIGINT:
      case Types.SMALLINT:
      case Types.TINYINT:
      case Types.ROWID:
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY: {
        return DomoColumnType.LONG;
      }

      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE: {
        return DomoColumnType.DOUBLE;
      }

      case Types.DATE: {
        return DomoColumnType.DATE;
      }

      case Types.TIME:
      case Types.TIMESTAMP: {
        return DomoColumnType.DATETIME;
      }

      default: {
        // Handle unknown SQL types by defaulting to STRING
        return DomoColumnType.STRING;
      }
    }
  }

  private QueryResult getQueryResult(ResultSet rs) throws SQLException {
    long startTime = System.currentTimeMillis();
    // One formatter serves the whole result and formats in the JVM default time zone; DATE values
    // are printed with a midnight time part as well.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    List<ColumnMetadata> columnMetadataList = new ArrayList<>();
    List<List<Object>> rows = new ArrayList<>();

    ResultSetMetaData metaData = rs.getMetaData();

    for (int i = 1; i <= metaData.getColumnCount(); i++) {
      String columnName = metaData.getColumnLabel(i);
      // The Java class name, not the SQL type, decides the DomoColumnType and therefore which
      // getter reads each cell below.
      String className = metaData.getColumnClassName(i);

      DomoColumnType domoColumnType = convertJavaDataTypeToDomoColumnType(className);

      ColumnMetadata columnMetadata = new ColumnMetadata();
      columnMetadata.setName(columnName);
      columnMetadata.setType(domoColumnType);

      columnMetadataList.add(columnMetadata);
    }

    // Convert the rows from ResultSet to List<List<Object>>
    while (rs.next()) {
      List<Object> row = new ArrayList<>();

      for (int i = 1; i <= metaData.getColumnCount(); i++) {
        // Uses the type recorded in the header pass so header and cells agree; the index is i - 1
        // because JDBC columns start at 1.
        DomoColumnType columnType = columnMetadataList.get(i -1).getType();

        switch (columnType) {
          case LONG: {
            // getLong, getFloat and getDouble return 0 for SQL NULL, so wasNull is checked and
            // nulls in numeric columns stay null, like date and string columns.
            long longValue = rs.getLong(i);
            row.add(rs.wasNull() ? null : longValue);
            break;
          }
          case DECIMAL: {
            // DECIMAL comes only from java.lang.Float columns, so these values are read as float.
            float floatValue = rs.getFloat(i);
            row.add(rs.wasNull() ? null : floatValue);
            break;
          }
          case DOUBLE: {
            double doubleValue = rs.getDouble(i);
            row.add(rs.wasNull() ? null : doubleValue);
            break;
          }
          case DATE: {
            Date date = rs.getDate(i);
            if (date != null) {
              row.add(simpleDateFormat.format(date));
            } else {
              row.add(null);
            }
            break;
          }
          case DATETIME: {
            Timestamp timestamp = rs.getTimestamp(i);
            if (timestamp != null) {
              row.add(simpleDateFormat.format(timestamp));
            } else {
              row.add(null);
            }
            break;
          }
          default: {
            // STRING columns, including Boolean, Array and unrecognised classes, take the driver's
            // text form from getString.
            row.add(rs.getString(i));
            break;
          }
        }
      }
      rows.add(row);
    }

    // Convert the List<List<Object>> to a 2D array
    Object[][] rowArray = new Object[rows.size()][];
    int i = 0;
    for (List<Object> nestedList : rows) {
      // Each row becomes an Object[] whose length equals the column count, in column order.
      rowArray[i++] = nestedList.toArray(new Object[0]);
    }

    // Use columnMetadataList and rowArray to populate the QueryResult object
    QueryResult queryResult = new QueryResult();
    queryResult.setColumnMetadata(columnMetadataList);
    queryResult.setRows(rowArray);

    // This time covers fetching every row from the driver as well as converting it.
    long stopTime = System.currentTimeMillis();
    long elapsedTime = stopTime - startTime;
    logger.info("Query Result Processing Time: " + elapsedTime + " ms");

    return queryResult;
  }

  /**
   * A string switch throws NullPointerException when className is null. Any class not listed, such
   * as java.lang.Short or a byte array's "[B", falls to STRING.
   */
  private DomoColumnType convertJavaDataTypeToDomoColumnType(String className) {
    switch (className) {
      case "java.lang.Long":
      case "java.lang.Integer": {
        return DomoColumnType.LONG;
      }
      case "java.math.BigDecimal":
      case "java.lang.Double": {
        return DomoColumnType.DOUBLE;
      }
      case "java.lang.Float": {
        return DomoColumnType.DECIMAL;
      }
      case "java.sql.Date": {
        return DomoColumnType.DATE;
      }
      case "java.sql.Time":
      case "java.sql.Timestamp": {
        return DomoColumnType.DATETIME;
      }
      case "java.lang.Boolean":
      case "java.lang.String":
      case "java.sql.Array":
      case "java.lang.Object": {
        return DomoColumnType.STRING;
      }

      default: {
        // Handle class name other than above, defaulting to STRING
        return DomoColumnType.STRING;
      }
    }
  }

}
