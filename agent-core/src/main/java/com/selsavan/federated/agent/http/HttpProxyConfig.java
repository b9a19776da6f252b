/*
 * Mutable bean whose fields hold false, null and 0 until set; getProxy builds a java.net.Proxy
 * from host and port only.
 */
package com.selsavan.federated.agent.http;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * The HTTP proxy for the agent's connections to the server, bound from configuration.
 */
public class HttpProxyConfig {

    private boolean enabled;
    private String host;
    private int port;
    private String username;
    private String password;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * A new Proxy on every call, whether or not enabled is set; InetSocketAddress resolves host
     * here and throws IllegalArgumentException for a null host or a port outside 0 to 65535.
     */
    public Proxy getProxy() {
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
    }
}
