/*
 * Decodes the response body to text and hands it to a listener that cancel can detach, with a lock
 * keeping cancel and delivery from racing on that listener.
 */
package com.eltetec.offerwall.core;

import java.io.UnsupportedEncodingException;

/**
 * A request whose answer is delivered as a String (decoded with the charset of the response).
 */
public class StringRequest extends ApiRequest<String> {

    private final Object lock = new Object();
    private NetworkResponse.ResponseListener<String> listener;

    public StringRequest(int method, String url, NetworkResponse.ResponseListener<String> listener,
                         NetworkResponse.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (lock) {
            // Dropping the listener means a result that is delivered after the cancel cannot reach
            // it.
            listener = null;
        }
    }

    @Override
    protected void deliverResponse(String response) {
        NetworkResponse.ResponseListener<String> listener;
        synchronized (lock) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected NetworkResponse<String> parseNetworkResponse(RawResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HeaderUtils.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default charset instead of
            // failing the request.
            parsed = new String(response.data);
        }
        return NetworkResponse.success(parsed, HeaderUtils.parseCacheHeaders(response));
    }
}
