/*
 * Settings a PipedApacheClientOutputStream reads: the POST target, the pipe buffer size, the pool
 * that runs the POST and the client that sends it.
 */
package com.selsavan.federated.agent.http;

import java.net.URI;
import java.util.concurrent.ExecutorService;

import org.apache.http.impl.client.CloseableHttpClient;

public class PipedApacheClientOutputStreamConfig {

    private URI url;
    /**
     * Must be above zero before a stream is built from this config: PipedInputStream rejects a
     * size of zero or less, and the field starts at 0.
     */
    private int pipeBufferSizeBytes;
    /**
     * Runs the POST while the caller writes the body.
     */
    private ExecutorService threadPool;
    private CloseableHttpClient httpClient;

    public URI getUrl() {
        return url;
    }

    public void setUrl(URI url) {
        this.url = url;
    }

    public int getPipeBufferSizeBytes() {
        return pipeBufferSizeBytes;
    }

    public void setPipeBufferSizeBytes(int pipeBufferSizeBytes) {
        this.pipeBufferSizeBytes = pipeBufferSizeBytes;
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    public void setThreadPool(ExecutorService threadPool) {
        this.threadPool = threadPool;
    }

    public CloseableHttpClient getHttpClient() {
        return httpClient;
    }

    public void setHttpClient(CloseableHttpClient httpClient) {
        this.httpClient = httpClient;
    }
}
