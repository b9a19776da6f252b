/*
 * Each adapter is typed by its metadata M and its SQL dialect translator T, so a concrete
 * adapter's getAdapterMetadata and getNewSqlTranslator return the specific types without casts.
 * AdapterFactory calls initialize only on prototypes, passing the driver class loader and shared
 * providers, and hands callers clones. Query methods take a datasourceId and the caller's
 * userProperties; each streaming form returns nothing and writes into the OperationResponse it is
 * given. The deprecated methods take raw catalog, schema and table strings or a parsed Select with
 * a skipTranslation flag, where current ones take QueryTable objects.
 */
package com.selsavan.federated.agent.adapter;

import com.selsavan.federated.agent.adapter.jdbc.AdapterConnectionPoolProperties;
import com.selsavan.federated.agent.adapter.response.OperationResponse;
import com.selsavan.federated.agent.exception.AgentRequestException;
import com.selsavan.federated.agent.model.AdapterDatabaseInfo;
import com.selsavan.federated.agent.model.ColumnInfo;
import com.selsavan.federated.agent.model.ColumnMetadata;
import com.selsavan.federated.agent.model.DatabaseInfo;
import com.selsavan.federated.agent.model.QueryResult;
import com.selsavan.federated.agent.model.QueryTable;
import com.selsavan.federated.agent.model.StandardCalendarResponse;
import com.selsavan.federated.agent.translation.SqlDialectTranslator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.jsqlparser.statement.select.Select;

/**
 * A connection to one data source. The factory keeps one initialized prototype of each adapter
 * and hands out clones, which are connected per request configuration.
 */
public interface FederatedAdapter<M extends AdapterMetadata, T extends SqlDialectTranslator> extends Cloneable {

    boolean isInitialized();

    /**
     * Returns false when the adapter cannot run (its driver does not load) or was already
     * initialized.
     */
    boolean initialize(ClassLoader classLoader, AdapterConnectionPoolProperties poolProperties,
                       IPWhitelistProvider ipWhitelistProvider, PortRangeWhitelistProvider portRangeWhitelistProvider,
                       JdbcParamProvider jdbcParamProvider, AllowedInternalConnectionProvider allowedInternalConnectionProvider,
                       Gson gson, ObjectMapper mapper);

    /**
     * Unlike connectDriver, which takes a URL and Properties, this takes the provider type and a
     * configuration map.
     */
    void connectAdapter(String dataProviderType, Map<String, String> configurations, Map<String, String> userProperties)
        throws AgentRequestException;

    void disconnectAdapter();

    void connectDriver(String url, Properties info, Map<String, String> userProperties) throws AgentRequestException;

    StandardCalendarResponse getStandardCalendar() throws AgentRequestException;

    DatabaseInfo getDatabaseInfo(Map<String, String> userProperties) throws AgentRequestException;

    AdapterDatabaseInfo getAdapterDatabaseInfo(Map<String, String> userProperties) throws AgentRequestException;

    ColumnInfo getColumnInfo(String catalog, String schema, String table, Map<String, String> userProperties)
        throws AgentRequestException;

    /**
     * limit is a plain int and so always present, while offset is an Integer and may be null.
     */
    @Deprecated
    QueryResult getUntranslatedTablePreview(String datasourceId, String catalog, String schema, String table, String query,
                                            List<ColumnMetadata> columns, int limit, Integer offset,
                                            Map<String, String> userProperties) throws AgentRequestException;

    QueryResult getTablePreview(String datasourceId, QueryTable queryTable, String query, List<ColumnMetadata> columns,
                                Map<String, String> userProperties) throws AgentRequestException;

    void getStreamingTablePreview(String datasourceId, QueryTable queryTable, String query, List<ColumnMetadata> columns,
                                  Map<String, String> userProperties, OperationResponse response) throws AgentRequestException;

    @Deprecated
    QueryResult executePossiblyUntranslatedQuery(String datasourceId, String catalog, String schema, String table,
                                                 String query, Map<String, String> userProperties, boolean skipTranslation)
        throws AgentRequestException;

    /**
     * Overload of the method above that takes a parsed jsqlparser Select and its QueryTable list
     * instead of catalog, schema, table and query strings.
     */
    @Deprecated
    QueryResult executePossiblyUntranslatedQuery(String datasourceId, Select select, List<QueryTable> queryTables,
                                                 Map<String, String> userProperties, boolean skipTranslation)
        throws AgentRequestException;

    /**
     * The same isCountAllRowsQuery flag goes to executeStreamingQuery, which differs only in
     * writing into response.
     */
    QueryResult executeQuery(String datasourceId, List<QueryTable> queryTables, String query, boolean isCountAllRowsQuery,
                             Map<String, String> userProperties) throws AgentRequestException;

    void executeStreamingQuery(String datasourceId, List<QueryTable> queryTables, String query, boolean isCountAllRowsQuery,
                               Map<String, String> userProperties, OperationResponse response) throws AgentRequestException;

    T getNewSqlTranslator();

    M getAdapterMetadata();

    void registerMetricsBinder(FederatedAdapterMetricsBinder metricsBinder);

    /**
     * A new, unconnected adapter sharing this one's initialization.
     */
    FederatedAdapter<M, T> clone();
}
