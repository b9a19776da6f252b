/*
 * Shared 64 KiB buffer size and helpers that wrap input or output streams in buffered streams of
 * that size.
 */
package com.selsavan.federated.agent.adapter.processor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {
    public static final int STREAM_BUFFER_SIZE = 65536;

    public static BufferedOutputStream bufferStream(OutputStream outputStream) {
        return new BufferedOutputStream(outputStream, STREAM_BUFFER_SIZE);
    }

    public static BufferedInputStream bufferStream(InputStream inputStream) {
        return new BufferedInputStream(inputStream, STREAM_BUFFER_SIZE);
    }
}
