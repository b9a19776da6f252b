/*
 * Contract for writing an operation's result: raw bytes, strings and serialized objects, plus HTTP
 * status, headers and content type, and a close that throws no checked exception.
 */
package com.selsavan.federated.agent.adapter.response;

import java.io.OutputStream;

/**
 * Interface for writing an operation response against the service
 */
public interface OperationResponse extends AutoCloseable {
    void write(final String s);
    void write(final int i);
    void write(final byte[] bytes);
    void write(final byte[] bytes, final int offset, final int length);
    <T> void writeObject(final T object);
    void flush();
    long length();
    void setContentType(final String contentType);
    void setStatus(final int statusCode);
    void error(final int statusCode, final String message);
    void setHeader(final String name, final String value);
    void close();
    OutputStream getOutputStream();
}
