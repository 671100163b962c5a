/*
 * Fetches ad point info for a publisher key through the shared request queue and reports it to a
 * listener. A reply with status 0 becomes an EltetecAdPointInfo, which goes to the listener and is
 * then saved raw in AppListStore. An error, a non-zero status or a malformed body is reported as
 * null. Each request is tagged with this instance, so onCleared can cancel the ones still pending.
 */
package com.eltetec.offerwall.core;

import android.content.Context;

import com.eltetec.offerwall.util.point.impl.EltetecAdPointImpl;
import com.eltetec.offerwall.util.point.model.EltetecAdPointInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PointViewModel extends ApiEndpoints {
    private final RequestQueue requestQueue;
    private final EltetecAdPointImpl listener;

    public PointViewModel(Context context, EltetecAdPointImpl listener) {
        // The queue comes from RequestQueueHolder, so cancelAll(this) removes only the requests
        // tagged with this model.
        requestQueue = RequestQueueHolder.getRequestQueue(context);
        this.listener = listener;
    }

    public void requestPoint(Context context, String pubKey) {
        StringRequest pointRequest =
                new StringRequest(1, "https://sdkapi.offerwall.example/new/adpoint.pin",
                        result -> handleResponse(context, result),
                        error -> handleError(error)) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("pubkey", pubKey);
                        params.put("os_flag", "1");
                        return params;
                    }
                };

        pointRequest.setTag(this);
        requestQueue.add(pointRequest);
    }

    private void handleResponse(Context context, String result) {
        parsePoint(context, result);
    }

    private void handleError(RequestException error) {
        deliverPoint((EltetecAdPointInfo) null);
    }

    private void parsePoint(Context context, String result) {
        try {
            AppLog.debug("parsePoint", result);
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("status") == 0) {
                // A missing or non-integer ad_coin key throws JSONException, and the method then
                // ends in the null delivery below.
                deliverPoint(new EltetecAdPointInfo(
                        jsonObject.getInt("ad_coin1"),
                        jsonObject.getInt("ad_coin2"),
                        jsonObject.getInt("ad_coin3"),
                        jsonObject.getInt("ad_coin4")));
                // Saved after the listener runs, so a listener that clears AppListStore does not
                // remove this new response.
                AppListStore.getInstance().save(context, result);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        deliverPoint((EltetecAdPointInfo) null);
    }

    private void deliverPoint(EltetecAdPointInfo info) {
        if (listener != null) {
            listener.onReceivePoint(info);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        requestQueue.cancelAll(this);
    }
}
