package com.selsavan.federated.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.crypto.SecretKey;

/**
 * Stands in for the platform's side that hands the agent its work, as a plain-HTTP port on
 * loopback for a person with curl:
 * <ul>
 * <li>{@code POST /jobs} with {@code {"method":"…","mode":"request"|"request_waiting","body":{…}}}:
 * the plain inner JSON is encrypted as the agent expects (the secret fields of the connect methods
 * too), pushed on the agent's channel, and the agent's response is returned once it has arrived.
 * {@code "customer"} defaults to the stand-in's customer id. A string {@code body} is sent as it
 * is; {@code "fetchFails":true} with {@code request_waiting} keeps the request back, so the
 * agent's fetch gets a 404.</li>
 * <li>{@code GET /status}: registration, channel, subscription, last heartbeat.</li>
 * <li>{@code POST /drop}: closes the websockets, so the agent reconnects.</li>
 * </ul>
 */
final class OperatorHandler implements HttpHandler {

    private final StubServer stub;

    OperatorHandler(StubServer stub) {
        this.stub = stub;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (method.equals("GET") && path.equals("/status")) {
                StubServer.reply(exchange, 200, "application/json", pretty(stub.status().toString()));
            } else if (method.equals("POST") && path.equals("/jobs")) {
                job(exchange, stub.mapper.readTree(body));
            } else if (method.equals("POST") && path.equals("/drop")) {
                StubServer.reply(exchange, 200, "application/json", "{\"dropped\":" + stub.socket.dropAll() + "}\n");
            } else {
                StubServer.reply(exchange, 404, "text/plain", "Use POST /jobs, GET /status or POST /drop\n");
            }
        } catch (Exception e) {
            StubServer.reply(exchange, 500, "text/plain", e + "\n");
        }
    }

    private void job(HttpExchange exchange, JsonNode job) throws Exception {
        String mode = job.path("mode").asText("request");
        String method = job.path("method").asText(null);
        StubServer.Agent agent = stub.agent;
        String channel = stub.channel();
        if (!mode.equals("request") && !mode.equals("request_waiting")) {
            StubServer.reply(exchange, 400, "text/plain", "mode is request or request_waiting\n");
            return;
        }
        if (agent == null || !stub.socket.isSubscribed(channel)) {
            StubServer.reply(exchange, 409, "text/plain", "No agent has registered and subscribed yet\n");
            return;
        }

        SecretKey key = Crypto.newAesKey();
        String wrappedKey = Crypto.wrapKey(key, agent.key());
        String id = UUID.randomUUID().toString();
        ObjectNode wrapper = stub.mapper.createObjectNode()
            .put("id", id)
            .put("toe", "TOE-" + id.substring(0, 8))
            .put("originatingServerAddress", "127.0.0.1")
            .put("method", method)
            .put("encryptedSecretKey", wrappedKey)
            .put("body", Crypto.encrypt(innerBody(job.get("body"), method, key, wrappedKey), key));
        String data;
        if (mode.equals("request")) {
            data = Crypto.gzipBase64(wrapper.toString());
        } else {
            if (!job.path("fetchFails").asBoolean()) {
                stub.stored.put(id, wrapper.toString());
            }
            // Only the encrypted id travels; the agent fetches the request with its signature.
            data = Crypto.gzipBase64(stub.mapper.createObjectNode()
                .put("encryptedSecretKey", wrappedKey).put("body", Crypto.encrypt(id, key)).toString());
        }

        CompletableFuture<String> answer = new CompletableFuture<>();
        stub.pending.put(id, answer);
        long start = System.nanoTime();
        try {
            StubServer.log("Job " + id + ": " + method + " as " + mode);
            if (!stub.socket.push(channel, mode, data)) {
                StubServer.reply(exchange, 409, "text/plain", "The agent's channel has no connection\n");
                return;
            }
            String response = answer.get(stub.timeoutSeconds, TimeUnit.SECONDS);
            exchange.getResponseHeaders().set("X-Elapsed-Ms", String.valueOf((System.nanoTime() - start) / 1_000_000));
            StubServer.reply(exchange, 200, "application/json", pretty(response));
        } catch (TimeoutException e) {
            StubServer.reply(exchange, 504, "text/plain", "No response to job " + id + " within " + stub.timeoutSeconds + " s\n");
        } finally {
            stub.pending.remove(id);
            stub.stored.remove(id);
        }
    }

    /** The inner request JSON, with the fields the agent decrypts a second time encrypted. */
    private String innerBody(JsonNode body, String method, SecretKey key, String wrappedKey) throws Exception {
        if (body != null && body.isTextual()) {
            return body.asText();
        }
        ObjectNode inner = body instanceof ObjectNode ? ((ObjectNode) body).deepCopy() : stub.mapper.createObjectNode();
        if (!inner.has("customer")) {
            inner.put("customer", stub.customerId);
        }
        if ("CONNECT_DRIVER".equals(method)) {
            for (String field : List.of("url", "driverClassName", "driverFamily")) {
                if (inner.path(field).isTextual()) {
                    inner.put(field, Crypto.encrypt(inner.get(field).asText(), key));
                }
            }
            encryptValues(inner, "driverProperties", key);
            inner.put("encryptedSecretKey", wrappedKey);
        } else if ("CONNECT_ADAPTER".equals(method)) {
            encryptValues(inner, "configurations", key);
            inner.put("encryptedSecretKey", wrappedKey);
        }
        return inner.toString();
    }

    /** Encrypts each value of a map field, keys left plain; the agent needs the map present. */
    private void encryptValues(ObjectNode inner, String field, SecretKey key) throws Exception {
        ObjectNode values = inner.get(field) instanceof ObjectNode ? (ObjectNode) inner.get(field) : inner.putObject(field);
        for (Iterator<Map.Entry<String, JsonNode>> it = values.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> entry = it.next();
            entry.setValue(TextNode.valueOf(Crypto.encrypt(entry.getValue().asText(), key)));
        }
    }

    /** Pretty JSON; the raw text when the agent's answer does not parse (a failure mid-stream). */
    private String pretty(String text) {
        try {
            return stub.mapper.writerWithDefaultPrettyPrinter().writeValueAsString(stub.mapper.readTree(text)) + "\n";
        } catch (IOException e) {
            return text + "\n";
        }
    }
}
