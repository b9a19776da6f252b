package com.selsavan.federated.agent.adapter.jdbc.snowflake;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterRepository;
import com.selsavan.federated.agent.model.AdapterDatabaseInfo;
import com.selsavan.federated.agent.util.QueryContextHolder;
import com.google.common.base.Joiner;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Snowflake-specific repository. It tags session queries with the request context and builds the
 * catalog list from SHOW results merged with information_schema.
 */
public class SnowflakeAdapterRepository extends JDBCDriverAdapterRepository {

    @Override
    protected void prepStatement(Statement statement) throws SQLException {
        super.prepStatement(statement);
        String toe = QueryContextHolder.getToe();

        if (null != toe) {
            // Assign this connection a query_tag to allow us to track back query data to individual id
            String queryTag = toe + "/" + QueryContextHolder.getDatasourceId();
            // The tag goes inside a single-quoted literal, so it is escaped first. For example,
            // toe "a'b" with datasource id 7 gives query_tag = 'a''b/7'.
            statement.execute("alter session set query_tag = '" + escapeStringLiteral(queryTag) + "'");
        }
    }

    private static String escapeStringLiteral(String value) {
        // Escapes for a single-quoted SQL literal: each backslash becomes two and each quote
        // becomes two quotes. A null value throws here.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    protected void cleanupStatement(Statement statement) throws SQLException {
        super.cleanupStatement(statement);
        String toe = QueryContextHolder.getToe();

        // This uses the same toe check as prepStatement, so the tag is unset only on requests that
        // set it.
        if (null != toe) {
            // Remove the query_tag from the session, preventing the connection from erroneously keeping it set in future requests
            statement.execute("alter session unset query_tag");
        }
    }

    public List<AdapterDatabaseInfo> getAdapterCatalogsOld(DatabaseMetaData databaseMetaData) throws SQLException
    {
        return super.getAdapterCatalogs(databaseMetaData);
    }

    @Override
    public List<AdapterDatabaseInfo> getAdapterCatalogs(DatabaseMetaData databaseMetaData) throws SQLException {
        String selectedCatalog = null;
        List<AdapterDatabaseInfo> adapterDatabaseInfos = new ArrayList<>();

        // Snowflake always needs a DB to log in (assuming a user has access to more than 1, thus needing to specify).
        // If the user is trying to log in to an Account but not provide a database, we'll get the first available one and use it.
        try (PreparedStatement ps = databaseMetaData.getConnection().prepareStatement("show terse databases limit 1");
             ResultSet rs = ps.executeQuery()
        ) {
            // The first row of SHOW TERSE DATABASES becomes the connection's catalog. With no rows
            // the method throws instead of returning an empty list.
            if (rs.next()) {
                selectedCatalog = rs.getString("name");
                databaseMetaData.getConnection().setCatalog(selectedCatalog);
            } else {
                throw new IllegalStateException("User does not have access to any databases in configured Snowflake account");
            }
        }

        try (Statement statement = databaseMetaData.getConnection().createStatement()) {

            // The batch below is intentionally set up to execute 4 statements.
            // # 1 just shows all DBs for the current account.
            // # 2 and #4 are just assigning query results to variable names, allowing us to reference them later.
            // # 3 shows all shared Databases. Results of this are incompatible with the non-shared DB query, so it is unioned with the temp table built from shows in #1 above.
            statement.addBatch("SHOW DATABASES IN ACCOUNT");
            // LAST_QUERY_ID() captures the id of the statement just before it. Each SET must
            // directly follow its SHOW, or result_scan will read the wrong results.
            statement.addBatch("SET db_query_id = LAST_QUERY_ID()");
            statement.addBatch("SHOW SHARES");
            statement.addBatch("SET share_query_id = LAST_QUERY_ID()");

            // The codes line up with the batch order: 0 is SHOW DATABASES and 2 is SHOW SHARES. -3
            // is Statement.EXECUTE_FAILED.
            int[] returnCodes = statement.executeBatch();

            // If a user does not have account admin, the SHOW SHARES will return a non-access error code (-3).
            boolean unionShares = true;
            // If two or fewer codes came back, SHOW SHARES has no entry, so it is treated as not
            // run.
            if(returnCodes.length <= 2 || returnCodes[2] == -3) {
                // The SHOW SHARES failed or did not run, so its results are left out of the query below.
                unionShares = false;
            }

            String query = "";
            // An unqualified information_schema resolves against the catalog selected above. This
            // fallback therefore depends on that setCatalog call.
            if(returnCodes[0] == -3) {
                // The first statement failed. Current user lacks privs to run a SHOW DATABASES IN ACCOUNT.
                query = "select \"DATABASE_NAME\" as \"name\" from information_schema.databases";
            } else {
                // UNION drops duplicate names, and only INBOUND shares are added. The outer
                // DISTINCT and ORDER BY "name" give one sorted row per database.
                query = "select distinct(\"name\") from (" +
                        "    select \"name\" from table(result_scan($db_query_id)) " +
                        (unionShares ? "   UNION select \"name\" from table(result_scan($share_query_id)) where \"kind\" = 'INBOUND'" : "") +
                        "   UNION select \"DATABASE_NAME\" as \"name\" from information_schema.databases) ORDER BY \"name\";";
            }

            try (ResultSet resultSet = statement.executeQuery(query)) {
                while (resultSet.next()) {
                    ResultSetMetaData metadata = resultSet.getMetaData();
                    // Rows are kept only when the first column is exactly "name", which is why the
                    // fallback query aliases DATABASE_NAME. Any other shape is logged and skipped,
                    // giving an empty list rather than an error.
                    if (metadata.getColumnCount() >= 1 && "name".equals(metadata.getColumnName(1))) {
                        AdapterDatabaseInfo adapterDatabaseInfo = new AdapterDatabaseInfo();

                        adapterDatabaseInfo.setName(resultSet.getString("name"));
                        adapterDatabaseInfo.setType(AdapterDatabaseInfo.Type.catalog);
                        adapterDatabaseInfos.add(adapterDatabaseInfo);
                    } else {
                        List<String> columns = new ArrayList<>();
                        for (int i = 1; i <= metadata.getColumnCount(); i++) {
                            columns.add(metadata.getColumnName(i));
                        }
                        logger.warn("Unexpected column set in catalog query results. Columns: [" +  Joiner.on(',').join(columns) + "], Catalog: " + selectedCatalog + ", Query: " + query);
                    }
                }
            } catch (SQLException ex) {
                // The query is logged for diagnosis and the exception is rethrown unchanged.
                logger.warn("Failure retrieving catalogs: " + ex.getMessage() + ", " + ex.getSQLState() + ", " + ex.getErrorCode() + ". Query: " + query);
                throw ex;
            }
        }
        return adapterDatabaseInfos;
    }

    public List<AdapterDatabaseInfo> getAdapterSchemasOld(DatabaseMetaData databaseMetaData, String catalog) throws SQLException
    {
        return super.getAdapterSchemas(databaseMetaData, catalog);
    }

    /**
     * This never throws. A failure from the base lookup is logged and an empty list is returned.
     * Access-control and unavailable-share errors are logged without a stack trace to reduce
     * noise.
     */
    @Override
    public List<AdapterDatabaseInfo> getAdapterSchemas(DatabaseMetaData databaseMetaData, String catalog) {
        List<AdapterDatabaseInfo> adapterDatabaseInfos = new ArrayList<>();
        try {
            adapterDatabaseInfos = super.getAdapterSchemas(databaseMetaData, catalog);
        } catch(SQLException e) {
            boolean includeCause = true;
            String message = e.getMessage();
            if(null != message) {
                if(message.contains("SQL access control error") || message.contains("Shared database is no longer available")) {
                    // These errors are probably benign. Location issues or user lacking privileges.
                    // The details aren't needed here and return a large number of false positives.
                    // Only logging general error message.
                    includeCause = false;
                }
            }

            if (includeCause) {
                logger.warn("Error getting schemas. Catalog: " + catalog, e);
            } else {
                logger.warn("Error getting schemas. Catalog: " + catalog + ", Message: " + message);
            }
        }

        return adapterDatabaseInfos;
    }

    public List<AdapterDatabaseInfo> getAdapterTablesOld(DatabaseMetaData databaseMetaData, String catalog, String schema) throws SQLException
    {
        return super.getAdapterTables(databaseMetaData, catalog, schema);
    }

    /**
     * The base call's SQLException is caught and logged the same way as for schemas, and the
     * result is an empty list.
     */
    @Override
    public List<AdapterDatabaseInfo> getAdapterTables(DatabaseMetaData databaseMetaData, String catalog, String schema) throws SQLException {
        List<AdapterDatabaseInfo> adapterDatabaseInfoList = new ArrayList<>();
        try {
            adapterDatabaseInfoList = super.getAdapterTables(databaseMetaData, catalog, schema);
        } catch(SQLException e) {
            boolean includeCause = true;
            String message = e.getMessage();
            if(null != message) {
                if(message.contains("SQL access control error") || message.contains("Shared database is no longer available")) {
                    // These errors are probably benign. Location issues or user lacking privileges.
                    // The details aren't needed here and return a large number of false positives.
                    // Only logging general error message.
                    includeCause = false;
                }
            }
            if (includeCause) {
                logger.warn("Error getting tables. Catalog: " + catalog + ", Schema: " + schema, e);
            } else {
                logger.warn("Error getting tables. Catalog: " + catalog + ", Schema: " + schema + ", Message: " + message);
            }
        }
        return adapterDatabaseInfoList;
    }
}
