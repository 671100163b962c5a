/*
 * Sends one request through an HttpCall stack, turns the reply into a RawResponse and retries on
 * I/O failure. performRequest sends headers taken from the request's cache entry and returns early
 * on 304. It reads the body through the ByteArrayPool, and treats any status outside 200–299 as an
 * IOException so that it takes the same retry path as transport errors.
 */
package com.eltetec.offerwall.core;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BasicNetwork implements Network {
    
    /**
     * Size handed to the ByteArrayPool that the one-argument constructor creates.
     */
    private static final int DEFAULT_POOL_SIZE = 4096;

    protected final ByteArrayPool byteArrayPool;
    private final HttpCall httpStack;

    public BasicNetwork(HttpCall httpStack) {
        this(httpStack, new ByteArrayPool(DEFAULT_POOL_SIZE));
    }

    public BasicNetwork(HttpCall httpStack, ByteArrayPool pool) {
        this.httpStack = httpStack;
        this.byteArrayPool = pool;
    }

    @Override
    public RawResponse performRequest(ApiRequest<?> request) throws RequestException {
        // Taken once before the loop, so every lifetime reported below spans all retries, not just
        // the current attempt.
        long requestStart = SystemClock.elapsedRealtime();
        // The loop ends only by a return or by an exception thrown out of its body. When
        // attemptRetryOnException returns normally after a caught IOException, control falls
        // through to a new attempt.
        while (true) {
            // Reset on every pass, so the retry error built in the catch sees only what this
            // attempt received. Both stay null if execute itself failed.
            ApiResponse httpResponse = null;
            byte[] responseContents = null;
            List<Header> responseHeaders = Collections.emptyList();
            try {
                // Gather headers.
                Map<String, String> requestHeaders = HeaderUtils.getCacheHeaders(request.getCacheEntry());
                httpResponse = httpStack.execute(request, requestHeaders);
                int statusCode = httpResponse.getStatusCode();

                responseHeaders = httpResponse.getHeaders();
                if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    long requestLifetime = SystemClock.elapsedRealtime() - requestStart;
                    return HttpHeaderParser.getNotModifiedResponse(request, requestLifetime, responseHeaders);
                }

                // Some responses such as 204s do not have content.  We must check.
                InputStream inputStream = httpResponse.getContent();
                if (inputStream != null) {
                    responseContents =
                            HttpHeaderParser.inputStreamToBytes(
                                    inputStream, httpResponse.getContentLength(), byteArrayPool);
                } else {
                    // Add 0 byte response as a way of honestly representing a
                    // no-content request.
                    responseContents = new byte[0];
                }

                long requestLifetime = SystemClock.elapsedRealtime() - requestStart;
                HttpHeaderParser.logSlowRequests(requestLifetime, request, responseContents, statusCode);

                // Non-2xx replies are turned into an IOException so they reach getRetryError with
                // the response and body already read. For example, a 500 goes there, while a 304
                // has already returned above.
                if (statusCode < 200 || statusCode > 299) {
                    throw new IOException();
                }
                return new RawResponse(
                        statusCode,
                        responseContents,
                        /* notModified= */ false,
                        SystemClock.elapsedRealtime() - requestStart,
                        responseHeaders);
            } catch (IOException e) {
                RequestException requestException =
                        HttpHeaderParser.getRetryError(request,
                                e,
                                requestStart,
                                httpResponse,
                                responseContents);

                HttpHeaderParser.attemptRetryOnException(request, requestException);
            }
        }
    }
}
