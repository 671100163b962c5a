/*
 * Sends offer-list and CPC-list requests on a request queue shared by the whole process, parses
 * the JSON replies into OfferItem lists and publishes them through LiveData that screens observe.
 * loadOfferList feeds onListResponse and parseList, which posts to itemList; loadBannerList feeds
 * onCpcResponse and parseCpcList, which posts to cpcItemList. Network errors, server errors and
 * unparsable replies become OfferError values on popup. parseList also writes server display
 * settings into the caller's OfferData and fills the caller's PayInfo with text and event banners,
 * so those objects change as a side effect of a list load.
 */
package com.eltetec.offerwall.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.eltetec.offerwall.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferListViewModel extends ApiEndpoints {
    /**
     * Filtered and ordered offers from the main list; posted only when the reply status is "S",
     * and then even if the list turns out empty.
     */
    private final MutableLiveData<ArrayList<OfferItem>> itemList = new MutableLiveData<>();
    /**
     * Observers get null rather than an empty list when the status is not "S", the JSON cannot be
     * read, or no CPC item survives filtering.
     */
    private final MutableLiveData<ArrayList<OfferItem>> cpcItemList = new MutableLiveData<>();
    /**
     * Each load call sets this to true; in this class only the error paths set it back to false.
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * One OfferError per failure: the server's own message, a JSON error or a network error.
     */
    private final MutableLiveData<OfferError> popup = new MutableLiveData<>();
    private final RequestQueue requestQueue;

    public OfferListViewModel(Context context) {
        requestQueue = RequestQueueHolder.getRequestQueue(context);
    }

    /**
     * Any missing top-level field read outside the nested try blocks throws to the outer catch,
     * which posts a JSON error and leaves itemList unchanged.
     */
    private void parseList(Context context, String response, OfferData offerData, PayInfo payInfo) {
        try {
            AppLog.debug("parseList", response);
            JSONObject jObject = new JSONObject(response);
            // Any status other than "S" is treated as a server error carrying the reply's "msg"
            // text.
            if (jObject.getString("status").equals("S")) {

                DisplaySettings displaySettings = offerData.getViewInfo();
                // Title, color and bottom URL from the server only fill gaps: the title when the
                // caller left it empty, the color when it is 0 or the default flag, the URL when
                // the screen does not fix it.
                if (TextUtils.isEmpty(displaySettings.getTitle())) {
                    displaySettings.setTitle(jObject.getString("pub_title"));
                }

                if (displaySettings.getColor() == 0 || displaySettings.getColor() == ColorFlags.DEFAULT_COLOR) {
                    displaySettings.setColor(jObject.getString("color_flag"));
                }

                // Bottom text, point unit and total point are always overwritten and are required
                // fields.
                displaySettings.setBottomText(jObject.getString("bottom_txt"));

                if (!ScreenUtils.isBottomUrlFixed(context)) {
                    displaySettings.setBottomUrl(jObject.getString("bottom_url"));
                }
                displaySettings.setPointUnit(jObject.getString("point_unit"));
                displaySettings.setTotalPoint(jObject.getInt("total_point"));

                // event_flag is optional; when it is missing, events are turned off, and when
                // events are not supported the current setting is left as it is.
                if (ScreenUtils.isEventSupported(context)) {
                    try {
                        displaySettings.setEventEnabled(jObject.getInt("event_flag") != 0);
                    } catch (JSONException ignored) {
                        displaySettings.setEventEnabled(false);
                    }
                }
                offerData.setViewInfo(displaySettings);

                ArrayList<String> installAppList = new ArrayList<>();
                ArrayList<String> hideAppList = new ArrayList<>();

                // Both stored lists are copied before the store is cleared, so each parse consumes
                // them once; their entries are matched against each item's appkey.
                ArrayList<String> installedPackages = AppListStore.getInstance().getInstalledList(context);
                if (installedPackages != null && installedPackages.size() > 0) {
                    installAppList.addAll(installedPackages);
                }

                ArrayList<String> hiddenPackages = AppListStore.getInstance().getHiddenList(context);
                if (hiddenPackages != null && hiddenPackages.size() > 0) {
                    hideAppList.addAll(hiddenPackages);
                }
                AppListStore.getInstance().clear(context);

                ArrayList<String> excludedPackages = new ArrayList<>(installAppList);
                excludedPackages.addAll(hideAppList);
                ArrayList<OfferItem> offerList = new ArrayList<>();
                // A JSONException inside the loop stops it but keeps the items already added, and
                // the method still reorders and posts that partial list.
                try {
                    JSONArray item_list = jObject.getJSONArray("item_list");
                    for (int i = 0; i < item_list.length(); i++) {
                        JSONObject itemObject = item_list.getJSONObject(i);

                        // Excluded items are skipped before any other field is read, so their
                        // missing fields cannot abort the loop.
                        if (excludedPackages.contains(itemObject.getString("appkey"))) {
                            continue;
                        }

                        OfferItem item = new OfferItem();
                        item.setMenuCategory1(itemObject.getInt("menu_category1"));
                        item.setMenuCategory2(itemObject.getInt("menu_category2"));
                        item.setAppKey(itemObject.getString("appkey"));
                        item.setAdFlag(itemObject.getString("ad_flag"));
                        item.setAdCategory(itemObject.getString("ad_category"));
                        item.setAdCategoryInt(itemObject.getInt("ad_category_int"));
                        item.setAppIcon(itemObject.getString("app_icon"));
                        item.setAppName(itemObject.getString("app_nm"));
                        item.setActionPlan(itemObject.getString("action_plan"));
                        item.setDescription(itemObject.getString("context"));
                        item.setPackageName(itemObject.getString("package_nm"));
                        item.setCps(itemObject.getString("cps_flag").equals("Y"));
                        item.setTryFlag(itemObject.getInt("try_flag"));
                        item.setCoin(itemObject.getString("coin"));
                        item.setCoinInt(itemObject.getInt("coinInt"));
                        // grp is optional; when it is missing, the item's group stays unset.
                        try {
                            item.setGroup(itemObject.getString("grp"));
                        } catch (JSONException ignored) {
                        }

                        item.setOrderBy(itemObject.getInt("ordby"));
                        item.setTargetOkPackage(itemObject.getString("target_ok_package"));
                        item.setTargetNoPackage(itemObject.getString("target_no_package"));

                        // Event coin fields are read only when events are supported; the success
                        // count is read only when events are not supported but success counts are.
                        if (ScreenUtils.isEventSupported(context)) {
                            try {
                                item.setEventCoin(itemObject.getString("event_coin"));
                                item.setEventCoinInt(itemObject.getInt("event_coinInt"));
                            } catch (JSONException ignored) {
                            }
                        } else if (ScreenUtils.isSuccessCountSupported(context)) {
                            try {
                                item.setSuccessCount(itemObject.getInt("success_cnt"));
                            } catch (JSONException ignored) {
                            }
                        }

                        boolean isPremium = false;
                        // premium_flag is required for every item, and only the value 1 marks an
                        // item as premium.
                        if (itemObject.getInt("premium_flag") == 1) {
                            isPremium = true;
                        }

                        item.setPremium(isPremium);
                        // Premium items always take "list_title" as their name. Description and
                        // image are overridden only when the offerwall is neither the bar nor the
                        // bar premium type.
                        if (isPremium) {
                            item.setAppName(itemObject.getString("list_title"));

                            if (!OfferwallUtils.isBarType(offerData) && !OfferwallUtils.isBarPremiumType(offerData)) {
                                item.setDescription(itemObject.getString("list_sub_text"));
                                item.setImageUrl(itemObject.getString("list_img_a"));
                            }
                        }

                        // Items are dropped when view info exists, CPS is disabled in it and the
                        // item reports itself as a filter target.
                        if (OfferwallUtils.hasViewInfo(offerData) && offerData.getViewInfo().isCpsDisabled() && item.isFilterTarget()) {
                            continue;
                        }

                        // The install-state check runs only for items whose try flag is not 1 and
                        // whose ad type is "CPI"; all other items pass through unchanged.
                        if (item.getTryFlag() != 1) {
                            if (TextUtils.equals(item.getAdType(), "CPI")) {
                                boolean shouldShow = shouldShowItem(context, item.getAdType(), item.getPackageName(), item.getTargetOkPackage(), item.getTargetNoPackage());
                                if (!shouldShow) {
                                    continue;
                                }
                            }
                        }

                        offerList.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // For the premium type, event items are moved ahead of the rest. Relative
                // order within each group is kept.
                if (OfferwallUtils.isPremiumType(offerData)) {
                    // A stable split, for example [A(event), B, C(event)] becomes [A, C, B].
                    ArrayList<OfferItem> eventItems = new ArrayList<>();
                    ArrayList<OfferItem> otherItems = new ArrayList<>();

                    for (OfferItem item : offerList) {
                        if (item.isEvent()) {
                            eventItems.add(item);
                        } else {
                            otherItems.add(item);
                        }
                    }

                    offerList.clear();
                    offerList.addAll(eventItems);
                    offerList.addAll(otherItems);
                }

                if (ScreenUtils.isBannerSupported(context)) {
                    // With a null PayInfo, banners are written into a fresh local object instead
                    // of the caller's.
                    PayInfo info = payInfo;
                    if (info == null) {
                        info = new PayInfo();
                    }

                    try {
                        // A missing banner_item_list or a missing banner field skips all text
                        // banners and leaves the PayInfo's items untouched.
                        ArrayList<TextBanner> bannerList = new ArrayList<>();
                        JSONArray banner_item_list = jObject.getJSONArray("banner_item_list");
                        for (int i = 0; i < banner_item_list.length(); i++) {
                            JSONObject itemObject = banner_item_list.getJSONObject(i);
                            TextBanner item = new TextBanner();
                            item.setAppKey(itemObject.getString("appkey"));
                            item.setLandingUrl(itemObject.getString("landing_url"));
                            item.setName(itemObject.getString("text_phrases"));
                            item.setOutLink(itemObject.getInt("is_out_link") == 1);
                            bannerList.add(item);
                        }

                        try {
                            // The shuffle runs before padding, so the repeated banners are copies
                            // of the shuffled front entries.
                            Collections.shuffle(bannerList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //배너 개수가 3, 2, 1개인 경우 4개가 되도록 앞의 배너를 반복 추가 함.
                        if (bannerList.size() == 3) {
                            bannerList.add(bannerList.get(0));
                        } else if (bannerList.size() == 2) {
                            bannerList.add(bannerList.get(0));
                            bannerList.add(bannerList.get(1));
                        } else if (bannerList.size() == 1) {
                            bannerList.add(bannerList.get(0));
                            bannerList.add(bannerList.get(0));
                            bannerList.add(bannerList.get(0));
                        }
                        // For example, two banners shuffled to [Y, X] end as [Y, X, Y, X]; an
                        // empty list or one of four or more is stored unchanged.
                        info.setItems(bannerList);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Kept in its own try so that a missing event field drops only the event
                    // banner and not the text banners above.
                    try {
                        EventBanner eventBanner = new EventBanner();
                        eventBanner.setTitle(jObject.getString("event_banner_text"));
                        eventBanner.setSubtitle(jObject.getString("event_icon_text"));
                        eventBanner.setStatus(jObject.getInt("event_status"));
                        eventBanner.setEventCode(jObject.getString("event_code"));
                        info.setInfo(eventBanner);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                itemList.postValue(offerList);
            } else {
                String msg = jObject.getString("msg");
                loading.setValue(false);
                popup.postValue(new OfferError(OfferError.SERVER_ERROR, msg));
            }
        } catch (JSONException e) {
            loading.setValue(false);
            popup.postValue(new OfferError(context, OfferError.JSON_ERROR));
        }
    }

    /**
     * Decides visibility from install state; for example, with ok="a" and no="b", the item is
     * hidden only when "a" is absent and "b" is installed.
     */
    private boolean shouldShowItem(Context context, String type, String packageNm, String targetOkPkg, String targetNoPkg) {
        boolean hasTarget = !TextUtils.isEmpty(targetOkPkg);
        boolean hasExclude = !TextUtils.isEmpty(targetNoPkg);
        boolean mainInstalled = OfferwallUtils.isPackageInstalled(context, packageNm);
        boolean targetInstalled = OfferwallUtils.isPackageInstalled(context, targetOkPkg);
        boolean excludeInstalled = OfferwallUtils.isPackageInstalled(context, targetNoPkg);

        // A "CPI" offer whose own package is already installed is always hidden, whatever the
        // target rules say.
        if (TextUtils.equals(type, "CPI") && mainInstalled) {
            return false;
        } else if (!hasTarget && !hasExclude) {
            // With no target rules, the item shows only while its own package is absent.
            return !mainInstalled;
        } else if (hasTarget && !hasExclude) {
            // With only an ok-target, the item shows only while that package is installed.
            return targetInstalled;
        } else if (!hasTarget) {
            // With only an exclude-target, the item shows only while that package is absent.
            return !excludeInstalled;
        } else if (!targetInstalled && excludeInstalled) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Any entry missing a required field throws to the outer catch, which posts null and discards
     * the entries already parsed.
     */
    private void parseCpcList(Context context, String response) {
        try {
            AppLog.debug("parseCPCList", response);
            JSONObject jObject = new JSONObject(response);
            final String status = jObject.getString("status");
            ArrayList<OfferItem> cpcList = new ArrayList<>();
            if (status.equals("S")) {
                JSONArray item_list = jObject.getJSONArray("item_list");
                for (int i = 0; i < item_list.length(); i++) {
                    JSONObject itemObject = item_list.getJSONObject(i);
                    // A non-empty image_url makes the item premium and replaces its description
                    // with the call-to-action text.
                    boolean hasCpcImage = !TextUtils.isEmpty(itemObject.getString("image_url"));

                    OfferItem item = new OfferItem();
                    item.setAppKey(itemObject.getString("id"));
                    item.setAppName(itemObject.getString("title"));
                    item.setClickUrl(itemObject.getString("click_url"));
                    item.setDescription(itemObject.getString("description"));
                    item.setAppIcon(itemObject.getString("icon_url"));
                    item.setActionPlan(itemObject.getString("call_to_action"));
                    item.setCoinInt(itemObject.getInt("reward"));
                    // Categories and the ad category number are fixed values here and are not read
                    // from the response.
                    item.setMenuCategory1(2);
                    item.setMenuCategory2(2);

                    // impression_urls must be present as an array, although it may be empty.
                    JSONArray impressionUrlArray = itemObject.getJSONArray("impression_urls");
                    List<String> urlArray = new ArrayList<>();
                    for (int j = 0; j < impressionUrlArray.length(); j++) {
                        urlArray.add(impressionUrlArray.getString(j));
                    }

                    item.setImpressionUrls(urlArray);
                    item.setAdFlag("CPC");
                    item.setAdCategory(context.getString(R.string.eltetec_offerwall_cpc_category));
                    item.setAdCategoryInt(999);
                    item.setCps(false);
                    item.setTryFlag(0);
                    item.setPremium(hasCpcImage);
                    if (hasCpcImage) {
                        item.setDescription(itemObject.getString("call_to_action"));
                        item.setImageUrl(itemObject.getString("image_url"));
                    }

                    // The completion flag is read only after the item is fully built, so a missing
                    // complete_flag still aborts the whole parse.
                    boolean isCompleted = itemObject.getString("complete_flag").equals("Y");
                    // Items with no click URL or already completed are dropped.
                    if (TextUtils.isEmpty(item.getClickUrl()) || isCompleted) {
                        continue;
                    }
                    cpcList.add(item);
                }

                if (cpcList.size() > 0) {
                    cpcItemList.postValue(cpcList);
                } else {
                    cpcItemList.postValue(null);
                }
            } else {
                cpcItemList.postValue(null);
            }
        } catch (JSONException e) {
            cpcItemList.postValue(null);
        }
    }

    public LiveData<ArrayList<OfferItem>> getCpcItemList() {
        return cpcItemList;
    }

    /**
     * Only cpcItemList receives the result; a successful reply does not reset loading here.
     */
    public void loadBannerList(Context context, OfferData offerData) {
        loading.setValue(true);
        StringRequest request = new StringRequest(
                1, "https://sdkapi.offerwall.example/new/cpc/Banner.pin",
                response -> onCpcResponse(context, response),
                error -> onCpcError(context, error)
        ) {
            @Override
            protected Map<String, String> getParams() {
                // The parameters are built from offerData when the queue asks for them, not when
                // the request is created.
                return offerData.buildBaseParams(context);
            }
        };
        requestQueue.add(request);
    }

    public void loadOfferList(Context context, OfferData offerData, PayInfo info) {
        // A successful reply ends in itemList, or in popup if the status is not "S".
        loading.setValue(true);
        StringRequest request = new StringRequest(
                1, "https://sdkapi.offerwall.example/new/offerSDK.pin",
                (String response) -> onListResponse(context, offerData, info, response),
                error -> onListError(context, error)
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Same base parameters as the CPC request.
                return offerData.buildBaseParams(context);
            }
        };
        requestQueue.add(request);
    }

    private void onCpcResponse(Context context, String response) {
        parseCpcList(context, response);
    }

    private void onCpcError(Context context, RequestException error) {
        // The error detail is not used; every network failure gives the same popup.
        loading.setValue(false);
        popup.postValue(new OfferError(context, OfferError.NETWORK_ERROR));
    }

    private void onListResponse(Context context, OfferData offerData, PayInfo payInfo, String response) {
        parseList(context, response, offerData, payInfo);
    }

    private void onListError(Context context, RequestException error) {
        loading.setValue(false);
        // Same handling as a CPC network failure, so observers cannot tell the two requests apart.
        popup.postValue(new OfferError(context, OfferError.NETWORK_ERROR));
    }

    public LiveData<OfferError> getPopup() {
        return popup;
    }

    public LiveData<ArrayList<OfferItem>> getItemList() {
        return itemList;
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
