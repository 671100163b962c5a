package com.eltetec.offerwall.core;

/**
 * Outcome of a participation (attp) or completion (comp) request: the landing URL, the app key and
 * the server's message.
 */
public class InstallEvent {
    private final String url;
    private final String appKey;
    private final String message;

    public InstallEvent(String url, String appKey) {
        this(url, appKey, "");
    }

    public InstallEvent(String url, String appKey, String message) {
        this.url = url;
        this.appKey = appKey;
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getMessage() {
        return message;
    }
}
