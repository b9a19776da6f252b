/*
 * Routes agent requests to adapter instances kept in a FederatedAdapterCache. connectDriver and
 * connectAdapter look up or create an adapter under the request's cache key, connect it with the
 * request's configuration, and then register a metrics binder on it. Every data call (metadata,
 * previews, queries, translator) then finds that adapter through getDatabaseAdapter. That lookup
 * fails with AgentNotConnectedException unless a connect for the same key ran first and the entry
 * is still cached. disconnect removes entries from the cache, and most preview and query calls
 * record the datasource id in QueryContextHolder before delegating.
 */
package com.selsavan.federated.agent.service;

import com.selsavan.federated.agent.FederatedAgent;
import com.selsavan.federated.agent.adapter.AdapterFactory;
import com.selsavan.federated.agent.adapter.AdapterMetadata;
import com.selsavan.federated.agent.adapter.FederatedAdapter;
import com.selsavan.federated.agent.adapter.FederatedAdapterMetricsBinderFactory;
import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterMetadata;
import com.selsavan.federated.agent.adapter.response.OperationResponse;
import com.selsavan.federated.agent.exception.AdapterNotFoundException;
import com.selsavan.federated.agent.exception.AgentNotConnectedException;
import com.selsavan.federated.agent.exception.AgentRequestException;
import com.selsavan.federated.agent.model.AdapterDatabaseInfo;
import com.selsavan.federated.agent.model.AgentInfo;
import com.selsavan.federated.agent.model.AgentProtocol;
import com.selsavan.federated.agent.model.ColumnInfo;
import com.selsavan.federated.agent.model.ColumnInfoRequest;
import com.selsavan.federated.agent.model.ColumnMetadata;
import com.selsavan.federated.agent.model.CommonRequestProperties;
import com.selsavan.federated.agent.model.ConnectAdapterRequest;
import com.selsavan.federated.agent.model.ConnectDriverRequest;
import com.selsavan.federated.agent.model.DatabaseInfo;
import com.selsavan.federated.agent.model.DatabaseInfoRequest;
import com.selsavan.federated.agent.model.DisconnectRequest;
import com.selsavan.federated.agent.model.DriverInfo;
import com.selsavan.federated.agent.model.DriverInfoRequest;
import com.selsavan.federated.agent.model.JdbcDriver;
import com.selsavan.federated.agent.model.Query;
import com.selsavan.federated.agent.model.QueryResult;
import com.selsavan.federated.agent.model.QueryTable;
import com.selsavan.federated.agent.model.StandardCalendarRequest;
import com.selsavan.federated.agent.model.StandardCalendarResponse;
import com.selsavan.federated.agent.model.TablePreviewRequest;
import com.selsavan.federated.agent.model.TranslatedQueryRequest;
import com.selsavan.federated.agent.model.TranslatedTablePreviewRequest;
import com.selsavan.federated.agent.translation.SqlDialectTranslator;
import com.selsavan.federated.agent.util.QueryContextHolder;
import com.selsavan.federated.agent.util.Stopwatch;

import java.net.HttpURLConnection;
import java.security.PublicKey;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.slf4j.Logger;

public class FederatedAgentService implements FederatedAgent {

    private Logger logger;
    /**
     * Only shared state in the service: maps request-derived keys to adapters, written by the
     * connect methods and invalidated by disconnect.
     */
    private FederatedAdapterCache adapterCache;
    private AdapterFactory adapterFactory;
    /**
     * Builds one metrics binder per connect call from customer and configId; the binder is
     * attached only after the adapter's connect succeeds.
     */
    private FederatedAdapterMetricsBinderFactory metricsCollectorFactory;

    public FederatedAgentService(AdapterFactory adapterFactory, FederatedAdapterCache adapterCache,
        FederatedAdapterMetricsBinderFactory metricsCollectorFactory, Logger logger) {
        this.adapterFactory = adapterFactory;
        this.metricsCollectorFactory = metricsCollectorFactory;
        this.logger = logger;

        // A null cache is replaced with a default instance, so adapterCache is never null
        // afterwards; every other method dereferences it without checking. The first argument is
        // 60*60*1000L, which equals 3,600,000.
        if (null == adapterCache) {
            this.adapterCache = new FederatedAdapterCache(
                60*60*1000L, logger, false
            );
        } else {
            this.adapterCache = adapterCache;
        }
    }

    /**
     * Returns true regardless of cache contents; whether a given datasource is usable is decided
     * per request in getDatabaseAdapter instead.
     */
    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public String getAgentId() {
        return null;
    }

    @Override
    public PublicKey getPublicKey() {
        return null;
    }

    @Override
    public AgentProtocol getProtocol() {
        return null;
    }

    /**
     * Reads adapter metadata from the factory, not the cache, so the result does not depend on
     * whether anything has been connected.
     */
    @Override
    public AgentInfo getAgentInfo() throws AgentRequestException {
        logger.debug("Retrieving agent info.");

        List<AdapterMetadata> adapters = adapterFactory.getAvailableAdapters();
        // Only JDBC-backed metadata contributes drivers; e.g. three available adapters of which
        // one is JDBCDriverAdapterMetadata give adapters of size 3 and jdbcDrivers of size 1.
        List<JdbcDriver> jdbcDrivers = adapters.stream()
            .filter(adapterMetadata -> adapterMetadata instanceof JDBCDriverAdapterMetadata)
            .map(adapterMetadata -> ((JDBCDriverAdapterMetadata) adapterMetadata).getJdbcDriver())
            .collect(Collectors.toList());

        // Each adapter is logged as name[type], e.g. a name and type pair become "name[type]" in
        // the list.
        List<String> adaptersInitialized = adapters.stream()
            .map(adapter -> (adapter.getAdapterName() + "[" + adapter.getAdapterType() + "]")).collect(Collectors.toList());
        logger.info(String.format("Adapters initialized: %s", adaptersInitialized));

        List<String> driverClassesInitialized = jdbcDrivers.stream()
            .map(JdbcDriver::prettyFormat).collect(Collectors.toList());
        logger.info(String.format("Drivers initialized: %s", driverClassesInitialized));

        AgentInfo agentInfo = new AgentInfo();
        agentInfo.setJdbcDrivers(jdbcDrivers);
        agentInfo.setAdapters(adapters);

        logger.debug("Agent info successfully retrieved.");
        return agentInfo;
    }

    /**
     * Unconditionally rejects the call with HTTP 404, so no driver lookup ever happens here.
     */
    @Override
    public DriverInfo getDriverInfo(DriverInfoRequest driverInfoRequest) throws AgentRequestException {
        throw new AgentRequestException(HttpURLConnection.HTTP_NOT_FOUND, "Get Driver Info is not implemented.", null, null);
    }

    @Override
    public void connectDriver(ConnectDriverRequest request) throws AgentRequestException {
        try {
            // The loader lambda runs only when the cache has no adapter for this key; an existing
            // adapter is reused and is still reconnected below with the new request's
            // configuration.
            FederatedAdapter federatedAdapter = adapterCache.get(
                adapterCache.getCacheKey(request),
                () -> {
                    // The adapter key is the driver family when it is non-null and non-empty,
                    // otherwise the driver class name; a family of "" therefore falls back to the
                    // class name.
                    String adapterKey = (request.getDriverFamily() != null && !request.getDriverFamily().isEmpty()) ?
                        request.getDriverFamily() : request.getDriverClassName();
                    return adapterFactory.getNewAdapterInstance(adapterKey);
                }
            );
            logger.info("Connecting driver: "  + federatedAdapter.getAdapterMetadata().getAdapterType() + ", customer: " + request.getCustomer() + ", configId: " + request.getConfigId());
            // Converts the driver request into adapter-request form so the same connectAdapter
            // signature serves both connect paths.
            ConnectAdapterRequest connectAdapterRequest = new ConnectAdapterRequest(request);
            federatedAdapter.connectAdapter(
                    connectAdapterRequest.getDataProviderType(),
                    connectAdapterRequest.getConfigurations(),
                    connectAdapterRequest.getUserProperties()
            );
            // Runs only after connectAdapter returns normally, so a failed connect leaves no
            // binder registered by this call.
            federatedAdapter.registerMetricsBinder(
                    metricsCollectorFactory.build(request.getCustomer(), request.getConfigId())
            );
            logger.info("Successfully connected driver: "  + federatedAdapter.getAdapterMetadata().getAdapterType() + ", customer: "
                + request.getCustomer() + ", configId: " + request.getConfigId());
        } catch (ExecutionException e) {
            // Loader failures arrive wrapped in ExecutionException; an AdapterNotFoundException is
            // unwrapped so the caller sees it as the direct cause, while anything else keeps the
            // wrapper. Both become HTTP 400. Exceptions other than ExecutionException are not
            // converted here.
            if (e.getCause() instanceof AdapterNotFoundException) {
                throw new AgentRequestException(HttpURLConnection.HTTP_BAD_REQUEST, "Error connecting account to agent.", e.getCause(), null, null);
            }

            throw new AgentRequestException(HttpURLConnection.HTTP_BAD_REQUEST, "Error connecting account to agent.", e, null, null);
        }
    }

    @Override
    public StandardCalendarResponse getStandardCalendar(StandardCalendarRequest standardCalendarRequest) throws AgentRequestException {
        // Requires a prior connect for the same cache key; otherwise getDatabaseAdapter throws
        // before the adapter is reached.
        return getDatabaseAdapter(standardCalendarRequest).getStandardCalendar();
    }

    @Override
    public DatabaseInfo getDatabaseInfo(DatabaseInfoRequest request) throws AgentRequestException {
        logger.debug("Retrieving database info.");
        FederatedAdapter federatedAdapter = getDatabaseAdapter(request);
        DatabaseInfo databaseInfo = federatedAdapter.getDatabaseInfo(request.getUserProperties());
        logger.debug("Database info successfully retrieved.");
        return databaseInfo;
    }

    @Override
    public ColumnInfo getColumnInfo(ColumnInfoRequest request) throws AgentRequestException {
        // The table name is logged only at debug level; the info-level lines omit it.
        logger.debug("Retrieving column info for table: " + request.getFullyQualifiedTableName());
        logger.info("Retrieving column info for table");
        FederatedAdapter federatedAdapter = getDatabaseAdapter(request);
        ColumnInfo columnInfo = federatedAdapter.getColumnInfo(
                request.getCatalog(),
                request.getSchema(),
                request.getTable(),
                request.getUserProperties());
        logger.info("Successfully retrieved column info for table");
        logger.debug("Column info successfully retrieved for table: " + request.getFullyQualifiedTableName());
        return columnInfo;
    }

    @Override
    public QueryResult getUntranslatedTablePreview(TablePreviewRequest request) throws AgentRequestException {
        logger.debug("Getting table preview for table: " + request.getFullyQualifiedTableName() + ".");
        logger.info("Getting table preview");
        // The datasource id is recorded before the adapter lookup, so it is set even when the
        // lookup throws AgentNotConnectedException.
        QueryContextHolder.setDatasourceId(request.getDatasourceId());
        FederatedAdapter federatedAdapter = getDatabaseAdapter(request);
        QueryResult queryResult = federatedAdapter.getUntranslatedTablePreview(
                request.getDatasourceId(),
                request.getCatalog(),
                request.getSchema(),
                request.getTable(),
                request.getQuery(),
                request.getColumns(),
                request.getLimit(),
                request.getOffset(),
                request.getUserProperties());
        logger.debug("Successfully retrieved table preview for table " + request.getFullyQualifiedTableName() + ".");
        return queryResult;
    }

    @Override
    public QueryResult getTablePreview(TranslatedTablePreviewRequest request) throws AgentRequestException {
        // Validation order: record datasource id, reject a missing query table with HTTP 400, look
        // up the adapter, check columns, and only then run the preview.
        QueryContextHolder.setDatasourceId(request.getDatasourceId());
        QueryTable table = request.getQueryTable();
        if (null == table) {
            throw new AgentRequestException(HttpURLConnection.HTTP_BAD_REQUEST, "No query table object specified", null, null);
        }

        logger.debug("Getting table preview for table: " + table.getFullyQualifiedTableName());

        FederatedAdapter federatedAdapter = getDatabaseAdapter(request);

        logger.debug("Validating expected columns");
        // try-with-resources closes the ValidateColumns task on both normal exit and the exception
        // thrown inside, so timing covers the column fetch and comparison only.
        try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("ValidateColumns")) {
            ColumnInfo columnInfo = federatedAdapter.getColumnInfo(table.getCatalog(), table.getSchema(), table.getTable(),
                    request.getUserProperties());
            // Column presence is an exact string match against the adapter's column names; e.g.
            // table columns {id, name} with expected [id, email] fail on email with "Column email
            // does not exist in this table."
            Set<String> columnNames = columnInfo.getColumns().stream()
                    .map(ColumnMetadata::getName)
                    .collect(Collectors.toSet());
            for (ColumnMetadata expectedColumn : request.getExpectedColumns()) {
                if (!columnNames.contains(expectedColumn.getName())) {
                    // The error carries the adapter's SQL dialect name, obtained from a newly
                    // created translator, as its last argument; the first missing column stops the
                    // loop.
                    throw new AgentRequestException(
                            HttpURLConnection.HTTP_BAD_REQUEST,
                            String.format("Column %s does not exist in this table.", expectedColumn.getName()),
                            null,
                            federatedAdapter.getNewSqlTranslator().getDialect().toString()
                    );
                }
            }
        }

        logger.debug("Columns validated");

        QueryResult queryResult = federatedAdapter.getTablePreview(request.getDatasourceId(), request.getQueryTable(),
                request.getQuery(), request.getExpectedColumns(), request.getUserProperties());
        // The returned result is stamped with the request's query text and the dialect name,
        // overwriting whatever the adapter set in those fields.
        queryResult.setStatement(request.getQuery());
        queryResult.setSqlDialect(federatedAdapter.getNewSqlTranslator().getDialect().toString());
        logger.debug("Successfully retrieved table preview for table " + table.getFullyQualifiedTableName());
        return queryResult;
    }

    @Override
    public void getStreamingTablePreview(TranslatedTablePreviewRequest request, OperationResponse response)
        throws AgentRequestException {
        // Same setup and expected-column check as getTablePreview, but rows are delivered through
        // the supplied response rather than returned.
        QueryContextHolder.setDatasourceId(request.getDatasourceId());
        QueryTable table = request.getQueryTable();
        if (null == table) {
            throw new AgentRequestException(HttpURLConnection.HTTP_BAD_REQUEST, "No query table object specified", null, null);
        }

        logger.debug("Getting table preview for table: " + table.getFullyQualifiedTableName());

        FederatedAdapter federatedAdapter = getDatabaseAdapter(request);

        logger.debug("Validating expected columns");
        // The ValidateColumns task is closed before streaming starts, so the streaming work is not
        // included in its timing.
        try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("ValidateColumns")) {
            ColumnInfo columnInfo = federatedAdapter.getColumnInfo(table.getCatalog(), table.getSchema(), table.getTable(),
                request.getUserProperties());
            Set<String> columnNames = columnInfo.getColumns().stream()
                .map(ColumnMetadata::getName)
                .collect(Collectors.toSet());
            for (ColumnMetadata expectedColumn : request.getExpectedColumns()) {
                if (!columnNames.contains(expectedColumn.getName())) {
                    throw new AgentRequestException(
                        HttpURLConnection.HTTP_BAD_REQUEST,
                        String.format("Column %s does not exist in this table.", expectedColumn.getName()),
                        null,
                        federatedAdapter.getNewSqlTranslator().getDialect().toString()
                    );
                }
            }
        }

        logger.debug("Columns validated");

        // The response object is handed to the adapter, which produces the output; this method
        // returns nothing and does not add statement or dialect fields.
        federatedAdapter.getStreamingTablePreview(request.getDatasourceId(), request.getQueryTable(),
            request.getQuery(), request.getExpectedColumns(), request.getUserProperties(), response);
        logger.debug("Successfully retrieved table preview for table " + table.getFullyQualifiedTableName());
    }

    @Override
    public QueryResult executePossiblyUntranslatedQuery(Query request) throws AgentRequestException {
        logger.debug("Retrieving database adapter and executing query");
        QueryContextHolder.setDatasourceId(request.getDatasourceId());
        FederatedAdapter federatedAdapter = getDatabaseAdapter(request);
        // A non-null select takes priority: the structured select with its query tables is used
        // and catalog, schema, table and raw query are ignored. Only when select is null is the
        // raw query with its table coordinates sent.
        if (request.getSelect() != null) {
            return federatedAdapter.executePossiblyUntranslatedQuery(
                    request.getDatasourceId(),
                    request.getSelect(),
                    request.getQueryTables(),
                    request.getUserProperties(),
                    request.isSkipTranslation());
        }
        // Both branches pass isSkipTranslation through unchanged, leaving the decision on
        // translation to the adapter.
        return federatedAdapter.executePossiblyUntranslatedQuery(
                request.getDatasourceId(),
                request.getCatalog(),
                request.getSchema(),
                request.getTable(),
                request.getQuery(),
                request.getUserProperties(),
                request.isSkipTranslation());
    }

    @Override
    public QueryResult executeQuery(TranslatedQueryRequest request) throws AgentRequestException {
        logger.debug("Received translated query request");
        QueryContextHolder.setDatasourceId(request.getDatasourceId());
        FederatedAdapter federatedAdapter = getDatabaseAdapter(request);
        // The countAllRows flag is forwarded as-is; the query is expected to be already translated
        // for this adapter.
        return federatedAdapter.executeQuery(
            request.getDatasourceId(), request.getQueryTables(), request.getQuery(), request.isCountAllRowsQuery(),
            request.getUserProperties()
        );
    }

    @Override
    public void executeStreamingQuery(TranslatedQueryRequest request, OperationResponse response)
        throws AgentRequestException {
        logger.debug("Received translated query request");
        QueryContextHolder.setDatasourceId(request.getDatasourceId());
        FederatedAdapter federatedAdapter = getDatabaseAdapter(request);
        // Streaming counterpart of executeQuery; output goes through the supplied response and
        // nothing is returned.
        federatedAdapter.executeStreamingQuery(request.getDatasourceId(), request.getQueryTables(), request.getQuery(),
            request.isCountAllRowsQuery(), request.getUserProperties(), response
        );
    }

    @Override
    public void connectAdapter(ConnectAdapterRequest request) throws AgentRequestException {
        try {
            FederatedAdapter federatedAdapter;
            // The GetAdapter task times only the cache lookup and possible adapter creation, not
            // the connect that follows.
            try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("GetAdapter")) {
                federatedAdapter = adapterCache.get(
                    adapterCache.getCacheKey(request),
                    () -> {
                        // Unlike connectDriver, the adapter key is always the data provider type,
                        // with no fallback.
                        String adapterKey = request.getDataProviderType();
                        return adapterFactory.getNewAdapterInstance(adapterKey);
                    }
                );
            }
            logger.info("Connecting adapter: " + federatedAdapter.getAdapterMetadata().getAdapterType()
                + ", customer: " + request.getCustomer() + ", configId: " + request.getConfigId()
                + ", configType: " + request.getConfigType() + ", user: " + request.getUserId()
            );
            // Runs on every call, whether the adapter was just created or reused from the cache.
            federatedAdapter.connectAdapter(
                    request.getDataProviderType(),
                    request.getConfigurations(),
                    request.getUserProperties()
            );
            // Binder registration is timed separately as RegisterMetrics and is skipped when
            // connectAdapter throws.
            try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("RegisterMetrics")) {
                federatedAdapter.registerMetricsBinder(
                    metricsCollectorFactory.build(request.getCustomer(), request.getConfigId())
                );
            }
            logger.info("Successfully connected adapter: " + federatedAdapter.getAdapterMetadata().getAdapterType()
                + ", customer: " + request.getCustomer() + ", configId: " + request.getConfigId()
                + ", configType: " + request.getConfigType() + ", user: " + request.getUserId()
            );
        } catch (ExecutionException e) {
            // Same unwrapping rule as connectDriver: an AdapterNotFoundException cause is passed
            // directly, any other loader failure keeps the ExecutionException wrapper, and both
            // map to HTTP 400.
            if (e.getCause() instanceof AdapterNotFoundException) {
                throw new AgentRequestException(
                        HttpURLConnection.HTTP_BAD_REQUEST,
                        "Error connecting account to agent.",
                        e.getCause(),
                        null,
                        null
                );
            }
            throw new AgentRequestException(
                    HttpURLConnection.HTTP_BAD_REQUEST,
                    "Error connecting account to agent.",
                    e,
                    null,
                    null
            );
        }
    }

    @Override
    public AdapterDatabaseInfo getAdapterDatabaseInfo(DatabaseInfoRequest request) throws AgentRequestException {
        logger.debug("Getting database info for adapter.");
        FederatedAdapter federatedAdapter = getDatabaseAdapter(request);
        // Delegates with only the user properties; requires a prior connect for the same cache
        // key.
        AdapterDatabaseInfo adapterDatabaseInfo = federatedAdapter.getAdapterDatabaseInfo(request.getUserProperties());
        logger.debug("Successfully retrieved database info");
        return adapterDatabaseInfo;
    }

    @Override
    public void disconnect(DisconnectRequest request) {
        // Without a user id, every cache entry matching the customer, configId and configType
        // prefix is invalidated; with a user id, only the single entry for this request's key is
        // removed. A later data call for a removed key fails until a new connect.
        if (null == request.getUserId()) {
            adapterCache.invalidateKeysWithPrefix(request.getCustomer(), request.getConfigId(), request.getConfigType());
        } else {
            adapterCache.invalidate(adapterCache.getCacheKey(request));
        }
    }

    @Override
    public SqlDialectTranslator getNewSqlTranslator(CommonRequestProperties request) throws AgentRequestException {
        // Creates a translator from the connected adapter; throws AgentNotConnectedException when
        // no adapter is cached for the request.
        return getDatabaseAdapter(request).getNewSqlTranslator();
    }

    /**
     * Package-private lookup shared by all data calls. It uses getIfPresent, so it never creates
     * or connects an adapter. The key comes from the same getCacheKey as the connect methods, so
     * the request must carry the same identifying properties as the connect request. A missing
     * entry becomes AgentNotConnectedException.
     */
    FederatedAdapter getDatabaseAdapter(CommonRequestProperties request) throws AgentNotConnectedException {
        logger.debug("Retrieving adapter");
        FederatedAdapter federatedAdapter = adapterCache.getIfPresent(adapterCache.getCacheKey(request));
        if (federatedAdapter == null) {
            throw new AgentNotConnectedException("This database is not currently connected. Waiting for the connect request.");
        }
        logger.debug("Adapter retrieved!");
        return federatedAdapter;
    }

}
