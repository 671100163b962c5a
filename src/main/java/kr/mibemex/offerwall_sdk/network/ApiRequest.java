/*
 * Describes one API call built through Builder: the path added to the base URL, the HTTP method,
 * and a parameter map that keeps insertion order, which ApiClient encodes in that order.
 */
package kr.mibemex.offerwall_sdk.network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * API 요청 (경로, 메소드, 파라미터)
 */
public class ApiRequest {

    public enum HttpMethod {
        GET,
        POST
    }

    private final String path;
    private final HttpMethod method;
    private final Map<String, String> params;

    private ApiRequest(Builder builder) {
        this.path = builder.path;
        this.method = builder.method;
        // The request keeps the builder's own map, so addParam calls made after build also show up
        // in the built request.
        this.params = builder.params;
    }

    public String getPath() {
        return path;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public static class Builder {
        private final String path;
        private final HttpMethod method;
        // 같은 키를 다시 넣으면 나중 값으로 바뀜
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder(String path, HttpMethod method) {
            this.path = path;
            this.method = method;
        }

        public Builder addParam(String key, String value) {
            // A null value is stored as "", so URLEncoder.encode never gets null from this map.
            params.put(key, value == null ? "" : value);
            return this;
        }

        public ApiRequest build() {
            return new ApiRequest(this);
        }
    }
}
