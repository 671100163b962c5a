/*
 * Process-wide record of a premium period: a start time compared against System.currentTimeMillis,
 * so it is in epoch milliseconds, a duration in seconds, and a last-sync time. isActive checks
 * whether the current clock has passed the end of that period.
 */
package com.belvelor.secret.data;

public class PremiumFeaturesData {
    private long startTime;
    private long durationSeconds;
    private long lastSyncTime;

    private static PremiumFeaturesData instance;

    /**
     * Double-checked creation under the class lock; the instance that is finally stored is a fresh
     * one, so every field starts at zero.
     */
    public static PremiumFeaturesData getInstance() {
        if (instance == null) {
            synchronized (PremiumFeaturesData.class) {
                if (instance == null) {
                    instance = new PremiumFeaturesData();
                    instance.durationSeconds = 0;
                    instance.lastSyncTime = 0;
                    instance = new PremiumFeaturesData();
                }
            }
        }

        return instance;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDurationSeconds() {
        return durationSeconds;
    }

    public boolean isActive() {
        long now = System.currentTimeMillis();
        // Active while now <= start + duration * 1000, end inclusive. Example: start 1,000,000
        // with 60 s stays active until now passes 1,060,000. With both fields at zero, any
        // positive current time gives false.
        return (now - startTime - (durationSeconds * 1000)) <= 0;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setDurationSeconds(long durationSeconds) {
        this.durationSeconds = durationSeconds;
    }
}
