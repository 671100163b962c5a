/*
 * Loads the user's point history and exposes it, a loading flag and error events as LiveData.
 * loadOfferPointLists sets loading, then queues a StringRequest with method code 1 to the offer
 * point list endpoint, using the config's base parameters. The reply is parsed into TextBundles of
 * app name, success date and coin. A non-"S" status posts code 1008 with the server's msg,
 * malformed JSON posts 1002, and a network error posts 1001.
 */
package com.eltetec.offerwall.core;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryViewModel extends ApiEndpoints {

    /**
     * Process-wide queue from RequestQueueHolder, which this model does not own.
     */
    private final RequestQueue requestQueue;
    private final MutableLiveData<List<TextBundle>> historyItems = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<OfferError> messageEvent = new MutableLiveData<>();

    public HistoryViewModel(Context context) {
        requestQueue = RequestQueueHolder.getRequestQueue(context);
    }

    private void onLoadError(Context context, RequestException error) {
        // loading uses setValue while the other values use postValue, so these callbacks must run
        // on the main thread.
        loading.setValue(false);
        messageEvent.postValue(new OfferError(context, 1001));
    }

    private void onLoadResponse(Context context, String response) {
        loading.setValue(false);
        parseHistory(context, response);
    }

    private void parseHistory(Context context, String json) {
        try {
            AppLog.error("parseHistory", json);
            JSONObject jsonObject = new JSONObject(json);
            String status = jsonObject.getString("status");
            if (status.equals("S")) {
                ArrayList<TextBundle> list = new ArrayList<>();
                // A bad entry stops the loop, but entries parsed before it are still posted. For
                // example, a failure on the third entry posts two items.
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("item_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        TextBundle item = new TextBundle();
                        item.setFirstText(object.getString("app_nm"));
                        item.setSecondText(object.getString("suc_date"));
                        item.setThirdText(object.getString("coin"));
                        list.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty list is also posted when item_list is missing or has no entries.
                historyItems.postValue(list);

            } else {
                // getString throws if msg is absent, which lands in the outer catch as error 1002.
                String msg = jsonObject.getString("msg");
                messageEvent.postValue(new OfferError(1008, msg));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            messageEvent.postValue(new OfferError(context, 1002));
        }
    }

    public LiveData<OfferError> getMessageEvent() {
        return messageEvent;
    }

    public void loadOfferPointLists(final Context context, final OfferData offerConfig) {

        // setValue here means this method must be called on the main thread.
        loading.setValue(true);

        String url = baseUrl + offerPointListsPath;
        final StringRequest request = new StringRequest(1, url, response -> onLoadResponse(context, response), error -> onLoadError(context, error)) {
            @Override
            protected Map<String, String> getParams() {
                // Parameters are built from the config each time getParams is called, not when the
                // request is created.
                return offerConfig.buildBaseParams(context);
            }
        };
        requestQueue.add(request);
    }

    public LiveData<List<TextBundle>> getHistoryItems() {
        return historyItems;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The queue from RequestQueueHolder is shared by the whole process, so it keeps running
        // for the other screens.
    }
}
