package com.eltetec.offerwall.core;

/**
 * Only the RawResponse constructor sets payload; every other constructor leaves it null, so
 * callers must check before reading it.
 */
public class RequestException extends Exception {
    public final RawResponse payload;
    private long delay;

    public RequestException() {
        this.payload = null;
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
        this.payload = null;
    }

    public RequestException(String message) {
        super(message);
        this.payload = null;
    }

    public RequestException(Throwable cause) {
        super(cause);
        this.payload = null;
    }

    public RequestException(RawResponse payload) {
        this.payload = payload;
    }

    public long getDelay() {
        return delay;
    }

    /**
     * Package-private so only code in this package can attach a delay; it stays 0 unless set.
     */
    void setDelay(long delay) {
        this.delay = delay;
    }
}
