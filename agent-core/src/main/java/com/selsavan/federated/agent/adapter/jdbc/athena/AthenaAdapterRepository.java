/*
 * Runs Athena queries and table listings through the shared JDBC repository while adapting to
 * Athena's behavior. Both query methods delegate to the base class and turn a partition-limit
 * SQLException into ReadLimitExceededException, leaving other errors untouched. Table listing runs
 * a SHOW TABLES statement on a backtick-quoted schema instead of a DatabaseMetaData table lookup,
 * and small string helpers decide when names get backtick quoting.
 */
package com.selsavan.federated.agent.adapter.jdbc.athena;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterRepository;
import com.selsavan.federated.agent.adapter.processor.OperationResponseProcessor;
import com.selsavan.federated.agent.exception.ReadLimitExceededException;
import com.selsavan.federated.agent.model.AdapterDatabaseInfo;
import com.selsavan.federated.agent.model.QueryResult;
import com.selsavan.federated.agent.translation.SqlDialectTranslator;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class AthenaAdapterRepository extends JDBCDriverAdapterRepository {

    @Override
    public QueryResult queryTable(Connection connection, String translatedSql) throws SQLException {
        try {
            return super.queryTable(connection, translatedSql);
        } catch (SQLException error) {
            // Detection relies only on the error text containing HIVE_EXCEEDED_PARTITION_LIMIT;
            // the warning records the vendor code and the SQL, and the original exception is kept
            // as the cause.
            if (error.getMessage().contains("HIVE_EXCEEDED_PARTITION_LIMIT")) {
                logger.warn("Athena query rejected because it would exceed partition limits. Vendor code: " + error.getErrorCode() + ", Query: " + translatedSql);
                throw new ReadLimitExceededException("Query exceeds Athena table partition limits.", error);
            }
            throw error;
        }
    }

    @Override
    public void queryTableStreaming(Connection connection, String translatedSql, SqlDialectTranslator translator, String dialect, OperationResponseProcessor processor) throws Exception {
        try {
            super.queryTableStreaming(connection, translatedSql, translator, dialect, processor);
        } catch (SQLException error) {
            // Same translation as queryTable, applied to the streaming path so both ways of
            // reading report the limit identically.
            if (error.getMessage().contains("HIVE_EXCEEDED_PARTITION_LIMIT")) {
                logger.warn("Athena query rejected because it would exceed partition limits. Vendor code: " + error.getErrorCode() + ", Query: " + translatedSql);
                throw new ReadLimitExceededException("Query exceeds Athena table partition limits.", error);
            }
            throw error;
        }
    }

    @Override
    public List<AdapterDatabaseInfo> getAdapterTables(DatabaseMetaData databaseMetaData, String catalog, String schema) throws SQLException {
        List<AdapterDatabaseInfo> adapterDatabaseInfoList = new ArrayList<>();
        Connection connection = databaseMetaData.getConnection();
        // The schema is quoted so embedded backticks cannot end the identifier early: sales
        // becomes `sales` and a`b becomes `a``b`.
        String showTableSql = "SHOW TABLES IN "+quoteIdentifier(schema);
        // The statement and result set are closed by try-with-resources before the list is
        // returned, and any failure is logged with the query text and rethrown.
        try(
            Statement statement = connection.createStatement();
            ResultSet tablesRs = statement.executeQuery(showTableSql);
        ) {
            while(tablesRs.next()) {        
                String tableName = tablesRs.getString(1);  // getting name of table from col 1 instead of col 3
                AdapterDatabaseInfo adapterDatabaseInfo = new AdapterDatabaseInfo();
                adapterDatabaseInfo.setName(tableName);
                adapterDatabaseInfo.setType(AdapterDatabaseInfo.Type.table);
                adapterDatabaseInfoList.add(adapterDatabaseInfo);
            }
        } catch(Exception e) {
            logger.error("Exception listing tables in schema '"+ schema +"', query: "+ showTableSql, e);
            throw e;
        }
        return adapterDatabaseInfoList;
    }

    private String quoteIdentifier(final String name) {
        // Null or empty names come back unchanged, without backticks.
        if (!notEmpty(name))
            return name;
        return backtickChar() + name.replace(backtickChar(), backtickChar() + backtickChar()) + backtickChar();
    }

    protected String quoteEncapsulate(final String name) {
        // Wraps only a non-empty name that does not already start with a double quote or backtick
        // and has no _ or % pattern characters: orders becomes `orders`, while my_table and `x`
        // are returned as given. notEmpty is tested first, so notQuotePrefixed never calls
        // charAt(0) on an empty string.
        if(notEmpty(name) && notQuotePrefixed(name) && withoutWildCards(name))
            return backtickChar() + name + backtickChar();
        return name;
    }

    @Override
    protected String escapeCatalog(final String catalog, final String escapeString, final MetadataContext context){
        // Returns the catalog as given, ignoring the escape string and context.
        return catalog;
    }

    protected String backtickChar(){ return "`";}

    protected boolean notEmpty(final String name) {
        return name != null && name.length() > 0;
    }

    protected boolean notQuotePrefixed(final String name) {
        return name.charAt(0) != '"' && name.charAt(0) != '`';
    }

    protected boolean withoutWildCards(final String name) {
        return !(name.contains("_") || name.contains("%"));
    }

}
