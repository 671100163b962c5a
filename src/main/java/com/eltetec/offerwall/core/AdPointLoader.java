/*
 * Supplies four-value ad point info to a listener, either from the AppListStore cache or through a
 * network request made by PointViewModel. load picks the path by cache expiry, and both paths end
 * in deliverPoint, which clears the cache before notifying. onPointResponse parses a raw JSON
 * reply itself and falls back to a new network request on any failure.
 */
package com.eltetec.offerwall.core;

import android.content.Context;
import android.text.TextUtils;

import com.eltetec.offerwall.util.point.impl.EltetecAdPointImpl;
import com.eltetec.offerwall.util.point.model.EltetecAdPointInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AdPointLoader {
    private final Context context;
    private final String pubKey;
    private final EltetecAdPointImpl listener;

    public AdPointLoader(Context context, String pubKey, EltetecAdPointImpl listener) {
        this.context = context;
        this.pubKey = pubKey;
        this.listener = listener;
    }

    public void load() {
        if (AppListStore.getInstance().isExpired(context)) {
            requestPoint();
        } else {
            deliverPoint(AppListStore.getInstance().getPoint(context));
        }
    }

    public void requestPoint() {
        new PointViewModel(context, pointInfo -> deliverPoint(pointInfo))
                .requestPoint(context, pubKey);
    }

    public void onPointResponse(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("status") == 0) {
                    dispatchPoint(new EltetecAdPointInfo(
                            jsonObject.getInt("ad_coin1"),
                            jsonObject.getInt("ad_coin2"),
                            jsonObject.getInt("ad_coin3"),
                            jsonObject.getInt("ad_coin4")));
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        dispatchPoint(null);
    }

    private void dispatchPoint(EltetecAdPointInfo info) {
        if (info == null) {
            // Any parse failure or non-zero status arrives here as null and starts a new request.
            // For example, a reply with status 1 calls the endpoint again and does not notify the
            // listener.
            requestPoint();
        } else if (listener != null) {
            listener.onReceivePoint(info);
        }
    }

    private void deliverPoint(EltetecAdPointInfo info) {
        if (info == null || listener == null) return;

        // This clear runs before the listener is called. PointViewModel calls its listener before
        // saving, so a freshly fetched response is stored after this clear.
        AppListStore.getInstance().clear(context);
        listener.onReceivePoint(info);
    }
}
