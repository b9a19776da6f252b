/*
 * Connects to Google BigQuery with either a service-account key or an OAuth access token, then
 * finds the projects on which the caller may create query jobs. It answers catalog browsing,
 * column lookup, row counts, previews and queries against those projects. connectAdapter must
 * succeed first: it fills projectIds, projectIdToBillableProject and defaultBillableProject, and
 * getBigQuery reads them to pick the client whose project pays for each job. Queries run as
 * BigQuery jobs that are awaited. Their TableResult pages are then flattened into QueryResult rows
 * or streamed to an OperationResponse. When a preview query fails because a partitioned table
 * demands a partition filter, rows are instead read straight from the table with the same limit
 * and offset.
 */
package com.selsavan.federated.agent.adapter.bigquery;

import com.selsavan.federated.agent.adapter.AllowedInternalConnectionProvider;
import com.selsavan.federated.agent.adapter.FederatedAdapter;
import com.selsavan.federated.agent.adapter.FederatedAdapterMetricsBinder;
import com.selsavan.federated.agent.adapter.IPWhitelistProvider;
import com.selsavan.federated.agent.adapter.JdbcParamProvider;
import com.selsavan.federated.agent.adapter.PortRangeWhitelistProvider;
import com.selsavan.federated.agent.adapter.jdbc.AdapterConnectionPoolProperties;
import com.selsavan.federated.agent.adapter.response.OperationResponse;
import com.selsavan.federated.agent.exception.AgentNotConnectedException;
import com.selsavan.federated.agent.exception.AgentRequestException;
import com.selsavan.federated.agent.model.AdapterDatabaseInfo;
import com.selsavan.federated.agent.model.ColumnInfo;
import com.selsavan.federated.agent.model.ColumnMetadata;
import com.selsavan.federated.agent.model.DatabaseInfo;
import com.selsavan.federated.agent.model.DomoColumnType;
import com.selsavan.federated.agent.model.QueryResult;
import com.selsavan.federated.agent.model.QueryTable;
import com.selsavan.federated.agent.model.SqlDialect;
import com.selsavan.federated.agent.model.StandardCalendarResponse;
import com.selsavan.federated.agent.translation.bigquery.BigQueryTranslator;
import com.selsavan.federated.agent.util.CountAllRowsQueryDetector;
import com.selsavan.federated.agent.util.QueryContextHolder;
import com.selsavan.federated.agent.util.Stopwatch;
import com.selsavan.federated.agent.util.TableNameGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.gax.paging.Page;
import com.google.api.services.cloudresourcemanager.CloudResourceManager;
import com.google.api.services.cloudresourcemanager.model.ListProjectsResponse;
import com.google.api.services.cloudresourcemanager.model.Project;
import com.google.api.services.cloudresourcemanager.model.TestIamPermissionsRequest;
import com.google.api.services.cloudresourcemanager.model.TestIamPermissionsResponse;
import com.google.auth.http.HttpCredentialsAdapter;
import com.google.auth.oauth2.AccessToken;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.auth.oauth2.ServiceAccountCredentials;
import com.google.cloud.bigquery.BigQuery;
import com.google.cloud.bigquery.BigQueryException;
import com.google.cloud.bigquery.BigQueryOptions;
import com.google.cloud.bigquery.Dataset;
import com.google.cloud.bigquery.DatasetId;
import com.google.cloud.bigquery.Field;
import com.google.cloud.bigquery.FieldList;
import com.google.cloud.bigquery.FieldValue;
import com.google.cloud.bigquery.FieldValueList;
import com.google.cloud.bigquery.Job;
import com.google.cloud.bigquery.JobId;
import com.google.cloud.bigquery.JobInfo;
import com.google.cloud.bigquery.QueryJobConfiguration;
import com.google.cloud.bigquery.Schema;
import com.google.cloud.bigquery.StandardTableDefinition;
import com.google.cloud.bigquery.Table;
import com.google.cloud.bigquery.TableId;
import com.google.cloud.bigquery.TableResult;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.JsqlUtil;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BigQueryApiAdapter implements FederatedAdapter<BigQueryApiAdapterMetadata, BigQueryTranslator> {
    private static final Logger logger = LoggerFactory.getLogger(BigQueryApiAdapter.class);
    /**
     * OAuth scopes applied by getCredentials to both provider types, so service-account and token
     * credentials carry the same access.
     */
    private static final List<String> BIG_QUERY_SCOPES = Arrays.asList(
            "email",
            "https://www.googleapis.com/auth/bigquery",
            "https://www.googleapis.com/auth/cloud-platform.read-only",
            "https://www.googleapis.com/auth/drive.readonly"
    );

    /**
     * initialize probes for this class name through the supplied class loader; if the loader
     * cannot find it the adapter stays uninitialized.
     */
    private static final String BIG_QUERY_CLASS = "com.google.cloud.bigquery.BigQuery";

    /**
     * Key read from a QueryTable's additional properties. When it is present, its value names the
     * project billed for the job, and getBigQuery is then called without the default-project
     * fallback.
     */
    private static final String BILLING_PROJECT_PROPERTY = "billingProject";

    /**
     * Used by getLimitAndOffset on the upper-cased query text. The leading \s means a LIMIT at the
     * very first character of the string is not matched.
     */
    private static final Pattern LIMIT_PATTERN = Pattern.compile("\\sLIMIT\\s\\d+");
    /**
     * Matches the comma form, for example " LIMIT 20, 10", where the first number is the offset
     * and the second the row count.
     */
    private static final Pattern LIMIT_OFFSET_PATTERN = Pattern.compile("\\sLIMIT\\s\\d+,\\s*\\d+");

    /**
     * Matches a separate " OFFSET n" clause; it is only consulted when the comma form was not
     * found.
     */
    private static final Pattern OFFSET_PATTERN = Pattern.compile("\\sOFFSET\\s\\d+");

    /**
     * Passed to BigQueryOperationResponseProcessor for streamed results; set by initialize or
     * copied by the copy constructor.
     */
    private Gson gson;

    /**
     * Serializes the fallback and row-count results that streaming paths write to an
     * OperationResponse as a single JSON QueryResult.
     */
    private ObjectMapper mapper;

    /**
     * HttpTransport is thread safe - reuse across calls
     */
    private static HttpTransport transport;

    /**
     * Becomes true only once the BigQuery class loads; after that, a second initialize call
     * returns false and changes nothing.
     */
    private boolean initialized;

    protected ClassLoader classLoader;

    /**
     * Defaults used until initialize replaces them.
     */
    private IPWhitelistProvider ipWhitelistProvider = ArrayList::new;
    private PortRangeWhitelistProvider portRangeWhitelistProvider = ArrayList::new;
    /**
     * getExecutor sizes every thread pool from this provider's params, so it must never be null;
     * initialize only swaps it for a non-null argument.
     */
    private JdbcParamProvider jdbcParamProvider = () -> new JdbcParamProvider.JdbcParams("false", null, null, 10, 0);

    /**
     * Replaced by initialize with whatever is passed, including null, unlike jdbcParamProvider.
     */
    protected AllowedInternalConnectionProvider allowedInternalConnectionProvider =
            () -> true;

    // instance vars
    private BigQueryApiAdapterMetadata metadata = new BigQueryApiAdapterMetadata();
    /**
     * Connection state written only by connectAdapter, and only after a connect fully succeeds, so
     * a failed reconnect leaves the previous state in place.
     */
    private Set<String> projectIds = new HashSet<>();
    private BigQuery defaultBillableProject;
    private Map<String, BigQuery> projectIdToBillableProject = new HashMap<>();

    /**
     * Creates an unconnected adapter; initialize and connectAdapter must follow before queries
     * work.
     */
    public BigQueryApiAdapter() {
    }

    /**
     * Used by clone. It copies the initialization flag, class loader, metadata and JSON mappers,
     * but not the providers or connection maps. A copy therefore starts unconnected: getBigQuery
     * throws on it until connectAdapter runs, because its map is empty and its default client is
     * null.
     */
    protected BigQueryApiAdapter(BigQueryApiAdapter other) {
        if (null != other) {
            this.initialized = other.initialized;
            this.classLoader = other.classLoader;
            this.metadata = other.metadata;
            this.mapper = other.mapper;
            this.gson = other.gson;
        }
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * mapper and gson are stored even when the BigQuery class fails to load, but the class loader
     * and providers are kept only on success. The return value reports whether the adapter is
     * usable.
     */
    @Override
    public boolean initialize(
            ClassLoader classLoader,
            AdapterConnectionPoolProperties poolProperties,
            IPWhitelistProvider ipWhitelistProvider,
            PortRangeWhitelistProvider portRangeWhitelistProvider,
            JdbcParamProvider jdbcParamProvider,
            AllowedInternalConnectionProvider allowedInternalConnectionProvider,
            Gson gson,
            ObjectMapper mapper) {

        if (initialized) {
            return false;
        }
        // A null loader falls back to the loader that loaded this adapter.
        if (classLoader == null) {
            classLoader = this.getClass().getClassLoader();
        }

        this.mapper = mapper;
        this.gson = gson;

        try {
            // ClassNotFoundException here means the BigQuery client library is not visible to this
            // loader; it is only logged at debug level, and the method returns false.
            classLoader.loadClass(BIG_QUERY_CLASS);
            this.classLoader = classLoader;
            this.ipWhitelistProvider = ipWhitelistProvider;
            this.portRangeWhitelistProvider = portRangeWhitelistProvider;
            if (null != jdbcParamProvider) {
                this.jdbcParamProvider = jdbcParamProvider;
            }
            this.allowedInternalConnectionProvider = allowedInternalConnectionProvider;
            initialized = true;

        } catch (ClassNotFoundException e) {
            logger.debug("Could not initialize BigQueryApiAdapter class: " + BIG_QUERY_CLASS, e);
        }

        return initialized;
    }

    /**
     * No connection is held open. Clients stay in the maps until the next connectAdapter replaces
     * them.
     */
    @Override
    public void disconnectAdapter() {
        // No need to disconnect in this adapter.
    }

    /**
     * Builds credentials, lists every project they can see, keeps those that pass the
     * bigquery.jobs.create permission test, and creates one BigQuery client per kept project.
     * Every exception raised inside, including the unsupported-provider error and the
     * no-billable-project error, is rewrapped as "Could not connect" with the original as its
     * cause.
     */
    @Override
    public void connectAdapter(
            String dataProviderType,
            Map<String, String> configurations,
            Map<String, String> userProperties)
            throws AgentRequestException {

        try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("Connect")) {
            GoogleCredentials googleCredentials = getCredentials(dataProviderType, configurations);

            // Only service-account credentials carry a project id. With an OAuth token this stays
            // null, and the first project in iteration order becomes the default.
            String serviceAccountProjectId = null;
            if (googleCredentials instanceof ServiceAccountCredentials) {
                serviceAccountProjectId = ((ServiceAccountCredentials) googleCredentials).getProjectId();
            }

            CloudResourceManager resourceManager = getCloudResourceManager(googleCredentials);
            // getAllProjectIds returns an empty set on any error, so a listing failure surfaces
            // below as the missing-permission error rather than as its own message.
            Set<String> tempProjectIds = getAllProjectIds(resourceManager);

            // The returned set is a sorted TreeSet, so the loop below visits project ids in
            // ascending order.
            tempProjectIds = filterToQueryableProjectIds(resourceManager, tempProjectIds);

            BigQuery tempDefaultBillableProject = null;
            Map<String, BigQuery> tempProjectIdToBillableProject = new HashMap<>();
            for (String projectId : tempProjectIds) {

                // The project id set on the builder is the project that jobs created through this
                // client are billed to.
                BigQuery bigQuery = BigQueryOptions.newBuilder().setProjectId(projectId)
                        .setCredentials(googleCredentials)
                        .build()
                        .getService();

                try {
                    // the service account's own project is preferred as the default billable project
                    tempProjectIdToBillableProject.put(projectId, bigQuery);
                    // Example: kept projects "alpha" and "beta" with service-account project
                    // "beta". The first pass makes alpha the default, and the second replaces it
                    // with beta. Without a service-account match, the alphabetically first project
                    // stays the default.
                    if (tempDefaultBillableProject == null || projectId.equals(serviceAccountProjectId)) {
                        tempDefaultBillableProject = bigQuery;
                    }
                } catch (Exception e) {
                    logger.warn("Could not connect to BigQuery project: " + projectId, e);
                }
            }

            // No project passed the permission test, or none could be listed.
            if (tempDefaultBillableProject == null) {
                throw new AgentNotConnectedException(
                        "The bigquery.jobs.create permission is required on at least one accessible project.");
            }

            // All three fields are swapped together, so readers never see a project set without
            // its matching clients.
            projectIds = tempProjectIds;
            projectIdToBillableProject = tempProjectIdToBillableProject;
            defaultBillableProject = tempDefaultBillableProject;
        } catch (Exception e) {
            throw new AgentNotConnectedException("Could not connect", e);
        }
    }

    /**
     * Sends one testIamPermissions call per project on a fixed pool and keeps the ids whose
     * response grants bigquery.jobs.create. IOExceptions are logged inside the task, and other
     * failures are logged and swallowed by handle, so a failing project is simply dropped. The
     * join therefore completes normally.
     */
    private Set<String> filterToQueryableProjectIds(CloudResourceManager resourceManager, Set<String> projectIds) {
        CloudResourceManager.Projects projects = resourceManager.projects();

        TestIamPermissionsRequest permissionsRequest = new TestIamPermissionsRequest();
        // The response lists only those requested permissions the caller actually holds, so
        // membership of this one name decides the project.
        permissionsRequest.setPermissions(Lists.newArrayList("bigquery.jobs.create"));

        // this set may be accessed from multiple threads
        Set<String> filteredProjectIds = Collections.synchronizedSet(new TreeSet<>());

        ExecutorService executor = getExecutor();
        try {
            Set<CompletableFuture<Void>> futures = new HashSet<>();
            for (String projectId : projectIds) {
                futures.add(
                        CompletableFuture.supplyAsync(() -> {
                                    try {
                                        TestIamPermissionsResponse permissions = projects
                                                .testIamPermissions(projectId, permissionsRequest)
                                                .execute();

                                        // A project is added only when the granted list names the
                                        // permission; the set is synchronized because tasks add to
                                        // it concurrently.
                                        if (permissions.getPermissions().contains("bigquery.jobs.create")) {
                                            filteredProjectIds.add(projectId);
                                        }
                                    } catch (IOException e) {
                                        logger.warn("Error while testing BigQuery project permissions", e);
                                    }
                                    return null;
                                }, executor)
                                .handle((ignored, exception) -> {
                                    if (null != exception) {
                                        if (exception instanceof CompletionException) {
                                            logger.warn("Error testing query permissions for " + projectId, exception.getCause());
                                        } else {
                                            logger.warn("Error testing query permissions for " + projectId, exception);
                                        }
                                    }
                                    return null;
                                })
                );
            }
            // Blocks until every permission test has finished. Only then is the filtered set
            // complete and returned.
            CompletableFuture.allOf(futures.toArray(new CompletableFuture[futures.size()])).join();
        } finally {
            // shutdown lets running tasks finish but accepts no new ones; it runs even if join
            // throws.
            executor.shutdown();
        }

        return filteredProjectIds;
    }

    /**
     * Each call creates a new fixed pool that the caller must shut down, and both callers do so in
     * a finally block. A thread count of zero or less makes newFixedThreadPool throw
     * IllegalArgumentException.
     */
    private ExecutorService getExecutor() {
        return Executors.newFixedThreadPool(jdbcParamProvider.getJdbcParams().getMaxMetadataThreads());
    }

    /**
     * The provider type chooses between a service-account JSON key and a bare access token. Any
     * other type is a 400, which connectAdapter rewraps as a connection failure.
     */
    private GoogleCredentials getCredentials(String dataProviderType, Map<String, String> configurations)
            throws AgentRequestException, IOException {
        if (dataProviderType.equals(BigQueryApiAdapterMetadata.BIG_QUERY_SERVICE_PROVIDER.getProviderType())) {
            return getCredentialsForService(configurations).createScoped(BIG_QUERY_SCOPES);
        } else if (dataProviderType.equals(BigQueryApiAdapterMetadata.BIG_QUERY_OAUTH_PROVIDER.getProviderType())) {
            return getCredentialsForToken(configurations).createScoped(BIG_QUERY_SCOPES);
        } else {
            throw new AgentRequestException(400, String.format("Data Provider %s Not Supported", dataProviderType),
                    null, getSqlDialect());
        }
    }

    private GoogleCredentials getCredentialsForService(Map<String, String> configurations)
            throws AgentRequestException, IOException {

        // serviceToken holds the whole service-account JSON key. GoogleCredentials.fromStream
        // parses it, and a service-account key yields ServiceAccountCredentials, which
        // connectAdapter checks for its project id.
        String key = configurations.get("serviceToken");
        if (key == null) {
            throw new AgentRequestException(400, "Provider google-bigquery-service requires serviceToken property.",
                    null, getSqlDialect());
        }

        // getBytes uses the platform default charset to turn the key text back into a stream.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(key.getBytes());
        return GoogleCredentials.fromStream(byteArrayInputStream);
    }

    private GoogleCredentials getCredentialsForToken(Map<String, String> configurations)
            throws AgentRequestException {
        // Both properties are required; expires_in is a count of seconds from now, not an absolute
        // time.
        String token = configurations.get("access_token");
        String expiresInString = configurations.get("expires_in");
        if (token == null || expiresInString == null) {
            throw new AgentRequestException(400,
                    "Provider google-bigquery-service requires access_token and expires_in properties.", null,
                    getSqlDialect());
        }

        // Example: expires_in "3600" gives an expiry 3,600,000 ms after the current clock. A
        // non-numeric value throws NumberFormatException, which connectAdapter wraps.
        long expiresIn = Long.parseLong(expiresInString);
        long expiresAt = System.currentTimeMillis() + (1000L * expiresIn);
        Date expiresDate = new Date(expiresAt);
        AccessToken accessToken = new AccessToken(token, expiresDate);
        return GoogleCredentials.newBuilder().setAccessToken(accessToken).build();
    }

    /**
     * The HTTP transport is static, so it is created on the first connect and reused by every
     * later connect of every instance; only the credentials adapter differs per call.
     */
    private CloudResourceManager getCloudResourceManager(GoogleCredentials googleCredentials)
            throws GeneralSecurityException, IOException {
        JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
        if (transport == null) {
            transport = GoogleNetHttpTransport.newTrustedTransport();
        }

        return new CloudResourceManager.Builder(transport, jsonFactory, new HttpCredentialsAdapter(googleCredentials))
                .setApplicationName("domo").build();
    }

    /**
     * Follows page tokens until the service returns none and collects every project id into one
     * set. On any error the ids gathered so far are discarded and an empty set is returned.
     */
    private Set<String> getAllProjectIds(CloudResourceManager cloudResourceManager) {
        try {
            Set<String> projectIds = new HashSet<>();

            CloudResourceManager.Projects.List projectsRequest = cloudResourceManager.projects().list();

            String nextPageToken;
            do {
                ListProjectsResponse projectsResponse = projectsRequest.execute();
                nextPageToken = projectsResponse.getNextPageToken();

                // A page may carry no project list at all; it is skipped rather than dereferenced.
                if (null != projectsResponse.getProjects()) {
                    projectIds.addAll(
                            projectsResponse.getProjects()
                                    .stream()
                                    .map(Project::getProjectId)
                                    .collect(Collectors.toSet())
                    );
                }
                // The next token must be set before the loop test. A null token ends the loop, and
                // any other value makes the next execute fetch the following page.
                projectsRequest.setPageToken(nextPageToken);
            } while (nextPageToken != null);

            return projectIds;
        } catch (Exception e) {
            logger.warn("There was an error retrieving the projects", e);
            return new HashSet<>();
        }
    }

    /**
     * JDBC-style connections do not apply to this adapter; connectAdapter is its only way to
     * connect.
     */
    @Override
    public void connectDriver(String url, Properties info, Map<String, String> userProperties)
            throws AgentRequestException {
        throw new AgentRequestException(400, "This method is not implemented.", null, getSqlDialect());
    }

    /**
     * Not supported here; every call is a 400.
     */
    @Override
    public StandardCalendarResponse getStandardCalendar() throws AgentRequestException {
        throw new AgentRequestException(400, "This method is not implemented.", null, getSqlDialect());
    }

    /**
     * Callers get the catalog tree from getAdapterDatabaseInfo instead; this flat form is always a
     * 400.
     */
    @Override
    public DatabaseInfo getDatabaseInfo(Map<String, String> userProperties) throws AgentRequestException {
        throw new AgentRequestException(400, "This method is not implemented.", null, getSqlDialect());
    }

    /**
     * Builds a three-level tree, Projects to Datasets to Tables. Datasets are listed one project
     * at a time, while tables are listed in parallel on one pool shared by all projects. Datasets
     * with no tables and projects with no non-empty datasets are pruned. A project whose dataset
     * listing fails counts as empty.
     */
    @Override
    public AdapterDatabaseInfo getAdapterDatabaseInfo(Map<String, String> userProperties) throws AgentRequestException {
        AdapterDatabaseInfo topLevel = new AdapterDatabaseInfo();
        List<AdapterDatabaseInfo> projects = this.getProjects();
        List<AdapterDatabaseInfo> nonEmptyProjects = new ArrayList<>();

        ThreadPoolExecutor executor = (ThreadPoolExecutor) getExecutor();
        try {
            for (AdapterDatabaseInfo project : projects) {
                List<AdapterDatabaseInfo> datasets;
                try {
                    // Each id from getProjects has its own client in the map, so the default
                    // fallback is not used here.
                    datasets = this.getDatasets(getBigQuery(project.getName()), project.getName());
                } catch (BigQueryException e) {
                    logger.warn("Error listing datasets for " + project.getName(), e);
                    datasets = new ArrayList<>();
                }
                // filled from multiple threads
                List<AdapterDatabaseInfo> nonEmptyDatasets = Collections.synchronizedList(new ArrayList<>());
                // Fetched once per project so every table-listing task for it shares the same
                // client.
                BigQuery bigQuery = this.getBigQuery(project.getName());

                Set<CompletableFuture<List<AdapterDatabaseInfo>>> futures = new HashSet<>();
                for (AdapterDatabaseInfo dataset : datasets) {
                    futures.add(
                            CompletableFuture.supplyAsync(() -> {
                                // getTables turns a tables.list permission denial into an empty
                                // list, so an unreadable dataset is pruned rather than failing the
                                // whole tree.
                                return this.getTables(bigQuery, project.getName(), dataset.getName());
                            }, executor).handle((tables, exception) -> {
                                if (exception == null) {
                                    if (!tables.isEmpty()) {
                                        dataset.setDisplayName("Tables");
                                        dataset.setValues(tables);
                                        nonEmptyDatasets.add(dataset);
                                    }
                                } else {
                                    if (exception instanceof CompletionException) {
                                        logger.warn("Error listing tables for " + project.getName() + "." + dataset.getName(), exception.getCause());
                                    } else {
                                        logger.warn("Error listing tables for " + project.getName() + "." + dataset.getName(), exception);
                                    }
                                }
                                return tables;
                            })
                    );
                }
                try {
                    // join rethrows a failure from the handle stage as CompletionException. A
                    // RuntimeException cause is rethrown as is, and any other cause becomes a 400.
                    CompletableFuture.allOf(futures.toArray(new CompletableFuture[futures.size()])).join();
                } catch (CompletionException e) {
                    if (e.getCause() instanceof RuntimeException) {
                        throw e;
                    }
                    throw new AgentRequestException(400,"Error retrieving dataset table list", e, null, null);
                }

                // A project appears only when at least one of its datasets has tables; its
                // AdapterDatabaseInfo object is reused as the tree node.
                if (!nonEmptyDatasets.isEmpty()) {
                    project.setDisplayName("Datasets");
                    project.setValues(nonEmptyDatasets);
                    nonEmptyProjects.add(project);
                }
            }
        } finally {
            // Shut down once after all projects, even when one of them throws.
            executor.shutdown();
        }

        topLevel.setDisplayName("Projects");
        topLevel.setValues(nonEmptyProjects);

        return topLevel;
    }

    /**
     * catalog is the project id and schema is the dataset. The client comes from getBigQuery with
     * the default fallback, so a project outside the connected set is looked up through the
     * default billable project.
     */
    @Override
    public ColumnInfo getColumnInfo(String catalog, String schema, String table, Map<String, String> userProperties)
            throws AgentRequestException {
        BigQuery bigQuery = getBigQuery(catalog);
        TableId tableId = TableId.of(catalog, schema, table);

        Table bigQueryTable;
        try {
            bigQueryTable = bigQuery.getTable(tableId);
        } catch (BigQueryException e) {
            // Permission denial is recognised only by the exception's message text and gets its
            // own 400 wording; every other BigQuery failure gets the generic one.
            if (e.getMessage().contains("Permission bigquery.tables.get denied")) {
                throw new AgentRequestException(400, "Could not retrieve columns for table - access denied.", e, null, getSqlDialect());
            } else {
                throw new AgentRequestException(400, "Could not retrieve columns for table.", e, null, getSqlDialect());
            }
        }
        // getTable returns null for a table that does not exist, which is reported as not found.
        if (bigQueryTable == null) {
            throw new AgentRequestException(400, "Could not retrieve columns for table - table not found.", null, getSqlDialect());
        }

        return getColumnInfo(bigQueryTable, userProperties);
    }

    /**
     * Maps each top-level schema field to a name and a converted column type, in schema order. A
     * table whose definition has no schema is a 400.
     */
    protected ColumnInfo getColumnInfo(
            Table bigQueryTable,
            Map<String, String> userProperties) throws AgentRequestException {
        Schema tableSchema = bigQueryTable.getDefinition().getSchema();
        if (tableSchema == null) {
            throw new AgentRequestException(400, "Could not retrieve columns for this table.", null, getSqlDialect());
        }
        List<ColumnMetadata> columnMetadataList = tableSchema.getFields().stream()
                .map(field -> new ColumnMetadata(field.getName(), BigQueryOperationResponseProcessor.convertBigQueryTypeToDomoType(field.getType())))
                .collect(Collectors.toList());
        ColumnInfo columnInfo = new ColumnInfo();
        columnInfo.setColumns(columnMetadataList);
        return columnInfo;
    }

    /**
     * Checks the requested columns against the table, builds a SELECT when no query is given, and
     * runs it without translation. On a partition-filter error it reads rows directly for standard
     * tables and returns a single all-null row for any other table definition.
     */
    @Override
    @Deprecated
    public QueryResult getUntranslatedTablePreview(String datasourceId, String catalog, String schema, String table,
                                         String query, List<ColumnMetadata> columns, int limit, Integer offset,
                                         Map<String, String> userProperties) throws AgentRequestException {
        BigQuery bigQuery = getBigQuery(catalog);

        TableId tableId = TableId.of(catalog, schema, table);
        // Fetched before the query runs so the fallback below can inspect the table's definition.
        Table bigQueryTable = bigQuery.getTable(tableId);

        ColumnInfo columnInfo = getColumnInfo(bigQueryTable, userProperties);
        Set<String> columnNames = columnInfo.getColumns().stream().map(ColumnMetadata::getName).collect(Collectors.toSet());
        // Any requested column missing from the table is a 400 before any job is created.
        for (ColumnMetadata column : columns) {
            if (!columnNames.contains(column.getName())) {
                throw new AgentRequestException(400, String.format("Column %s does not exist in this table.", column.getName()), null, getSqlDialect());
            }
        }

        if (null == query) {
            // If no query was given, build one from the requested columns
            StringBuilder sqlBuilder = new StringBuilder();
            // Example: columns [a, b], limit 10, offset 5 give "SELECT a, b FROM <name> LIMIT 10
            // OFFSET 5", where the name is the backtick-quoted project, dataset and table from
            // TableNameGenerator. Column names are appended unquoted.
            sqlBuilder.append("SELECT ");
            boolean first = true;
            for (ColumnMetadata columnMetadata: columns) {
                if (!first) {
                    sqlBuilder.append(", ");
                }
                sqlBuilder.append(columnMetadata.getName());
                first = false;
            }
            sqlBuilder.append(" FROM ").append(TableNameGenerator.generate(catalog, schema, table, "`"))
                    .append(" LIMIT ").append(limit);
            if (offset != null) {
                sqlBuilder.append(" OFFSET ").append(offset);
            }
            query = sqlBuilder.toString();
        }

        logger.debug("Table Preview Query: " + query);

        try {
            // The same string is passed as both original and translated SQL, so nothing is
            // translated. The catalog bills with the default-project fallback.
            return executePostTranslatedQuery(new BigQueryTranslator(), catalog, query, query, new HashMap<>(), true);
        } catch (AgentRequestException e) {
            // A partition-filter error means BigQuery refused to scan the table without a filter;
            // the fallbacks avoid running a query at all.
            if (isPartitionException(e)) {
                if (bigQueryTable.getDefinition() instanceof StandardTableDefinition) {
                    // The preview limit and offset are reused directly; a null offset stays null
                    // and later becomes 0.
                    return getTablePreviewForStandardTable(bigQueryTable, columns, limit, offset != null ? Long.valueOf(offset) : null);
                } else {
                    return createEmptyQueryResult(columns);
                }
            } else {
                throw e;
            }
        }
    }

    /**
     * The query arrives fully built, and it runs through executeQuery without the row-count
     * shortcut. If it fails with a partition-filter error, the limit and offset for the direct
     * read are recovered from the query text.
     */
    @Override
    public QueryResult getTablePreview(
            String datasourceId,
            QueryTable queryTable,
            String query,
            List<ColumnMetadata> columns,
            Map<String, String> userProperties) throws AgentRequestException {
        BigQuery bigQuery = getBigQuery(queryTable.getCatalog());

        TableId tableId = TableId.of(queryTable.getCatalog(), queryTable.getSchema(), queryTable.getTable());
        // This metadata call happens even when the query then succeeds, because the fallback needs
        // the table's definition.
        Table bigQueryTable = bigQuery.getTable(tableId);

        logger.debug("Table Preview Query: " + query);

        try {
            return executeQuery(datasourceId, Lists.newArrayList(queryTable), query, false, new HashMap<>());
        } catch (AgentRequestException e) {
            if (isPartitionException(e)) {
                if (bigQueryTable.getDefinition() instanceof StandardTableDefinition) {
                    // the limit and offset should be the same as the query
                    Pair<Long, Long> limitAndOffset = getLimitAndOffset(query);
                    return getTablePreviewForStandardTable(bigQueryTable, columns, limitAndOffset.getLeft(), limitAndOffset.getRight());
                } else {
                    return createEmptyQueryResult(columns);
                }
            } else {
                throw e;
            }
        }
    }

    /**
     * The streaming twin of getTablePreview: on success the processor writes rows to response.
     * Fallback results are serialized whole with mapper and written once, and a serialization
     * failure becomes a 400.
     */
    @Override
    public void getStreamingTablePreview(
            String datasourceId,
            QueryTable queryTable,
            String query,
            List<ColumnMetadata> columns,
            Map<String, String> userProperties,
            OperationResponse response) throws AgentRequestException {
        BigQuery bigQuery = getBigQuery(queryTable.getCatalog());

        TableId tableId = TableId.of(queryTable.getCatalog(), queryTable.getSchema(), queryTable.getTable());
        Table bigQueryTable = bigQuery.getTable(tableId);

        logger.debug("Table Preview Query: " + query);

        try {
            executeStreamingQuery(datasourceId, Lists.newArrayList(queryTable), query, false, new HashMap<>(), response);
            return;
        } catch (AgentRequestException e) {
            if (isPartitionException(e)) {
                if (bigQueryTable.getDefinition() instanceof StandardTableDefinition) {
                    // the limit and offset should be the same as the query
                    Pair<Long, Long> limitAndOffset = getLimitAndOffset(query);
                    try {
                        // The direct read is reordered to the requested columns before
                        // serialization, exactly as in the non-streaming path.
                        response.write(mapper.writeValueAsString(getTablePreviewForStandardTable(bigQueryTable, columns, limitAndOffset.getLeft(), limitAndOffset.getRight())));
                        return;
                    } catch (JsonProcessingException jsonEx) {
                        throw new AgentRequestException(400, jsonEx);
                    }
                } else {
                    try {
                        // Tables that are not standard get the one-row, all-null placeholder with
                        // the requested columns.
                        response.write(mapper.writeValueAsString(createEmptyQueryResult(columns)));
                        return;
                    } catch (JsonProcessingException jsonEx) {
                        throw new AgentRequestException(400, jsonEx);
                    }
                }
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads rows with the table's own schema, then returns the requested columns in the requested
     * order.
     */
    private QueryResult getTablePreviewForStandardTable(Table table, List<ColumnMetadata> columns, long limit, Long offset) throws AgentRequestException {
        // The direct read returns every column of the table schema; narrowing to the requested
        // list happens afterwards.
        QueryResult queryResult = getTablePreviewForStandardTable(table, limit, offset);
        return selectColumnsInOrder(queryResult, columns);
    }

    /**
     * Reorders columns by name to match the requested list. A requested name missing from the
     * result keeps the caller's metadata and gets null in every row. Example: result columns [id,
     * name, ts] and requested [ts, id, x] give indexes [2, 0, -1], so each row becomes [row[2],
     * row[0], null]. The passed QueryResult is modified and returned.
     */
    private QueryResult selectColumnsInOrder(QueryResult queryResult, List<ColumnMetadata> columns) {
        List<String> names = queryResult.getColumnMetadata().stream().map(ColumnMetadata::getName).collect(Collectors.toList());
        List<ColumnMetadata> newColumnMetadata = new ArrayList<>();
        int[] indexes = new int[columns.size()];
        for (int j = 0; j < columns.size(); j++) {
            // indexOf returns the first position, so for duplicate names the leftmost column is
            // used.
            indexes[j] = names.indexOf(columns.get(j).getName());
            newColumnMetadata.add(indexes[j] >= 0 ? queryResult.getColumnMetadata().get(indexes[j]) : columns.get(j));
        }
        Object[][] newRows = new Object[queryResult.getRows().length][];
        for (int i = 0; i < newRows.length; i++) {
            newRows[i] = new Object[indexes.length];
            for (int j = 0; j < indexes.length; j++) {
                newRows[i][j] = indexes[j] >= 0 ? queryResult.getRows()[i][indexes[j]] : null;
            }
        }
        queryResult.setColumnMetadata(newColumnMetadata);
        queryResult.setRows(newRows);
        return queryResult;
    }

    /**
     * Reads with the schema stored in the table's own definition.
     */
    private QueryResult getTablePreviewForStandardTable(Table table, long limit, Long offset) throws AgentRequestException {
        Schema schema = table.getDefinition().getSchema();
        return getTablePreviewForStandardTable(table, schema, limit, offset);
    }

    /**
     * Bounds the limit and offset against the table's row count, then lists one page of rows.
     * Example: numRows 120, limit 0, offset 100. The limit defaults to 50, and since 100 + 50
     * exceeds 120 it is clamped to 20, so rows 100 to 119 are listed.
     */
    private QueryResult getTablePreviewForStandardTable(Table table, Schema schema, long limit, Long offset) throws AgentRequestException {
        long initialLimit = limit;
        Long initialOffset = offset;

        long rowCount;
        if (null != table.getNumRows()) {
            // longValueExact throws ArithmeticException if the row count does not fit in a long.
            rowCount = table.getNumRows().longValueExact();
        } else {
            // An unknown count is treated as unbounded, so only the 50 default and the 1000 cap
            // shape the limit.
            rowCount = Long.MAX_VALUE;
        }
        if (rowCount == 0) {
            // An empty table still reports its columns, with zero rows.
            return buildEmptyResult(schema);
        }

        // if limit is not set, default to 50; cap it at 1000
        if (limit == 0L) {
            limit = 50L;
        }
        if (limit > 1000L) {
            limit = 1000L;
        }

        // if offset is not set, default to 0
        if (offset == null) {
            offset = 0L;
        }
        // an offset at or past the last row leaves nothing to read
        if (offset >= rowCount) {
            // Example: with 120 rows, offset 120 or more returns the empty result instead of
            // listing past the end.
            return buildEmptyResult(schema);
        }
        // if offset and limit are above the max row count, then simplify the query to just roughly select the rest of the data
        if (offset + limit > rowCount) {
            // Trims the page to the rows that actually remain after the offset.
            limit = rowCount - offset;
        }

        // if still hit 0 then throw an exception
        if (limit == 0L) {
            throw new IllegalStateException(
                    "Unexpected limit state '0'. "
                            + "Initial limit: " + initialLimit + ", "
                            + "Initial offset: " + initialOffset + ", "
                            + "Computed offset: " + offset);
        }

        long index = offset;

        // pageSize and startIndex ask for exactly the window computed above. Passing limit as
        // maxRows to parseTableResult stops it once that many rows are collected, so it never
        // walks into later pages.
        TableResult tableResult = table.list(
                schema,
                BigQuery.TableDataListOption.pageSize(limit),
                BigQuery.TableDataListOption.startIndex(index));
        return parseTableResult(tableResult, null, 0, limit);
    }

    /**
     * Returns one row of nulls rather than zero rows, so callers still receive the requested
     * columns with a placeholder row.
     */
    private QueryResult createEmptyQueryResult(List<ColumnMetadata> columns) {
        Object[][] rows = new Object[1][columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            rows[0][i] = null; // Set each column value to null
        }

        QueryResult queryResult = new QueryResult();
        queryResult.setColumnMetadata(columns);
        queryResult.setRows(rows);
        return queryResult;
    }

    /**
     * Answers a plain count of all rows from table metadata when possible. Otherwise it optionally
     * translates the query and runs it, billing the catalog with the default-project fallback.
     */
    @Override
    @Deprecated
    public QueryResult executePossiblyUntranslatedQuery(String datasourceId, String catalog, String schema, String table,
                                              String query, Map<String, String> userProperties, boolean skipTranslation)
            throws AgentRequestException {
        try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("Query")) {
            // Only a count of all rows with an exact, case-sensitive "SELECT COUNT(1) FROM" prefix
            // is answered from table metadata. A null answer (non-standard table) falls through to
            // running the query.
            if (query.startsWith("SELECT COUNT(1) FROM") && isCountAllRowsQuery(query)) {
                QueryResult tableRowCount = getRowCountForTable(query, catalog, schema, table);
                if (tableRowCount != null) {
                    return tableRowCount;
                }
            }

            logger.debug("Executing query: " + query);

            // This same translator instance must reach executePostTranslatedQuery, which reads its
            // extra-column count and calls its postProcessQuery.
            BigQueryTranslator translator = new BigQueryTranslator();
            String translatedSql = query;
            if (!skipTranslation) {
                try (Stopwatch.TaskInfo ignored2 = QueryContextHolder.startTask("Translate")) {
                    // The translator receives catalog, schema and table for the single table the
                    // query targets.
                    translatedSql = translator.translateQuery(query, catalog, schema, table);
                }
            }
            logger.debug("Translated query: " + translatedSql);

            QueryResult queryResult = executePostTranslatedQuery(
                    translator,
                    catalog,
                    query,
                    translatedSql,
                    userProperties,
                    true);

            logger.debug("Query success.");
            return queryResult;
        }
    }

    /**
     * The parsed-Select variant: it rewrites data source id aliases into real table names, takes
     * the count shortcut for single-table queries, and lets a billingProject property choose who
     * pays. Partition-filter failures on single-table preview-shaped queries fall back to a direct
     * read.
     */
    @Override
    @Deprecated
    public QueryResult executePossiblyUntranslatedQuery(String datasourceId, Select select, List<QueryTable> queryTables,
                                              Map<String, String> userProperties, boolean skipTranslation)
            throws AgentRequestException {
        try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("Query")) {
            // query with translated data source Id alias
            String query = select.toString();

            // replace each data source Id with its full table name for querying
            for (QueryTable queryTable : queryTables) {
                // Example: the text `ds1` is replaced by the backtick-quoted project, dataset and
                // table for that QueryTable. Only backtick-quoted occurrences are replaced, and
                // every occurrence is.
                query =
                        query.replace("`" + queryTable.getDataSourceId() + "`",
                                TableNameGenerator.generate(queryTable.getCatalog(), queryTable.getSchema(), queryTable.getTable(), "`"));
            }

            // The count shortcut needs exactly one table, since a row count from metadata
            // describes one table only.
            if (queryTables.size() == 1 && CountAllRowsQueryDetector.isCountAllRowsQuery(select)) {
                QueryResult tableRowCount =
                        getRowCountForTable(query, queryTables.get(0).getCatalog(), queryTables.get(0).getSchema(), queryTables.get(0).getTable());
                if (tableRowCount != null) {
                    return tableRowCount;
                }
            }

            logger.debug("Executing query: " + query);

            BigQueryTranslator translator = new BigQueryTranslator();
            String translatedSql = query;
            // Translation works from the parsed Select and queryTables, not from the rewritten
            // text; when it is skipped, the rewritten text runs as is.
            if (!skipTranslation) {
                try (Stopwatch.TaskInfo ignored2 = QueryContextHolder.startTask("Translate")) {
                    translatedSql = translator.translateQuery(select, queryTables, null);
                }
            }
            logger.debug("Translated query: " + translatedSql);

            try {
                // Only the first table decides billing. An explicit billingProject must match a
                // connected project, or getBigQuery throws. Otherwise the catalog is used, falling
                // back to the default client.
                boolean useDefaultProject = true;
                String billingProjectId;
                if (queryTables.get(0).getAdditionalProperties() != null
                        && queryTables.get(0).getAdditionalProperties().get(BILLING_PROJECT_PROPERTY) != null) {
                    billingProjectId = (String) queryTables.get(0).getAdditionalProperties().get(BILLING_PROJECT_PROPERTY);
                    useDefaultProject = false;
                } else {
                    billingProjectId = queryTables.get(0).getCatalog();
                }

                QueryResult queryResult =
                        executePostTranslatedQuery(translator, billingProjectId, query, translatedSql, userProperties, useDefaultProject);
                logger.debug("Query success.");
                return queryResult;
            } catch (AgentRequestException e) {
                // Uses the same message test as isPartitionException, plus a single-table
                // requirement. If getTablePreviewOrNull cannot serve the query, the original error
                // is rethrown.
                if (e.getCause() instanceof BigQueryException
                        && e.getCause().getMessage().contains("that can be used for partition elimination")
                        && queryTables.size() == 1) {
                    QueryResult tablePreview = getTablePreviewOrNull(select, queryTables.get(0).getCatalog(), queryTables.get(0).getSchema(), queryTables.get(0).getTable());
                    if (tablePreview != null) {
                        return tablePreview;
                    }
                }
                throw e;
            }
        }
    }

    /**
     * Runs the query text as given, with no translation here. queryTables must be non-empty, since
     * the first entry supplies the count-shortcut table and the billing project.
     */
    @Override
    public QueryResult executeQuery(
            String datasourceId,
            List<QueryTable> queryTables,
            String query,
            boolean isCountAllRowsQuery,
            Map<String, String> userProperties)
            throws AgentRequestException {
        QueryTable usedQueryTable = queryTables.get(0);
        try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("Query")) {
            // The caller decides whether this is a count of all rows. If the table is not a
            // standard table, the shortcut returns null and the query runs normally.
            if (isCountAllRowsQuery) {
                QueryResult tableRowCount =
                        getRowCountForTable(query, usedQueryTable.getCatalog(), usedQueryTable.getSchema(), usedQueryTable.getTable());
                if (tableRowCount != null) {
                    return tableRowCount;
                }
            }

            logger.debug("Executing query: " + query);

            boolean useDefaultProject = true;
            String billingProjectId = usedQueryTable.getCatalog();
            // A billingProject property turns off the default-project fallback, so it must name a
            // connected project.
            if (usedQueryTable.getAdditionalProperties() != null
                    && usedQueryTable.getAdditionalProperties().get(BILLING_PROJECT_PROPERTY) != null) {
                billingProjectId = (String) usedQueryTable.getAdditionalProperties().get(BILLING_PROJECT_PROPERTY);
                useDefaultProject = false;
            }

            QueryResult queryResult = executeQuery(datasourceId, billingProjectId, query, useDefaultProject);
            logger.debug("Query success.");
            return queryResult;
        }
    }

    /**
     * The streaming twin of executeQuery. A row-count shortcut result is serialized and written in
     * one piece, and a serialization failure there escapes as a RuntimeException rather than an
     * AgentRequestException.
     */
    @Override
    public void executeStreamingQuery(
            String datasourceId,
            List<QueryTable> queryTables,
            String query,
            boolean isCountAllRowsQuery,
            Map<String, String> userProperties,
            OperationResponse response)
            throws AgentRequestException {
        QueryTable usedQueryTable = queryTables.get(0);
        try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("Query")) {
            if (isCountAllRowsQuery) {
                QueryResult tableRowCount =
                        getRowCountForTable(query, usedQueryTable.getCatalog(), usedQueryTable.getSchema(), usedQueryTable.getTable());
                if (tableRowCount != null) {
                    try {
                        response.write(mapper.writeValueAsString(tableRowCount));
                        return;
                    } catch (JsonProcessingException e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            logger.debug("Executing query: " + query);

            boolean useDefaultProject = true;
            String billingProjectId = usedQueryTable.getCatalog();
            if (usedQueryTable.getAdditionalProperties() != null
                    && usedQueryTable.getAdditionalProperties().get(BILLING_PROJECT_PROPERTY) != null) {
                billingProjectId = (String) usedQueryTable.getAdditionalProperties().get(BILLING_PROJECT_PROPERTY);
                useDefaultProject = false;
            }

            executeStreamingQuery(datasourceId, billingProjectId, query, useDefaultProject, response);
            logger.debug("Query success.");
        }
    }

    /**
     * Creates a query job with the query cache enabled and a fresh random job id, blocks in
     * waitFor until it finishes, then reads every result page into memory. Any exception raised
     * inside, including the 500 and 400 thrown for a vanished or failed job, is rewrapped as a 400
     * whose cause is the original. A BigQueryException from the job calls thus becomes the direct
     * cause that isPartitionException inspects.
     */
    private QueryResult executeQuery(String datasourceId, String projectId, String query,
                           boolean useDefaultProject) throws AgentRequestException {
        // Resolved before the try block, so a missing project throws AgentNotConnectedException
        // unwrapped.
        BigQuery bigQuery = getBigQuery(projectId, useDefaultProject);
        try {
            Job queryJob;
            try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("ExecuteRemoteQuery")) {
                QueryJobConfiguration queryConfig =
                        QueryJobConfiguration.newBuilder(query)
                                .setUseQueryCache(true)
                                .build();

                JobId jobId = JobId.of(UUID.randomUUID().toString());
                queryJob = bigQuery.create(JobInfo.newBuilder(queryConfig).setJobId(jobId).build());

                // Wait for the query to complete.
                queryJob = queryJob.waitFor();
            }

            // Check for errors
            if (queryJob == null) {
                throw new AgentRequestException(500, "BigQuery Job no longer exists", query, getSqlDialect());
            } else if (queryJob.getStatus().getError() != null) {
                throw new AgentRequestException(400, queryJob.getStatus().getError().toString(), query, getSqlDialect());
            }

            try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("ResultProcessing")) {
                // Get the results.
                TableResult tableResult = queryJob.getQueryResults();

                // maxRows null means every page is read, and the extra-column count of 0 means
                // nothing is set aside.
                QueryResult queryResult = parseTableResult(tableResult, query, 0, null);
                queryResult.setStatement(query);
                queryResult.setSqlDialect(getSqlDialect());
                return queryResult;
            }
        } catch (Exception e) {
            throw new AgentRequestException(400, "Error while executing query. Datasource: "
                    + datasourceId + " Query: " + query, e, query, getSqlDialect());
        }
    }

    /**
     * Runs the job the same way as executeQuery, but the result pages go to
     * BigQueryOperationResponseProcessor, which writes them to response instead of building a
     * QueryResult. Failures are rewrapped as 400s exactly as in executeQuery.
     */
    private void executeStreamingQuery(
            String datasourceId,
            String projectId,
            String query,
            boolean useDefaultProject,
            OperationResponse response)
            throws AgentRequestException {

        BigQuery bigQuery = getBigQuery(projectId, useDefaultProject);
        try {
            Job queryJob;
            try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("ExecuteRemoteQuery")) {
                QueryJobConfiguration queryConfig =
                        QueryJobConfiguration.newBuilder(query)
                                .setUseQueryCache(true)
                                .build();

                JobId jobId = JobId.of(UUID.randomUUID().toString());
                queryJob = bigQuery.create(JobInfo.newBuilder(queryConfig).setJobId(jobId).build());

                // Wait for the query to complete.
                queryJob = queryJob.waitFor();
            }

            // Check for errors
            if (queryJob == null) {
                throw new AgentRequestException(500, "BigQuery Job no longer exists", query, getSqlDialect());
            } else if (queryJob.getStatus().getError() != null) {
                throw new AgentRequestException(400, queryJob.getStatus().getError().toString(), query, getSqlDialect());
            }

            try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("ResultProcessing")) {
                // Get the results.
                TableResult tableResult = queryJob.getQueryResults();

                // The supplier hands the processor the already-fetched TableResult; the
                // untranslated query and this adapter's dialect label the output.
                new BigQueryOperationResponseProcessor(response, 0, gson).processResults(query, null, getSqlDialect(), () -> tableResult);
            }
        } catch (Exception e) {
            throw new AgentRequestException(400, "Error while executing query. Datasource: "
                    + datasourceId + " Query: " + query, e, query, getSqlDialect());
        }
    }

        /**
         * Runs translatedSql, but error messages and parseTableResult get the untranslated query.
         * postProcessQuery runs after the result is built and outside the ResultProcessing timer.
         */
        private QueryResult executePostTranslatedQuery(BigQueryTranslator translator, String projectId, String query,
                                                 String translatedSql, Map<String, String> userProperties,
                                                 boolean useDefaultProject)
                throws AgentRequestException {
        // With useDefaultProject false, the project must be one of the connected ones, or
        // AgentNotConnectedException is thrown before any job is created.
        BigQuery bigQuery = getBigQuery(projectId, useDefaultProject);

        try {
            Job queryJob;
            try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("ExecuteRemoteQuery")) {
                // The job runs the translated SQL, while the untranslated query is what error
                // messages report.
                QueryJobConfiguration queryConfig =
                        QueryJobConfiguration.newBuilder(translatedSql)
                                .setUseQueryCache(true)
                                .build();

                JobId jobId = JobId.of(UUID.randomUUID().toString());
                queryJob = bigQuery.create(JobInfo.newBuilder(queryConfig).setJobId(jobId).build());

                // Wait for the query to complete.
                queryJob = queryJob.waitFor();
            }

            // Check for errors
            if (queryJob == null) {
                throw new AgentRequestException(500, "BigQuery Job no longer exists", query, getSqlDialect());
            } else if (queryJob.getStatus().getError() != null) {
                throw new AgentRequestException(400, queryJob.getStatus().getError().toString(), query, getSqlDialect());
            }

            QueryResult queryResult;
            try (Stopwatch.TaskInfo ignored = QueryContextHolder.startTask("ResultProcessing")) {
                // Get the results.
                TableResult tableResult = queryJob.getQueryResults();

                // The translator's extra-column count is passed along, and
                // translator.postProcessQuery below handles those columns.
                queryResult = parseTableResult(
                        tableResult,
                        query,
                        translator.getExtraColumnsInSelectCount(),
                        null);
                queryResult.setStatement(translatedSql);
                // The dialect comes from the translator, not getSqlDialect, so the label matches
                // what was actually run.
                queryResult.setSqlDialect(translator.getDialect().toString());
            }
            // Failures here are caught by the same handler as the job itself and become a 400.
            translator.postProcessQuery(queryResult);
            return queryResult;
        } catch (Exception e) {
            // Every failure, including the 500 for a vanished job, ends as a 400 that quotes both
            // SQL texts and carries the translator's dialect.
            throw new AgentRequestException(400, "Error while executing query: "
                    + query + "\nTranslatedQuery: " + translatedSql, e, translatedSql, translator.getDialect().toString());
        }
    }

    /**
     * Serves a failed query by reading rows directly, but only when it selects plain columns from
     * one table with nothing beyond LIMIT and OFFSET. Any other shape, any table that is not a
     * standard table, and any failure returns null, so the caller rethrows its original error.
     */
    private QueryResult getTablePreviewOrNull(Select select, String catalog, String schema, String table) throws AgentRequestException {
        // confirm the query looks like something Domo's table preview would create
        if (!(select.getSelectBody() instanceof PlainSelect)) {
            return null;
        }
        PlainSelect plainSelect = (PlainSelect) select.getSelectBody();
        Set<String> columnNames = new HashSet<>();
        // Every select item must be a bare column reference. A star, a function or an expression
        // returns null, while an aliased column is kept under its column name.
        for (SelectItem selectItem : plainSelect.getSelectItems()) {
            if (!(selectItem instanceof SelectExpressionItem)) {
                return null;
            }
            if (!(((SelectExpressionItem) selectItem).getExpression() instanceof Column)) {
                return null;
            }
            // Example: `name` becomes name, so it can match schema field names later.
            columnNames.add(((Column) ((SelectExpressionItem) selectItem).getExpression())
                    .getColumnName()
                    // Replace backticks, as this is a column and not table name
                    .replace("`", ""));
        }
        if (!(plainSelect.getFromItem() instanceof net.sf.jsqlparser.schema.Table)) {
            return null;
        }
        // Any clause that changes which rows come back disqualifies the query, because a direct
        // table read could not honour it.
        if (!plainSelect.getIntoTables().isEmpty()
                || !plainSelect.getJoins().isEmpty()
                || plainSelect.getWhere() != null
                || plainSelect.getGroupBy() != null
                || !plainSelect.getOrderByElements().isEmpty()
                || plainSelect.getHaving() != null
                || plainSelect.getFetch() != null
                || plainSelect.getSkip() != null
                || plainSelect.getFirst() != null
                || plainSelect.getTop() != null
        ) {
            return null;
        }
        // Query looks like a preview!
        long limit = 50L;
        Long offset = null;
        // handle the "LIMIT offset, count" form
        if (plainSelect.getLimit() != null) {
            try {
                // A row count that is not a plain number, such as a bind parameter, keeps the
                // default of 50; a non-numeric offset likewise leaves it null.
                limit = Long.parseLong(plainSelect.getLimit().getRowCount().toString());
            } catch (NumberFormatException e) {
                // intentional
            }
            if (plainSelect.getLimit().getOffset() != null) {
                try {
                    offset = Long.parseLong(plainSelect.getLimit().getOffset().toString());
                } catch (NumberFormatException e) {
                    // intentional
                }
            }
        }
        // handle a separate OFFSET clause
        if (plainSelect.getOffset() != null) {
            // A separate OFFSET clause overrides any offset taken from the LIMIT clause.
            offset = plainSelect.getOffset().getOffset();
        }

        BigQuery bigQuery = getBigQuery(catalog);
        try {
            TableId tableId = TableId.of(catalog, schema, table);
            // Any failure from here on, including a table that cannot be fetched, is caught below
            // and yields null.
            Table bigQueryTable = bigQuery.getTable(tableId);
            if (!(bigQueryTable.getDefinition() instanceof StandardTableDefinition)) {
                return null;
            }
            QueryResult queryResult = getTablePreviewForStandardTable(bigQueryTable, limit, offset);
            // Columns keep the table's order, not the SELECT's order, unlike selectColumnsInOrder.
            return filterOutColumnsOnTablePreview(queryResult, columnNames);
        } catch (Exception e) {
            logger.debug("Error getting table preview on a query that looked like a preview query", e);
            return null;
        }
    }

    /**
     * Keeps only the columns whose names are in the set, in their existing order. Example: columns
     * [id, name, ts] with names {ts, id} keep positions 0 and 2, so row [1, "a", t] becomes [1,
     * t]. Names absent from the table are ignored. If every column is kept, the same object is
     * returned unchanged; otherwise it is modified in place.
     */
    private QueryResult filterOutColumnsOnTablePreview(QueryResult queryResult, Set<String> columnNames) {
        Set<Integer> indexesToKeep = new HashSet<>();
        List<ColumnMetadata> newColumnMetadata = new ArrayList<>();
        for (int i = 0; i < queryResult.getColumnMetadata().size(); i++) {
            ColumnMetadata metadata = queryResult.getColumnMetadata().get(i);
            if (columnNames.contains(metadata.getName())) {
                indexesToKeep.add(i);
                newColumnMetadata.add(metadata);
            }
        }

        if (newColumnMetadata.size() == queryResult.getColumnMetadata().size()) {
            // short-circuit if no filtering is necessary
            return queryResult;
        }

        Object[][] newRows = new Object[queryResult.getRows().length][newColumnMetadata.size()];
        for (int i = 0; i < queryResult.getRows().length; i++) {
            Object[] arr = queryResult.getRows()[i];

            // Write position in the narrowed row, advanced only when a kept index is copied.
            int newArrayCurrentIdx = 0;
            Object[] newArr = new Object[indexesToKeep.size()];
            for (int j = 0; j < arr.length; j++) {
                if (indexesToKeep.contains(j)) {
                    newArr[newArrayCurrentIdx] = arr[j];
                    newArrayCurrentIdx++;
                }
            }
            newRows[i] = newArr;
        }

        // modify the original query result to limit columns
        queryResult.setColumnMetadata(newColumnMetadata);
        queryResult.setRows(newRows);

        return queryResult;
    }

    /**
     * Returns a one-row, one-column result named "COUNT(1)" holding the table's stored row count,
     * without running a query. For any table that is not a standard table it returns null, so the
     * caller runs the real query instead.
     */
    private QueryResult getRowCountForTable(String query, String catalog, String schema, String table) throws AgentRequestException {
        BigQuery bigQuery = getBigQuery(catalog);

        TableId tableId = TableId.of(catalog, schema, table);
        Table bigQueryTable = bigQuery.getTable(tableId);
        if (bigQueryTable.getDefinition() instanceof StandardTableDefinition) {
            logger.info("Getting row count from table object.");
            BigInteger rowCount =  bigQueryTable.getNumRows();
            List<ColumnMetadata> columnMetadata =
                    Collections.singletonList(new ColumnMetadata("COUNT(1)", DomoColumnType.LONG));

            // longValue keeps only the low 64 bits, which is exact for any count that fits in a
            // long.
            Object[][] rows = { { rowCount.longValue() } };

            QueryResult queryResult = new QueryResult();
            queryResult.setColumnMetadata(columnMetadata);
            queryResult.setRows(rows);
            queryResult.setStatement(query);
            queryResult.setSqlDialect(getSqlDialect());
            return queryResult;
        } else {
            return null;
        }
    }

    /**
     * Builds column metadata from the schema with zero rows, matching what a query over no rows
     * would report.
     */
    private QueryResult buildEmptyResult(Schema schema) {
        List<ColumnMetadata> columnMetadataList = new ArrayList<>();
        FieldList fieldList = schema.getFields();
        for (int i = 0; i < fieldList.size(); i++) {
            Field field = fieldList.get(i);
            columnMetadataList.add(new ColumnMetadata(field.getName(),
                    BigQueryOperationResponseProcessor.convertBigQueryTypeToDomoType(field.getType())));
        }
        QueryResult queryResult = new QueryResult();
        queryResult.setColumnMetadata(columnMetadataList);
        queryResult.setRows(new Object[0][]);
        return queryResult;
    }

    /**
     * Converts column types from the result schema, then copies rows from the first page and from
     * any following pages. It stops once maxRows rows are collected or no pages remain. Example:
     * maxRows 20 with pages of 15 rows takes all 15 from the first page and 5 from the second,
     * then stops. A null schema is a 500.
     */
    private QueryResult parseTableResult(TableResult tableResult, String query, int extraColumnsCount, Long maxRows) throws AgentRequestException {
        Schema schema = tableResult.getSchema();
        if (schema == null) {
            throw new AgentRequestException(500, "The schema was null in the table results.", query, getSqlDialect());
        }
        FieldList fieldList = schema.getFields();
        List<ColumnMetadata> columnMetadataList = new ArrayList<>();

        int numColumns = schema.getFields().size();
        // The translator's extra columns are already in the schema; the translator trims them.
        int numColumnsWithExtra = numColumns;
        for (int i = 0; i < numColumnsWithExtra; i++) {
            Field field = fieldList.get(i);
            columnMetadataList.add(new ColumnMetadata(field.getName(),
                    BigQueryOperationResponseProcessor.convertBigQueryTypeToDomoType(field.getType())));
        }

        List<Object[]> rows = new ArrayList<>();
        for (FieldValueList row : tableResult.getValues()) {
            rows.add(processRow(numColumns, numColumnsWithExtra, fieldList, row));
            // This break only leaves the loop over one page; the while condition below then stops
            // further paging.
            if (null != maxRows && rows.size() >= maxRows) {
                break;
            }
        }

        // With maxRows null, every remaining page is fetched and held in memory.
        while (tableResult.hasNextPage() && (null == maxRows || rows.size() < maxRows)) {
            tableResult = tableResult.getNextPage();
            for (FieldValueList row : tableResult.getValues()) {
                rows.add(processRow(numColumns, numColumnsWithExtra, fieldList, row));
                if (null != maxRows && rows.size() >= maxRows) {
                    break;
                }
            }
        }

        // Copies the list into an array in arrival order.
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

    /**
     * Positions below numColumns are converted using their schema field. Positions from numColumns
     * up to numColumnsWithExtra are filled with null.
     */
    private Object[] processRow(int numColumns, int numColumnsWithExtra, FieldList fieldList, FieldValueList fieldValues) {
        Object[] row = new Object[numColumnsWithExtra];

        for (int i = 0; i <  numColumnsWithExtra; i++) {
            if (i < numColumns) {
                FieldValue fieldValue = fieldValues.get(i);
                row[i] = BigQueryOperationResponseProcessor.getValue(fieldValue, fieldList.get(i));
            } else {
                row[i] = null;
            }
        }

        return row;
    }

    @Override
    public BigQueryApiAdapterMetadata getAdapterMetadata() {
        return this.metadata;
    }

    /**
     * Uses the default-project fallback, so a project outside the connected set still gets a
     * client as long as a default exists.
     */
    private BigQuery getBigQuery(String projectId) throws AgentNotConnectedException {
        return getBigQuery(projectId, true);
    }

    /**
     * Example: connected projects a and b, with a as the default. getBigQuery("c", true) returns
     * a's client, so a pays for the job, while getBigQuery("c", false) throws. Before any connect,
     * both calls throw.
     */
    private BigQuery getBigQuery(String projectId, boolean useDefault) throws AgentNotConnectedException {
        BigQuery bigQuery;
        if (useDefault) {
            bigQuery = projectIdToBillableProject.getOrDefault(projectId, defaultBillableProject);
            if (bigQuery == null) {
                throw new AgentNotConnectedException("There is no default billable project or project available with id: " + projectId);
            }
        } else {
            bigQuery = projectIdToBillableProject.get(projectId);
            if (bigQuery == null) {
                throw new AgentNotConnectedException("There is no billable project available with id: " + projectId);
            }
        }

        return bigQuery;
    }

    /**
     * One catalog node per connected project, in the sorted order of projectIds; children are
     * attached by getAdapterDatabaseInfo.
     */
    private List<AdapterDatabaseInfo> getProjects() {
        List<AdapterDatabaseInfo> projects = new ArrayList<>();
        for (String projectId : projectIds) {
            AdapterDatabaseInfo adapterDatabaseInfo = new AdapterDatabaseInfo();
            adapterDatabaseInfo.setName(projectId);
            adapterDatabaseInfo.setType(AdapterDatabaseInfo.Type.catalog);
            projects.add(adapterDatabaseInfo);
        }

        return projects;
    }

    /**
     * iterateAll follows every page of datasets. A BigQueryException propagates to
     * getAdapterDatabaseInfo, which treats that project as empty.
     */
    private List<AdapterDatabaseInfo> getDatasets(BigQuery bigQuery, String projectId) {
        List<AdapterDatabaseInfo> adapterDatabaseInfos = new ArrayList<>();

        Page<Dataset> datasets = bigQuery.listDatasets(projectId);
        for (Dataset dataset: datasets.iterateAll()) {
            String datasetName = dataset.getDatasetId().getDataset();
            AdapterDatabaseInfo databaseInfo = new AdapterDatabaseInfo();
            databaseInfo.setName(datasetName);
            databaseInfo.setType(AdapterDatabaseInfo.Type.schema);
            adapterDatabaseInfos.add(databaseInfo);
        }

        return adapterDatabaseInfos;
    }

    /**
     * Lists table names in pages of 100. A tables.list permission denial is only logged, and the
     * method returns whatever was collected before it, often nothing. Any other BigQueryException
     * is rethrown to the caller's handle stage.
     */
    @VisibleForTesting
    List<AdapterDatabaseInfo> getTables(BigQuery bigQuery, String projectId, String datasetId) {
        List<AdapterDatabaseInfo> adapterDatabaseInfos = new ArrayList<>();
        DatasetId bqDatasetId = DatasetId.of(projectId, datasetId);
        try {
            Page<Table> tables = bigQuery.listTables(bqDatasetId, BigQuery.TableListOption.pageSize(100L));

            for (Table table: tables.iterateAll()) {
                String tableName = table.getTableId().getTable();
                AdapterDatabaseInfo databaseInfo = new AdapterDatabaseInfo();
                databaseInfo.setName(tableName);
                databaseInfo.setType(AdapterDatabaseInfo.Type.table);
                adapterDatabaseInfos.add(databaseInfo);
            }
        } catch (BigQueryException e) {
            // The message may be null, so it is checked before the text match.
            if (e.getMessage() != null && e.getMessage().contains("Permission bigquery.tables.list denied")) {
                logger.info(String.format("Received bigquery.tables.list denied on dataset %s, ignoring dataset.", bqDatasetId));
            } else {
                throw e;
            }
        }

        return adapterDatabaseInfos;
    }

    /**
     * Returns an unconnected copy that shares metadata, mappers and class loader; connectAdapter
     * must run on it before queries.
     */
    @Override
    public BigQueryApiAdapter clone() {
        return new BigQueryApiAdapter(this);
    }

    /**
     * A fresh translator per call, since each one carries state from its own translation.
     */
    @Override
    public BigQueryTranslator getNewSqlTranslator() {
        return new BigQueryTranslator();
    }

    /**
     * Metrics are not collected; the binder is ignored after a warning.
     */
    @Override
    public void registerMetricsBinder(FederatedAdapterMetricsBinder collector) {
        logger.warn("Metrics binding not yet supported for BigQuery adapter.");
    }

    /**
     * Label attached to errors and results; protected so a subclass can report another dialect.
     */
    protected String getSqlDialect() {
        return SqlDialect.BIGQUERY.toString();
    }

    /**
     * Any parse failure counts as not a count query, so unparseable text simply runs as a normal
     * query.
     */
    private boolean isCountAllRowsQuery(String query) {
        try {
            Statement statement = JsqlUtil.statement(query, JsqlParseContext.DEFAULT);
            return statement instanceof Select && CountAllRowsQueryDetector.isCountAllRowsQuery((Select) statement);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Scans the upper-cased text, so a lower-case limit is found too. The last match wins, so a
     * LIMIT in an earlier subquery is overridden by a later one. "LIMIT 20, 10" gives offset 20
     * and limit 10. Otherwise separate LIMIT and OFFSET clauses are read, so "limit 10 offset 30"
     * gives (10, 30). Absent clauses keep the defaults 50 and 0.
     */
    private Pair<Long, Long> getLimitAndOffset(String query) {
        long limit = 50L;
        long offset = 0L;

        String upperQuery = query.toUpperCase();
        boolean foundLimitOffset = false;

        Matcher limitOffsetMatcher = LIMIT_OFFSET_PATTERN.matcher(upperQuery);
        while (limitOffsetMatcher.find()) {
            foundLimitOffset = true;

            // Stripping the keyword leaves "20, 10"; the part before the comma is the offset and
            // the part after it is the row count.
            String limitOffset = limitOffsetMatcher.group().replace("LIMIT", "").trim();
            offset = Long.parseLong(limitOffset.split(",")[0].trim());
            limit = Long.parseLong(limitOffset.split(",")[1].trim());
        }

        if (!foundLimitOffset) {
            Matcher limitMatcher = LIMIT_PATTERN.matcher(upperQuery);
            while (limitMatcher.find()) {
                limit = Long.parseLong(limitMatcher.group().replace("LIMIT", "").trim());
            }

            Matcher offsetMatcher = OFFSET_PATTERN.matcher(upperQuery);
            while (offsetMatcher.find()) {
                offset = Long.parseLong(offsetMatcher.group().replace("OFFSET", "").trim());
            }
        }

        return Pair.of(limit, offset);
    }

    /**
     * Recognises the partition-filter error only by its message text on a BigQueryException cause;
     * a null message counts as no match.
     */
    private boolean isPartitionException(AgentRequestException e) {
        return e.getCause() instanceof BigQueryException
                && null != e.getCause().getMessage()
                && e.getCause().getMessage().contains("that can be used for partition elimination");
    }
}
