/*
 * Writes response bytes to an output stream, counting every byte and timing each write. Every
 * write funnels through writeWithBookkeeping, which turns stream failures into RuntimeExceptions
 * with diagnostic details. Header, status and content-type calls need the servlet-based
 * constructor and otherwise throw IllegalStateException. When trace logging is on at construction,
 * a copy of the output is kept and logged on close.
 */
package com.selsavan.federated.agent.adapter.response;

import com.selsavan.federated.agent.util.timing.SamplingElapsedTimer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to handle writing network response chunks.
 */
public class HttpOperationResponse implements OperationResponse {
    private static final Logger logger = LoggerFactory.getLogger(HttpOperationResponse.class);

    private final OutputStream out;
    private final HttpServletResponse serviceResponse;

    private long length = 0;
    private final SamplingElapsedTimer timer;
    private Instant prevWriteTime = null;
    /**
     * Only created by the servlet constructor when trace is enabled; null otherwise, and every use
     * checks for null.
     */
    private ByteArrayOutputStream baos;

    protected Gson gson;

    public HttpOperationResponse(final HttpServletResponse servletResponse, final Gson gson) {
        this.timer = new SamplingElapsedTimer(100);
        serviceResponse = servletResponse;
        try {
            this.out = servletResponse.getOutputStream();
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
        this.gson = gson;
        if (logger.isTraceEnabled()) baos = new ByteArrayOutputStream();
    }

    public HttpOperationResponse(final OutputStream out, final Gson gson) {
        this.timer = new SamplingElapsedTimer(100);
        this.out = out;
        serviceResponse = null;
        this.gson = gson;
    }

    @Override
    public void write(final String content) {
        // Encodes as UTF-8, so length grows by bytes, not characters: "é" adds 2.
        write(content.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void write(final int i) {
        writeWithBookkeeping(1, () -> {
            out.write(i);
            if (null != baos) baos.write(i);
        });
    }

    @Override
    public void write(final byte[] bytes) {
        write(bytes,0, bytes.length);
    }

    @Override
    public void write(final byte[] bytes, final int offset, final int length) {
        writeWithBookkeeping(length, () -> {
            out.write(bytes, offset, length);
            if (null != baos) baos.write(bytes, offset, length);
        });
    }

    private void writeWithBookkeeping(final int length, final ThrowingRunnable writeRunnable) {
        // Added before the write, so after a failure length includes the failed write's bytes.
        this.length += length;
        timer.start();
        try {
            writeRunnable.run();
        } catch (Exception ioe) {
            // Holds the completion time of the last successful write, or null if none succeeded
            // yet.
            final Instant prevTime = prevWriteTime == null ? null : prevWriteTime;
            final String msg = String.format("Problem writing. bytesSoFar=%s, durationSoFar=%s, prevWriteTime=%s, thisWriteBytes=%s, causeMsg=[%s]",
                    this.length, timer.getElapsedNanos(), prevTime, length, ioe);
            throw new RuntimeException(msg, ioe);
        }
        // Not reached when the write throws, so a failed write leaves the timer started.
        timer.end();
        prevWriteTime = Instant.now();
    }

    @Override
    public <T> void writeObject(T object) {
        write(gson.toJson(object));
    }

    @Override
    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return Returns bytes written.
     */
    @Override
    public long length() {
        return length;
    }

    @Override
    public void setContentType(final String contentType) {
        if (null != serviceResponse) {
            serviceResponse.setContentType(contentType);
        } else {
            throw new IllegalStateException("Cannot set content type without http response");
        }
    }

    @Override
    public void setHeader(final String name, final String value) {
        if (null != serviceResponse) {
            serviceResponse.setHeader(name, value);
        } else {
            throw new IllegalStateException("Cannot set header without http response");
        }
    }

    @Override
    public void close() {
        try {
            out.close();
            if (null != baos) {
                // Logged only after out closed without error; reset frees the copy.
                logger.trace("Response: " + baos);
                baos.reset();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public OutputStream getOutputStream() {
        return out;
    }

    @Override
    public void setStatus(int statusCode) {
        if (null != serviceResponse) {
            serviceResponse.setStatus(statusCode);
        } else {
            throw new IllegalStateException("Cannot set status without http response");
        }
    }

    @Override
    public void error(final int statusCode, final String message) {
        // Without a servlet response the status is skipped but the JSON body is still written.
        // error(404, "Not found") writes {"code":404,"message":"Not found"}.
        if(serviceResponse != null) {
            serviceResponse.setStatus(statusCode);
        }
        final JsonObject data = new JsonObject();
        data.add("code", new JsonPrimitive(statusCode));
        data.add("message",new JsonPrimitive(message));
        write(data.toString());
    }

    @FunctionalInterface
    private interface ThrowingRunnable {
        void run() throws Exception;
    }
}
