package com.eltetec.offerwall.core;

/**
 * Timeout and retry rules of one request; retry() throws when no attempt is left.
 */
public interface RetryPolicy {

    int getCurrentTimeout();

    int getCurrentRetryCount();

    void retry(RequestException error) throws RequestException;
}
