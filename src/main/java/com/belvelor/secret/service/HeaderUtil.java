/*
 * Shared, mutable static header map; getHeaders returns that same instance, not a copy, and the
 * field is also public.
 */
package com.belvelor.secret.service;

import java.util.HashMap;
import java.util.Map;

public class HeaderUtil {

    public static Map<String, String> headers = new HashMap<>();

    public static Map<String, String> getHeaders() {
        return headers;
    }

}
