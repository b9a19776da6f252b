package com.selsavan.federated.agent.http;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;

/**
 * The body of a chunked POST: what is written here is sent while it is written. The POST runs on
 * the configured thread pool and reads the other end of the pipe. It starts on the first write,
 * flush or close, so headers set on getPostObject() before that are sent. close() ends the body
 * without waiting for the response, and may be called again; getResponse() waits for it.
 */
public class PipedApacheClientOutputStream extends PipedOutputStream {

    private final PipedApacheClientOutputStreamConfig config;
    private final PipedInputStream connectedInputStream;
    private final HttpPost postObject;
    private Future<CloseableHttpResponse> response;

    public PipedApacheClientOutputStream(PipedApacheClientOutputStreamConfig config) throws IOException {
        this.config = config;
        this.connectedInputStream = new PipedInputStream(this, config.getPipeBufferSizeBytes());
        this.postObject = new HttpPost(config.getUrl());
        this.postObject.setEntity(new InputStreamEntity(connectedInputStream, -1));
    }

    public HttpPost getPostObject() {
        return postObject;
    }

    public PipedInputStream getConnectedInputStream() {
        return connectedInputStream;
    }

    private synchronized Future<CloseableHttpResponse> start() {
        if (response == null) {
            response = config.getThreadPool().submit(new HttpPOSTExecutionRunner(this, config.getHttpClient()));
        }
        return response;
    }

    @Override
    public void write(int b) throws IOException {
        start();
        super.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        start();
        super.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        start();
        super.flush();
    }

    @Override
    public void close() throws IOException {
        start();
        super.close();
    }

    public CloseableHttpResponse getResponse() throws IOException {
        try {
            return start().get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw new IOException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }
}
