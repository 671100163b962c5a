/*
 * Base class for queued HTTP requests: subclasses supply parseNetworkResponse and deliverResponse
 * and may override headers, parameters and priority, while this class builds the form body and the
 * cache key and defines the ordering. setSequence is package-private, so only code in this package
 * numbers requests, and compareTo puts higher priority first and, within one priority, the lower
 * sequence first. Cancellation and error delivery share one lock, so an error that arrives after
 * cancel is dropped.
 */
package com.eltetec.offerwall.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * One request on the RequestQueue: method, URL, body, retry policy, and how the raw response is
 * parsed and delivered. Method 0 is GET, 1 is POST.
 */
public abstract class ApiRequest<T> implements Comparable<ApiRequest<T>> {

    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    private final int method;
    private final String url;
    /**
     * Guards canceled and errorListener together, so a cancel and a delivery always see a
     * consistent pair.
     */
    private final Object lock = new Object();
    private NetworkResponse.ErrorListener errorListener;
    private RetryPolicy retryPolicy;
    private DiskBasedCache.Entry cacheEntry;
    private boolean canceled;
    private boolean shouldCache = true;
    private Object tag;
    private int sequence;

    public ApiRequest(int method, String url, NetworkResponse.ErrorListener listener) {
        this.method = method;
        this.url = url;
        this.errorListener = listener;
        // Every request starts with a default retry policy, and getTimeoutMs reads the current
        // timeout from whichever policy is set.
        setRetryPolicy(new DefaultRetryPolicy());
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getCacheKey() {
        // GET and method -1 use the bare URL as the key; other methods put their number in front,
        // so a POST gets "1-" + url and never shares a key with a GET of the same URL.
        return method == 0 || method == -1 ? url : method + "-" + url;
    }

    public ApiRequest<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public final int getTimeoutMs() {
        return retryPolicy.getCurrentTimeout();
    }

    public ApiRequest<?> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setCacheEntry(DiskBasedCache.Entry entry) {
        this.cacheEntry = entry;
    }

    public DiskBasedCache.Entry getCacheEntry() {
        return cacheEntry;
    }

    public ApiRequest<?> setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    /** Only GET answers are kept in the disk cache. */
    public boolean shouldCache() {
        return shouldCache && method == 0;
    }

    public void cancel() {
        synchronized (lock) {
            canceled = true;
            // Dropping the listener means a late deliverError after cancel reaches nobody.
            errorListener = null;
        }
    }

    public boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    protected Map<String, String> getHeaders() throws ApiException {
        return Collections.emptyMap();
    }

    protected Map<String, String> getParams() throws ApiException {
        return null;
    }

    protected String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    @Deprecated
    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    @Deprecated
    public byte[] getPostBody() throws ApiException {
        return getBody();
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    /** The form body built from getParams(), or null when there are no parameters. */
    public byte[] getBody() throws ApiException {
        Map<String, String> params = getParams();
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder encoded = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key or value are skipped, so a map whose entries are all
                // null yields an empty byte array, not null.
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                if (encoded.length() > 0) {
                    encoded.append('&');
                }
                // Keys and values are form-encoded in the params encoding, in the map's iteration
                // order, so {q: "a b", n: "1"} becomes q=a+b&n=1.
                encoded.append(URLEncoder.encode(entry.getKey(), getParamsEncoding()))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), getParamsEncoding()));
            }
            return encoded.toString().getBytes(getParamsEncoding());
        } catch (UnsupportedEncodingException uee) {
            // This unchecked exception is thrown only when getParamsEncoding is overridden with a
            // charset name the platform does not support.
            throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), uee);
        }
    }

    protected abstract NetworkResponse<T> parseNetworkResponse(RawResponse response);

    protected abstract void deliverResponse(T response);

    public void deliverError(RequestException error) {
        NetworkResponse.ErrorListener listener;
        // The listener is copied under the lock but called outside it, so a slow listener never
        // blocks cancel.
        synchronized (lock) {
            listener = errorListener;
        }
        if (listener != null) {
            listener.onErrorResponse(error);
        }
    }

    @Override
    public int compareTo(ApiRequest<T> other) {
        Priority left = getPriority();
        Priority right = other.getPriority();
        // Ordinals run from LOW to IMMEDIATE, so right minus left is negative when this request
        // ranks higher: HIGH against NORMAL gives 1 - 2 = -1, and HIGH sorts first. Equal
        // priorities fall back to sequence, so 3 sorts before 7.
        return left == right ? sequence - other.sequence : right.ordinal() - left.ordinal();
    }
}
