package com.eltetec.offerwall.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.eltetec.offerwall.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the offerwall API requests and publishes their outcomes through LiveData; loading is set
 * true before each tracked request and cleared in both the success and error handlers.
 */
public class OfferwallViewModel extends ApiEndpoints {

    private final RequestQueue requestQueue;

    private final MutableLiveData<InstallEvent> attpResult = new MutableLiveData<>();
    private final MutableLiveData<InstallEvent> compResult = new MutableLiveData<>();
    private final MutableLiveData<Boolean> setSuccess = new MutableLiveData<>();
    private final MutableLiveData<String> sdkKey = new MutableLiveData<>();

    private final MutableLiveData<String> sucResult = new MutableLiveData<>();

    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<OfferError> error = new MutableLiveData<>();

    public OfferwallViewModel(Context context) {
        requestQueue = RequestQueueHolder.getRequestQueue(context);
    }

    /**
     * 설정 정보 요청 (set.pin)
     * @param context 컨텍스트
     * @param offerData 요청 파라미터와 화면 설정을 담은 OfferData
     */
    public void requestSet(Context context, OfferData offerData) {
        // Set synchronously with setValue while the network callbacks publish with postValue.
        loading.setValue(true);

        requestQueue.add(new StringRequest(
                1,
                "https://sdkapi.offerwall.example/new/set.pin",
                (response) -> onSetResponse(context, offerData, response),
                (error) -> onSetError(context, error)) {
            @Override
            protected Map<String, String> getParams() {
                return offerData.buildAuthParams();
            }
        });
    }

    /**
     * 설정 정보 응답 처리
     * @param context 컨텍스트
     * @param offerData 응답으로 갱신할 OfferData
     * @param response 응답 문자열
     */
    private void onSetResponse(Context context, OfferData offerData, String response) {
        loading.setValue(false);
        parseSetResponse(context, response, offerData);
    }

    /**
     * 설정 정보 요청 에러 처리
     * @param context 컨텍스트
     * @param error 에러 내용을 담은 RequestException
     */
    private void onSetError(Context context, RequestException error) {
        loading.setValue(false);
        this.error.postValue(new OfferError(context, OfferError.NETWORK_ERROR));
    }

    /**
     * 설정 정보 응답 파싱
     * @param context 컨텍스트
     * @param response 응답 문자열
     * @param offerData 응답으로 갱신할 OfferData
     */
    private void parseSetResponse(Context context, String response, OfferData offerData) {
        try {
            AppLog.debug("parseSuc", response);
            JSONObject json = new JSONObject(response);

            int status = json.getInt("code");
            switch (status) {
                case 0:
                    DisplaySettings settings = offerData.getViewInfo();

                    // Values already set locally take priority: the server title is used only when
                    // no label exists, and the title resource when the server title is empty too.
                    if (TextUtils.isEmpty(settings.getLabel())) {
                        String title = TextUtils.isEmpty(json.getString("top_title"))
                                ? context.getString(R.string.eltetec_offerwall_title)
                                : json.getString("top_title");

                        settings.setLabel(title);
                    }

                    // The server color flag replaces only an unset or default color, so a type
                    // chosen locally is kept.
                    if (settings.getColor() == 0 || settings.getColor() == ColorFlags.DEFAULT_COLOR) {
                        settings.setColor(json.getString("color_flag"));
                    }

                    // The point unit is always overwritten and is kept in the image URL field that
                    // getPointUnit reads.
                    settings.setPointUnit(json.getString("point_unit"));

                    setSuccess.postValue(true);
                    break;
                default:
                    String msg = json.getString("msg");
                    error.postValue(new OfferError(status, msg));
            }

        } catch (JSONException e) {
            error.postValue(new OfferError(context, OfferError.JSON_ERROR));
        }
    }

    /**
     * SDK 키 요청
     * @param context 컨텍스트
     * @param key pubkey 파라미터로 보낼 키
     */
    public void requestSdkKey(Context context, String key) {
        loading.setValue(true);

        requestQueue.add(new StringRequest(1,
                "https://sdkapi.offerwall.example/new/sdk_key.pin",
                (response) -> onSdkKeyResponse(context, response),
                this::onSdkKeyError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("pubkey", key);
                return params;
            }
        });
    }

    /**
     * SDK 키 요청 에러 처리
     * @param error 에러를 담은 RequestException
     */
    private void onSdkKeyError(RequestException error) {
        // An empty string signals failure to observers of getSdkKey.
        loading.setValue(false);
        sdkKey.setValue("");
    }

    /**
     * SDK 키 응답 처리
     * @param context 컨텍스트
     * @param response 응답 문자열
     */
    private void onSdkKeyResponse(Context context, String response) {
        loading.setValue(false);
        parseSdkKey(context, response);
    }

    /**
     * SDK 키 응답 파싱
     * @param context 컨텍스트
     * @param response 응답 문자열
     */
    private void parseSdkKey(Context context, String response) {
        try {
            AppLog.debug("parseSdkKey", response);
            JSONObject json = new JSONObject(response);

            int status = json.getInt("code");

            if (status == 0) {
                String sdkKeyResponse = json.getString("sdk_key");
                sdkKey.postValue(sdkKeyResponse);
            } else {
                sdkKey.setValue("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sdkKey.setValue("");
        }
    }

    private static void onUrlResponse(String response) {

    }

    private static void onUrlError(RequestException error) {

    }

    /**
     * URL로 GET 요청을 보낸다. 응답과 에러는 사용하지 않는다.
     * @param url 요청할 URL
     */
    public void requestUrl(String url) {
        if (url == null) {
            return;
        }

        requestQueue.add(new StringRequest(
                0,
                url,
                OfferwallViewModel::onUrlResponse,
                OfferwallViewModel::onUrlError) {
        });
    }

    /**
     * attp 요청 결과 LiveData 담아오기
     * @return attp 요청 결과가 담긴 LiveData
     */
    public LiveData<InstallEvent> getAttpResult() {
        return attpResult;
    }

    /**
     * attp 요청
     * @param context 컨텍스트
     * @param offerData 요청 파라미터를 만드는 OfferData
     * @param appListId 요청 파라미터에 담을 ID
     */
    public void requestAttp(Context context, OfferData offerData, String appListId) {
        loading.setValue(true);

        requestQueue.add(new StringRequest(1,
                "https://sdkapi.offerwall.example/new/attp.pin",
                (response) -> onAttpResponse(context, appListId, response),
                (error) -> onAttpError(context, error)) {
            @Override
            protected Map<String, String> getParams() {
                return offerData.buildAppParams(context, appListId);
            }
        });
    }

    /**
     * attp 응답 처리
     * @param context 컨텍스트
     * @param appListId 요청에 담았던 ID
     * @param response 응답 문자열
     */
    private void onAttpResponse(Context context, String appListId, String response) {
        loading.setValue(false);
        parseAttpResponse(context, response, appListId);
    }

    /**
     * attp 요청 에러 처리
     * @param context 컨텍스트
     * @param error 에러를 담은 RequestException
     */
    private void onAttpError(Context context, RequestException error) {
        loading.setValue(false);
        this.error.postValue(new OfferError(context, OfferError.NETWORK_ERROR));
    }

    /**
     * attp 응답 파싱
     * @param context 컨텍스트
     * @param response 응답 문자열
     * @param appListId 요청에 담았던 ID
     */
    private void parseAttpResponse(Context context, String response, String appListId) {
        try {
            AppLog.debug("parseAttp", response);
            JSONObject json = new JSONObject(response);

            int status = json.getInt("code");
            switch (status) {
                case 0:
                    // The ID is remembered as the current key before observers are notified, so it
                    // is in place when the install flow starts.
                    AppListStore.getInstance().setCurrentKey(context, appListId);

                    String intentUrl = json.getString("custom_url");
                    attpResult.postValue(new InstallEvent(intentUrl, appListId));
                    break;
                default:
                    String msg = json.getString("msg");
                    // Server errors carry the ID so the UI can tell which item failed.
                    error.postValue(new OfferError(status, msg, appListId));
            }

        } catch (JSONException e) {
            error.postValue(new OfferError(context, OfferError.JSON_ERROR));
        }
    }

    /**
     * comp 요청
     * @param context 컨텍스트
     * @param offerData 요청 파라미터를 만드는 OfferData
     * @param productId 요청 파라미터에 담을 ID
     */
    public void requestComp(Context context, OfferData offerData, String productId) {
        loading.setValue(true);

        requestQueue.add(new StringRequest(
                1,
                "https://sdkapi.offerwall.example/new/comp.pin",
                (response) -> onCompResponse(context, productId, response),
                (error) -> onCompError(context, error)) {
            @Override
            protected Map<String, String> getParams() {
                return offerData.buildAppParams(context, productId);
            }
        });
    }

    /**
     * comp 요청 결과 LiveData 담아오기
     * @return 결과가 담긴 LiveData
     */
    public LiveData<InstallEvent> getCompResult() {
        return compResult;
    }

    /**
     * comp 응답 처리
     * @param context 컨텍스트
     * @param appListId 요청에 담았던 ID
     * @param response 응답 문자열
     */
    private void onCompResponse(Context context, String appListId, String response) {
        loading.setValue(false);
        parseCompResponse(context, response, appListId);
    }

    /**
     * comp 요청 에러 처리
     * @param context 컨텍스트
     * @param error 에러를 담은 RequestException
     */
    private void onCompError(Context context, RequestException error) {
        loading.setValue(false);
        this.error.postValue(new OfferError(context, OfferError.NETWORK_ERROR));
    }

    /**
     * comp 응답 파싱
     * @param context 컨텍스트
     * @param response 응답 문자열
     * @param appListId 요청에 담았던 ID
     */
    private void parseCompResponse(Context context, String response, String appListId) {
        try {
            AppLog.debug("parseComp", response);
            JSONObject json = new JSONObject(response);

            int code = json.getInt("code");

            switch (code) {
                case 0:
                    String msg;

                    // A missing msg on success is not an error; an empty message is used instead.
                    try {
                        msg = json.getString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg = "";
                    }

                    // On success the ID becomes the current key and is also added to the stored
                    // key list.
                    AppListStore.getInstance().setCurrentKey(context, appListId);
                    AppListStore.getInstance().addKey(context, appListId);
                    compResult.postValue(new InstallEvent("", appListId, msg));
                    break;
                default:
                    String errorMsg = json.getString("msg");
                    error.postValue(new OfferError(code, errorMsg, appListId));
            }

        } catch (JSONException e) {
            error.postValue(new OfferError(context, OfferError.JSON_ERROR));
        }
    }

    /**
     * suc 요청
     * @param context 컨텍스트
     * @param offerData 요청 파라미터를 만드는 OfferData
     * @param productId 요청 파라미터에 담을 ID
     */
    public void requestSuc(Context context, OfferData offerData, String productId) {
        // Loading is not tracked here, so this request runs without a loading indicator.
        requestQueue.add(new StringRequest(
                1,
                "https://sdkapi.offerwall.example/new/suc.pin",
                (response) -> onSucResponse(context, productId, response),
                this::onSucError) {

            @Override
            protected Map<String, String> getParams() {
                return offerData.buildAppParams(context, productId);
            }
        });
    }

    /**
     * suc 요청 에러 처리
     * @param error 에러를 담은 RequestException
     */
    private void onSucError(RequestException error) {
        sucResult.postValue("");
    }

    /**
     * suc 응답 처리
     * @param context 컨텍스트
     * @param appListId 요청에 담았던 ID
     * @param response 응답 문자열
     */
    private void onSucResponse(Context context, String appListId, String response) {
        parseSucResponse(context, response, appListId);
    }

    /**
     * suc 응답 파싱
     * @param context 컨텍스트
     * @param response 응답 문자열
     * @param appListId 요청에 담았던 ID
     */
    private void parseSucResponse(Context context, String response, String appListId) {
        // The current key is cleared before parsing, so it is reset even when the response fails
        // or cannot be read.
        AppListStore.getInstance().setCurrentKey(context, "");

        try {
            AppLog.debug("parseSuc", response);
            JSONObject json = new JSONObject(response);

            int code = json.getInt("code");

            switch (code) {
                case 0:
                    AppListStore.getInstance().addKey(context, appListId);
                    // Observers get the ID on success and an empty string on every failure path.
                    sucResult.postValue(appListId);
                    break;
                default:
                    sucResult.postValue("");
                    break;
            }

        } catch (JSONException e) {
            sucResult.postValue("");
        }
    }

    /**
     * suc 요청 결과값 LiveData 담아오기
     * @return 성공 시 ID, 실패 시 빈 문자열이 담긴 LiveData
     */
    public LiveData<String> getSucResult() {
        return sucResult;
    }

    /**
     * 설정 정보 요청 성공 여부 LiveData 담아오기
     * @return 성공 여부가 담긴 LiveData
     */
    public LiveData<Boolean> getSetSuccess() {
        return setSuccess;
    }

    /**
     * 네트워크 통신 로딩 LiveData 담아오기
     * @return 로딩 값이 담긴 LiveData
     */
    public LiveData<Boolean> getLoading() {
        return loading;
    }

    /**
     * 네트워크 통신 에러 LiveData 담아오기
     * @return 에러 값이 담긴 LiveData
     */
    public LiveData<OfferError> getError() {
        return error;
    }

    /**
     * SDK 키 LiveData 담아오기
     * @return SDK 키 값이 담긴 LiveData
     */
    public LiveData<String> getSdkKey() {
        return sdkKey;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The queue from RequestQueueHolder is shared by the whole process, so it keeps running
        // for the other screens.
    }
}
