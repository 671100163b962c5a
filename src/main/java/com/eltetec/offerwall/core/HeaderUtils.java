/*
 * Static helpers between HTTP headers and DiskBasedCache entries. parseCacheHeaders turns a
 * response into an entry whose ttl comes from Cache-Control max-age, and getCacheHeaders turns a
 * stored entry back into conditional request headers. parseCharset picks the text encoding from
 * Content-Type. Every header is looked up by its exact key in the given map.
 */
package com.eltetec.offerwall.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the caching and charset information of response headers and builds the conditional
 * headers of a request from a cache entry.
 */
public class HeaderUtils {

    private static final String DEFAULT_CONTENT_CHARSET = "UTF-8";

    /** The cache entry of a response, or null when the server forbids caching. */
    public static DiskBasedCache.Entry parseCacheHeaders(RawResponse response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;
        long maxAge = 0;
        String cacheControl = headers.get("Cache-Control");
        if (cacheControl != null) {
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                // Either directive stops caching entirely, even if a max-age came earlier in the
                // same header; tokens are matched case-sensitively.
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        // The last max-age wins; an unparsable value is ignored and leaves the
                        // previous one, 0 by default.
                        maxAge = Long.parseLong(token.substring(8));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        DiskBasedCache.Entry entry = new DiskBasedCache.Entry();
        entry.data = response.data;
        entry.etag = headers.get("ETag");
        entry.lastModified = headers.get("Last-Modified");
        // Absolute expiry in epoch milliseconds: max-age=60 gives now + 60000. Without max-age the
        // ttl is now, so the entry is stale as soon as the clock moves.
        entry.ttl = now + maxAge * 1000;
        entry.responseHeaders = response.allHeaders;
        return entry;
    }

    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        String contentType = headers == null ? null : headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=");
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    // For example, "application/json; charset=utf-8" returns "utf-8". The value is
                    // returned as written, and a parameter with no "=" or with more than one is
                    // skipped.
                    return pair[1];
                }
            }
        }
        return defaultCharset;
    }

    public static String parseCharset(Map<String, String> headers) {
        return parseCharset(headers, DEFAULT_CONTENT_CHARSET);
    }

    /** If-None-Match / If-Modified-Since for a request that has a cached answer. */
    public static Map<String, String> getCacheHeaders(DiskBasedCache.Entry entry) {
        if (entry == null) {
            // An immutable empty map when nothing is cached, and a new mutable map otherwise.
            return Collections.emptyMap();
        }
        Map<String, String> headers = new HashMap<>();
        if (entry.etag != null) {
            headers.put("If-None-Match", entry.etag);
        }
        if (entry.lastModified != null) {
            headers.put("If-Modified-Since", entry.lastModified);
        }
        return headers;
    }
}
