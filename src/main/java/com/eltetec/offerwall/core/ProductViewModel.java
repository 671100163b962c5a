/*
 * Sends offerwall product, coupon-box, point-history, purchase, exchange and SMS-verification
 * requests through a shared request queue, and turns each JSON reply into values on LiveData
 * fields that screens observe. Every public request method sets loading to true, builds a request
 * whose params come from the given OfferData, and enqueues it. The matching success callback
 * clears loading and hands the body to a parse method; the error callback clears loading and posts
 * a network error. Each parse method reads "code" first: zero fills the result LiveData, and any
 * other value posts the server's "msg" as an error on resultEvent. loading and resultEvent are
 * shared by all requests, so observers see every request's progress and failure on the same two
 * streams.
 */
package com.eltetec.offerwall.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.eltetec.offerwall.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one LiveData per kind of result; the MutableLiveData fields are written only inside this
 * class, and the getters hand them out typed as LiveData.
 */
public class ProductViewModel extends ApiEndpoints {

    private static final String TAG = "l3";

    private final RequestQueue requestQueue;

    /**
     * Written only by parsePointHistory from "total_point"; the offerwall page keeps its own total
     * inside OfferwallPage and does not touch this field.
     */
    private final MutableLiveData<Integer> totalPoint = new MutableLiveData<>();
    /**
     * Filled by parseOfferwallPage, which has a local of the same name and so must write this
     * field through "this.".
     */
    private final MutableLiveData<OfferwallPage> offerwallPage = new MutableLiveData<>();
    private final MutableLiveData<List<Coupon>> couponItems = new MutableLiveData<>();
    private final MutableLiveData<Coupon> productDetail = new MutableLiveData<>();
    private final MutableLiveData<PointHistory> pointHistory = new MutableLiveData<>();
    /**
     * Only ever posted true, and only on a zero code; a failed send shows up on resultEvent
     * instead, so this never turns false on its own.
     */
    private final MutableLiveData<Boolean> smsSendSuccess = new MutableLiveData<>();
    /**
     * Same rule as smsSendSuccess: true on a zero code from the SMS check, otherwise the failure
     * goes to resultEvent.
     */
    private final MutableLiveData<Boolean> smsAuthSuccess = new MutableLiveData<>();
    /**
     * pinList is filled by the coupon-box request, while pinDetail is filled by both the purchase
     * and the exchange requests, so a pinDetail value does not say which of the two produced it.
     */
    private final MutableLiveData<List<CouponBoxItem>> pinList = new MutableLiveData<>();
    private final MutableLiveData<CouponBoxItem> pinDetail = new MutableLiveData<>();

    /**
     * A single flag, not a counter: with two requests in flight, the first to finish sets it false
     * while the other is still pending.
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * Carries failures from every request: NETWORK_ERROR when the queue reports an error,
     * SERVER_ERROR with the server's msg for a nonzero code, and JSON_ERROR when the body cannot
     * be read.
     */
    private final MutableLiveData<OfferError> resultEvent = new MutableLiveData<>();

    public ProductViewModel(Context context) {

        // The queue is fetched once here, and every request method adds its request to it.
        this.requestQueue = RequestQueueHolder.getRequestQueue(context);
    }

    /**
     * Starts the product-list call; the reply goes through parseCouponList into couponItems.
     * loading is changed with setValue, which LiveData allows only on the main thread, so this
     * method must be called from there.
     */
    public void requestProductList(Context context, OfferData offerData) {

        loading.setValue(true);

        StringRequest request = new StringRequest(
                1,
                "https://sdkapi.vendor.example/new/api/product/prod_list.pin",
                response -> onProductListResponse(context, response),
                error -> onProductListError(context, error)
        ) {

            // The params are built in this override, so offerData is read when the queue asks for
            // them, not at the moment requestProductList runs.
            @Override
            protected Map<String, String> getParams() {

                return offerData.buildAuthParams();
            }

        };
        requestQueue.add(request);
    }

    private void onProductListResponse(Context context, String response) {

        // loading is cleared before parsing, so it is already false when the parse result or error
        // is posted.
        loading.setValue(false);

        parseCouponList(context, response);
    }

    private void onProductListError(Context context, RequestException error) {

        loading.setValue(false);

        // The error object is not inspected; every transport failure becomes the same
        // NETWORK_ERROR, built with the context.
        resultEvent.postValue(new OfferError(context, OfferError.NETWORK_ERROR));
    }

    /**
     * Turns a coupon-box reply into CouponBoxItem values for pinList. kt_shop_text and kt_shop_url
     * are read here but not in parsePinDetail, and p_desc is read there but not here.
     */
    private void parsePinList(Context context, String response) {

        try {

            AppLog.debug(TAG, response);

            JSONObject jsonObject = new JSONObject(response);
            String msg;
            int code = jsonObject.getInt("code");
            if (code == 0) {

                ArrayList<CouponBoxItem> couponBoxItems = new ArrayList<>();
                // A failure inside item_list is caught here rather than by the outer catch, so the
                // items parsed before it are kept. For example, three entries where the second
                // lacks kt_shop_url post a list of one item and no error event.
                try {
                    JSONArray jArrItemList = jsonObject.getJSONArray("item_list");

                    for (int i = 0, size = jArrItemList.length(); i < size; i++) {
                        JSONObject item = jArrItemList.getJSONObject(i);

                        // PIN 정보
                        CouponBoxItem couponBoxItem = new CouponBoxItem();
                        couponBoxItem.setPinNo(item.getString("pin_no"));
                        couponBoxItem.setPayDate(item.getString("pay_date"));
                        couponBoxItem.setExpireDate(item.getString("expire_date"));
                        couponBoxItem.setBrand(item.getString("p_brand"));
                        couponBoxItem.setName(item.getString("p_name"));
                        couponBoxItem.setImage(item.getString("p_img"));
                        couponBoxItem.setMinusPoint(item.getInt("minus_point"));
                        couponBoxItem.setKtShopText(item.getString("kt_shop_text"));
                        couponBoxItem.setKtShopUrl(item.getString("kt_shop_url"));

                        couponBoxItems.add(couponBoxItem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Posted even when item_list itself was missing, in which case observers receive
                // an empty list rather than an error.
                pinList.postValue(couponBoxItems);
            } else {

                // If a nonzero reply has no msg, getString throws and the outer catch reports
                // JSON_ERROR instead of SERVER_ERROR.
                msg = jsonObject.getString("msg");
                resultEvent.postValue(new OfferError(OfferError.SERVER_ERROR, msg));

            }
        } catch (JSONException e) {
            // Reached when the body is not a JSON object, has no integer code, or is a failing
            // reply without msg.
            e.printStackTrace();

            resultEvent.postValue(new OfferError(context, OfferError.JSON_ERROR));

        }

    }

    /**
     * Asks for one product by prodNo through buildCpParams; a successful reply fills
     * productDetail.
     */
    public void requestProductDetail(Context context, OfferData offerData, int prodNo) {

        loading.setValue(true);

        StringRequest request = new StringRequest(
                1,
                "https://sdkapi.vendor.example/new/api/product/prod_view.pin",
                response -> onProductDetailResponse(context, response),
                error -> onProductDetailError(context, error)
        ) {

            @Override
            protected Map<String, String> getParams() {

                return offerData.buildCpParams(prodNo);
            }

        };
        requestQueue.add(request);
    }

    private void onProductDetailResponse(Context context, String response) {

        loading.setValue(false);

        parseProductDetail(context, response);
    }

    private void onProductDetailError(Context context, RequestException error) {

        loading.setValue(false);

        resultEvent.postValue(new OfferError(context, OfferError.NETWORK_ERROR));
    }

    /**
     * Unlike the list parsers, this reads the product fields from the top level of the reply,
     * beside code, and has no inner catch. Any missing field, including p_desc, drops the whole
     * product and posts JSON_ERROR.
     */
    private void parseProductDetail(Context context, String response) {

        try {

            AppLog.debug(TAG, response);

            JSONObject jsonObject = new JSONObject(response);
            String msg;
            int code = jsonObject.getInt("code");
            if (code == 0) {

                Coupon couponBoxItem = new Coupon();
                couponBoxItem.setCouponNo(jsonObject.getInt("cp_no"));
                couponBoxItem.setProductType(jsonObject.getInt("prod_type"));
                couponBoxItem.setBrand(jsonObject.getString("p_brand"));
                couponBoxItem.setName(jsonObject.getString("p_name"));
                couponBoxItem.setImage(jsonObject.getString("p_img"));
                couponBoxItem.setMinusPoint(jsonObject.getInt("minus_point"));
                couponBoxItem.setDescription(jsonObject.getString("p_desc"));

                productDetail.postValue(couponBoxItem);
            } else {

                msg = jsonObject.getString("msg");
                resultEvent.postValue(new OfferError(OfferError.SERVER_ERROR, msg));

            }
        } catch (JSONException e) {
            e.printStackTrace();

            resultEvent.postValue(new OfferError(context, OfferError.JSON_ERROR));

        }

    }

    /**
     * pinNo goes to buildDtParams, but the reply is parsed as a list by parsePinList and lands in
     * pinList, not pinDetail.
     */
    public void requestCouponBox(Context context, OfferData offerData, String pinNo) {

        loading.setValue(true);

        StringRequest request = new StringRequest(
                1,
                "https://sdkapi.vendor.example/new/api/product/coupon_box.pin",
                response -> onCouponBoxResponse(context, response),
                error -> onCouponBoxError(context, error)
        ) {

            @Override
            protected Map<String, String> getParams() {
                return offerData.buildDtParams(pinNo);
            }

        };
        requestQueue.add(request);
    }

    private void onCouponBoxResponse(Context context, String response) {

        loading.setValue(false);

        parsePinList(context, response);
    }

    private void onCouponBoxError(Context context, RequestException error) {

        loading.setValue(false);

        resultEvent.postValue(new OfferError(context, OfferError.NETWORK_ERROR));
    }

    /**
     * Used for both purchase and exchange replies. Like parseProductDetail, it reads top-level
     * fields with no inner catch, so one missing key posts JSON_ERROR and no pinDetail value.
     */
    private void parsePinDetail(Context context, String response) {

        try {

            AppLog.debug(TAG, response);

            JSONObject jsonObject = new JSONObject(response);
            String msg;
            int code = jsonObject.getInt("code");
            if (code == 0) {

                CouponBoxItem couponBoxItem = new CouponBoxItem();
                couponBoxItem.setPinNo(jsonObject.getString("pin_no"));
                couponBoxItem.setPayDate(jsonObject.getString("pay_date"));
                couponBoxItem.setExpireDate(jsonObject.getString("expire_date"));
                couponBoxItem.setBrand(jsonObject.getString("p_brand"));
                couponBoxItem.setName(jsonObject.getString("p_name"));
                couponBoxItem.setImage(jsonObject.getString("p_img"));
                couponBoxItem.setMinusPoint(jsonObject.getInt("minus_point"));
                couponBoxItem.setDescription(jsonObject.getString("p_desc"));

                pinDetail.postValue(couponBoxItem);
            } else {

                msg = jsonObject.getString("msg");
                resultEvent.postValue(new OfferError(OfferError.SERVER_ERROR, msg));

            }
        } catch (JSONException e) {
            e.printStackTrace();

            resultEvent.postValue(new OfferError(context, OfferError.JSON_ERROR));

        }

    }

    /**
     * periodType and pointType are sent as decimal strings under period_type and point_type. They
     * are added to the map that buildAuthParams returns, so that map has to accept put.
     */
    public void requestPointHistory(Context context, OfferData offerData, int periodType, int pointType) {

        loading.setValue(true);

        StringRequest request = new StringRequest(
                1,
                "https://sdkapi.vendor.example/new/offer_history.pin",
                response -> onPointHistoryResponse(context, response),
                error -> onPointHistoryError(context, error)
        ) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = offerData.buildAuthParams();
                params.put("point_type", String.valueOf(pointType));
                params.put("period_type", String.valueOf(periodType));
                return params;
            }

        };
        requestQueue.add(request);
    }

    private void onPointHistoryResponse(Context context, String response) {

        loading.setValue(false);

        parsePointHistory(context, response);
    }

    private void onPointHistoryError(Context context, RequestException error) {

        loading.setValue(false);

        resultEvent.postValue(new OfferError(context, OfferError.NETWORK_ERROR));
    }

    /**
     * One reply feeds two outputs: the PointHistory object and the separate totalPoint stream.
     */
    private void parsePointHistory(Context context, String response) {

        try {

            AppLog.debug(TAG, response);

            JSONObject jsonObject = new JSONObject(response);
            String msg;
            // total stays 0 unless total_point is read, so a zero-code reply that fails before
            // that key still posts a total of 0.
            int total = 0;
            int code = jsonObject.getInt("code");
            if (code == 0) {

                PointHistory pointHistoryItem = new PointHistory();
                ArrayList<HistoryItem> historyItems = new ArrayList<>();
                // Keys are read in the order start_date, end_date, total_point, item_list, and a
                // failure keeps what was already set. For example, a reply with both dates and
                // total_point 500 but a bad second item posts the dates and 500; setItems is never
                // called, so the items stay whatever a new PointHistory holds.
                try {

                    pointHistoryItem.setStartDate(jsonObject.getString("start_date"));
                    pointHistoryItem.setEndDate(jsonObject.getString("end_date"));
                    total = jsonObject.getInt("total_point");

                    JSONArray jArrItemList = jsonObject.getJSONArray("item_list");

                    for (int i = 0, size = jArrItemList.length(); i < size; i++) {
                        JSONObject item = jArrItemList.getJSONObject(i);

                        HistoryItem historyItem = new HistoryItem();
                        historyItem.setPointType(item.getInt("point_type"));
                        historyItem.setPeriodType(item.getInt("period_type"));
                        historyItem.setRegDate(item.getString("reg_date"));
                        historyItem.setExpireDate(item.getString("expire_date"));
                        historyItem.setTitle(item.getString("title"));
                        historyItem.setStatus(item.getString("status"));
                        historyItem.setPoint(item.getInt("point"));

                        historyItems.add(historyItem);
                    }
                    pointHistoryItem.setItems(historyItems);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both values are posted even after an inner failure, so a zero code always
                // produces a pointHistory and a totalPoint update.
                pointHistory.postValue(pointHistoryItem);
                totalPoint.postValue(total);
            } else {

                msg = jsonObject.getString("msg");
                resultEvent.postValue(new OfferError(OfferError.SERVER_ERROR, msg));

            }
        } catch (JSONException e) {
            e.printStackTrace();

            resultEvent.postValue(new OfferError(context, OfferError.JSON_ERROR));

        }

    }

    /**
     * Sends the phone under phno next to the product params; a successful reply is read as a
     * single pin by parsePinDetail.
     */
    public void requestProductBuy(Context context, OfferData offerData, String phone, int prodNo) {

        loading.setValue(true);

        StringRequest request = new StringRequest(
                1,
                "https://sdkapi.vendor.example/new/api/product/prod_buy.pin",
                response -> onProductBuyResponse(context, response),
                error -> onProductBuyError(context, error)
        ) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = offerData.buildCpParams(prodNo);
                params.put("phno", phone);
                return params;
            }

        };
        requestQueue.add(request);
    }

    private void onProductBuyResponse(Context context, String response) {

        loading.setValue(false);

        parsePinDetail(context, response);
    }

    private void onProductBuyError(Context context, RequestException error) {

        loading.setValue(false);

        resultEvent.postValue(new OfferError(context, OfferError.NETWORK_ERROR));
    }

    /**
     * Takes prodNo before phone, the reverse of requestProductBuy, but builds the same params: the
     * product params plus phno.
     */
    public void requestSmsSend(Context context, OfferData offerData, int prodNo, String phone) {

        loading.setValue(true);

        StringRequest request = new StringRequest(
                1,
                "https://sdkapi.vendor.example/new/api/product/sms_send.pin",
                response -> onSmsSendResponse(context, response),
                error -> onSmsSendError(context, error)
        ) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = offerData.buildCpParams(prodNo);
                params.put("phno", phone);
                return params;
            }

        };
        requestQueue.add(request);
    }

    private void onSmsSendResponse(Context context, String response) {

        loading.setValue(false);

        parseSmsSend(context, response);
    }

    private void onSmsSendError(Context context, RequestException error) {

        loading.setValue(false);

        resultEvent.postValue(new OfferError(context, OfferError.NETWORK_ERROR));
    }

    /**
     * On success only code is read, and any other fields in the body are ignored.
     */
    private void parseSmsSend(Context context, String response) {

        try {

            AppLog.debug(TAG, response);

            JSONObject jsonObject = new JSONObject(response);
            String msg;
            int code = jsonObject.getInt("code");
            if (code == 0) {

                smsSendSuccess.postValue(true);
            } else {

                msg = jsonObject.getString("msg");
                resultEvent.postValue(new OfferError(OfferError.SERVER_ERROR, msg));

            }
        } catch (JSONException e) {
            e.printStackTrace();

            resultEvent.postValue(new OfferError(context, OfferError.JSON_ERROR));

        }

    }

    /**
     * key is sent as exno, together with phno and the product params; the reply only sets
     * smsAuthSuccess or reports an error.
     */
    public void requestSmsAuth(Context context, OfferData offerData, int prodNo, String phone, String key) {

        loading.setValue(true);

        StringRequest request = new StringRequest(
                1,
                "https://sdkapi.vendor.example/new/api/product/sms_auth.pin",
                response -> onSmsAuthResponse(context, response),
                error -> onSmsAuthError(context, error)
        ) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = offerData.buildCpParams(prodNo);
                params.put("phno", phone);
                params.put("exno", key);
                return params;
            }

        };
        requestQueue.add(request);
    }

    private void onSmsAuthResponse(Context context, String response) {

        loading.setValue(false);

        parseSmsAuth(context, response);
    }

    private void onSmsAuthError(Context context, RequestException error) {

        loading.setValue(false);

        resultEvent.postValue(new OfferError(context, OfferError.NETWORK_ERROR));
    }

    /**
     * Same shape as parseSmsSend, but it posts to smsAuthSuccess.
     */
    private void parseSmsAuth(Context context, String response) {

        try {

            AppLog.debug(TAG, response);

            JSONObject jsonObject = new JSONObject(response);
            String msg;
            int code = jsonObject.getInt("code");
            if (code == 0) {

                smsAuthSuccess.postValue(true);
            } else {

                msg = jsonObject.getString("msg");
                resultEvent.postValue(new OfferError(OfferError.SERVER_ERROR, msg));

            }
        } catch (JSONException e) {
            e.printStackTrace();

            resultEvent.postValue(new OfferError(context, OfferError.JSON_ERROR));

        }

    }

    /**
     * Sends only the product params, with no phone; the reply takes the same parsePinDetail path
     * as a purchase.
     */
    public void requestKtExchange(Context context, OfferData offerData, int prodNo) {

        loading.setValue(true);

        StringRequest request = new StringRequest(
                1,
                "https://sdkapi.vendor.example/new/api/product/kt_exchange.pin",
                response -> onKtExchangeResponse(context, response),
                error -> onKtExchangeError(context, error)
        ) {

            @Override
            protected Map<String, String> getParams() {

                return offerData.buildCpParams(prodNo);
            }

        };
        requestQueue.add(request);
    }

    private void onKtExchangeResponse(Context context, String response) {

        loading.setValue(false);

        parsePinDetail(context, response);
    }

    private void onKtExchangeError(Context context, RequestException error) {

        loading.setValue(false);

        resultEvent.postValue(new OfferError(context, OfferError.NETWORK_ERROR));
    }

    /**
     * offerData and couponItem are captured by the success lambda and passed to
     * parseOfferwallPage. That method edits offerData's display settings and puts couponItem first
     * in the page's coupon list. A null couponItem is accepted and leaves that slot out.
     */
    public void requestTotalPointProductList(Context context, OfferData offerData, Coupon couponItem) {

        loading.setValue(true);

        StringRequest request = new StringRequest(
                1,
                "https://sdkapi.vendor.example/new/api/product/offer_total_point_prod_list.pin",
                response -> onTotalPointProductListResponse(context, offerData, couponItem, response),
                error -> onTotalPointProductListError(context, error)
        ) {

            @Override
            protected Map<String, String> getParams() {

                return offerData.buildAuthParams();
            }

        };
        requestQueue.add(request);
    }

    private void onTotalPointProductListResponse(Context context, OfferData offerData, Coupon couponItem, String response) {

        loading.setValue(false);

        parseOfferwallPage(context, response, offerData, couponItem);
    }

    private void onTotalPointProductListError(Context context, RequestException error) {

        loading.setValue(false);

        resultEvent.postValue(new OfferError(context, OfferError.NETWORK_ERROR));
    }

    /**
     * Builds a placeholder Coupon with -1 as both coupon number and minus point, an empty image,
     * and brand and name taken from string resources; the product type is left unset. Passed as
     * couponItem to requestTotalPointProductList, it becomes the first coupon of the page.
     */
    public Coupon createDefaultCoupon(Context context) {

        Coupon couponItem = new Coupon();

        couponItem.setCouponNo(-1);               //상품 순번
        couponItem.setBrand(context.getString(R.string.eltetec_offerwall_title));
        couponItem.setName(context.getString(R.string.eltetec_offerwall_ticket_coupon_item_title));         //상품명
        couponItem.setImage("");
        couponItem.setMinusPoint(-1);    //차감포인트

        return couponItem;
    }

    /**
     * On a zero code a page is always posted, even if everything after code fails to parse. In
     * that case it holds only couponItem, if one was given, and a total of 0, and setBanners is
     * never called.
     */
    private void parseOfferwallPage(Context context, String response, OfferData offerData, Coupon couponItem) {

        try {

            AppLog.debug(TAG, response);

            JSONObject jsonObject = new JSONObject(response);
            String msg;
            int code = jsonObject.getInt("code");

            if (code == 0) {

                OfferwallPage offerwallPage = new OfferwallPage();
                offerwallPage.setCoupons(new ArrayList<>());

                if (couponItem != null) {

                    offerwallPage.getCoupons().add(couponItem);
                }

                int pointTotal = 0;

                try {

                    // The settings returned by getViewInfo are changed here, and only when they
                    // are unset. A title the host set before the request therefore stays, and so
                    // does a color other than 0 or DEFAULT_COLOR.
                    DisplaySettings displaySettings = offerData.getViewInfo();

                    if (TextUtils.isEmpty(displaySettings.getTitle())) {

                        // An empty top_title falls back to the offerwall title resource. A missing
                        // top_title key throws, which ends the inner block before color, point
                        // unit, total and coupons are read.
                        String topTitle = TextUtils.isEmpty(jsonObject.getString("top_title")) ? context.getString(R.string.eltetec_offerwall_title) : jsonObject.getString("top_title");
                        displaySettings.setTitle(topTitle);
                    }
                    // no color set yet, or still the default one: take the server's
                    if (displaySettings.getColor() == 0 || displaySettings.getColor() == ColorFlags.DEFAULT_COLOR) {

                        displaySettings.setColor(jsonObject.getString("color_flag"));
                    }

                    displaySettings.setPointUnit(jsonObject.getString("point_unit"));

                    // Read after the display settings, so a missing point_unit leaves pointTotal
                    // at 0 even when total_point is present.
                    pointTotal = jsonObject.getInt("total_point");

                    JSONArray jArrCoupon = jsonObject.getJSONArray("item_list");
                    // Server coupons are appended after couponItem; with couponItem set and two
                    // entries in item_list, the page holds three coupons, the caller's first. A
                    // bad entry stops the loop, and banners are then not parsed at all.
                    for (int i = 0, size = jArrCoupon.length(); i < size; i++) {
                        JSONObject item = jArrCoupon.getJSONObject(i);

                        Coupon coupon = new Coupon();
                        coupon.setCouponNo(item.getInt("cp_no"));
                        coupon.setProductType(item.getInt("prod_type"));
                        coupon.setBrand(item.getString("p_brand"));
                        coupon.setName(item.getString("p_name"));
                        coupon.setImage(item.getString("p_img"));
                        coupon.setMinusPoint(item.getInt("minus_point"));

                        offerwallPage.getCoupons().add(coupon);
                    }

                    // Banners have their own catch: a failure replaces the list with null,
                    // dropping banners already added, and parsing still goes on to the big banner.
                    try {

                        offerwallPage.setBanners(new ArrayList<>());

                        JSONArray jArrBanner = jsonObject.getJSONArray("banner_item_list");
                        for (int i = 0, size = jArrBanner.length(); i < size; i++) {
                            JSONObject item = jArrBanner.getJSONObject(i);

                            BannerItem bannerItem = new BannerItem();
                            bannerItem.setAppKey(item.getString("appkey"));
                            bannerItem.setLandingUrl(item.getString("landing_url"));
                            bannerItem.setBannerImage(item.getString("banner_img"));
                            // Only the value 1 marks an outside link; any other number gives
                            // false.
                            bannerItem.setOutLink(item.getInt("is_out_link") == 1);

                            offerwallPage.getBanners().add(bannerItem);
                        }
                    } catch (JSONException e) {
                        offerwallPage.setBanners(null);
                        e.printStackTrace();
                    }

                    try {

                        // The image is set before the URL, so a reply with bigbanner_img but no
                        // bigbanner_url keeps the image and leaves the URL unset.
                        offerwallPage.setBigBannerImage(jsonObject.getString("bigbanner_img"));
                        offerwallPage.setBigBannerUrl(jsonObject.getString("bigbanner_url"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Set outside the inner try, so the page carries whatever total was reached: 0 if
                // total_point was never read.
                offerwallPage.setTotalPoint(pointTotal);

                // "this." is required here because the local page shadows the field of the same
                // name.
                this.offerwallPage.postValue(offerwallPage);
            } else {

                msg = jsonObject.getString("msg");
                resultEvent.postValue(new OfferError(OfferError.SERVER_ERROR, msg));

            }
        } catch (JSONException e) {
            e.printStackTrace();

            resultEvent.postValue(new OfferError(context, OfferError.JSON_ERROR));
        }

    }

    /**
     * Same shape as parsePinList, but it builds Coupon values for couponItems. A bad entry stops
     * the loop while earlier entries are still posted, and a missing item_list posts an empty
     * list.
     */
    private void parseCouponList(Context context, String response) {

        try {

            AppLog.debug(TAG, response);

            JSONObject jsonObject = new JSONObject(response);
            String msg;
            int code = jsonObject.getInt("code");

            if (code == 0) {

                ArrayList<Coupon> coupons = new ArrayList<>();
                try {
                    JSONArray jArrItemList = jsonObject.getJSONArray("item_list");
                    for (int i = 0, size = jArrItemList.length(); i < size; i++) {
                        JSONObject item = jArrItemList.getJSONObject(i);

                        Coupon coupon = new Coupon();
                        coupon.setCouponNo(item.getInt("cp_no"));
                        coupon.setProductType(item.getInt("prod_type"));
                        coupon.setBrand(item.getString("p_brand"));
                        coupon.setName(item.getString("p_name"));
                        coupon.setImage(item.getString("p_img"));
                        coupon.setMinusPoint(item.getInt("minus_point"));

                        coupons.add(coupon);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                couponItems.postValue(coupons);
            } else {

                msg = jsonObject.getString("msg");
                resultEvent.postValue(new OfferError(OfferError.SERVER_ERROR, msg));

            }
        } catch (JSONException e) {
            e.printStackTrace();

            resultEvent.postValue(new OfferError(context, OfferError.JSON_ERROR));

        }

    }

    public LiveData<List<Coupon>> getCouponItems() {

        return couponItems;
    }

    public LiveData<CouponBoxItem> getPinDetail() {

        return pinDetail;
    }

    public LiveData<Coupon> getProductDetail() {

        return productDetail;
    }

    public LiveData<PointHistory> getPointHistory() {

        return pointHistory;
    }

    public LiveData<OfferwallPage> getOfferwallPage() {

        return offerwallPage;
    }

    public LiveData<Integer> getTotalPoint() {

        return totalPoint;
    }

    /**
     * Because only true is ever posted, each successful check delivers a fresh true, and failures
     * arrive on getResultEvent instead.
     */
    public LiveData<Boolean> getSmsAuthSuccess() {

        return smsAuthSuccess;
    }

    public LiveData<Boolean> getSmsSendSuccess() {

        return smsSendSuccess;
    }

    public LiveData<List<CouponBoxItem>> getPinList() {

        return pinList;
    }

    /**
     * One stream for errors of every request type; an OfferError built here does not record which
     * request failed.
     */
    public LiveData<OfferError> getResultEvent() {

        return resultEvent;
    }

    /**
     * Reflects the latest start or finish of any request, not how many requests are pending.
     */
    public LiveData<Boolean> getLoading() {

        return loading;
    }

    @Override
    protected void onCleared() {
        // No request is cancelled here, so a reply that arrives after clearing still runs its
        // callback and posts to these fields.
        super.onCleared();
        // The queue from RequestQueueHolder is shared by the whole process, so it keeps running
        // for the other screens.
    }

}
