/*
 * Forwards each write, flush and close to every response in a list, in insertion order. A response
 * whose call throws is moved out of the list into responseExceptions with its exception, so later
 * calls skip it while the others keep going. Close also attempts to close the dropped responses.
 * The length, status, header, content-type and error methods do nothing.
 */
package com.selsavan.federated.agent.adapter.response;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * OperationResponse wrapper that streams the same results to multiple responses
 */
public class TeeOperationResponse implements OperationResponse {
    private final ObjectMapper mapper;
    private final List<OperationResponse> responses = new ArrayList<>();
    /**
     * LinkedHashMap keeps failures in the order they happened; a response appears at most once
     * because it is removed from responses on its first failure.
     */
    private final Map<OperationResponse, Exception> responseExceptions = new LinkedHashMap<>();

    public TeeOperationResponse(ObjectMapper mapper, Collection<OperationResponse> responses) {
        this.mapper = mapper;
        if (null != responses) {
            this.responses.addAll(responses);
        }
    }

    @Override
    public void write(final String s) {
        doWrappedOperation(response -> response.write(s));
    }

    @Override
    public void write(final int i) {
        doWrappedOperation(response -> response.write(i));
    }

    @Override
    public void write(final byte[] bytes) {
        doWrappedOperation(response -> response.write(bytes));
    }

    @Override
    public void write(final byte[] bytes, final int offset, final int length) {
        doWrappedOperation(response -> response.write(bytes, offset, length));
    }

    @Override
    public <T> void writeObject(final T object) {
        // Serializes once per response with Jackson; a serialization failure is caught like a
        // write failure and drops that response.
        doWrappedOperation(response -> {
            try {
                response.write(mapper.writeValueAsString(object));
            } catch (IOException ioe) {
                throw new IllegalArgumentException("Error writing object to response", ioe);
            }
        });
    }

    private void doWrappedOperation(IteratedOperation operation) {
        // Iterator removal lets failed responses be dropped during the loop without a
        // ConcurrentModificationException.
        for (Iterator<OperationResponse> it = responses.iterator(); it.hasNext(); ) {
            final OperationResponse response = it.next();
            try {
                operation.operate(response);
            } catch (Exception e) {
                responseExceptions.put(response, e);
                it.remove();
            }
        }
    }

    @Override
    public void flush() {
        doWrappedOperation(OperationResponse::flush);
    }

    @Override
    public long length() {
        return 0;
    }

    @Override
    public void setContentType(final String contentType) {

    }

    @Override
    public void setStatus(int statusCode) {

    }

    @Override
    public void error(final int statusCode, final String message) {

    }

    @Override
    public void setHeader(final String name, final String value) {

    }

    @Override
    public void close() {
        doWrappedOperation(OperationResponse::close);
        // Closes responses that failed earlier, ignoring any exception so each one gets a close
        // attempt.
        responseExceptions.keySet().forEach(response -> {
            try {
                response.close();
            } catch (Exception e) {
            }
        });
    }

    /**
     * Returns the output stream of the first remaining response
     * @return OutputStream of the first response
     */
    @Override
    public OutputStream getOutputStream() {
        // Throws IndexOutOfBoundsException when every response has failed or none was given.
        return responses.get(0).getOutputStream();
    }

    public List<OperationResponse> getOperationResponses() {
        // Returns a copy, so callers cannot change which responses receive output.
        return new ArrayList<>(responses);
    }

    public Map<OperationResponse, Exception> getOperationResponseExceptions() {
        return new LinkedHashMap<>(responseExceptions);
    }

    private interface IteratedOperation {
        void operate(OperationResponse response);
    }
}
