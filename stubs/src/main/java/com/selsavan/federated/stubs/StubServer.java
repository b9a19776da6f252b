package com.selsavan.federated.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PublicKey;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the platform server and its Pusher service, which the agent needs as its host and
 * which can't be had here. It serves the agent's HTTPS API ({@link ApiHandler}), the Pusher
 * websocket ({@link PusherSocketServer}) and a plain-HTTP operator port ({@link OperatorHandler})
 * through which a person sends the agent jobs.
 *
 * <p>Usage: {@code java -jar stubs/target/stubs.jar [work folder]}. The TLS material is made with
 * keytool in the work folder (default {@code stubs/target/work}) on first start; the agent's JVM
 * trusts it through {@code agent-truststore.p12} there (password {@code changeit}). Settings, as
 * system properties: {@code stub.customer}, {@code stub.key}, {@code stub.secret},
 * {@code stub.token}, {@code stub.apiPort}, {@code stub.wsPort}, {@code stub.operatorPort},
 * {@code stub.timeoutSeconds}.
 */
public final class StubServer {

    static final String STORE_PASSWORD = "changeit";

    /** What the agent sent at its last registration. */
    record Agent(String id, String name, PublicKey key, JsonNode registration) {
    }

    final ObjectMapper mapper = new ObjectMapper();
    final String customerId = System.getProperty("stub.customer", "acme");
    final String appKey = System.getProperty("stub.key", "stubkey");
    final String appSecret = System.getProperty("stub.secret", "stubsecret");
    final String token = System.getProperty("stub.token", "stub-dev-token");
    final long timeoutSeconds = Long.getLong("stub.timeoutSeconds", 300);

    /** Jobs waiting for the agent's response, by request id. */
    final Map<String, CompletableFuture<String>> pending = new ConcurrentHashMap<>();
    /** Request wrappers kept for the agent to fetch after a request_waiting event, by request id. */
    final Map<String, String> stored = new ConcurrentHashMap<>();
    volatile Agent agent;
    volatile Instant lastHeartbeat;

    private final Path workDir;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    PusherSocketServer socket;
    private HttpsServer api;
    private HttpServer operator;

    public StubServer(Path workDir) {
        this.workDir = workDir;
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer(Paths.get(args.length > 0 ? args[0] : "stubs/target/work"));
        stub.start();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
    }

    public void start() throws Exception {
        SSLContext tls = tls();
        InetSocketAddress apiAddress = new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.apiPort", 8443));
        api = HttpsServer.create(apiAddress, 0);
        api.setHttpsConfigurator(new HttpsConfigurator(tls));
        api.createContext("/", new ApiHandler(this));
        // The agent streams responses while it works; one slow body must not hold up other calls.
        api.setExecutor(executor);
        api.start();

        socket = new PusherSocketServer(this, new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.wsPort", 443)), tls);
        socket.start();

        operator = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.operatorPort", 8081)), 0);
        operator.createContext("/", new OperatorHandler(this));
        operator.setExecutor(executor);
        operator.start();

        log("HTTPS API on https://localhost:" + apiAddress.getPort() + ", operator port on http://127.0.0.1:"
            + operator.getAddress().getPort() + ", agent trust store " + workDir.resolve("agent-truststore.p12").toAbsolutePath());
    }

    public void stop() {
        try {
            socket.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        api.stop(0);
        operator.stop(0);
        executor.shutdownNow();
    }

    String channel() {
        Agent current = agent;
        return current == null ? null : "private-" + customerId + "." + current.id();
    }

    ObjectNode status() {
        ObjectNode status = mapper.createObjectNode();
        status.put("customer", customerId);
        Agent current = agent;
        if (current != null) {
            ObjectNode node = status.putObject("agent");
            node.put("agentId", current.id());
            node.put("agentName", current.name());
            node.set("version", current.registration().get("version"));
            node.set("agentProtocol", current.registration().get("agentProtocol"));
            node.set("jdbcDrivers", current.registration().get("jdbcDrivers"));
            node.put("adapters", current.registration().path("adapters").size());
        }
        status.put("channel", channel());
        status.put("subscribed", channel() != null && socket.isSubscribed(channel()));
        status.put("connections", socket.getConnections().size());
        status.put("lastHeartbeat", lastHeartbeat == null ? null : lastHeartbeat.toString());
        status.put("jobsInFlight", pending.size());
        return status;
    }

    /** Loads the server key pair, making it and the agent's trust store with keytool when absent. */
    private SSLContext tls() throws Exception {
        Path keyStore = workDir.resolve("server.p12");
        if (!Files.exists(keyStore)) {
            Files.createDirectories(workDir);
            keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "3650", "-keystore", keyStore.toString(),
                "-storetype", "PKCS12", "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
            keytool("-exportcert", "-rfc", "-alias", "stub", "-keystore", keyStore.toString(), "-storepass", STORE_PASSWORD,
                "-file", workDir.resolve("stub.pem").toString());
            keytool("-importcert", "-noprompt", "-alias", "stub", "-file", workDir.resolve("stub.pem").toString(),
                "-keystore", workDir.resolve("agent-truststore.p12").toString(), "-storetype", "PKCS12",
                "-storepass", STORE_PASSWORD);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + String.join(" ", command));
        }
    }

    static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    static void log(String message) {
        System.out.println(Instant.now() + " [stub] " + message);
    }
}
