package com.eltetec.offerwall.core;

import java.io.UnsupportedEncodingException;

public abstract class JsonRequest<T> extends ApiRequest<T> {

    protected static final String CHARSET = "utf-8";

    /** Content type for request. */
    private static final String CONTENT_TYPE = String.format("application/json; charset=%s", CHARSET);

    private final Object lock = new Object();

    private NetworkResponse.ResponseListener<T> listener;

    private final String body;

    /**
     * Creates a new request with the given method.
     *
     * @param method the request method to use
     * @param url URL to fetch the JSON at
     * @param body the body of the request
     * @param listener Listener to receive the JSON response
     * @param errorListener Error listener
     */
    public JsonRequest(int method, String url, String body, NetworkResponse.ResponseListener<T> listener,
                       NetworkResponse.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.body = body;
    }

    /**
     * Creates a new request without an explicit request method.
     *
     * @param url URL to fetch the JSON at
     * @param body the body of the request
     * @param listener Listener to receive the JSON response
     * @param errorListener Error listener
     */
    @Deprecated
    public JsonRequest(String url, String body, NetworkResponse.ResponseListener<T> listener,
                       NetworkResponse.ErrorListener errorListener) {
        this(-1, url, body, listener, errorListener);
    }

    @Override
    protected abstract NetworkResponse<T> parseNetworkResponse(RawResponse response);

    @Override
    public void cancel() {
        super.cancel();
        synchronized (lock) {
            listener = null;
        }
    }

    @Override
    protected void deliverResponse(T response) {
        NetworkResponse.ResponseListener<T> listener;
        synchronized (lock) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    /**
     * @deprecated Use {@link #getBodyContentType()}.
     */
    @Override
    @Deprecated
    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    /**
     * @deprecated Use {@link #getBody()}.
     */
    @Override
    @Deprecated
    public byte[] getPostBody() {
        return getBody();
    }

    @Override
    public byte[] getBody() {
        try {
            return body == null ? null : body.getBytes(CHARSET);
        } catch (UnsupportedEncodingException uee) {
            Logger.error(
                    "Unsupported Encoding while trying to get the bytes of %s using %s", this.body, "utf-8");
            return null;
        }
    }

}
