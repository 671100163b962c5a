/*
 * Keeps a priority queue of requests that a fixed set of daemon threads drain. Each thread answers
 * a cacheable request from a fresh disk cache entry, otherwise calls the network, stores
 * successful results that carry a cache entry, and posts the outcome to the main looper. A set of
 * live requests lets cancelAll reach a request from add until its delivery has run. add works
 * before start, but queued requests wait until start creates the threads.
 */
package com.eltetec.offerwall.core;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs added requests on a few dispatcher threads (disk cache first for GETs, then the network)
 * and delivers each result on the main thread.
 */
public class RequestQueue {

    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;

    private final AtomicInteger sequenceGenerator = new AtomicInteger();
    /**
     * Guarded by its own monitor because add and cancelAll run on the caller's thread, finish for
     * a canceled request runs on a dispatcher, and finish after delivery runs on the main thread.
     */
    private final Set<ApiRequest<?>> currentRequests = new HashSet<>();
    private final PriorityBlockingQueue<ApiRequest<?>> networkQueue = new PriorityBlockingQueue<>();
    private final DiskBasedCache cache;
    private final Network network;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Thread[] dispatchers;
    /**
     * Only read and written inside the synchronized readyCache, so the cache is initialized once,
     * by the first dispatcher that needs it, and never on the main thread.
     */
    private boolean cacheReady;

    public RequestQueue(DiskBasedCache cache, Network network, int threadPoolSize) {
        this.cache = cache;
        this.network = network;
        this.dispatchers = new Thread[threadPoolSize];
    }

    public RequestQueue(DiskBasedCache cache, Network network) {
        this(cache, network, DEFAULT_NETWORK_THREAD_POOL_SIZE);
    }

    public void start() {
        // Stopping first lets start be called again without leaving an older set of threads
        // running alongside the new ones.
        stop();
        for (int i = 0; i < dispatchers.length; i++) {
            dispatchers[i] = new Thread(this::dispatchLoop, "EltetecNetworkDispatcher-" + i);
            // the queue lives as long as the process and must not keep a JVM host from exiting
            dispatchers[i].setDaemon(true);
            dispatchers[i].start();
        }
    }

    public void stop() {
        for (int i = 0; i < dispatchers.length; i++) {
            if (dispatchers[i] != null) {
                dispatchers[i].interrupt();
                dispatchers[i] = null;
            }
        }
    }

    public <T> ApiRequest<T> add(ApiRequest<T> request) {
        synchronized (currentRequests) {
            // Registered before it is queued, so a cancelAll issued right after add already sees
            // it.
            currentRequests.add(request);
        }
        request.setSequence(sequenceGenerator.incrementAndGet());
        networkQueue.add(request);
        return request;
    }

    /** Cancels every request in flight that carries the given tag. */
    public void cancelAll(Object tag) {
        synchronized (currentRequests) {
            for (ApiRequest<?> request : currentRequests) {
                // Tags match by identity, not equals; canceled requests stay in the queue and are
                // dropped by processRequest or by the delivery check.
                if (request.getTag() == tag) {
                    request.cancel();
                }
            }
        }
    }

    private void finish(ApiRequest<?> request) {
        synchronized (currentRequests) {
            currentRequests.remove(request);
        }
    }

    private void dispatchLoop() {
        while (!Thread.currentThread().isInterrupted()) {
            ApiRequest<?> request;
            try {
                request = networkQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            processRequest(request);
        }
    }

    private synchronized DiskBasedCache readyCache() {
        if (!cacheReady) {
            cache.initialize();
            cacheReady = true;
        }
        return cache;
    }

    private <T> void processRequest(ApiRequest<T> request) {
        if (request.isCanceled()) {
            finish(request);
            return;
        }
        try {
            if (request.shouldCache()) {
                DiskBasedCache.Entry entry = readyCache().get(request.getCacheKey());
                if (entry != null && !entry.isExpired()) {
                    // A fresh entry is answered as a 200 with no network call and a network time
                    // of 0.
                    deliver(request, request.parseNetworkResponse(
                            new RawResponse(HttpURLConnection.HTTP_OK, entry.data, false, 0, entry.responseHeaders)));
                    return;
                }
                // A stale entry, or null on a miss, is attached to the request before the network
                // call; the cache itself is not changed here.
                request.setCacheEntry(entry);
            }
            RawResponse networkResponse = network.performRequest(request);
            NetworkResponse<T> response = request.parseNetworkResponse(networkResponse);
            // Only successful parses that produced a cache entry are written, so an error never
            // replaces a stored entry.
            if (request.shouldCache() && response.isSuccess() && response.cacheEntry != null) {
                readyCache().put(request.getCacheKey(), response.cacheEntry);
            }
            deliver(request, response);
        } catch (RequestException e) {
            deliver(request, NetworkResponse.<T>error(e));
        } catch (Exception e) {
            Logger.error("Unhandled exception %s", e.toString());
            deliver(request, NetworkResponse.<T>error(new RequestException(e)));
        }
    }

    private <T> void deliver(ApiRequest<T> request, NetworkResponse<T> response) {
        mainHandler.post(() -> {
            // Cancellation is checked again on the main thread, so a cancel that arrives after the
            // network finished still suppresses the callbacks; finish runs either way so the
            // request leaves the live set.
            if (!request.isCanceled()) {
                if (response.isSuccess()) {
                    request.deliverResponse(response.result);
                } else {
                    request.deliverError(response.error);
                }
            }
            finish(request);
        });
    }
}
