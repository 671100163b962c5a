package com.eltetec.offerwall.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A pool of <code>byte[]</code> buffers that can be reused instead of allocating new ones.
 *
 * <p>To get a buffer from the pool, call {@link #take(int)} and specify the minimum length.
 * The returned byte[] may be longer than the one specified, so the rest of your code has to
 * take that into account when reading these buffers.</p>
 *
 * <p>Once the buffer is no longer being used, call {@link #put(byte[])} so the buffer
 * can be reused. The oldest buffers are discarded when the pool grows over its limit.</p>
 * The pool itself is thread-safe, but the byte[] objects returned are not thread-safe.
 */
public class ByteArrayPool {
    /**
     * Length difference cannot overflow since array lengths are non-negative ints.
     */
    protected static final Comparator<byte[]> SIZE_COMPARATOR = new Comparator<byte[]>() {
        @Override
        public int compare(byte[] lhs, byte[] rhs) {
            return (lhs.length - rhs.length);
        }
    };
    /** The buffer pool, arranged both by insertion order and in sorted order. */
    private final List<byte[]> insertionOrder = new ArrayList<byte[]>();
    /**
     * Both lists always hold the same buffers; sortedBySize is kept ascending by length so take
     * returns the smallest buffer that fits.
     */
    private final List<byte[]> sortedBySize = new ArrayList<byte[]>(64);
    /** The total size of the buffers in the pool. */
    private int currentSize = 0;
    /**
     * The maximum aggregate size of the buffers in the pool. Old buffers are discarded to stay
     * under this threshold when returning buffers to the pool.
     */
    private final int maxSize;

    /**
     * Constructs a buffer pool with the specified capacity.
     *
     * @param maxSize The maximum size of the pool, in bytes.
     */
    public ByteArrayPool(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Returns a buffer from the pool if one is available in the requested size, or allocates a new
     * one if a pooled one is not available.
     *
     * @param len the minimum size of the returned buffer byte array.  The returned array may be
     *            larger.
     * @return a byte[] buffer that is at least as large as the requested size.
     */
    public synchronized byte[] take(int len) {
        // Linear scan from the smallest; for sizes 10, 40, 100 and len 30 the 40-byte buffer is
        // returned.
        for (int i = 0; i < sortedBySize.size(); i++) {
            byte[] buffer = sortedBySize.get(i);
            // Check if the buffer is large enough.
            if (buffer.length >= len) {
                // Remove it from the set of available buffers.
                currentSize -= buffer.length;
                sortedBySize.remove(i);
                // Removes by reference equality, as arrays do not override equals.
                insertionOrder.remove(buffer);
                return buffer;
            }
        }
        // No buffer available.  Allocate a new one.
        return new byte[len];
    }

    /**
     * Returns the buffer to the pool, throwing away old buffers if the pool would exceed its
     * allotted size.
     *
     * @param buffer the buffer to return to the pool.
     */
    public synchronized void put(byte[] buffer) {
        // Don't hold on to the buffer if it's larger than the entire pool.
        if (buffer == null || buffer.length > maxSize) return;

        insertionOrder.add(buffer);
        int pos = Collections.binarySearch(sortedBySize, buffer, SIZE_COMPARATOR);
        // binarySearch returns -(insertion point) - 1 when absent; for -3 the buffer goes at index
        // 2. Equal lengths go next to their match.
        if (pos < 0) pos = -pos - 1;
        sortedBySize.add(pos, buffer);
        currentSize += buffer.length;

        // Evicting after adding may discard the buffer just returned only if older ones are
        // already gone, since oldest go first.
        evict();
    }

    /**
     * Ensures we're below capacity, removing and discarding old buffers if needed.
     */
    private synchronized void evict() {
        // For maxSize 100 holding 60 and 50, the 60 added first is dropped, leaving 50.
        while (currentSize > maxSize) {
            byte[] buffer = insertionOrder.remove(0);
            sortedBySize.remove(buffer);
            currentSize -= buffer.length;
        }
    }
}
