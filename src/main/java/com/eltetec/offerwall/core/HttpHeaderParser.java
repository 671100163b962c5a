/*
 * Static helpers that each work on one request attempt. inputStreamToBytes copies a body into a
 * byte array using buffers borrowed from a ByteArrayPool, and getNotModifiedResponse builds a 304
 * answer from the request's cache entry. logSlowRequests reports attempts over three seconds.
 * getRetryError sorts a failed attempt into an error it returns or one it throws, and
 * attemptRetryOnException hands a returned error to the request's retry policy.
 */
package com.eltetec.offerwall.core;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.List;

/**
 * Helpers of BasicNetwork: reading the body, the 304 answer, and the choice between retrying and
 * giving up after a failed attempt.
 */
public class HttpHeaderParser {

    /**
     * A strict limit: a 3000 ms attempt is not logged, but a 3001 ms one is.
     */
    private static final int SLOW_REQUEST_THRESHOLD_MS = 3000;

    static RawResponse getNotModifiedResponse(ApiRequest<?> request, long requestDuration, List<Header> responseHeaders) {
        DiskBasedCache.Entry entry = request.getCacheEntry();
        // Without a cached entry the 304 carries no body and keeps the headers the server sent.
        // With one, the cached body and the headers saved with it are used instead.
        if (entry == null) {
            return new RawResponse(HttpURLConnection.HTTP_NOT_MODIFIED, null, true, requestDuration, responseHeaders);
        }
        return new RawResponse(HttpURLConnection.HTTP_NOT_MODIFIED, entry.data, true, requestDuration, entry.responseHeaders);
    }

    static byte[] inputStreamToBytes(InputStream in, int contentLength, ByteArrayPool pool) throws IOException {
        // Starts at the declared length when the server gave a positive one, and otherwise at 256
        // bytes, growing as data arrives; a length of 0 or -1 both start at 256.
        PooledByteArrayOutputStream bytes = new PooledByteArrayOutputStream(pool, contentLength > 0 ? contentLength : 256);
        byte[] buffer = pool.take(1024);
        try {
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            // The array is built here, before the finally block returns the read buffer to the
            // pool and closes the output stream.
            return bytes.toByteArray();
        } finally {
            // A failure to close the input stream is only logged, so it never replaces the result
            // or the read error.
            try {
                in.close();
            } catch (IOException e) {
                Logger.debug("Error occurred when closing InputStream");
            }
            pool.put(buffer);
            bytes.close();
        }
    }

    static void logSlowRequests(long requestLifetime, ApiRequest<?> request, byte[] responseContents, int statusCode) {
        if (requestLifetime > SLOW_REQUEST_THRESHOLD_MS) {
            // The size is printed as "null" when there was no body.
            Logger.debug("Slow request: %s [lifetime=%d], [size=%s], [rc=%d]", request.getUrl(), requestLifetime,
                    responseContents != null ? responseContents.length : "null", statusCode);
        }
    }

    /**
     * The error of a failed attempt. Without any response the connection failed and is not
     * retried; a timeout, 401/403 and 5xx may be retried; other statuses end the request.
     */
    static RequestException getRetryError(ApiRequest<?> request, IOException e, long requestStart,
                                          ApiResponse httpResponse, byte[] responseContents) throws RequestException {
        if (e instanceof SocketTimeoutException) {
            return new RequestException("timeout", e);
        } else if (e instanceof MalformedURLException) {
            // A bad URL escapes as an unchecked exception, not as a RequestException, so no retry
            // policy sees it.
            throw new RuntimeException("Bad URL " + request.getUrl(), e);
        }
        if (httpResponse == null) {
            NoConnectionError error = new NoConnectionError();
            error.initCause(e);
            throw error;
        }
        // From here a response exists; the body read so far and the time since requestStart go
        // into the error's RawResponse.
        int statusCode = httpResponse.getStatusCode();
        Logger.error("Unexpected response code %d for %s", statusCode, request.getUrl());
        RawResponse response = new RawResponse(statusCode, responseContents, false,
                SystemClock.elapsedRealtime() - requestStart, httpResponse.getHeaders());
        if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            return new ApiException(response);
        } else if (statusCode >= 500) {
            return new RequestException(response);
        }
        // For example, a 404 or 400 is thrown here, while a 503 was returned above; 401 and 403
        // are returned as ApiException rather than as a plain RequestException.
        throw new RequestException(response);
    }

    /** Returns when the request may be sent again, throws the error when the policy gives up. */
    static void attemptRetryOnException(ApiRequest<?> request, RequestException exception) throws RequestException {
        request.getRetryPolicy().retry(exception);
    }
}
