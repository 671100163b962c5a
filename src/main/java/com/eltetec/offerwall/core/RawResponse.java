package com.eltetec.offerwall.core;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Raw bytes and headers that the network returned for one request (also carried by a
 * RequestException when the status was an error).
 */
public class RawResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;
    public final List<Header> allHeaders;
    public final boolean notModified;
    public final long networkTimeMs;

    public RawResponse(int statusCode, byte[] data, boolean notModified, long networkTimeMs, List<Header> allHeaders) {
        this.statusCode = statusCode;
        this.data = data;
        this.notModified = notModified;
        this.networkTimeMs = networkTimeMs;
        this.allHeaders = allHeaders;
        this.headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (allHeaders != null) {
            for (Header header : allHeaders) {
                headers.put(header.getName(), header.getValue());
            }
        }
    }
}
