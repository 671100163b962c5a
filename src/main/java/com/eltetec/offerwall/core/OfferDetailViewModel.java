/*
 * Loads one offer's detail from the server and exposes it through three LiveData streams: detail,
 * error and loading. loadDetail marks loading and queues a POST whose form parameters come from
 * offerData.buildAppParams. The response or failure handler clears loading, then posts either a
 * parsed OfferDetail or an OfferError. Observers subscribe through the getters, which return the
 * mutable fields typed as read-only LiveData.
 */
package com.eltetec.offerwall.core;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferDetailViewModel extends ApiEndpoints {

    private final MutableLiveData<OfferDetail> detailData = new MutableLiveData<>();
    private final MutableLiveData<OfferError> errorData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadingData = new MutableLiveData<>();

    private final RequestQueue requestQueue;

    public OfferDetailViewModel(Context context){
        // The queue is taken from RequestQueueHolder rather than created for each view model.
        requestQueue = RequestQueueHolder.getRequestQueue(context);
    }

    /**
     * Every network error becomes a fixed code 1001, and the cause is not kept. Loading is set
     * with setValue while the error is posted with postValue, so the two may reach observers in
     * different orders.
     */
    private void handleVolleyError(Context context, RequestException error){
        loadingData.setValue(Boolean.FALSE);

        this.errorData.postValue(new OfferError(context, OfferError.NETWORK_ERROR));
    }

    private void handleResponse(Context context, String response){
        // Loading is cleared before parsing, so it also ends when parsing fails.
        loadingData.setValue(Boolean.FALSE);

        parseDetail(context, response);
    }

    private void parseDetail(Context context, String response){
        try{
            AppLog.debug("parseDetail", response);

            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            // Code 0 is success. Any other code is a server error, and its msg text is passed on
            // together with the code.
            if(code == 0){
                OfferDetail detail = new OfferDetail();
                // getInt and getString throw JSONException for a missing key, so one absent field
                // aborts the whole detail and posts JSON_ERROR instead. premium_flag counts as
                // true only when it equals 1, and complete_flag only for the exact string Y.
                detail.setPremium(jsonObject.getInt("premium_flag") == 1);
                detail.setCompleted(jsonObject.getString("complete_flag").equals("Y"));
                detail.setTryFlag(jsonObject.getInt("try_flag"));
                detail.setAttemptText(jsonObject.getString("all_attp_text"));
                detail.setInstallCompleteText(jsonObject.getString("ins_comp_text"));
                detail.setMenuCategory1(jsonObject.getString("menu_category1"));
                detail.setMenuCategory2(jsonObject.getString("menu_category2"));
                detail.setTypeText(jsonObject.getString("ad_category"));
                detail.setTypeCode(jsonObject.getInt("ad_category_int"));
                detail.setColor(jsonObject.getString("color_flag"));
                detail.setAdType(jsonObject.getString("ad_flag"));
                detail.setPackageName(jsonObject.getString("package_nm"));
                detail.setIconUrl(jsonObject.getString("icon_img"));
                detail.setCoin(jsonObject.getString("coin"));
                detail.setRewardAmount(jsonObject.getInt("coinInt"));
                detail.setRewardUnit(jsonObject.getString("point_unit"));

                detail.setListTitle(jsonObject.getString("list_title"));
                detail.setTitle(jsonObject.getString("view_title"));
                detail.setViewImageUrl(jsonObject.getString("view_img"));
                detail.setViewDescription(jsonObject.getString("view_desc"));

                detail.setActionPlan(jsonObject.getString("action_plan"));

                detailData.postValue(detail);
            }else{
                String message = jsonObject.getString("msg");
                errorData.postValue(new OfferError(code, message));
            }
        }catch (JSONException e) {
            errorData.postValue(new OfferError(context, OfferError.JSON_ERROR));
        }
    }

    public LiveData<OfferDetail> getDetailData(){
        return detailData;
    }

    public void loadDetail(final Context context, final OfferData offerData, final String adId){
        // setValue must run on the main thread, so loadDetail has to be called from it.
        loadingData.setValue(Boolean.TRUE);

        // method 1 is a POST request
        StringRequest request = new StringRequest(1, "https://sdkapi.offerwall.example/new/viewSDK.pin", response -> handleResponse(context, response), error -> handleVolleyError(context, error)) {
            @Override
            protected Map<String, String> getParams() {
                // The parameters come from this getParams override rather than a constructor
                // argument, using the context, offerData and adId captured from loadDetail.
                return offerData.buildAppParams(context, adId);
            }
        };

        requestQueue.add(request);
    }

    public LiveData<OfferError> getErrorData(){
        return errorData;
    }

    public LiveData<Boolean> getLoadingData(){
        return loadingData;
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // The queue from RequestQueueHolder is shared by the whole process, so it keeps running
        // for the other screens.
    }
}
