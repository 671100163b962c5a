/*
 * Pages through the ad list from "/sdk/ad/list" in blocks of 100. Each request carries the app
 * code, targeting values from SdkSettings, the token and any extra parameters. Because the class
 * is its own API callback, onIveApiSuccess reads the point name and ads, advances offset, and
 * marks the end when fewer than 100 ads arrive, then hands the page to the Callback. The loading
 * and endReached flags make loadMore skip while a request is pending or after the last page, and
 * loadPage resets both. fetchToken stores a fresh token through TokenCallback, which then reloads
 * from offset 0.
 */
package kr.mibemex.offerwall_sdk.screens.ads;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.mibemex.offerwall_sdk.R;
import kr.mibemex.offerwall_sdk.model.Ad;
import kr.mibemex.offerwall_sdk.model.JoinTexts;
import kr.mibemex.offerwall_sdk.model.SdkSettings;
import kr.mibemex.offerwall_sdk.network.ApiClient;
import kr.mibemex.offerwall_sdk.network.ApiCallback;
import kr.mibemex.offerwall_sdk.network.ApiRequest;
import kr.mibemex.offerwall_sdk.network.ApiResponse;
import kr.mibemex.offerwall_sdk.util.ConnectionUtils;
import kr.mibemex.offerwall_sdk.util.Dialogs;
import kr.mibemex.offerwall_sdk.util.Logger;
import kr.mibemex.offerwall_sdk.util.TokenFetcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 광고 Loader
 */
public class AdLoader implements ApiCallback.Listener {

    /**
     * The item offset sent as "offset", advanced by the number of ads received.
     */
    private int offset = 0;
    /**
     * True from the moment loadPage sends a request until a response for the list path arrives.
     * While true, loadMore does nothing.
     */
    private boolean loading = false;
    /**
     * Set when a page returns fewer than 100 ads and cleared by every loadPage call.
     */
    private boolean endReached = false;

    /**
     * Added to the request after the standard parameters. Calling putParam again with the same key
     * replaces the earlier value.
     */
    private Map<String, String> extraParams = new HashMap<>();

    /**
     * Package-private so TokenCallback can pass it to SdkSettings.
     */
    Context context;

    private Callback listener;

    /**
     * Null until the first successful list response, then refreshed by every later one.
     */
    private String pointName;

    public AdLoader(Context context) {
        this.context = context;
    }

    /**
     * All ads share the same JoinTexts instance, which is null when the texts are missing. A
     * JSONException stops the loop and returns the ads parsed so far: if the element at index 1 is
     * not an object, only the first ad is returned. A missing "list_data" gives an empty list.
     */
    private ArrayList<Ad> parseAds(JSONObject json) {

        // 전환 텍스트 모두 읽기
        JoinTexts texts = parseJoinTexts(json);

        ArrayList<Ad> adList = new ArrayList<>();

        try {
            JSONArray array = json.getJSONArray("list_data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Ad ad = new Ad(obj);
                ad.setJoinTexts(texts);
                adList.add(ad);
            }
        } catch (JSONException e) {
            Logger.error("AdLoader", e.getMessage());
        }

        return adList;
    }

    /**
     * Both "join_texts" and "join_text_default" must be present. If either is missing, null is
     * returned and set on every ad.
     */
    private JoinTexts parseJoinTexts(JSONObject json) {

        try {
            JSONObject texts = json.getJSONObject("join_texts");
            String defaultText = json.getString("join_text_default");

            return new JoinTexts(texts, defaultText);

        } catch (JSONException e) {
            Logger.error("AdLoader", e.getMessage());
        }

        return null;
    }

    private void readPointName(JSONObject json) {

        // Reset first so that a page without the field does not keep the previous page's name. A
        // missing or empty value falls back to the default resource string.
        pointName = "";
        try {
            pointName = json.getString("point_name");
        } catch (JSONException e) {
            Logger.error("AdLoader", e.getMessage());
        }

        if (TextUtils.isEmpty(pointName)) {
            pointName = context.getString(R.string.kr_mibemex_offerwall_sdk_default_point_name);
        }
    }

    private boolean canLoadMore() {
        return !loading && !endReached;
    }

    public String getPointName() {
        return pointName;
    }

    /**
     * Sets offset to the argument, so loadPage(0) restarts the list. On an emulator only an alert
     * is shown: no flags change and no Callback method is called.
     */
    public void loadPage(int offset) {

        if (ConnectionUtils.isEmulator(context)) {

            Dialogs.showAlert(context,
                    R.string.kr_mibemex_offerwall_sdk_cannot_run_in_emulator,
                    R.string.kr_mibemex_offerwall_sdk_ok);

        } else {

            loading = true;
            this.offset = offset;
            endReached = false;

            int age = SdkSettings.getInstance().getAge(context);
            String sex = SdkSettings.getInstance().getSex(context);
            String country = SdkSettings.getInstance().getCountry(context);

            // This is the host application's target SDK, not the SDK's own.
            int targetSdkVersion = context.getApplicationContext().getApplicationInfo().targetSdkVersion;

            ApiRequest.Builder builder = new ApiRequest.Builder("/sdk/ad/list", ApiRequest.HttpMethod.GET)
                    .addParam("appcode", SdkSettings.getInstance().getAppCode(context))
                    .addParam("offset", String.valueOf(offset))
                    .addParam("limit", String.valueOf(100))
                    .addParam("target_sdk_version", String.valueOf(targetSdkVersion))
                    .addParam("support_sdk_version", "31")
                    .addParam("age", age > 0 ? String.valueOf(age) : "")
                    .addParam("sex", sex)
                    .addParam("country", country)
                    .addParam("token", SdkSettings.getInstance().getToken(context));

            if (extraParams != null) {
                for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                    builder.addParam(entry.getKey(), entry.getValue());
                }
            }

            ApiRequest req = builder.build();

            ApiClient client = new ApiClient(context);
            client.send(req, this);
        }
    }

    public void putParam(String key, String value) {
        extraParams.put(key, value);
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    /**
     * The token arrives in TokenCallback, which saves it and then reloads from offset 0.
     */
    public void fetchToken() {
        TokenFetcher tokenFetcher = new TokenFetcher();
        tokenFetcher.fetch(context, new TokenCallback(this));
    }

    /**
     * Needs offset > 0, so it does nothing until a first load has returned at least one ad. Example:
     * after a full first page, offset is 100 and the next request uses offset 100.
     */
    public void loadMore() {

        if (offset > 0 && canLoadMore()) {
            loadPage(offset);
        }
    }

    @Override
    public void onIveApiFail(ApiRequest request, ApiResponse response) {

        // Only the list path clears loading. offset is left unchanged, so a later loadMore retries
        // the same offset.
        if ("/sdk/ad/list".equals(request.getPath())) {
            loading = false;
        }

        if (response.hasResultCode()) {

            Dialogs.showApiError(context, response.code, response.message, R.string.kr_mibemex_offerwall_sdk_ok, null);

        } else {

            Dialogs.showAlert(context,
                    R.string.kr_mibemex_offerwall_sdk_alert_server_error,
                    R.string.kr_mibemex_offerwall_sdk_ok);
        }

        if (listener != null) {
            listener.onFailed();
        }
    }

    @Override
    public void onIveApiSuccess(ApiRequest request, ApiResponse response) {

        if ("/sdk/ad/list".equals(request.getPath())) {

            // Captured before offset is advanced below, so it reflects the offset this response
            // answered.
            boolean isFirstPage = (offset == 0);
            loading = false;

            JSONObject json = response.getJson();

            // Point name 읽기
            readPointName(json);

            // 광고 읽기
            ArrayList<Ad> adList = parseAds(json);

            // 다음 offset으로 증가
            offset += adList.size();

            // Example: at offset 100 a page of 37 ads moves offset to 137 and sets endReached, so
            // loadMore stops. A full page of exactly 100 allows one more request, which may come
            // back empty.
            if (adList.size() < 100) {
                endReached = true;
            }

            // adList may be empty, for example when "list_data" was missing.
            if (listener != null) {
                listener.onLoaded(adList, isFirstPage, pointName);
            }
        }
    }

    /**
     * 광고 로딩(loadPage, loadMore) 후 반환될 Callback
     */
    public interface Callback {

        /**
         * 광고 로딩 성공
         *
         * @param adList 광고 리스트
         * @param isFirstPage 첫 페이지 여부
         * @param pointName 포인트 명
         */
        void onLoaded(List<Ad> adList, boolean isFirstPage, String pointName);

        /**
         * 광고 로딩 실패
         */
        void onFailed();
    }
}
