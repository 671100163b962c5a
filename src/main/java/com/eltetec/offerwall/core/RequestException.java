package com.eltetec.offerwall.core;

/**
 * Only the ErrorResponse constructor sets networkResponse; every other constructor leaves it null, so
 * callers must check before reading it.
 */
public class RequestException extends Exception {
    public final ErrorResponse networkResponse;
    private long networkTimeMs;

    public RequestException() {
        this.networkResponse = null;
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
        this.networkResponse = null;
    }

    public RequestException(String message) {
        super(message);
        this.networkResponse = null;
    }

    public RequestException(Throwable cause) {
        super(cause);
        this.networkResponse = null;
    }

    public RequestException(ErrorResponse networkResponse) {
        this.networkResponse = networkResponse;
    }

    public long getNetworkTimeMs() {
        return networkTimeMs;
    }

    /**
     * Package-private so only code in this package can attach a network time; it stays 0 unless
     * set.
     */
    void setNetworkTimeMs(long networkTimeMs) {
        this.networkTimeMs = networkTimeMs;
    }
}
