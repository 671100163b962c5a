/*
 * Sends an ApiRequest over HttpURLConnection and wraps the status code, headers and body stream in
 * an ApiResponse. execute merges the headers and uses the request's timeout for both connecting
 * and reading. It writes a body only for a method-1 request whose body is not null, then reads the
 * status and headers. A status that carries no body disconnects at once, while any other hands an
 * open stream to the ApiResponse for its reader.
 */
package com.eltetec.offerwall.core;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The default HttpCall: sends the request with HttpURLConnection.
 */
public class HurlStack extends HttpCall {

    @Override
    public ApiResponse execute(ApiRequest<?> request, Map<String, String> additionalHeaders)
            throws IOException, ApiException {
        // Request headers are copied first and the extra headers are put over them, so an extra
        // header wins on a shared name and the request's own map is not changed.
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);

        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        int timeoutMs = request.getTimeoutMs();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // Only method code 1 becomes POST; every other code is sent as GET.
        if (request.getMethod() == 1) {
            connection.setRequestMethod("POST");
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                // Set after the header loop, so it replaces any Content-Type that came in the
                // headers map.
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                // setDoOutput(true) must come before getOutputStream, and try-with-resources
                // closes the stream once the body is written.
                try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                    out.write(body);
                }
            }
        } else {
            connection.setRequestMethod("GET");
        }

        int responseCode = connection.getResponseCode();
        // HttpURLConnection gives -1 when the reply is not valid HTTP.
        if (responseCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        List<Header> responseHeaders = new ArrayList<>();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            // The status line is listed under a null key in getHeaderFields, so it is skipped; a
            // name with several values gives one Header per value.
            if (field.getKey() != null) {
                for (String value : field.getValue()) {
                    responseHeaders.add(new Header(field.getKey(), value));
                }
            }
        }
        // Status codes 100 to 199, 204 and 304 carry no body, so for example 204 leads to an
        // immediate disconnect and a null stream.
        boolean hasBody = !(100 <= responseCode && responseCode < 200)
                && responseCode != HttpURLConnection.HTTP_NO_CONTENT
                && responseCode != HttpURLConnection.HTTP_NOT_MODIFIED;
        if (!hasBody) {
            connection.disconnect();
            return new ApiResponse(responseCode, responseHeaders, 0, null);
        }
        InputStream content;
        try {
            content = connection.getInputStream();
        } catch (IOException e) {
            // getInputStream throws for error statuses such as 404, so the error body is read from
            // getErrorStream instead, which may be null.
            content = connection.getErrorStream();
        }
        // getContentLength is -1 when the server sends no length.
        return new ApiResponse(responseCode, responseHeaders, connection.getContentLength(), content);
    }
}
