/*
 * Request whose body, if given, is the string form of a JSONObject, and whose response bytes are
 * decoded into a JSONObject. The constructors differ only in how the method code and body are
 * chosen; parseNetworkResponse turns both charset and JSON failures into error responses.
 */
package com.eltetec.offerwall.core;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends JsonRequest<JSONObject> {

    @Deprecated
    public JsonObjectRequest(String url, JSONObject jsonRequest,
                             NetworkResponse.ResponseListener<JSONObject> listener, NetworkResponse.ErrorListener errorListener) {
        // Method code 0 when no object is given and 1 otherwise; a null object also means a null
        // body.
        super(jsonRequest == null ? 0 : 1, url, (jsonRequest == null) ? null
                : jsonRequest.toString(), listener, errorListener);
    }

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
                             NetworkResponse.ResponseListener<JSONObject> listener, NetworkResponse.ErrorListener errorListener) {
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                errorListener);
    }

    public JsonObjectRequest(String requestUrl, NetworkResponse.ResponseListener<JSONObject> listener,
                             NetworkResponse.ErrorListener errorListener) {
        // No body is sent, with method code 0.
        super(0, requestUrl, null, listener, errorListener);
    }

    @Override
    protected NetworkResponse<JSONObject> parseNetworkResponse(RawResponse response) {
        try {
            // Charset comes from the response headers and falls back to utf-8 when they name none.
            String jsonString = new String(response.data,
                    HeaderUtils.parseCharset(response.headers, "utf-8"));

            return NetworkResponse.success(new JSONObject(jsonString),
                    HeaderUtils.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return NetworkResponse.error(new ResponseError(e));
        } catch (JSONException je) {
            return NetworkResponse.error(new ResponseError(je));
        }
    }
}
