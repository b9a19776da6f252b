/*
 * Base adapter that runs SQL and browses metadata for JDBC sources. initialize loads the first
 * driver class named by the metadata that can be loaded. connectAdapter checks the host and port
 * against the internal-address and whitelist rules, then builds the URL and driver properties and
 * calls connectDriver, which installs a new pooled DataSource and opens one test connection. Every
 * later call borrows a pooled connection through getConnection, which fails with
 * AgentNotConnectedException until a pool exists, so a connect call must come first. The shared
 * dataSource field is replaced and closed under dataSourceLock. Metadata browsing fans out per
 * catalog and schema onto a short-lived thread pool, with a Phaser tracking when the work is done.
 */
package com.selsavan.federated.agent.adapter.jdbc;

import com.selsavan.federated.agent.adapter.AllowedInternalConnectionProvider;
import com.selsavan.federated.agent.adapter.FederatedAdapter;
import com.selsavan.federated.agent.adapter.FederatedAdapterMetricsBinder;
import com.selsavan.federated.agent.adapter.IPWhitelistProvider;
import com.selsavan.federated.agent.adapter.JdbcParamProvider;
import com.selsavan.federated.agent.adapter.NoOpFederatedAdapterMetricsBinder;
import com.selsavan.federated.agent.adapter.PortRangeWhitelistProvider;
import com.selsavan.federated.agent.adapter.response.OperationResponse;
import com.selsavan.federated.agent.exception.AgentIllegalConnectionException;
import com.selsavan.federated.agent.exception.AgentNotConnectedException;
import com.selsavan.federated.agent.exception.AgentRequestException;
import com.selsavan.federated.agent.model.AdapterDatabaseInfo;
import com.selsavan.federated.agent.model.ColumnInfo;
import com.selsavan.federated.agent.model.ColumnMetadata;
import com.selsavan.federated.agent.model.DatabaseInfo;
import com.selsavan.federated.agent.model.QueryResult;
import com.selsavan.federated.agent.model.QueryTable;
import com.selsavan.federated.agent.model.StandardCalendarResponse;
import com.selsavan.federated.agent.translation.SqlDialectTranslator;
import com.selsavan.federated.agent.util.NetworkUtils;
import com.selsavan.federated.agent.util.QueryContextHolder;
import com.selsavan.federated.agent.util.Stopwatch;
import com.selsavan.federated.agent.util.TableNameGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Phaser;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Database;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.Limit;
import net.sf.jsqlparser.statement.select.Offset;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.PoolProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JDBC Driver adapter for DB Connections running in an Agent
 * This is the parent abstract class for all JDBC adapter drivers
 * Expects a repository and driver wrapper class as well as corresponding metadata in subclass.
 * Note:     Repository must be part of an explicit subclass since the repository being used needs to be specified
 *           when implementing the adapter.
 */
public abstract class JDBCDriverAdapter<M extends JDBCDriverAdapterMetadata, R extends JDBCDriverAdapterRepository, T extends SqlDialectTranslator>
                                                                                implements FederatedAdapter<M, T> {
    protected static final String CONFIG_KEY_URL = "url";
    protected static final String CONFIG_KEY_TLS = "tls";

    /**
     * Built from the runtime class, so log lines carry the concrete adapter's name rather than
     * this base class.
     */
    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Set to true only once a driver class has been loaded and instantiated; while it is true,
     * initialize returns false and changes nothing.
     */
    protected boolean initialized;
    /**
     * The loader the driver was found in; getConnection also installs it as the thread context
     * loader while it borrows a connection.
     */
    protected ClassLoader classLoader;
    /**
     * setUpDatasource uses only the class name of this instance for the pool, so it must be
     * non-null, that is, initialize must have succeeded before any connect call.
     */
    protected Driver driver;
    /**
     * Template that getPoolProperties asks for a fresh PoolProperties each time a pool is built.
     */
    protected AdapterConnectionPoolProperties poolProperties;
    /**
     * An empty list disables the IP whitelist check in connectAdapter; the port-range default
     * below behaves the same way.
     */
    protected IPWhitelistProvider ipWhitelistProvider = ArrayList::new;
    protected PortRangeWhitelistProvider portRangeWhitelistProvider = ArrayList::new;
    /**
     * Fallback parameters kept when initialize gets no provider, or a provider whose getJdbcParams
     * returns null; getExecutor and truncateSubObjectListAndSet read the metadata thread and count
     * limits from here.
     */
    protected JdbcParamProvider jdbcParamProvider = () -> new JdbcParamProvider.JdbcParams("false", null, null, 10, 0);
    /**
     * By default internal addresses are allowed, so the private-IP check in connectAdapter does
     * nothing until a provider returning false is supplied.
     */
    protected AllowedInternalConnectionProvider allowedInternalConnectionProvider = () -> true;
    /**
     * No-op until registerMetricsBinder is called; setUpDatasource and disconnectAdapter bind and
     * unbind whatever binder is current.
     */
    protected FederatedAdapterMetricsBinder metricsBinder = new NoOpFederatedAdapterMetricsBinder();

    //Adapter Fields
    private R repository;
    /**
     * Replaced by a fresh instance from getNewAdapterMetadata when initialize loads a driver.
     */
    private M metadata;

    //Connection Pool
    protected DataSource dataSource;
    /**
     * Held while the pool is closed, rebuilt or cleared; getConnection reads the field without it,
     * copying it once to a local so one borrow sees a single consistent value.
     */
    protected Lock dataSourceLock = new ReentrantLock();

    //Services
    protected Gson gson;
    /**
     * Both this and gson are overwritten by initialize even when passed null; gson is handed to
     * each JDBCOperationResponseProcessor.
     */
    protected ObjectMapper mapper;

    /**
     * The abstract factories run from this constructor, before any subclass field initializers, so
     * their implementations must not rely on subclass instance fields.
     */
    public JDBCDriverAdapter() {
        repository = getNewAdapterRepository();
        metadata = getNewAdapterMetadata();
    }

    /**
     * Lets a subclass supply its repository and metadata directly instead of through the factory
     * methods.
     */
    protected JDBCDriverAdapter(R repository, M metadata) {
        this.repository = repository;
        this.metadata = metadata;
    }

    /**
     * Copy Constructor that shallow copies the fields of another adapter, including the metadata, repository and
     * the various providers.
     * @param other JDBCDriverAdapter to copy
     */
    protected JDBCDriverAdapter(JDBCDriverAdapter other) {
        // With a null source only the field initializers apply: default providers, a new lock, and
        // null repository and metadata. The dataSource is never copied, so a copy starts
        // disconnected with its own lock and must be connected separately.
        if(null != other) {
            this.initialized = other.initialized;
            this.classLoader = other.classLoader;
            this.driver = other.driver;
            this.poolProperties = other.poolProperties;
            this.ipWhitelistProvider = other.ipWhitelistProvider;
            this.portRangeWhitelistProvider = other.portRangeWhitelistProvider;
            this.jdbcParamProvider = other.jdbcParamProvider;
            this.allowedInternalConnectionProvider = other.allowedInternalConnectionProvider;
            this.metricsBinder = other.metricsBinder;
            // The source is a raw type, so these casts are unchecked and a mismatch would only
            // surface when the field is used.
            this.repository = (R) other.repository;
            this.metadata = (M) other.metadata;
            this.mapper = other.mapper;
            this.gson = other.gson;
        }
    }

    @Override
    public boolean isInitialized() { return initialized; }

    /**
     * Returns false on a second call, before any field is touched. Null arguments fall back to
     * this class's loader, new default pool properties or the existing providers. Providers and
     * pool properties are stored before the driver search, so they stay in place even when no
     * driver loads.
     */
    @Override
    public boolean initialize(ClassLoader classLoader, AdapterConnectionPoolProperties poolProperties, IPWhitelistProvider ipWhitelistProvider,
                              PortRangeWhitelistProvider portRangeWhitelistProvider, JdbcParamProvider jdbcParamProvider,
                              AllowedInternalConnectionProvider allowedInternalConnectionProvider, Gson gson, ObjectMapper mapper) {
        if (initialized) {
            return false;
        }
        if (classLoader == null) {
            classLoader = getClass().getClassLoader();
        }
        if (poolProperties != null) {
            this.poolProperties = poolProperties;
        } else {
            this.poolProperties = new AdapterConnectionPoolProperties();
        }
        if (ipWhitelistProvider != null) {
            this.ipWhitelistProvider = ipWhitelistProvider;
        }
        if (portRangeWhitelistProvider!= null) {
            this.portRangeWhitelistProvider = portRangeWhitelistProvider;
        }
        // A provider is only accepted if it produces params right now, because later code
        // dereferences getJdbcParams() without a null check.
        if (jdbcParamProvider != null && jdbcParamProvider.getJdbcParams() != null) {
            this.jdbcParamProvider = jdbcParamProvider;
        }
        if (allowedInternalConnectionProvider != null) {
            this.allowedInternalConnectionProvider = allowedInternalConnectionProvider;
        }

        this.gson = gson;
        this.mapper = mapper;

        // Initialize using driver class name wrapper.
        // Pick from a list of compatible drivers. First one found wins.
        for (String driverClassName : getAdapterMetadata().getDriverClassNames()) {
            try {
                // The classLoader field and the fresh metadata are recorded only after
                // instantiation succeeds, so a failed name leaves no partial state behind.
                driver = (Driver) classLoader.loadClass(driverClassName).newInstance();
                this.classLoader = classLoader;
                metadata = getNewAdapterMetadata();
                initialized = true;
            } catch (ClassNotFoundException e) {
                // Only log driver lookup failures for custom driver adapters.
                if (this instanceof CustomDriverAdapter) {
                    logger.warn("Could not find driver class " + driverClassName, e);
                }
                // Moves on to the next candidate name; if none loads, initialized stays false and
                // the method returns false.
                continue;
            } catch (IllegalAccessException | InstantiationException e) {
                // Only log driver loading failures for custom driver adapters.
                if (this instanceof CustomDriverAdapter) {
                    logger.warn("Error loading driver class " + driverClassName, e);
                }
                continue;
            }
            // Stops at the first driver that loads, so the order of getDriverClassNames decides
            // which driver is used.
            break;
        }
        return initialized;
    }

    /**
     * Checks run first and are timed under "VerifyConfig"; only if they pass are the URL and
     * properties built and the pool created. Any check can throw before a pool is touched, so an
     * existing pool stays in place.
     */
    @Override
    public void connectAdapter(String dataProviderType, Map<String, String> configurations, Map<String, String> userProperties)
                                                                                            throws AgentRequestException {
        try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("VerifyConfig")) {

            String hostname = extractHostnameFromConfig(configurations);
            // Applied whether or not the metadata supports whitelisting. The check only bites when
            // the provider forbids internal connections and the hostname resolves as a private IP.
            if(!allowedInternalConnectionProvider.isAllowedInternalConnections() && NetworkUtils.isPrivateIp(hostname)) {
                throw new AgentRequestException(403, "Illegal internal address: " +
                    hostname, null, getSqlDialect());
            }
            if(getAdapterMetadata().isWhitelistingSupported()) {
                List<String> ipWhitelist = ipWhitelistProvider.getIPWhitelist();
                // An empty whitelist means any host is accepted; a non-empty one must contain a
                // match or the connection is refused.
                if(!ipWhitelist.isEmpty()) {
                    if(!NetworkUtils.isWhitelistedIpAddress(hostname, ipWhitelist)) {
                        throw new AgentIllegalConnectionException("Requested host is not allowed by whitelist filters.");
                    }
                    logger.info("Hostname matched provided IP whitelist, proceeding with connection. Hostname: " + hostname);
                }
                List<PortRangeWhitelistProvider.PortRange> portRangeWhitelist = portRangeWhitelistProvider.getPortRangeWhitelist();
                if(!portRangeWhitelist.isEmpty()) {

                    Integer extractedPort = extractPortFromConfig(configurations);
                    // When the configuration gives no port, the metadata's default port is tested
                    // against the ranges instead, so a default-port connection can still be
                    // refused.
                    Integer actualPort = null == extractedPort ? getAdapterMetadata().getDefaultPort() : extractedPort;

                    if(portRangeWhitelist.stream().noneMatch(range -> range.isInRange(actualPort))) {
                        throw new AgentIllegalConnectionException("Requested port is not allowed by whitelist filters.");
                    }
                    logger.info("Port matched provided port range whitelist, proceeding with connection. Port: " + actualPort);
                }
            }
        }
        // Every configuration entry, including those used to build the URL, is passed to the
        // driver as a connection property.
        String url = constructJDBCURL(dataProviderType, configurations);
        Properties info = convertConfigurationsToProperties(configurations);
        connectDriver(url, info, userProperties);
    }

    // Disconnect adapter - close and release the connection pool
    @Override
    public void disconnectAdapter() {
        // Idempotent: a second call finds dataSource null and does nothing. Metrics are unbound
        // before the pool closes, and nulling the field makes later getConnection calls report the
        // adapter as not connected.
        dataSourceLock.lock();
        try {
            if (null != dataSource) {
                metricsBinder.unbindFrom(dataSource);
                dataSource.close();
                dataSource = null;
            }
        } finally {
            dataSourceLock.unlock();
        }
    }

    @Override
    public void connectDriver(String url, Properties info, Map<String, String> userProperties) throws AgentNotConnectedException {
        // The cached version check runs before any pool is built. After the pool is installed, one
        // connection is opened so bad settings fail here rather than on the first query. The
        // validator receives that connection and a callback that tears the pool down. The try
        // block closes the connection either way.
        JDBCDriverVersionValidator versionValidator = getDriverVersionValidator();
        if (null != versionValidator) {
            versionValidator.checkCachedDriverVersion();
        }
        logger.info("Connecting with url: " + url);
        setUpDatasource(url, info);
        try (Connection connection = getConnection()) {
            if(null != versionValidator) {
                versionValidator.verifyDriverVersion(() -> connection, () -> disconnectAdapter());
            }
        } catch (SQLException e) {
            logger.warn("Error opening the SQL connection. ", e);
            // An SQLException from the test connection or the validator is turned into
            // AgentNotConnectedException with the URL in the message; getConnection failures
            // already arrive as that type.
            throw new AgentNotConnectedException("Error opening the SQL connection to URL: " + url, e);
        }
    }

    /**
     * Extracts relevant pieces out of "configurations"
     * @param configurations - connection properties with key value string pairs.
     * @return URL to connect to DB
     * @throws AgentRequestException - Error occurs if the configurations missed needed fields or if those fields were malformed
     */
    protected String constructJDBCURL(String dataProviderType, Map<String, String> configurations) throws AgentRequestException {
        // The default ignores dataProviderType and builds the URL from the configuration map
        // alone; subclasses override this for other URL formats.
        return JDBCUrlBuilder.fromURL(configurations);
    }

    /**
     * Reconnecting closes and unbinds any earlier pool first. The new pool is fully configured and
     * bound to metrics in a local variable before it is published to the field.
     */
    protected void setUpDatasource(String url, Properties info) {
        dataSourceLock.lock();
        try {
            if (null != dataSource) {
                metricsBinder.unbindFrom(dataSource);
                dataSource.close();
                dataSource = null;
            }
            DataSource dataSource = new DataSource();
            dataSource.setPoolProperties(getPoolProperties(driver.getClass().getName(), url, info));
            metricsBinder.bindTo(dataSource);
            this.dataSource = dataSource;
        } finally {
            dataSourceLock.unlock();
        }
    }

    @Override
    public StandardCalendarResponse getStandardCalendar() throws AgentRequestException {
        // AgentNotConnectedException passes through unchanged; any other failure becomes a 400
        // with no statement attached. The entry points below follow the same pattern.
        try (Connection connection = getConnection()) {
            DatabaseMetaData databaseMetaData = connection.getMetaData();
            List<String> candidates = getRepository().getStandardCalendar(databaseMetaData);
            return new StandardCalendarResponse(candidates);
        } catch (AgentNotConnectedException e) {
            throw e;
        } catch (Exception e) {
            throw new AgentRequestException(400, "Error getting standard calendar info.", e, null, getSqlDialect());
        }
    }

    @Override
    public DatabaseInfo getDatabaseInfo(Map<String, String> userProperties) throws AgentRequestException {
        try (Connection connection = getConnection()) {
            return getDatabaseInfo(connection, userProperties);
        } catch (AgentNotConnectedException e) {
            throw e;
        } catch (Exception e) {
            throw new AgentRequestException(400, "Error getting database info.", e, null, getSqlDialect());
        }
    }

    /**
     * Internal method for getDatabaseInfo
     * @param connection
     * @param userProperties
     * @return DatabaseInfo{catalogs[catalogInfo[schemas[schemaInfo[tables]]]]}
     * @throws SQLException
     */
    protected DatabaseInfo getDatabaseInfo(Connection connection, Map<String, String> userProperties)
                                                                                        throws SQLException {
        // Walks catalog, then schema, then tables one after another, with one repository call per
        // schema, all on the caller's connection. Unlike getAdapterDatabaseInfo it does no
        // truncation and no parallel work. userProperties is unused here, and the display terms
        // come from the driver.
        DatabaseMetaData databaseMetaData = connection.getMetaData();
        List<DatabaseInfo.Catalog> catalogs = getRepository().getCatalogs(databaseMetaData);

        for (DatabaseInfo.Catalog catalog : catalogs) {
            catalog.setSchemas(getRepository().getSchemas(databaseMetaData, catalog.getName()));
            for (DatabaseInfo.Schema schema : catalog.getSchemas()) {
                schema.setTables(getRepository().getTables(databaseMetaData, catalog.getName(), schema.getName()));
            }
        }
        DatabaseInfo databaseInfo = new DatabaseInfo();
        databaseInfo.setCatalogs(catalogs);
        databaseInfo.setCatalogDisplayName(databaseMetaData.getCatalogTerm());
        databaseInfo.setSchemaDisplayName(databaseMetaData.getSchemaTerm());
        return databaseInfo;
    }

    @Override
    public AdapterDatabaseInfo getAdapterDatabaseInfo(Map<String, String> userProperties) throws AgentRequestException {
        try(Connection connection = getConnection()) {
            return getAdapterDatabaseInfo(connection, userProperties);
        } catch (AgentNotConnectedException e) {
            throw e;
        } catch (Exception e) {
            throw new AgentRequestException(400, "Error getting database info.", e, null, getSqlDialect());
        }
    }

    /**
     * Internal method for getAdapterDatabaseInfo
     * @param connection
     * @param userProperties
     * @return AdapterDatabaseInfo
     * @throws SQLException
     */
    protected AdapterDatabaseInfo getAdapterDatabaseInfo(Connection connection, Map<String, String> userProperties)
                                                                                        throws SQLException {
        // A Phaser counts outstanding work. The caller registers once, and every task registers
        // before it is submitted and deregisters at the end of its handler. A handler registers
        // its child tasks before it deregisters, so the count only reaches the caller's own party
        // when the whole tree is finished. Example: 2 catalogs give 3 parties. The caller arrives
        // and waits; if catalog A yields 3 schemas, its handler raises the count to 6 and then
        // drops it to 5. The wait ends once every table task has deregistered.
        Phaser phaser = new Phaser();
        DatabaseMetaData databaseMetaData = connection.getMetaData();
        AdapterDatabaseInfo topLevel = new AdapterDatabaseInfo();
        ThreadPoolExecutor executor = getExecutor();

        try {
            phaser.register();
            List<AdapterDatabaseInfo> catalogs = getRepository().getAdapterCatalogs(databaseMetaData);
            // When the driver reports no catalogs, the top level becomes the schemas of the null
            // catalog. If both lists are empty, topLevel comes back with no display name and no
            // values.
            if(catalogs!= null && !catalogs.isEmpty()) {
                topLevel.setDisplayName(getCatalogDisplayName());
                topLevel.setValues(catalogs);
                // Catalogs themselves are never truncated; only schema lists pass through
                // truncateSubObjectListAndSet, and table lists are set as returned.
                for (AdapterDatabaseInfo catalog : topLevel.getValues()) {
                    addGetSchemaTask(executor, phaser, catalog);
                }
            }
            else{
                List<AdapterDatabaseInfo> schemas = getRepository().getAdapterSchemas(databaseMetaData, null);
                if(schemas != null && !schemas.isEmpty()) {
                    topLevel.setDisplayName(getSchemaDisplayName());
                    topLevel.setValues(schemas);
                    for (AdapterDatabaseInfo schema : topLevel.getValues()) {
                        addGetTableTask(executor, phaser, null, schema);
                    }
                }
            }
        } finally {
            // This runs in finally, so even when a repository call throws, tasks already submitted
            // are awaited before the executor is shut down and the exception propagates. shutdown
            // lets queued tasks finish, but accepts no new ones.
            phaser.arriveAndAwaitAdvance();
            if (null != executor) {
                executor.shutdown();
            }
        }
        return topLevel;
    }
    /**
     * Each task borrows its own pooled connection rather than using the caller's. Checked
     * exceptions are wrapped in CompletionException because the supplier lambda cannot throw them.
     */
    private void addGetSchemaTask(ThreadPoolExecutor executor, Phaser phaser, AdapterDatabaseInfo catalog) {
        phaser.register();
        CompletableFuture.supplyAsync(() -> {
            try(Connection connection = getConnection()){
                return getRepository().getAdapterSchemas(connection.getMetaData(), catalog == null ? null : catalog.getName());
            } catch (SQLException e) {
                throw new CompletionException(e);
            } catch (AgentNotConnectedException e) {
                throw new CompletionException(e);
            }
        }, executor).handle((schemas, exception) -> {
            if(exception == null) {
                if(schemas != null && !schemas.isEmpty()) {
                    catalog.setDisplayName(getSchemaDisplayName());
                    truncateSubObjectListAndSet(catalog, schemas);
                    for (AdapterDatabaseInfo schema : catalog.getValues()) {
                        addGetTableTask(executor, phaser, catalog, schema);
                    }
                }
                else {
                    //This catalog does not actually have any sub-schemas - go straight to tables.
                    addGetTableTask(executor, phaser, catalog, null);
                }
            } else if(exception instanceof CompletionException) {
                // A failure from supplyAsync arrives wrapped in a CompletionException, so the
                // cause is logged. The catalog is left without values, and the rest of the tree
                // still completes.
                logger.warn("Error listing schemas for " + (catalog == null ? "default catalog" : catalog.getName()), exception.getCause());
            } else {
                logger.warn("Error listing schemas for " + (catalog == null ? "default catalog" : catalog.getName()), exception);
            }

            // Must come after the child registrations above; deregistering first could let the
            // caller's wait end while table tasks are still running.
            phaser.arriveAndDeregister();

            return schemas;
        });
    }

    /**
     * Fills the schema when one is given, otherwise the catalog. On failure it only logs, so that
     * node keeps no values. It deregisters at the end, the same as the schema task.
     */
    private void addGetTableTask(ExecutorService executor, Phaser phaser, AdapterDatabaseInfo catalog, AdapterDatabaseInfo schema) {
        phaser.register();
        CompletableFuture.supplyAsync(() -> {
            try(Connection connection = getConnection();){
                return getRepository().getAdapterTables(connection.getMetaData(), catalog == null ? null : catalog.getName(),
                        schema == null ? null : schema.getName());
            } catch (SQLException e) {
                throw new CompletionException(e);
            } catch (AgentNotConnectedException e) {
                throw new CompletionException(e);
            }
        }, executor).handle((tables, exception) -> {
            if(exception == null) {
                if(schema != null) {
                    schema.setDisplayName(getTableDisplayName());
                    schema.setValues(tables);
                } else {
                    catalog.setDisplayName(getTableDisplayName());
                    catalog.setValues(tables);
                }
            } else if(exception instanceof CompletionException) {
                logger.warn("Error listing tables for " + getDescriptor(catalog, schema), exception.getCause());
            } else {
                logger.warn("Error listing tables for " + getDescriptor(catalog, schema), exception);
            }

            phaser.arriveAndDeregister();

            return tables;
        });
    }

    /**
     * A limit of zero or less means no limit. Example: with a limit of 50, a list of 120 schemas
     * keeps the first 50 and sets the limit-exceeded flag, while a list of 30 is stored unchanged.
     * The kept list is a subList view of the repository's list.
     */
    private void truncateSubObjectListAndSet(AdapterDatabaseInfo info, List<AdapterDatabaseInfo> subObjects) {
        int maxCount = jdbcParamProvider.getJdbcParams().getMaxMetadataCount();
        if(maxCount > 0 && null != subObjects && maxCount < subObjects.size()) {
            info.setValuesLimitExceeded(true);
            subObjects = subObjects.subList(0, Math.min(subObjects.size(), maxCount));
        }
        info.setValues(subObjects);
    }

    /**
     * Example results: (sales, public) gives "sales.public", (sales, null) gives "sales", (null,
     * public) gives "public", and (null, null) gives "default catalog".
     */
    private String getDescriptor(AdapterDatabaseInfo catalog, AdapterDatabaseInfo schema) {
        StringBuilder builder = new StringBuilder();
        if(null != catalog) {
            builder.append(catalog.getName());
            if(null != schema) {
                builder.append(".");
            }
        } else if(null == schema) {
            builder.append("default catalog");
        }
        if(null != schema) {
            builder.append(schema.getName());
        }
        return builder.toString();
    }

    /**
     * A new fixed-size pool is built for each call, with the core and maximum size both equal to
     * the configured thread count, and its caller shuts it down. The unbounded queue means
     * submissions are never rejected. ThreadPoolExecutor rejects a maximum size below 1, so the
     * count must be at least 1.
     */
    private ThreadPoolExecutor getExecutor() {
        return new ThreadPoolExecutor(jdbcParamProvider.getJdbcParams().getMaxMetadataThreads(),
                jdbcParamProvider.getJdbcParams().getMaxMetadataThreads(), 15, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>());
    }

    @Override
    public ColumnInfo getColumnInfo(String catalog, String schema, String table, Map<String, String> userProperties)
                                                                                            throws AgentRequestException {
        try (Connection connection = getConnection()) {
            return getColumnInfo(connection, catalog, schema, table, userProperties);
        } catch (AgentNotConnectedException e) {
            throw e;
        } catch (Exception e) {
            // The error message is built from the caller's arguments; the normalised values used
            // by the inner method are not used here.
            throw new AgentRequestException(400, String.format("Error getting column info for table %s.",
                    getFullyQualifiedTableName(catalog, schema, table)), e, null, getSqlDialect());
        }
    }

    /**
     * Internal method for getColumnInfo
     * @param connection
     * @param catalog
     * @param schema
     * @param table
     * @param userProperties
     * @return ColumnInfo
     * @throws SQLException
     */
    protected ColumnInfo getColumnInfo(Connection connection, String catalog, String schema, String table,
                                       Map<String, String> userProperties) throws SQLException {
        // Empty strings become null, because in JDBC metadata calls "" selects objects with no
        // catalog or schema, while null means "do not filter".
        if (catalog != null && catalog.isEmpty()) {
            catalog = null;
        }
        if (schema != null && schema.isEmpty()) {
            schema = null;
        }
        DatabaseMetaData databaseMetaData = connection.getMetaData();
        List<ColumnMetadata> columnMetadataList = getRepository().getColumnInfo(databaseMetaData, catalog, schema, table);
        // A null list is reported as a missing table and an empty list as a table without columns.
        // Both are RuntimeExceptions, which the public overload turns into a 400.
        if (columnMetadataList == null) {
            throw new RuntimeException(String.format("Table %s not found", getFullyQualifiedTableName(catalog, schema, table)));
        }
        if (columnMetadataList.isEmpty()) {
            throw new RuntimeException(String.format("No columns found for table %s", getFullyQualifiedTableName(catalog, schema, table)));
        }
        ColumnInfo columnInfo = new ColumnInfo();
        columnInfo.setColumns(columnMetadataList);
        logger.debug("Column info successfully retrieved for table: " + getFullyQualifiedTableName(catalog, schema, table));
        logger.info("Successfully retrieved columns for " + getFullyQualifiedTableName(catalog, schema, table));
        return columnInfo;
    }

    @Deprecated
    @Override
    public QueryResult getUntranslatedTablePreview(String datasourceId, String catalog, String schema, String table,
                             String query, List<ColumnMetadata> columns, int limit, Integer offset,
                             Map<String, String> userProperties)
                                                                             throws AgentRequestException {
        // When no query is given, a SELECT is built from the requested columns after checking each
        // one against the table's real columns. The query is then run with translation enabled.
        // Every failure is wrapped again, keeping the inner status when it is an
        // AgentRequestException and using 400 otherwise.
        try {
            if (null == query) {
                if (columns == null || columns.isEmpty()) {
                    throw new AgentRequestException(400, "Must specify columns in request.", null, getSqlDialect());
                }

                // get column metadata so we can verify selected columns exist.
                // There's no API to get column metadata so we'll use getColumnInfo for simplicity
                ColumnInfo columnInfo = getColumnInfo(catalog, schema, table, userProperties);
                PlainSelect.Builder queryBuilder = PlainSelect.builder();

                for (ColumnMetadata column : columns) {
                    boolean foundMatchingColumn = false;
                    for (ColumnMetadata columnMetadata : columnInfo.getColumns()) {
                        // Names must match exactly, case included. Select items follow the request
                        // order, so a column asked for twice is selected twice. One unknown column
                        // fails the whole request.
                        if (column.getName().equals(columnMetadata.getName())) {
                            foundMatchingColumn = true;
                            queryBuilder.addSelectItem(Column.column(column.getName()));
                            break;
                        }
                    }

                    if (!foundMatchingColumn) {
                        throw new AgentRequestException(400, String.format("Could not verify columns. Column %s does not exist in the table %s.",
                                column.getName(), getFullyQualifiedTableName(catalog, schema, table)), null, getSqlDialect());
                    }
                }
                //from
                Table fromTable;
                // The FROM name depends on which parts are non-empty: catalog.schema.table when
                // both are set, a two-part name with the catalog in front when only the catalog is
                // set, schema.table when only the schema is set, and the bare table otherwise.
                if (catalog != null && !catalog.isEmpty()) {
                    if (schema != null && !schema.isEmpty()) {
                        fromTable = Table.table(Database.database(catalog), schema, table);
                    } else {
                        fromTable = Table.table(catalog, table);
                    }
                } else {
                    if (schema != null && !schema.isEmpty()) {
                        fromTable = Table.table(schema, table);
                    } else {
                        fromTable = Table.table(table);
                    }
                }
                queryBuilder.withFrom(fromTable);

                //limit, offset
                queryBuilder.withLimit(Limit.limit(limit));
                // The limit is always applied but the offset only when given. For example, a limit
                // of 100 with a null offset produces a query with a LIMIT and no OFFSET.
                if (offset != null) {
                    queryBuilder.withOffset(Offset.offset(offset));
                }

                //Build query string
                query = queryBuilder.build().toString();
            }

            logger.debug("Sending table preview request to db for table " + getFullyQualifiedTableName(catalog, schema, table) + ".");
            logger.info("Executing table preview query for " + getFullyQualifiedTableName(catalog, schema, table) + ".");

            QueryResult queryResult = executePossiblyUntranslatedQuery(datasourceId, catalog, schema, table, query, userProperties, false);

            logger.info("Successfully executed table preview query for " + getFullyQualifiedTableName(catalog, schema, table) + ".");
            logger.debug("Successfully retrieved table preview for table " + getFullyQualifiedTableName(catalog, schema, table) + ".");
            return queryResult;
        } catch (Exception e) {
            int status = 400;
            if(e instanceof AgentRequestException) {
                status = ((AgentRequestException) e).getStatus();
            }
            // By this point query holds the generated SQL if one was built, so the exception
            // reports the statement that was actually attempted.
            throw new AgentRequestException(status, "Error retrieving table preview for table " + getFullyQualifiedTableName(catalog, schema, table) + ".", e, query, getSqlDialect());
        }
    }

    @Override
    public QueryResult getTablePreview(String datasourceId, QueryTable queryTable, String query,
            List<ColumnMetadata> columns, Map<String, String> userProperties) throws AgentRequestException {
        // The columns argument is not used; the query runs against a single-table list with
        // isCountAllRowsQuery set to false.
        return executeQuery(datasourceId, Lists.newArrayList(queryTable), query, false, userProperties);
    }

    @Override
    public void getStreamingTablePreview(String datasourceId, QueryTable queryTable, String query,
            List<ColumnMetadata> columns, Map<String, String> userProperties, OperationResponse response)
            throws AgentRequestException {
        // Same delegation as getTablePreview, except that rows are written to the given response
        // as a stream instead of being returned.
        executeStreamingQuery(datasourceId, Lists.newArrayList(queryTable), query, false, userProperties, response);
    }

    @Deprecated
    @Override
    public QueryResult executePossiblyUntranslatedQuery(String datasourceId, String catalog, String schema, String table, String query,
                                     Map<String, String> userProperties, boolean skipTranslation) throws AgentRequestException {
        try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("Query")) {
            // A new translator is made for each call. With skipTranslation the query runs exactly
            // as given. The original text, not the translated one, is kept as the result's
            // statement.
            SqlDialectTranslator translator = getNewSqlTranslator();

            String translatedSql = query;
            if (!skipTranslation) {
                try (Stopwatch.TaskInfo ignored2 = QueryContextHolder.startTask("Translate")) {
                    translatedSql = translator.translateQuery(query, catalog, schema, table);
                }
            }

            logger.debug("Translated Query: " + translatedSql);

            return executeQuery(translator, query, translatedSql, userProperties);
        }
    }

    @Deprecated
    @Override
    public QueryResult executePossiblyUntranslatedQuery(String datasourceId, Select select, List<QueryTable> queryTables,
                                     Map<String, String> userProperties, boolean skipTranslation) throws AgentRequestException {

        try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("Query")) {
            // Each query table's datasource id is swapped for its generated name. The existing
            // comment below explains how the rewritten string is used.
            String query = select.toString();
            for (QueryTable queryTable : queryTables) {
                // Each backquoted datasource id is replaced literally with the generated
                // table name. The rewritten string is
                // logged, reported as the statement, and executed when translation is skipped.
                // Translation works from the Select and the table list instead.
                query = query.replace("`" + queryTable.getDataSourceId() + "`",
                        TableNameGenerator.generate(queryTable.getCatalog(), queryTable.getSchema(), queryTable.getTable(), "`"));
            }

            logger.debug("Executing query: " + query);
            SqlDialectTranslator translator = getNewSqlTranslator();

            String translatedSql = query;
            if (!skipTranslation) {
                try (Stopwatch.TaskInfo ignored2 = QueryContextHolder.startTask("Translate")) {
                    // The translator works from the parsed Select and the table list, with no
                    // third argument, not from the rewritten string.
                    translatedSql = translator.translateQuery(select, queryTables, null);
                }
            }
            logger.debug("Translated Query: " + translatedSql);

            return executeQuery(translator, query, translatedSql, userProperties);
        }
    }

    /**
     * The session context is set outside the inner try, but the revert runs in finally even when
     * the query fails. The connection goes back to the pool only after the revert. queryTables and
     * isCountAllRowsQuery are not used by this default.
     */
    @Override
    public QueryResult executeQuery(String datasourceId, List<QueryTable> queryTables, String query,
                                    boolean isCountAllRowsQuery, Map<String, String> userProperties)
                                                                        throws AgentRequestException {
        logger.debug("Executing query: " + query);
        try (Connection connection = getConnection()) {

            try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("SetSessionContext")) {
                setSessionContext(connection, userProperties);
            }
            try {
                QueryResult queryResult = getRepository().queryTable(connection, query);
                logger.debug("Successfully executed query.");
                return queryResult;
            } finally {
                try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("RevertSessionContext")) {
                    revertSessionContext(connection, userProperties);
                }
            }
        } catch (AgentNotConnectedException e) {
            throw e;
        } catch (Exception e) {
            throw new AgentRequestException(400, "Error while executing query. Datasource: " + datasourceId + " Query: " + query, e, query, getSqlDialect());
        }
    }

    @Override
    public void executeStreamingQuery(String datasourceId, List<QueryTable> queryTables, String query,
        boolean isCountAllRowsQuery, Map<String, String> userProperties, OperationResponse response)
        throws AgentRequestException {
        logger.debug("Executing query: " + query);
        try (Connection connection = getConnection()) {

            try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("SetSessionContext")) {
                setSessionContext(connection, userProperties);
            }
            try {
                // Rows go to the processor from getResponseProcessor instead of being collected,
                // and the third argument passed here is null.
                getRepository().queryTableStreaming(connection, query, null, getSqlDialect(),
                        getResponseProcessor(response));
            } finally {
                try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("RevertSessionContext")) {
                    revertSessionContext(connection, userProperties);
                }
            }
        } catch (AgentNotConnectedException e) {
            throw e;
        } catch (Exception e) {
            throw new AgentRequestException(400, "Error while executing query. Datasource: " + datasourceId + " Query: " + query, e, query, getSqlDialect());
        }
    }

    /**
     * Executes a translated query and post-processes the result with the given sqlTranslator
     * @param translator - translator for post-processing and retrieval of dialect
     * @param query - original query
     * @param translatedSql - the translated query to be executed
     * @return  QueryResult
     * @throws AgentRequestException - Error occurs if query fail
     */
    protected QueryResult executeQuery(SqlDialectTranslator translator, String query, String translatedSql, Map<String, String> userProperties)
                                                                                            throws AgentRequestException {
        try (Connection connection = getConnection()) {
            QueryResult queryResult = executeQuery(connection, translatedSql, userProperties);
            queryResult.setStatement(query);
            queryResult.setSqlDialect(getSqlDialect());
            try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("PostProcessing")) {
                translator.postProcessQuery(queryResult);
            }
            logger.debug("Successfully executed query.");
            return queryResult;
        } catch (AgentNotConnectedException e) {
            throw e;
        } catch (Exception e) {
            throw new AgentRequestException(400, "Error while executing query " + query + "\nTranslatedQuery: " + translatedSql,
                    e, query, translator.getDialect().toString());
        }
    }

    /**
     * Here setSessionContext is inside the try, so the revert runs even when setting the context
     * fails. The public executeQuery above skips the revert in that case.
     */
    protected QueryResult executeQuery(Connection connection, String translatedSql, Map<String, String> userProperties)
                                                                                        throws SQLException {
        try {
            try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("SetSessionContext")) {
                setSessionContext(connection, userProperties);
            }
            return getRepository().queryTable(connection, translatedSql);
        } finally {
            try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("RevertSessionContext")) {
                revertSessionContext(connection, userProperties);
            }
        }
    }

    /**
     * Both hooks do nothing by default. Subclasses can override them to apply per-user settings,
     * and the revert always runs before a connection returns to the pool, so one borrower's
     * settings are cleared before the next.
     */
    protected void setSessionContext(Connection connection, Map<String, String> userProperties) throws SQLException {
    }
    protected void revertSessionContext(Connection connection, Map<String, String> userProperties) throws SQLException {
    }

    // Get the sql translator object for the adapter
    @Override
    public abstract T getNewSqlTranslator();

    /**
     * Final, so every caller, including initialize and connectAdapter, sees the same metadata
     * field.
     */
    @Override
    public final M getAdapterMetadata() {
        return metadata;
    }

    public final void setAdapterMetadata(M adapterMetadata) {
        this.metadata = adapterMetadata;
    }

    // Get an adapter metadata object
    // This is used by the abstract parent adapter (initialize)
    protected abstract M getNewAdapterMetadata();

    // Get a new instance of a repository object the adapter uses
    // This is used by the abstract parent adapter (constructor)
    protected abstract R getNewAdapterRepository();

    public R getRepository() {
        return repository;
    }

    // Get the default response processor - can be overridden
    protected JDBCOperationResponseProcessor getResponseProcessor(OperationResponse response) {
        return new JDBCOperationResponseProcessor(response, gson);
    }

    /**
     * Subclasses can override this to provide a version validator. If null no validation takes place.
     */
    protected JDBCDriverVersionValidator getDriverVersionValidator() { return null; }

    /**
     * Binds to the current pool at once; pools created later are bound by setUpDatasource.
     */
    @Override
    public void registerMetricsBinder(FederatedAdapterMetricsBinder metricsBinder) {
        this.metricsBinder = metricsBinder;
        if(null != dataSource) {
            metricsBinder.bindTo(dataSource);
        }
    }

    /**
     * The driver's class loader becomes the thread's context loader while a connection is
     * borrowed, and finally restores the previous loader on every path. A null pool means the
     * adapter was never connected or was disconnected.
     */
    protected Connection getConnection() throws AgentNotConnectedException {
        try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("Connect")) {
            ClassLoader prevCL = Thread.currentThread().getContextClassLoader();
            try {
                Thread.currentThread().setContextClassLoader(classLoader);
                DataSource connectionDataSource = this.dataSource;
                if(null == connectionDataSource) {
                    throw new AgentNotConnectedException("Adapter not connected.");
                }
                return connectionDataSource.getConnection();
            } catch (SQLException e) {
                throw decodeConnectionException(e);
            } finally {
                Thread.currentThread().setContextClassLoader(prevCL);
            }
        }
    }

    /**
     * Hook that lets subclasses map driver-specific SQLExceptions; the default wraps the cause
     * with the driver family name.
     */
    protected AgentNotConnectedException decodeConnectionException(SQLException ex) {
        return new AgentNotConnectedException("Error when trying to get database connection for adapter " + getAdapterMetadata().getDriverFamily(), ex);
    }

    /**
     * Empty or null catalog and schema are skipped. For example (null, "public", "orders") gives
     * "public.orders" and ("", "", "t") gives "t". A null table is appended as the text "null".
     */
    protected String getFullyQualifiedTableName(String catalog, String schema, String table) {
        StringBuilder builder = new StringBuilder();
        if (catalog != null && !catalog.isEmpty()) {
            builder.append(catalog).append(".");
        }
        if (schema != null && !schema.isEmpty()) {
            builder.append(schema).append(".");
        }
        builder.append(table);
        return builder.toString();
    }

    /**
     * Labels for the browse tree levels; subclasses can override them to use their own terms.
     */
    protected String getCatalogDisplayName() {
        return "Databases";
    }

    protected String getSchemaDisplayName() {
        return "Schemas";
    }

    protected String getTableDisplayName() {
        return "Tables";
    }

    /**
     * A fresh PoolProperties is taken from the template each time, so the driver class, URL and
     * properties set here are never shared between pools.
     */
    protected PoolProperties getPoolProperties(String driverClassName, String url, Properties properties) {
        PoolProperties p = poolProperties.getNewConnectionPool();
        p.setDriverClassName(driverClassName);
        p.setUrl(url);
        p.setDbProperties(properties);
        return p;
    }

    protected abstract void handleTSLConfig(Map<String, String> configurations);

    /**
     * Every entry is copied as is. Properties rejects null keys and values with a
     * NullPointerException, so the configuration map must not hold nulls.
     */
    private Properties convertConfigurationsToProperties(Map<String, String> configurations) throws AgentIllegalConnectionException {
        Properties info = new Properties();
        for (Map.Entry<String, String> entry : configurations.entrySet()) {
            info.setProperty(entry.getKey(), entry.getValue());
        }
        return info;
    }

    @Override
    public abstract JDBCDriverAdapter clone();

    /**
     * Both host and port hooks feed the checks in connectAdapter; a null port means the metadata's
     * default port is checked.
     */
    protected abstract String extractHostnameFromConfig(Map<String, String> configurations);

    protected abstract Integer extractPortFromConfig(Map<String, String> configurations);

    /**
     * A new translator is built on every call. Any exception, including one from a subclass's
     * getNewSqlTranslator, yields null, and that null is what error paths then record as the
     * dialect.
     */
    protected String getSqlDialect() {
        try {
            return getNewSqlTranslator().getDialect().toString();
        } catch(Exception e) {
            return null; //just catch this silently so as not to cause further problems
        }
    }
}
