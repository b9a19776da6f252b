/*
 * Serves each API call by reading the whole body, answering 401 when the developer token is
 * missing or wrong, and then dispatching on method and path; unmatched routes get 404 and an
 * exception while handling gets 500. The routes work through state held on the shared StubServer.
 * Register sets the agent, so it must come first: heartbeat, response and request paths that don't
 * carry that agent's id fall through to 404, and fetch checks signatures with that agent's key.
 * Heartbeats set lastHeartbeat. Responses complete the future that OperatorHandler put in pending,
 * and fetch serves wrappers from stored.
 */
package com.selsavan.federated.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the platform server's HTTPS API as the agent calls it: registration (keeps the
 * agent's certificate, answers the customer id as plain text), the Pusher app key, the customer
 * lookup, private-channel auth (signs socket and channel with the app secret), heartbeats, the
 * fetch of a request by id (checks the agent's signature) and the agent's streamed responses.
 */
final class ApiHandler implements HttpHandler {

    private static final Pattern HEARTBEAT = Pattern.compile("/api/federated/v1/agents/([^/]+)/heartbeat");
    private static final Pattern RESPONSE = Pattern.compile("/api/federated/v2/pusher/agents/([^/]+)/responses/([^/]+)");
    private static final Pattern REQUEST = Pattern.compile("/api/federated/v2/pusher/agents/([^/]+)/request/([^/]+)");

    private final StubServer stub;

    ApiHandler(StubServer stub) {
        this.stub = stub;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        try {
            // Read to the end first: the agent's responses arrive chunked while it works.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!stub.token.equals(exchange.getRequestHeaders().getFirst("X-DOMO-Developer-Token"))) {
                StubServer.log(method + " " + path + ": missing or wrong developer token, 401");
                StubServer.reply(exchange, 401, "text/plain", "Unauthorized");
                return;
            }
            Matcher matcher;
            if (method.equals("POST") && path.equals("/api/federated/v1/agents")) {
                register(exchange, body);
            } else if (method.equals("GET") && path.equals("/api/federated/pusher/key")) {
                StubServer.reply(exchange, 200, "text/plain", stub.appKey);
            } else if (method.equals("GET") && path.equals("/api/content/v1/customers/current")) {
                StubServer.reply(exchange, 200, "application/json", "{\"customer\":\"" + stub.customerId + "\"}");
            } else if (method.equals("POST") && path.equals("/api/federated/v2/pusher/auth")) {
                authorize(exchange, body);
            } else if (method.equals("POST") && (matcher = HEARTBEAT.matcher(path)).matches() && isAgent(matcher.group(1))) {
                stub.lastHeartbeat = Instant.now();
                StubServer.log("Heartbeat: " + body);
                StubServer.reply(exchange, 200, null, "");
            } else if (method.equals("POST") && (matcher = RESPONSE.matcher(path)).matches() && isAgent(matcher.group(1))) {
                respond(exchange, matcher.group(2), body);
            } else if (method.equals("GET") && (matcher = REQUEST.matcher(path)).matches() && isAgent(matcher.group(1))) {
                fetch(exchange, matcher.group(2));
            } else {
                StubServer.log(method + " " + path + ": not found");
                StubServer.reply(exchange, 404, "text/plain", "Not found");
            }
        } catch (Exception e) {
            StubServer.log(method + " " + path + " failed: " + e);
            StubServer.reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private boolean isAgent(String agentId) {
        StubServer.Agent agent = stub.agent;
        return agent != null && agent.id().equals(agentId);
    }

    private void register(HttpExchange exchange, String body) throws Exception {
        JsonNode registration = stub.mapper.readTree(body);
        String agentId = registration.path("agentId").asText(null);
        JsonNode certificate = registration.get("certificate");
        if (agentId == null || certificate == null || !certificate.isTextual()) {
            StubServer.reply(exchange, 400, "text/plain", "agentId and certificate are required");
            return;
        }
        // Every registration replaces the key: the agent makes a new one when its key store is gone.
        stub.agent = new StubServer.Agent(agentId, registration.path("agentName").asText(null),
            Crypto.publicKeyOf(Base64.getMimeDecoder().decode(certificate.asText())), registration);
        StubServer.log("Registered agent " + agentId + " (" + registration.path("agentName").asText() + ", "
            + registration.path("agentProtocol").asText() + "), drivers " + registration.path("jdbcDrivers")
            + ", " + registration.path("adapters").size() + " adapters");
        // The body is the customer id, which lands in the channel name: no quotes, no newline.
        StubServer.reply(exchange, 200, "text/plain", stub.customerId);
    }

    private void authorize(HttpExchange exchange, String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String socketId = form.get("socket_id");
        String channel = form.get("channel_name");
        StubServer.log("Channel auth: socket " + socketId + ", channel " + channel);
        if (socketId == null || channel == null || !channel.equals(stub.channel())) {
            StubServer.reply(exchange, 403, "text/plain", "Forbidden channel " + channel);
            return;
        }
        String auth = stub.appKey + ":" + Crypto.hmacHex(stub.appSecret, socketId + ":" + channel);
        StubServer.reply(exchange, 200, "application/json", stub.mapper.createObjectNode().put("auth", auth).toString());
    }

    private void respond(HttpExchange exchange, String requestId, String body) throws IOException {
        CompletableFuture<String> job = stub.pending.get(requestId);
        StubServer.log("Response to " + requestId + " (" + body.length() + " chars)" + (job == null ? ", no job waits for it" : ""));
        if (job != null) {
            job.complete(body);
        }
        StubServer.reply(exchange, 200, null, "");
    }

    private void fetch(HttpExchange exchange, String requestId) throws IOException {
        String signature = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("signature=")) {
                signature = URLDecoder.decode(pair.substring("signature=".length()), StandardCharsets.UTF_8);
            }
        }
        String wrapper = stub.stored.get(requestId);
        if (wrapper == null) {
            StubServer.log("Fetch of unknown request " + requestId + ", 404");
            StubServer.reply(exchange, 404, "text/plain", "No request " + requestId);
        } else if (signature == null || !Crypto.verify(requestId, signature, stub.agent.key())) {
            StubServer.log("Fetch of " + requestId + " with a bad signature, 403");
            StubServer.reply(exchange, 403, "text/plain", "Bad signature");
        } else {
            StubServer.log("Fetch of " + requestId + ", signature verified");
            StubServer.reply(exchange, 200, "application/json", wrapper);
        }
    }
}
