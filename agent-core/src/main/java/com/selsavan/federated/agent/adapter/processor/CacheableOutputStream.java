/*
 * Collects bytes written to it in an in-memory buffer, by default gzip-compressed at fastest
 * level, until the collected size passes maxCacheableBytes, after which it drops the buffer and
 * ignores later writes. The write methods share one check: bytesWritten counts input bytes since
 * the last measurement. Once it passes the limit, getCompressedGridSize flushes the chain and
 * replaces the count with the real buffered size. getCacheableBytes and isCacheable read
 * byteArrayOutputStream, which is null once the buffer has been dropped.
 */
package com.selsavan.federated.agent.adapter.processor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

public class CacheableOutputStream extends OutputStream {
    /**
     * Limit compared against byteArrayOutputStream.size(), which holds compressed bytes when
     * compression is on.
     */
    protected long maxCacheableBytes;
    protected ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    /**
     * Head of the write chain ending in byteArrayOutputStream; null after the limit is exceeded,
     * which permanently disables collecting.
     */
    protected OutputStream cacheable;
    /**
     * Running estimate of buffered size; reset to the measured size by getCompressedGridSize.
     */
    protected long bytesWritten = 0;

    public CacheableOutputStream(long maxCacheableBytes) {
        this(maxCacheableBytes, true);
    }

    public CacheableOutputStream(long maxCacheableBytes, boolean compressed) {
        this.maxCacheableBytes = maxCacheableBytes;
        if (compressed) {
            this.cacheable = ensureCompressed(StreamUtil.bufferStream(byteArrayOutputStream));
        } else {
            this.cacheable = StreamUtil.bufferStream(byteArrayOutputStream);
        }
    }

    protected OutputStream ensureCompressed(OutputStream outputStream) {
        try {
            // Two buffers sit between the gzip stream and byteArrayOutputStream, so data reaches
            // the byte array only after a flush or close.
            return new GZIPOutputStream(StreamUtil.bufferStream(outputStream), StreamUtil.STREAM_BUFFER_SIZE) {
                { this.def.setLevel(Deflater.BEST_SPEED); }
            };
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    protected long getCompressedGridSize() {
        try {
            // Flush pushes buffered data down the chain so size() counts it; a flush failure is
            // ignored and the stale size used.
            cacheable.flush();
        } catch(IOException e) {
        }
        bytesWritten = byteArrayOutputStream.size();
        return bytesWritten;
    }

    public long getMaxCacheableBytes() {
        return maxCacheableBytes;
    }

    public boolean isCacheable() {
        // Reads the current size without flushing, so bytes still in the buffers are not counted
        // here.
        return ((cacheable != null) && (byteArrayOutputStream.size() < maxCacheableBytes));
    }

    public byte[] getCacheableBytes() {
        if(null != cacheable) {
            // Flushes first so the returned array includes buffered data.
            getCompressedGridSize();
        }
        // Throws if the buffer was dropped (null) or has reached the limit.
        if(null != byteArrayOutputStream && byteArrayOutputStream.size() < maxCacheableBytes) {
            return byteArrayOutputStream.toByteArray();
        }
        throw new IllegalStateException("Stream contents are not cacheable!");
    }

    @Override
    public void write(int b) throws IOException {
        // Measuring only after the estimate passes the limit avoids a flush per write. With max
        // 1000 and 1500 raw bytes written, the next write flushes; a measured size of 400 resets
        // bytesWritten to 400 and collecting continues.
        if (cacheable != null && bytesWritten > maxCacheableBytes && getCompressedGridSize() > maxCacheableBytes) {
            cacheable.close();
            cacheable = null;
            byteArrayOutputStream = null;
        }
        if (cacheable != null) {
            cacheable.write(b);
            bytesWritten += 8;
        }

    }

    @Override
    public void write(byte[] b) throws IOException {
        if (cacheable != null && bytesWritten > maxCacheableBytes && getCompressedGridSize() > maxCacheableBytes) {
            cacheable.close();
            cacheable = null;
            byteArrayOutputStream = null;
        }
        if (cacheable != null) {
            cacheable.write(b);
            bytesWritten += b.length;
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (cacheable != null && bytesWritten > maxCacheableBytes && getCompressedGridSize() > maxCacheableBytes) {
            cacheable.close();
            cacheable = null;
            byteArrayOutputStream = null;
        }
        if (cacheable != null) {
            cacheable.write(b, off, len);
            bytesWritten += len;
        }
    }

    @Override
    public void flush() throws IOException {
        if (cacheable != null) {
            cacheable.flush();
        }
    }

    @Override
    public void close() throws IOException {
        if (cacheable != null) {
            cacheable.close();
        }
    }
}
