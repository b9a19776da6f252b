/*
 * initialize builds one driver class loader, lines up the built-in adapters followed by those read
 * from the custom adapters file, drops the ones DomoAdapters does not expose, initializes the rest
 * with the shared loader and providers, and publishes the survivors as the prototype list in one
 * write. getNewAdapterInstance resolves a key against that list in four passes and returns a
 * clone, so per-request state never lands on a prototype; getAvailableAdapters reports the
 * prototypes' metadata in list order. Before initialize finishes the list is empty, so every
 * lookup throws AdapterNotFoundException and no adapters are reported.
 */
package com.selsavan.federated.agent.adapter;

import com.selsavan.federated.agent.adapter.bigquery.BigQueryApiAdapter;
import com.selsavan.federated.agent.adapter.jdbc.AdapterConnectionPoolProperties;
import com.selsavan.federated.agent.adapter.jdbc.CustomDriverAdapter;
import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterMetadata;
import com.selsavan.federated.agent.adapter.jdbc.athena.AthenaAdapter;
import com.selsavan.federated.agent.adapter.jdbc.azure.AzureAdapter;
import com.selsavan.federated.agent.adapter.jdbc.crossdata.CrossdataAdapter;
import com.selsavan.federated.agent.adapter.jdbc.druid.DruidAdapter;
import com.selsavan.federated.agent.adapter.jdbc.hana.HanaAdapter;
import com.selsavan.federated.agent.adapter.jdbc.ibm.db2.DB2Adapter;
import com.selsavan.federated.agent.adapter.jdbc.ibm.watson.WatsonAdapter;
import com.selsavan.federated.agent.adapter.jdbc.mysql.MySqlAdapter;
import com.selsavan.federated.agent.adapter.jdbc.oracle.OracleAdapter;
import com.selsavan.federated.agent.adapter.jdbc.postgres.PostgresAdapter;
import com.selsavan.federated.agent.adapter.jdbc.presto.PrestoAdapter;
import com.selsavan.federated.agent.adapter.jdbc.redshift.RedshiftAdapter;
import com.selsavan.federated.agent.adapter.jdbc.snowflake.SnowflakeAdapter;
import com.selsavan.federated.agent.adapter.jdbc.sqlserver.SqlServerAdapter;
import com.selsavan.federated.agent.adapter.jdbc.teradata.TeradataAdapter;
import com.selsavan.federated.agent.adapter.jdbc.trino.TrinoAdapter;
import com.selsavan.federated.agent.adapter.jdbc.vertica.VerticaAdapter;
import com.selsavan.federated.agent.exception.AdapterNotFoundException;
import com.selsavan.federated.agent.model.CustomAdapterConfig;
import com.selsavan.federated.agent.model.FederatedProvider;
import com.selsavan.federated.agent.model.JdbcDriver;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the JDBC drivers of the drivers folder, keeps one initialized prototype of every adapter
 * whose driver loads (the built-in ones, then those of the custom adapters file) and hands out
 * clones of them. initialize() runs once at startup; afterwards the factory is only read.
 */
public class AdapterFactory {

    private static final Logger logger = LoggerFactory.getLogger(AdapterFactory.class);

    private final AdapterConnectionPoolProperties poolProperties;
    private final DomoAdapters domoAdapters;
    private final IPWhitelistProvider ipWhitelistProvider;
    private final PortRangeWhitelistProvider portRangeWhitelistProvider;
    private final JdbcParamProvider jdbcParamProvider;
    private final AllowedInternalConnectionProvider allowedInternalConnectionProvider;
    /**
     * Null, or a folder without jars, makes adapters load drivers through the agent's own class
     * loader.
     */
    private final String driversFolder;
    /**
     * Null, or a path that is not a regular file, means no custom adapters.
     */
    private final String customAdaptersFile;
    private final Gson gson;
    private final ObjectMapper mapper;

    /**
     * Replaced whole, never mutated: initialize writes the finished unmodifiable list once, and
     * findPrototype reads the reference once, so a lookup walks one consistent list.
     */
    private volatile List<FederatedAdapter<?, ?>> prototypes = Collections.emptyList();

    /**
     * Only stores its arguments; nothing is loaded until initialize runs. domoAdapters may be
     * null, which exposes every adapter.
     */
    public AdapterFactory(AdapterConnectionPoolProperties poolProperties, DomoAdapters domoAdapters,
                          IPWhitelistProvider ipWhitelistProvider, PortRangeWhitelistProvider portRangeWhitelistProvider,
                          JdbcParamProvider jdbcParamProvider,
                          AllowedInternalConnectionProvider allowedInternalConnectionProvider, String driversFolder,
                          String customAdaptersFile, Gson gson, ObjectMapper mapper) {
        this.poolProperties = poolProperties;
        this.domoAdapters = domoAdapters;
        this.ipWhitelistProvider = ipWhitelistProvider;
        this.portRangeWhitelistProvider = portRangeWhitelistProvider;
        this.jdbcParamProvider = jdbcParamProvider;
        this.allowedInternalConnectionProvider = allowedInternalConnectionProvider;
        this.driversFolder = driversFolder;
        this.customAdaptersFile = customAdaptersFile;
        this.gson = gson;
        this.mapper = mapper;
    }

    public void initialize() throws Exception {
        // Built first because every adapter's initialize receives this same loader.
        ClassLoader classLoader = createDriverClassLoader();
        // The order sets the lookup priority of keys that several adapters share.
        List<FederatedAdapter<?, ?>> candidates = new ArrayList<>(Arrays.asList(
            new MySqlAdapter(), new PostgresAdapter(), new OracleAdapter(), new SqlServerAdapter(), new AzureAdapter(),
            new SnowflakeAdapter(), new RedshiftAdapter(), new AthenaAdapter(), new PrestoAdapter(), new TrinoAdapter(),
            new DB2Adapter(), new WatsonAdapter(), new HanaAdapter(), new TeradataAdapter(), new VerticaAdapter(),
            new DruidAdapter(), new CrossdataAdapter(), new BigQueryApiAdapter()));
        // Custom adapters are appended after the built-ins, so on a shared key a built-in adapter
        // is found first; an entry whose getCustomAdapter is null is skipped. An unreadable or
        // malformed file throws here, ending initialize before any adapter is initialized.
        for (CustomAdapterConfig config : readCustomAdapters()) {
            if (config.getCustomAdapter() != null) {
                candidates.add(new CustomDriverAdapter(config.getCustomAdapter()));
            }
        }

        List<FederatedAdapter<?, ?>> initialized = new ArrayList<>();
        for (FederatedAdapter<?, ?> adapter : candidates) {
            String adapterType = adapter.getAdapterMetadata().getAdapterType();
            // isExposed trims each configured type and ignores case, so " MySQL" in configuration
            // exposes the type "mysql".
            if (domoAdapters != null && !domoAdapters.isExposed(adapterType)) {
                logger.info("Adapter " + adapterType + " is not enabled.");
                continue;
            }
            try {
                // Only RuntimeException is caught, so one adapter failing that way is logged and
                // left out while the others continue; anything else thrown ends initialize with
                // prototypes unchanged.
                if (adapter.initialize(classLoader, poolProperties, ipWhitelistProvider, portRangeWhitelistProvider,
                    jdbcParamProvider, allowedInternalConnectionProvider, gson, mapper)) {
                    initialized.add(adapter);
                } else {
                    logger.info("Adapter " + adapterType + " skipped: its driver did not load.");
                }
            } catch (RuntimeException e) {
                logger.warn("Adapter " + adapterType + " skipped.", e);
            }
        }
        // Published only after every candidate has been tried, so readers never see a partly
        // filled list.
        prototypes = Collections.unmodifiableList(initialized);
    }

    public List<AdapterMetadata> getAvailableAdapters() {
        // The cast turns the wildcard metadata type into AdapterMetadata so the collected list has
        // that element type.
        return prototypes.stream().map(adapter -> (AdapterMetadata) adapter.getAdapterMetadata())
            .collect(Collectors.toList());
    }

    /**
     * The key is an adapter type, a provider id (exact, else the longest id it starts with), a
     * driver family or a driver class name, tried in that order.
     */
    public FederatedAdapter<?, ?> getNewAdapterInstance(String key) throws AdapterNotFoundException {
        // A null key skips the lookup and ends in the exception, whose message then reads "No
        // adapter found for key: null".
        FederatedAdapter<?, ?> prototype = key == null ? null : findPrototype(key);
        if (prototype == null) {
            throw new AdapterNotFoundException("No adapter found for key: " + key);
        }
        // A clone is returned so connecting it leaves the shared prototype untouched.
        return prototype.clone();
    }

    private FederatedAdapter<?, ?> findPrototype(String key) {
        // Reads the volatile field once so all four passes walk the same list.
        List<FederatedAdapter<?, ?>> adapters = prototypes;
        for (FederatedAdapter<?, ?> adapter : adapters) {
            // Pass one: adapter type, ignoring case; the first adapter in list order wins.
            if (key.equalsIgnoreCase(adapter.getAdapterMetadata().getAdapterType())) {
                return adapter;
            }
        }
        FederatedAdapter<?, ?> longestPrefix = null;
        int longestPrefixLength = 0;
        for (FederatedAdapter<?, ?> adapter : adapters) {
            for (FederatedProvider provider : adapter.getAdapterMetadata().getSupportedFederatedProviders()) {
                String providerType = provider.getProviderType();
                // Pass two compares provider ids case-sensitively. An exact id returns at once,
                // even after a prefix match was recorded; otherwise the longest prefix wins.
                // Example: with id "ab" on one adapter and "abc" on another, key "abcd" picks the
                // "abc" adapter since 3 > 2; on equal lengths the strict > keeps the first one
                // found.
                if (key.equals(providerType)) {
                    return adapter;
                }
                // A null provider id cannot match as a prefix; key.equals(null) above is simply
                // false.
                if (providerType != null && key.startsWith(providerType) && providerType.length() > longestPrefixLength) {
                    longestPrefix = adapter;
                    longestPrefixLength = providerType.length();
                }
            }
        }
        if (longestPrefix != null) {
            return longestPrefix;
        }
        for (FederatedAdapter<?, ?> adapter : adapters) {
            // Pass three: driver family, ignoring case, only for adapters whose metadata is
            // JDBCDriverAdapterMetadata.
            if (adapter.getAdapterMetadata() instanceof JDBCDriverAdapterMetadata
                && key.equalsIgnoreCase(((JDBCDriverAdapterMetadata) adapter.getAdapterMetadata()).getJdbcDriver().getDriverFamily())) {
                return adapter;
            }
        }
        for (FederatedAdapter<?, ?> adapter : adapters) {
            if (adapter.getAdapterMetadata() instanceof JDBCDriverAdapterMetadata) {
                JDBCDriverAdapterMetadata metadata = (JDBCDriverAdapterMetadata) adapter.getAdapterMetadata();
                JdbcDriver driver = metadata.getJdbcDriver();
                // Pass four: the exact driver class name, case-sensitive, either the driver's own
                // or one of the metadata's extra driver class names.
                if (key.equals(driver.getDriverClassName()) || metadata.getDriverClassNames().contains(key)) {
                    return adapter;
                }
            }
        }
        return null;
    }

    /**
     * One loader over every jar of the drivers folder, with the agent's loader as parent. Without
     * jars the agent's own loader is used.
     */
    private ClassLoader createDriverClassLoader() throws Exception {
        // listFiles returns null when the path is missing or not a directory; the suffix test is
        // case-sensitive, so a file ending in ".JAR" is left out.
        File[] jars = driversFolder == null ? null : new File(driversFolder).listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null || jars.length == 0) {
            logger.warn("No driver jars found in drivers folder: " + driversFolder);
            return AdapterFactory.class.getClassLoader();
        }
        // Sorting by path fixes the jar search order across runs, which decides which jar supplies
        // a class present in more than one.
        Arrays.sort(jars);
        URL[] urls = new URL[jars.length];
        for (int i = 0; i < jars.length; i++) {
            urls[i] = jars[i].toURI().toURL();
        }
        logger.info("Loading drivers from: " + Arrays.toString(jars));
        // With the agent's loader as parent, standard delegation looks there first, so a class on
        // the agent's own classpath is used ahead of a copy in a driver jar.
        return new URLClassLoader(urls, AdapterFactory.class.getClassLoader());
    }

    /**
     * The file holds one entry or an array of them; a missing file means no custom adapters.
     */
    private List<CustomAdapterConfig> readCustomAdapters() throws Exception {
        File file = customAdaptersFile == null ? null : new File(customAdaptersFile);
        if (file == null || !file.isFile()) {
            logger.info("No custom adapters file found: " + customAdaptersFile);
            return Collections.emptyList();
        }
        return mapper.readerForListOf(CustomAdapterConfig.class)
            .with(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
            .readValue(file);
    }
}
