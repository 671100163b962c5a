/*
 * Drives the contact screen's two server calls: loading the list of apps an inquiry can be about,
 * and sending an inquiry with an optional image. Each public request sets loading to true and
 * queues a request. Its success or error callback then clears loading and posts the parsed result
 * to appList or regSuccess, or posts an OfferError to error. Screens observe these through the
 * getters. No pending request is stored, so calls may overlap and share the same loading flag.
 */
package com.eltetec.offerwall.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactViewModel extends ApiEndpoints {

    /**
     * Taken from RequestQueueHolder in the constructor; both request methods add to this same
     * queue.
     */
    private final RequestQueue requestQueue;

    /**
     * Posted only when the list response has status "S"; it may be empty if item_list is missing
     * or its first item is malformed.
     */
    private final MutableLiveData<List<ContactApp>> appList = new MutableLiveData<>();

    /**
     * Only ever posted true, on code 0; a failed registration shows up in error instead.
     */
    private final MutableLiveData<Boolean> regSuccess = new MutableLiveData<>();

    /**
     * Set true when a request starts and false in every success and error callback before any
     * parsing.
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * 1001 is posted on a request failure, 1002 when the response is not the expected JSON, and
     * 1008 with the server's msg for a non-success status or code.
     */
    private final MutableLiveData<OfferError> error = new MutableLiveData<>();

    public ContactViewModel(Context context) {
        requestQueue = RequestQueueHolder.getRequestQueue(context);
    }

    public LiveData<List<ContactApp>> getAppList() {
        return appList;
    }

    public void requestAppList(Context context, OfferData offerData) {
        loading.setValue(true);

        // Method code 1 with form parameters; getParams builds them from offerData.buildBaseParams
        // using the same context.
        requestQueue.add(new StringRequest(1,
                "https://sdkapi.offerwall.example/new/offer_cs_app.pin",
                (response) -> onAppListResponse(context, response),
                (error) -> onAppListError(context, error)) {
            @Override
            protected Map<String, String> getParams() {
                return offerData.buildBaseParams(context);
            }
        });
    }

    private void onAppListResponse(Context context, String response) {
        // Loading is cleared before parsing, so it drops even when parsing ends in an error.
        loading.setValue(false);
        parseAppList(context, response);
    }

    private void parseAppList(Context context, String response) {
        try {
            AppLog.debug("parseContactAd", response);
            JSONObject json = new JSONObject(response);

            String status = json.getString("status");

            // Any status other than "S" takes the default branch; if msg is also missing,
            // getString throws and the outer catch posts 1002 instead of 1008.
            switch (status) {
                case "S":
                    List<ContactApp> list = new ArrayList<>();

                    // A bad item ends the loop, but the entries parsed so far are still posted.
                    // For example, if the second of three items lacks "app_nm", the list holds one
                    // entry.
                    try {
                        JSONArray jsonList= json.getJSONArray("item_list");

                        for (int i = 0; i < jsonList.length(); i++) {
                            JSONObject item = jsonList.getJSONObject(i);

                            list.add(new ContactApp(item.getString("appkey"), item.getString("app_nm")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    appList.postValue(list);
                    break;
                default:
                    String msg = json.getString("msg");

                    error.postValue(new OfferError(1008, msg));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            error.postValue(new OfferError(context, 1002));
        }
    }

    private void onAppListError(Context context, RequestException error) {
        loading.setValue(false);
        this.error.postValue(new OfferError(context, 1001));
    }

    /**
     * Same flow as requestAppList, but the body is multipart so an image can go with the form
     * fields from buildContactParams.
     */
    public void requestRegistration(Context context, OfferData offerData, ContactForm contactForm, String imagePath) {
        loading.setValue(true);

        MultipartRequest request = new MultipartRequest(1,
                "https://sdkapi.offerwall.example/new/offer_cs_reg.pin",
                (response) -> onRegResponse(context, response),
                (error) -> onRegError(context, error)) {

            @Override
            protected Map<String, String> getParams() {
                return offerData.buildContactParams(context, contactForm);
            }

            @Override
            protected Map<String, MultipartRequest.FilePart> getFileParams() {
                // With a null or empty path no file part is sent, and the request carries only the
                // text fields.
                if (TextUtils.isEmpty(imagePath)) {
                    return null;
                }

                Map<String, MultipartRequest.FilePart> params = new HashMap<>();

                // The current time in milliseconds makes each upload's name differ, for example
                // offerwall_image_ followed by the millisecond count and .jpg.
                String name = "offerwall_image_" + System.currentTimeMillis() + ".jpg";

                params.put("upload_file", new MultipartRequest.FilePart(name, readFileBytes(imagePath)));

                return params;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Parses the path as a Uri and opens its path part as a file. Any exception is printed, and
     * whatever was read until then is returned, which can be an empty array.
     */
    private byte[] readFileBytes(String path) {
        Uri uri = Uri.parse(path);

        ByteArrayOutputStream byteArrayOutputStream= new ByteArrayOutputStream();

        try (FileInputStream fis = new FileInputStream(uri.getPath())) {
            byte[] buffer = new byte[1024];
            int len;

            // read returns -1 at end of file; each pass copies only the len bytes actually read.
            while (-1 != (len = fis.read(buffer))) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return byteArrayOutputStream.toByteArray();
    }

    public LiveData<Boolean> getRegSuccess() {
        return regSuccess;
    }

    private void onRegResponse(Context context, String response) {
        loading.setValue(false);
        parseRegResponse(context, response);
    }

    private void parseRegResponse(Context context, String response) {
        try {
            AppLog.debug("parseContactReg", response);
            JSONObject json = new JSONObject(response);

            int code = json.getInt("code");
            // Only code 0 counts as success; other codes post 1008 with msg, and a missing code or
            // msg posts 1002.
            switch (code) {
                case 0:
                    regSuccess.postValue(true);
                    break;
                default:
                    String msg = json.getString("msg");

                    error.postValue(new OfferError(1008, msg));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            error.postValue(new OfferError(context, 1002));
        }
    }

    private void onRegError(Context context, RequestException error) {
        loading.setValue(false);
        this.error.postValue(new OfferError(context, 1001));
    }

    public LiveData<OfferError> getError() {
        return error;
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
