package com.eltetec.offerwall.core;

/**
 * Parsed result of a request: the value with its cache entry, or the error.
 */
public class NetworkResponse<T> {

    public interface ResponseListener<T> {
        void onResponse(T response);
    }

    /** The same listener under its other name. */
    public interface Listener<T> extends ResponseListener<T> {
    }

    public interface ErrorListener {
        void onErrorResponse(RequestException error);
    }

    public final T result;
    public final DiskBasedCache.Entry cacheEntry;
    public final RequestException error;

    private NetworkResponse(T result, DiskBasedCache.Entry cacheEntry, RequestException error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> NetworkResponse<T> success(T result, DiskBasedCache.Entry cacheEntry) {
        return new NetworkResponse<>(result, cacheEntry, null);
    }

    public static <T> NetworkResponse<T> error(RequestException error) {
        return new NetworkResponse<>(null, null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
