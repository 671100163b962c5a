/*
 * Retry policy that grows the timeout by a fixed factor on each retry and rethrows the error once
 * the retry budget is used up. Callers read getCurrentTimeout before each attempt and call retry
 * after a failure. The count and timeout live in the instance and are never reset.
 */
package com.eltetec.offerwall.core;

/**
 * 네트워크 오류나 타임아웃 상황에서 재시도 횟수와 타임아웃을 관리하는 기본 정책
 * <p>
 * 기본값은 최대 1회 재시도, 초기 2,500ms 타임아웃이다.
 * </p>
 */
public class DefaultRetryPolicy implements RetryPolicy {
    /**
     * 기본 타임아웃 2500ms
     */
    public static final int DEFAULT_TIMEOUT_MS = 2500;

    /**
     * 최대 재시도 횟수 기본값
     */
    public static final int DEFAULT_MAX_RETRIES = 1;

    /**
     * 타임아웃 증가 비율
     */
    public static final float DEFAULT_BACKOFF_MULTIPLIER = 1f;

    /**
     * Starts at the initial timeout and grows on every retry call.
     */
    private int currentTimeout;
    private int retryCount;
    private final int maxRetries;
    private final float backoffMultiplier;

    /**
     * 특정 타임아웃/재시도/증가율을 지정하는 생성자
     *
     * @param initialTimeoutMs 초기 타임아웃
     * @param maxNumRetries    최대 재시도 횟수
     * @param backoffMultiplier 타임아웃 증가 배율
     */
    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        currentTimeout = initialTimeoutMs;
        maxRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    public DefaultRetryPolicy() {
        this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULTIPLIER);
    }

    @Override
    public int getCurrentTimeout() {
        return currentTimeout;
    }

    @Override
    public void retry(RequestException error) throws RequestException {
        // With the defaults, the first retry makes the count 1 and the timeout 2500 + 2500 = 5000,
        // and 1 <= 1 lets it continue. The second makes the count 2 and the timeout 10000, and the
        // error is thrown.
        retryCount++;
        currentTimeout += (int) (currentTimeout * backoffMultiplier);
        if (!hasAttemptRemaining()) {
            throw error;
        }
    }

    /**
     * 현재까지 재시도한 횟수를 반환한다.
     *
     * @return 재시도 횟수
     */
    @Override
    public int getCurrentRetryCount() {
        return retryCount;
    }

    /**
     * 타임아웃 증가 배율을 반환한다.
     *
     * @return 증가 배율
     */
    public float getBackoffMultiplier() {
        return backoffMultiplier;
    }

    /**
     * 아직 남은 재시도 여부를 판단한다.
     *
     * @return 남은 재시도 가능 여부
     */
    protected boolean hasAttemptRemaining() {
        // The comparison is inclusive: maxRetries 1 allows exactly one retry call, and the next
        // one throws.
        return retryCount <= maxRetries;
    }
}
