package com.selsavan.federated.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selsavan.federated.agent.adapter.AdapterFactory;
import com.selsavan.federated.agent.service.AgentConnectionService;
import com.selsavan.federated.agent.service.AuthenticationService;
import com.selsavan.federated.agent.service.EncryptionService;
import com.selsavan.federated.stubs.StubServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The program as main joins it (profile agent, drivers from target/drivers, key store passwords from
 * the environment set by the pom), against the stand-in server in-process, driven through its
 * operator port.
 */
class FederatedV2AgentAppTest {

    /**
     * Shared by status() and job() to parse response bodies.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Built inside start() only after the trust store properties are set.
     */
    private static HttpClient http;

    @TempDir
    static Path dir;
    private static StubServer stub;
    private static ConfigurableApplicationContext context;

    @BeforeAll
    static void start() throws Exception {
        // JVM-wide, so it stays set for the rest of the test run.
        System.setProperty("stub.timeoutSeconds", "60");
        StubServer server = new StubServer(dir.resolve("stub"));
        server.start();
        // Assigned only after start() returns. If starting throws, the field stays null and stop()
        // skips it.
        stub = server;
        // The path lies inside the directory the stub was given, so it is read only after the stub
        // has started.
        System.setProperty("javax.net.ssl.trustStore", dir.resolve("stub/agent-truststore.p12").toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        // Made after the trust store is set: it would fix the JVM's default TLS context, which the agent's
        // channel auth uses.
        http = HttpClient.newHttpClient();

        // main's steps, without its heartbeat thread and endless sleep.
        context = new SpringApplicationBuilder(FederatedV2AgentApp.class).web(WebApplicationType.NONE).run(
            "--domo.agent.id.file=" + dir.resolve("agent-id.properties"),
            "--domo.federated.keystore.file=" + dir.resolve("agent-keystore.jks"),
            "--domo.drivers.folder=target/drivers",
            "--domo.custom-adapters.file=src/main/agent/custom-adapters.json");
        // Authentication, adapters and encryption are initialized before connect(). The context is
        // built directly here rather than through main.
        context.getBean("devTokenAuthenticationService", AuthenticationService.class).initialize();
        context.getBean("adapterFactory", AdapterFactory.class).initialize();
        context.getBean("encryptionService", EncryptionService.class).initialize();
        context.getBean(AgentConnectionService.class).connect();

        // connect() returns before the websocket is up.
        for (int i = 0; i < 300 && !status().path("subscribed").asBoolean(); i++) {
            // At most 300 rounds of 100 ms, about 30 seconds. If the agent never subscribes,
            // startup still finishes and registersAndSubscribes fails with the status JSON as its
            // message. Each round calls status(), so the operator port must already answer or the
            // exception aborts @BeforeAll.
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stop() {
        // Either field can still be null when start() failed partway.
        if (context != null) {
            context.close();
        }
        if (stub != null) {
            stub.stop();
        }
    }

    @Test
    void registersAndSubscribes() throws Exception {
        JsonNode status = status();
        // path() yields a missing node rather than null, so an absent field fails the assertion
        // instead of throwing.
        assertEquals("local-agent", status.path("agent").path("agentName").asText());
        assertTrue(status.path("subscribed").asBoolean(), status.toString());
    }

    @Test
    void answersJobsSentAsRequestAndAsRequestWaiting() throws Exception {
        // A job is JSON with a method name, an optional mode and an optional body. This one has no
        // mode.
        JsonNode info = job("{\"method\":\"GET_AGENT_INFO\"}");
        assertEquals(200, info.path("status").asInt(), info.toString());
        assertTrue(info.path("result").path("jdbcDrivers").toString().contains("org.h2.Driver"), info.toString());

        // DB_CLOSE_DELAY=-1 keeps the in-memory database after its connection closes. INIT fills
        // ITEMS with ID 1 to 3 and PRICE = ID × 10.
        JsonNode connect = job("{\"method\":\"CONNECT_DRIVER\",\"body\":{\"configId\":\"h2\",\"driverFamily\":\"H2\","
            + "\"url\":\"jdbc:h2:mem:e2e;DB_CLOSE_DELAY=-1;INIT=CREATE TABLE IF NOT EXISTS ITEMS AS SELECT X AS ID, X * 10 AS PRICE"
            + " FROM SYSTEM_RANGE(1, 3)\",\"driverProperties\":{\"user\":\"sa\",\"password\":\"\"}}}");
        // The job status sits inside the JSON; the HTTP status was already checked as 200 in
        // job().
        assertEquals(201, connect.path("status").asInt(), connect.toString());

        // The same kind of job sent with mode request_waiting instead of the default.
        JsonNode query = job("{\"method\":\"EXECUTE_QUERY_V2\",\"mode\":\"request_waiting\",\"body\":{\"configId\":\"h2\","
            + "\"query\":\"SELECT ID, PRICE FROM ITEMS ORDER BY ID\"}}");
        assertEquals(201, query.path("status").asInt(), query.toString());
        // Rows come back as arrays in column order. For ID 1, 2 and 3 the prices are 10, 20 and
        // 30, matching the INIT data.
        assertEquals("[[1,10],[2,20],[3,30]]", query.path("result").path("rows").toString());
    }

    @Test
    void answersErrors() throws Exception {
        // The method name stays a String in the envelope, so an unknown one reaches routing and is
        // answered 400 rather than failing to parse.
        JsonNode unknown = job("{\"method\":\"NO_SUCH_METHOD\"}");
        assertEquals(400, unknown.path("status").asInt(), unknown.toString());

        // A configId that no CONNECT_DRIVER job used gets 424, with "not currently connected" in
        // the error text.
        JsonNode notConnected = job("{\"method\":\"GET_DATABASE_INFO\",\"body\":{\"configId\":\"never-connected\"}}");
        assertEquals(424, notConnected.path("status").asInt(), notConnected.toString());
        assertTrue(notConnected.path("error").asText().contains("not currently connected"), notConnected.toString());
    }

    /**
     * The HTTP status is not checked here, only the body is parsed, unlike job().
     */
    private static JsonNode status() throws Exception {
        return MAPPER.readTree(http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:8081/status")).build(),
            HttpResponse.BodyHandlers.ofString()).body());
    }

    /**
     * Fails on any HTTP status other than 200, showing the body, before the job's own status is
     * read from the JSON.
     */
    private static JsonNode job(String job) throws Exception {
        HttpResponse<String> response = http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:8081/jobs"))
            .POST(HttpRequest.BodyPublishers.ofString(job)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode(), response.body());
        return MAPPER.readTree(response.body());
    }
}
