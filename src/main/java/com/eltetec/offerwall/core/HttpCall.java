/*
 * Abstract transport: execute sends an ApiRequest with the given headers and returns an
 * ApiResponse, or throws IOException or ApiException.
 */
package com.eltetec.offerwall.core;

import java.io.IOException;
import java.util.Map;

public abstract class HttpCall {
    public abstract ApiResponse execute(ApiRequest<?> request, Map<String, String> headers)
            throws IOException, ApiException;
}
