/*
 * Holder of one HTTP answer: the status, header list, declared length and body stream are stored
 * as given and returned unchanged, with nothing read or copied. HttpHeaderParser reads the status
 * and headers from it when an attempt fails.
 */
package com.eltetec.offerwall.core;

import java.io.InputStream;
import java.util.List;

/**
 * Raw answer of an HttpCall: status, headers and the body stream (null when there is none).
 */
public final class ApiResponse {
    private final int statusCode;
    private final List<Header> headers;
    private final int contentLength;
    private final InputStream content;

    public ApiResponse(int statusCode, List<Header> headers, int contentLength, InputStream content) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.contentLength = contentLength;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public int getContentLength() {
        return contentLength;
    }

    public InputStream getContent() {
        return content;
    }
}
