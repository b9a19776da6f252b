/*
 * Accepts websocket connections only on the app key's path, answers ping with pong, checks each
 * subscription's HMAC auth and keeps one channel per connection, so that push can reach the agent.
 */
package com.selsavan.federated.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.SSLParametersWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

/**
 * Stands in for the Pusher service: the Pusher websocket protocol (version 5) as the agent's
 * Pusher client speaks it, over TLS. Connection established with a socket id, private-channel
 * subscription with its auth checked against the app secret, ping and pong, and the events the
 * operator sends.
 */
final class PusherSocketServer extends WebSocketServer {

    private final StubServer stub;
    /** The channel each connection subscribed to. */
    private final Map<WebSocket, String> channels = new ConcurrentHashMap<>();

    PusherSocketServer(StubServer stub, InetSocketAddress address, SSLContext tls) {
        super(address);
        this.stub = stub;
        // TLS 1.3 through this server loses the first message to about half the clients; 1.2 does not.
        SSLParameters parameters = new SSLParameters();
        parameters.setProtocols(new String[] {"TLSv1.2"});
        setWebSocketFactory(new SSLParametersWebSocketServerFactory(tls, parameters));
        setReuseAddr(true);
    }

    @Override
    public void onStart() {
        StubServer.log("Pusher websocket on wss://localhost:" + getPort());
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        if (!path.equals("/app/" + stub.appKey) && !path.startsWith("/app/" + stub.appKey + "?")) {
            StubServer.log("Websocket with unknown app key: " + path);
            conn.send(error(4001, "App key not found"));
            conn.close(4001, "App key not found");
            return;
        }
        String socketId = ThreadLocalRandom.current().nextInt(1, 1_000_000) + "." + ThreadLocalRandom.current().nextInt(1, 1_000_000);
        conn.setAttachment(socketId);
        StubServer.log("Websocket open " + socketId + " from " + conn.getRemoteSocketAddress());
        ObjectNode data = stub.mapper.createObjectNode().put("socket_id", socketId).put("activity_timeout", 120);
        conn.send(event("pusher:connection_established", null, data.toString()));
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            JsonNode msg = stub.mapper.readTree(message);
            String name = msg.path("event").asText();
            if (name.equals("pusher:ping")) {
                conn.send(event("pusher:pong", null, "{}"));
            } else if (name.equals("pusher:subscribe")) {
                JsonNode data = msg.path("data");
                if (data.isTextual()) {
                    data = stub.mapper.readTree(data.asText());
                }
                subscribe(conn, data.path("channel").asText(null), data.path("auth").asText(null));
            } else if (name.equals("pusher:unsubscribe")) {
                // Drops the connection's channel whatever channel the message names, unlike
                // Pusher, which unsubscribes only from the channel given.
                channels.remove(conn);
            } else {
                StubServer.log("Websocket message ignored: " + message);
            }
        } catch (Exception e) {
            StubServer.log("Bad websocket message " + message + ": " + e);
        }
    }

    private void subscribe(WebSocket conn, String channel, String auth) throws Exception {
        String socketId = conn.getAttachment();
        // Every channel needs this auth here, public ones too, unlike Pusher, which asks it only
        // of private and presence channels.
        String expected = stub.appKey + ":" + Crypto.hmacHex(stub.appSecret, socketId + ":" + channel);
        if (channel == null || !expected.equals(auth)) {
            StubServer.log("Subscription to " + channel + " refused: bad auth");
            conn.send(error(4009, "Invalid signature for channel " + channel));
            return;
        }
        channels.put(conn, channel);
        StubServer.log("Socket " + socketId + " subscribed to " + channel);
        conn.send(event("pusher_internal:subscription_succeeded", channel, "{}"));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        channels.remove(conn);
        StubServer.log("Websocket closed " + conn.getAttachment() + ": " + code + " " + reason);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        StubServer.log("Websocket error" + (conn == null ? "" : " on " + conn.getAttachment()) + ": " + ex);
    }

    boolean isSubscribed(String channel) {
        return channels.containsValue(channel);
    }

    /** Sends an event on a channel; false when no connection is subscribed to it. */
    boolean push(String channel, String name, String data) {
        boolean sent = false;
        for (Map.Entry<WebSocket, String> entry : channels.entrySet()) {
            if (entry.getValue().equals(channel) && entry.getKey().isOpen()) {
                entry.getKey().send(event(name, channel, data));
                sent = true;
            }
        }
        return sent;
    }

    /** Closes every connection, so a person can watch the agent reconnect. */
    int dropAll() {
        int count = 0;
        for (WebSocket conn : getConnections()) {
            conn.close(4200, "Closed by the operator");
            count++;
        }
        return count;
    }

    private String event(String name, String channel, String data) {
        ObjectNode node = stub.mapper.createObjectNode().put("event", name);
        if (channel != null) {
            node.put("channel", channel);
        }
        return node.put("data", data).toString();
    }

    private String error(int code, String message) {
        ObjectNode node = stub.mapper.createObjectNode().put("event", "pusher:error");
        node.putObject("data").put("code", code).put("message", message);
        return node.toString();
    }
}
