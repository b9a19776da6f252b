/*
 * Drives FederatedAgentService end to end against database servers on the local host at ports 3306
 * and 5432, plus an in-memory H2 database. start() first seeds the two servers through drivers
 * loaded straight from the drivers folder and writes a custom-adapter file. It then builds the
 * factory and service and connects the configurations maria, pg and h2 once for the whole class.
 * Each test builds its requests with read(), so a request reaches whichever adapter was connected
 * under its config id, and most tests compare result rows as JSON text through rows(). Because the
 * lifecycle is per class, all tests share the service and its connected adapters.
 */
package com.selsavan.federated.agent.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsavan.federated.agent.adapter.AdapterFactory;
import com.selsavan.federated.agent.adapter.AdapterMetadata;
import com.selsavan.federated.agent.adapter.DomoAdapters;
import com.selsavan.federated.agent.adapter.JdbcParamProvider;
import com.selsavan.federated.agent.adapter.NoOpFederatedAdapterMetricsBinder;
import com.selsavan.federated.agent.adapter.response.HttpOperationResponse;
import com.selsavan.federated.agent.exception.AdapterNotFoundException;
import com.selsavan.federated.agent.exception.AgentNotConnectedException;
import com.selsavan.federated.agent.exception.AgentRequestException;
import com.selsavan.federated.agent.model.AdapterDatabaseInfo;
import com.selsavan.federated.agent.model.ColumnInfoRequest;
import com.selsavan.federated.agent.model.ColumnMetadata;
import com.selsavan.federated.agent.model.ConnectAdapterRequest;
import com.selsavan.federated.agent.model.ConnectDriverRequest;
import com.selsavan.federated.agent.model.DatabaseInfo;
import com.selsavan.federated.agent.model.DatabaseInfoRequest;
import com.selsavan.federated.agent.model.DisconnectRequest;
import com.selsavan.federated.agent.model.JdbcDriver;
import com.selsavan.federated.agent.model.Query;
import com.selsavan.federated.agent.model.QueryResult;
import com.selsavan.federated.agent.model.QueryTable;
import com.selsavan.federated.agent.model.StandardCalendarRequest;
import com.selsavan.federated.agent.model.TablePreviewRequest;
import com.selsavan.federated.agent.model.TranslatedQueryRequest;
import com.selsavan.federated.agent.model.TranslatedTablePreviewRequest;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.util.JsqlParseContext;
import net.sf.jsqlparser.util.JsqlUtil;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

/**
 * The agent's jobs through FederatedAgentService, built as the agent builds it, against MariaDB
 * (MySQL adapter), PostgreSQL and in-memory H2 (custom adapter). The drivers are loaded by the
 * factory from the folder Maven copies them into, as the agent loads them.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class FederatedAgentServiceTest {

    /** Filled by the build (maven-dependency-plugin), relative to the module folder. */
    private static final String DRIVERS = "target/test-drivers";

    /** The configurations connected in start(): config id, how to name the table, its SQL name. */
    private static final String[][] DATABASES = {
        {"maria", "\"catalog\":\"test\",\"table\":\"agent_items\"", "test.agent_items"},
        {"pg", "\"schema\":\"public\",\"table\":\"agent_items\"", "agent_items"},
        {"h2", "\"schema\":\"PUBLIC\",\"table\":\"AGENT_ITEMS\"", "AGENT_ITEMS"},
    };

    /**
     * Unknown properties are skipped, so read() can put fields into the JSON of any request type
     * and those the type lacks are dropped.
     */
    private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private FederatedAgentService service;

    @BeforeAll
    void start(@TempDir Path folder) throws Exception {
        // Drops and recreates agent_items with ids 1 to 3 and prices 10, 20 and 30, so every run
        // starts from the same rows whatever an earlier run left.
        execute("com.mysql.cj.jdbc.Driver", "jdbc:mysql://127.0.0.1:3306/test", "root",
            "DROP TABLE IF EXISTS agent_items", "CREATE TABLE agent_items (id INT PRIMARY KEY, price INT)",
            "INSERT INTO agent_items VALUES (1, 10), (2, 20), (3, 30)");
        // PostgreSQL alone also gets a standardcalendar table. The calendar test expects to find
        // exactly one such table in pg.
        execute("org.postgresql.Driver", "jdbc:postgresql://127.0.0.1:5432/test", "postgres",
            "DROP TABLE IF EXISTS agent_items", "CREATE TABLE agent_items (id INT PRIMARY KEY, price INT)",
            "INSERT INTO agent_items VALUES (1, 10), (2, 20), (3, 30)",
            "CREATE TABLE IF NOT EXISTS standardcalendar (d DATE)");

        // A valid H2 entry and one that lacks its required properties, which is skipped.
        Path customAdapters = folder.resolve("customAdapters.json");
        Files.writeString(customAdapters, "[{\"customAdapter\":{\"adapterName\":\"H2\",\"adapterType\":\"h2\","
            + "\"sqlDialect\":\"H2\",\"driverClassName\":\"org.h2.Driver\",\"jdbcDriverPrefix\":\"jdbc:h2:mem:\","
            + "\"authenticationTypes\":[\"PASSWORD\",\"JDBC\"]}},{\"customAdapter\":{\"adapterName\":\"Broken\"}}]");
        AdapterFactory factory = new AdapterFactory(null, new DomoAdapters(), ArrayList::new, ArrayList::new,
            () -> new JdbcParamProvider.JdbcParams("false", null, null, 4, 0), () -> true,
            DRIVERS, customAdapters.toString(), new Gson(), mapper);
        factory.initialize();
        // The metrics binder lambda gives every customer and config id a no-op binder.
        service = new FederatedAgentService(factory,
            new FederatedAdapterCache(3600000L, LoggerFactory.getLogger(FederatedAgentService.class), false),
            (customer, configId) -> new NoOpFederatedAdapterMetricsBinder(),
            LoggerFactory.getLogger(FederatedAgentService.class));

        // Connected with no customer or configType. Later requests for maria, built by read() with
        // only a configId and fields, carry the same absent values and so find this adapter.
        service.connectAdapter(read(ConnectAdapterRequest.class, "maria", "\"dataProviderType\":\"mysql-federated\","
            + "\"configurations\":{\"host\":\"127.0.0.1\",\"port\":\"3306\",\"user\":\"root\",\"password\":\"\"}"));
        // The database property names test, the database the set-up statements wrote to.
        service.connectAdapter(read(ConnectAdapterRequest.class, "pg", "\"dataProviderType\":\"postgres-federated\","
            + "\"configurations\":{\"host\":\"127.0.0.1\",\"port\":\"5432\",\"database\":\"test\",\"user\":\"postgres\","
            + "\"password\":\"\"}"));
        // H2 is connected through a driver rather than a provider type. The URL's INIT creates
        // AGENT_ITEMS with ids 1 to 3 and prices 10 to 30 if it is missing. DB_CLOSE_DELAY=-1
        // keeps the in-memory database alive after its connections close.
        service.connectDriver(read(ConnectDriverRequest.class, "h2", "\"driverFamily\":\"H2\",\"url\":\"jdbc:h2:mem:agent;"
            + "DB_CLOSE_DELAY=-1;INIT=CREATE TABLE IF NOT EXISTS AGENT_ITEMS AS SELECT X AS ID, X * 10 AS PRICE FROM "
            + "SYSTEM_RANGE(1, 3)\",\"driverProperties\":{\"user\":\"sa\",\"password\":\"\"}"));
    }

    @Test
    void agentInfoListsTheAdaptersWhoseDriversLoad() throws Exception {
        List<String> adapterTypes = service.getAgentInfo().getAdapters().stream()
            .map(AdapterMetadata::getAdapterType).collect(Collectors.toList());
        // The expected list ends with the custom h2 entry and has no entry for the Broken one.
        assertEquals(Arrays.asList("mysql", "postgres", "big-query", "h2"), adapterTypes);
        assertTrue(service.getAgentInfo().getJdbcDrivers().stream().map(JdbcDriver::getDriverClassName)
            .anyMatch("org.postgresql.Driver"::equals));
    }

    @Test
    void databaseInfo() throws Exception {
        // Names are matched case-insensitively because the H2 table is AGENT_ITEMS.
        for (String[] database : DATABASES) {
            DatabaseInfo info = service.getDatabaseInfo(read(DatabaseInfoRequest.class, database[0], null));
            assertTrue(info.getCatalogs().stream().flatMap(catalog -> catalog.getSchemas().stream())
                .flatMap(schema -> schema.getTables().stream())
                .anyMatch(table -> table.getName().equalsIgnoreCase("agent_items")), database[0]);
        }
    }

    @Test
    void adapterDatabaseInfo() throws Exception {
        for (String[] database : DATABASES) {
            AdapterDatabaseInfo info = service.getAdapterDatabaseInfo(read(DatabaseInfoRequest.class, database[0], null));
            // tableNames lowercases every name, so H2's upper-case table passes the same check.
            assertTrue(tableNames(info).contains("agent_items"), database[0]);
        }
    }

    @Test
    void columnInfo() throws Exception {
        for (String[] database : DATABASES) {
            // database[1] supplies the table fields. For maria, the request read is
            // {"configId":"maria","catalog":"test","table":"agent_items"}.
            List<ColumnMetadata> columns = service.getColumnInfo(read(ColumnInfoRequest.class, database[0], database[1]))
                .getColumns();
            // Names are lowercased so H2's ID,PRICE compares equal to id,price.
            assertEquals("id,price", columns.stream().map(column -> column.getName().toLowerCase())
                .collect(Collectors.joining(",")), database[0]);
        }
    }

    @Test
    void tablePreviewV1SelectsTheColumnsFromTheOffset() throws Exception {
        for (String[] database : DATABASES) {
            // H2's columns are upper-case ID and PRICE from its INIT statement, while the other
            // two use lower case.
            String column = database[0].equals("h2") ? "ID" : "id";
            // With limit 1 and offset 1, the preview skips the row with id 1 and returns only id
            // 2, so the expected answer is [[2]].
            QueryResult result = service.getUntranslatedTablePreview(read(TablePreviewRequest.class, database[0],
                database[1] + ",\"columns\":[{\"name\":\"" + column + "\"}],\"limit\":1,\"offset\":1"));
            assertEquals("[[2]]", rows(result), database[0]);
        }
    }

    @Test
    void tablePreviewV2ChecksTheColumnsThenRunsTheQuery() throws Exception {
        // queryTable maps datasource ds1 to pg's public.agent_items, and the expected column price
        // is checked against that table. The query then returns the price of id 3.
        TranslatedTablePreviewRequest request = read(TranslatedTablePreviewRequest.class, "pg",
            "\"query\":\"SELECT price FROM agent_items WHERE id = 3\",\"queryTable\":{\"dataSourceId\":\"ds1\","
                + DATABASES[1][1] + "},\"expectedColumns\":[{\"name\":\"price\"}]");
        QueryResult result = service.getTablePreview(request);
        assertEquals("[[30]]", rows(result));
        assertEquals("POSTGRES", result.getSqlDialect());

        ByteArrayOutputStream streamed = new ByteArrayOutputStream();
        // The stream is parsed only after try-with-resources has closed the response.
        try (HttpOperationResponse response = new HttpOperationResponse(streamed, new Gson())) {
            service.getStreamingTablePreview(request, response);
        }
        assertEquals("[[30]]", mapper.readTree(streamed.toByteArray()).get("rows").toString());
    }

    @Test
    void queryFromSqlTextIsTranslated() throws Exception {
        for (String[] database : DATABASES) {
            // database[2] is the table name as written in each database's SQL. Rows with id 2 and
            // 3 give [[20],[30]] everywhere.
            QueryResult result = service.executePossiblyUntranslatedQuery(read(Query.class, database[0],
                "\"query\":\"SELECT price FROM " + database[2] + " WHERE id > 1 ORDER BY id\""));
            assertEquals("[[20],[30]]", rows(result), database[0]);
            assertTrue(result.isPostProcessed());
        }
    }

    @Test
    void queryFromAPreParsedSelectNamesTablesByDatasource() throws Exception {
        // The parsed Select names ds1, a datasource id. The QueryTable list maps ds1 to schema
        // public and table agent_items with no catalog, so the query runs on pg's table and id 2
        // gives [[20]].
        Select select = (Select) JsqlUtil.statement("SELECT price FROM ds1 WHERE id = 2", JsqlParseContext.DEFAULT);
        Query query = new Query(null, "pg", null, null, "ds1", select,
            Collections.singletonList(new QueryTable("ds1", null, "public", "agent_items")), null);
        assertEquals("[[20]]", rows(service.executePossiblyUntranslatedQuery(query)));
    }

    @Test
    void queryV2AndItsStreamedForm() throws Exception {
        TranslatedQueryRequest request = read(TranslatedQueryRequest.class, "maria",
            "\"query\":\"SELECT id, price AS cost FROM test.agent_items WHERE id < 3 ORDER BY id\"");
        QueryResult result = service.executeQuery(request);
        assertEquals("[[1,10],[2,20]]", rows(result));
        // The column metadata carries the alias cost, not the source column name price.
        assertEquals("id,cost", result.getColumnMetadata().stream().map(ColumnMetadata::getName).collect(Collectors.joining(",")));

        ByteArrayOutputStream streamed = new ByteArrayOutputStream();
        try (HttpOperationResponse response = new HttpOperationResponse(streamed, new Gson())) {
            service.executeStreamingQuery(request, response);
        }
        assertEquals("[[1,10],[2,20]]", mapper.readTree(streamed.toByteArray()).get("rows").toString());
        // The streamed JSON carries the same rows and the alias cost at columnMetadata[1].name.
        assertEquals("cost", mapper.readTree(streamed.toByteArray()).get("columnMetadata").get(1).get("name").asText());
    }

    @Test
    void standardCalendarListsTheConnectedDatabasesCalendarTables() throws Exception {
        List<String> candidates = service.getStandardCalendar(read(StandardCalendarRequest.class, "pg", null)).getCandidates();
        assertEquals(1, candidates.size(), candidates.toString());
        // Each dot in the pattern allows any single character around the two names. A name quoted
        // with double quotes, such as "public"."standardcalendar", therefore matches.
        assertTrue(candidates.get(0).matches(".public.\\..standardcalendar."), candidates.toString());
    }

    @Test
    void disconnectDropsTheAdapter() throws Exception {
        // This test connects its own configuration gone under customer c and configType ACCOUNT,
        // and the disconnect and the later request repeat both. That leaves the shared maria, pg
        // and h2 adapters connected for the other tests.
        String account = "\"customer\":\"c\",\"configType\":\"ACCOUNT\"";
        service.connectAdapter(read(ConnectAdapterRequest.class, "gone", account + ",\"dataProviderType\":\"custom-federated\","
            + "\"configurations\":{\"host\":\"gone\",\"user\":\"sa\",\"password\":\"\"}"));
        // SELECT 1 with skipTranslation set shows the adapter answers before the disconnect.
        assertEquals("[[1]]", rows(service.executePossiblyUntranslatedQuery(read(Query.class, "gone", account
            + ",\"query\":\"SELECT 1\",\"skipTranslation\":true"))));

        service.disconnect(read(DisconnectRequest.class, "gone", account));
        // After the disconnect, the same configuration answers with AgentNotConnectedException.
        assertThrows(AgentNotConnectedException.class,
            () -> service.getDatabaseInfo(read(DatabaseInfoRequest.class, "gone", account)));
    }

    @Test
    void errorsAnswerWithTheirStatus() throws Exception {
        // The config id nobody was never connected, and the service answers with status 424.
        AgentRequestException notConnected = assertThrows(AgentNotConnectedException.class,
            () -> service.getColumnInfo(read(ColumnInfoRequest.class, "nobody", DATABASES[1][1])));
        assertEquals(424, notConnected.getStatus());

        AgentRequestException unknownAdapter = assertThrows(AgentRequestException.class,
            () -> service.connectAdapter(read(ConnectAdapterRequest.class, "x", "\"dataProviderType\":\"no-such-provider\","
                + "\"configurations\":{}")));
        assertEquals(400, unknownAdapter.getStatus());
        assertInstanceOf(AdapterNotFoundException.class, unknownAdapter.getCause());

        // The preview fails on the expected column nope before any query runs, with status 400 and
        // this exact message.
        AgentRequestException missingColumn = assertThrows(AgentRequestException.class,
            () -> service.getTablePreview(read(TranslatedTablePreviewRequest.class, "pg",
                "\"query\":\"SELECT 1\",\"queryTable\":{\"dataSourceId\":\"ds1\"," + DATABASES[1][1] + "},"
                    + "\"expectedColumns\":[{\"name\":\"nope\"}]")));
        assertEquals(400, missingColumn.getStatus());
        assertEquals("Column nope does not exist in this table.", missingColumn.getMessage());

        // SQL text that does not parse also answers with status 400.
        AgentRequestException badSql = assertThrows(AgentRequestException.class,
            () -> service.executeQuery(read(TranslatedQueryRequest.class, "pg", "\"query\":\"SELEC nothing\"")));
        assertEquals(400, badSql.getStatus());
    }

    /**
     * Builds the JSON text {"configId":"<id>",<fields>} and reads it as the given type. For
     * example, read(Query.class, "pg", "\"query\":\"SELECT 1\"") reads
     * {"configId":"pg","query":"SELECT 1"}. fields must be comma-separated JSON members without
     * braces, or null for none, and configId is inserted unescaped.
     */
    private <T> T read(Class<T> type, String configId, String fields) throws Exception {
        return mapper.readValue("{\"configId\":\"" + configId + "\"" + (fields == null ? "" : "," + fields) + "}", type);
    }

    private String rows(QueryResult result) throws Exception {
        // Jackson writes the Object[][] as nested arrays, so two rows of one value each become
        // text such as [[20],[30]].
        return mapper.writeValueAsString(result.getRows());
    }

    /**
     * A depth-first walk that collects the lowercased names of table nodes at any depth,
     * descending into every child including the table nodes.
     */
    private static List<String> tableNames(AdapterDatabaseInfo node) {
        List<String> names = new ArrayList<>();
        for (AdapterDatabaseInfo child : node.getValues()) {
            if (child.getType() == AdapterDatabaseInfo.Type.table) {
                names.add(child.getName().toLowerCase());
            }
            names.addAll(tableNames(child));
        }
        return names;
    }

    /** Runs set-up statements with a driver from the drivers folder, which is not on the class path. */
    private static void execute(String driverClass, String url, String user, String... statements) throws Exception {
        // The build must have filled DRIVERS, since listFiles returns null when the folder does
        // not exist.
        File[] jars = new File(DRIVERS).listFiles((dir, name) -> name.endsWith(".jar"));
        URL[] urls = new URL[jars.length];
        for (int i = 0; i < jars.length; i++) {
            urls[i] = jars[i].toURI().toURL();
        }
        // The driver is called directly through connect, because DriverManager only hands out
        // drivers visible to the caller's class loader.
        Driver driver = (Driver) new URLClassLoader(urls).loadClass(driverClass).getDeclaredConstructor().newInstance();
        Properties properties = new Properties();
        properties.setProperty("user", user);
        properties.setProperty("password", "");
        // The statements run in the order given on one statement. The leading DROP makes each
        // later CREATE repeatable.
        try (Connection connection = driver.connect(url, properties); Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }
}
