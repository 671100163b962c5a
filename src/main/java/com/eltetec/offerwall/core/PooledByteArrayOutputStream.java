/*
 * A ByteArrayOutputStream whose backing arrays are borrowed from a ByteArrayPool and returned to
 * it. Each write grows the buffer through ensureCapacity, which takes a larger pooled array,
 * copies the bytes written so far and returns the old array. close and finalize hand the current
 * array back to the pool.
 */
package com.eltetec.offerwall.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream {
    private static final int DEFAULT_SIZE = 256;
    private final ByteArrayPool bufferPool;

    public PooledByteArrayOutputStream(ByteArrayPool bufferPool) {
        this(bufferPool, DEFAULT_SIZE);
    }

    public PooledByteArrayOutputStream(ByteArrayPool bufferPool, int size) {
        this.bufferPool = bufferPool;
        // Requests below 256 are raised to 256, so a size of 0 still takes a 256-byte array.
        this.buf = bufferPool.take(Math.max(size, DEFAULT_SIZE));
    }

    private void ensureCapacity(int length) {
        if (count + length <= buf.length) {
            return;
        }
        // Doubles the needed size; for example, count 200 plus 100 new bytes in a 256-byte array
        // requests 600.
        byte[] newBuf = bufferPool.take((count + length) * 2);
        System.arraycopy(buf, 0, newBuf, 0, count);
        bufferPool.put(buf);
        buf = newBuf;
    }

    @Override
    public void close() throws IOException {
        bufferPool.put(buf);
        buf = null;
        super.close();
    }

    @Override
    public void finalize() {
        bufferPool.put(buf);
    }

    @Override
    public synchronized void write(int value) {
        ensureCapacity(1);
        super.write(value);
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int length) {
        ensureCapacity(length);
        super.write(buffer, offset, length);
    }
}
