/*
 * Sends ApiRequest objects over HttpURLConnection to a fixed base URL and wraps each result in
 * ApiResponse. execute does the blocking work: it form-encodes the parameters, puts them in the
 * query string for GET or in the body for POST, then reads the body from the input or error stream
 * by status code. send runs execute on a new thread and posts the result to the main looper, so
 * listeners can update views.
 */
package kr.mibemex.offerwall_sdk.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import kr.mibemex.offerwall_sdk.util.Logger;

/**
 * Ive API 호출: send()는 백그라운드에서 호출하고 결과를 메인 스레드로 전달, execute()는 동기 호출
 */
public class ApiClient {
    public static final String BASE_URL = "https://ive-api.example";

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread called
     * send.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is not kept.
     */
    public ApiClient(Context context) {
    }

    public void send(final ApiRequest request, final ApiCallback.Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ApiResponse response = execute(request);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null listener the request is still sent, but its result is
                        // dropped.
                        if (listener == null) return;
                        if (response.isSuccess()) {
                            listener.onIveApiSuccess(request, response);
                        } else {
                            listener.onIveApiFail(request, response);
                        }
                    }
                });
            }
        }).start();
    }

    public ApiResponse execute(ApiRequest request) {
        HttpURLConnection conn = null;
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> e : request.getParams().entrySet()) {
                if (query.length() > 0) query.append('&');
                // Keys and values are encoded in the map's order, e.g. {a: "x y", b: ""} gives
                // "a=x+y&b=".
                query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            boolean post = request.getMethod() == ApiRequest.HttpMethod.POST;
            // A GET with those parameters goes to BASE_URL + path + "?a=x+y&b="; a POST, or a
            // request with no parameters, adds no query.
            URL url = new URL(BASE_URL + request.getPath() + (post || query.length() == 0 ? "" : "?" + query));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(request.getMethod().name());
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            // Statuses of 400 and above read from getErrorStream, which can be null, hence the
            // check below.
            InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) body.write(buf, 0, n);
                in.close();
            }
            // Any status, 4xx and 5xx included, becomes an ApiResponse; success depends only on
            // the result code in the body.
            return new ApiResponse(status, body.toString("UTF-8"));
        } catch (Exception e) {
            Logger.error("ApiClient", String.valueOf(e));
            // An empty body fails JSON parsing, so the response gets a null code and the message
            // "HTTP 0", and send reports a failure.
            return new ApiResponse(0, "");
        } finally {
            // Runs on success and on failure, so the connection is released in both cases.
            if (conn != null) conn.disconnect();
        }
    }
}
