/*
 * Starts the user's participation in one ad. On a device that is not an emulator, it either opens
 * the ad's direct URL at once or posts a join request and opens the URL the server sends back. The
 * class is its own API callback, so join() sends the request and onIveApiSuccess or onIveApiFail
 * carries the flow on, recording an AdEvent in AdStore or the rewarded ad index in SdkSettings.
 * The joined flag, which only openUrl sets, gates resumeAfterJoin and dismissProgress, and the
 * host calls these later. setListener must be called before those calls for onJoined or
 * onJoinedWithReward to reach anyone.
 */
package kr.mibemex.offerwall_sdk.screens.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Calendar;

import kr.mibemex.offerwall_sdk.R;
import kr.mibemex.offerwall_sdk.network.ApiClient;
import kr.mibemex.offerwall_sdk.network.ApiRequest;
import kr.mibemex.offerwall_sdk.network.ApiResponse;
import kr.mibemex.offerwall_sdk.network.ApiCallback;
import kr.mibemex.offerwall_sdk.model.Ad;
import kr.mibemex.offerwall_sdk.model.AdEvent;
import kr.mibemex.offerwall_sdk.model.AdStore;
import kr.mibemex.offerwall_sdk.model.SdkSettings;
import kr.mibemex.offerwall_sdk.util.ConnectionUtils;
import kr.mibemex.offerwall_sdk.device.DeviceInfo;
import kr.mibemex.offerwall_sdk.util.Dialogs;
import kr.mibemex.offerwall_sdk.util.Logger;

/**
 * 광고 참여 처리
 */
public class AdJoiner implements ApiCallback.Listener {

    private Context context;
    private Ad ad;

    /**
     * Set only in openUrl, after startActivity returns, and never reset here, so once true it
     * stays true for this instance.
     */
    private boolean joined = false;
    /**
     * Taken from the server's "rewarded" field. On the direct-URL path no request is sent, so it
     * keeps its current value.
     */
    private boolean rewarded = false;
    private Listener listener;

    public AdJoiner(Context context, Ad ad) {
        this.context = context;
        this.ad = ad;
    }

    /**
     * Marks the ad as joined only after startActivity returns, so if no activity can handle the
     * URL joined stays false; the progress is then hidden and the user told.
     */
    private void openUrl(String url) {
        Logger.debug("AdJoiner", url);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(intent);
            joined = true;
        } catch (ActivityNotFoundException e) {
            Dialogs.hideProgress();
            Dialogs.showAlert(context,
                    R.string.kr_mibemex_offerwall_sdk_alert_no_app,
                    R.string.kr_mibemex_offerwall_sdk_ok);
        }
    }

    /**
     * Called only from the click handler of the dialog built for a -104 join failure.
     */
    final void notifyJoined() {

        if (listener != null) {
            listener.onJoined(ad);
        }
    }

    private void notifyJoinedWithReward() {

        if (listener != null) {
            listener.onJoinedWithReward(ad, rewarded);
        }
    }

    /**
     * Checks run in order: emulator, then already installed, then direct URL against server
     * request. A progress dialog is shown only on the server path.
     */
    public void join() {

        if (ConnectionUtils.isEmulator(context)) {

            Dialogs.showAlert(context,
                    R.string.kr_mibemex_offerwall_sdk_cannot_run_in_emulator,
                    R.string.kr_mibemex_offerwall_sdk_ok);

        } else {

            String directUrl = ad.getDirectUrl();

            // The installed-package check applies only when the ad type is 1. Other types go
            // straight on to the URL step.
            if (ad.getAdType() == 1 && DeviceInfo.isInstalled(context, ad.getPackageName())) {
                Dialogs.showAlert(context,
                        R.string.kr_mibemex_offerwall_sdk_alert_already_installed,
                        R.string.kr_mibemex_offerwall_sdk_ok);
            } else {

                // A null or empty direct URL means the launch URL must come from the server.
                if (TextUtils.isEmpty(directUrl)) {

                    Dialogs.showProgress(context);

                    ApiRequest req = new ApiRequest.Builder("/sdk/ad/join", ApiRequest.HttpMethod.POST)
                            .addParam("appcode", SdkSettings.getInstance().getAppCode(context))
                            .addParam("uid", SdkSettings.getInstance().getUserId(context))
                            .addParam("ads_idx", ad.getAdsIdx())
                            .addParam("dvc", SdkSettings.getInstance().getDeviceModel())
                            .addParam("carrier", DeviceInfo.getCarrier(context))
                            .addParam("network", DeviceInfo.getNetworkType(context))
                            .build();
                    ApiClient client = new ApiClient(context);
                    // Passing this sends the response to onIveApiSuccess or onIveApiFail below,
                    // where the join flow continues.
                    client.send(req, this);

                } else {
                    // On this path no progress dialog is shown and no AdEvent or rewarded index is
                    // recorded.
                    openUrl(directUrl);
                }
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Reports only when openUrl actually launched an activity, so an alert, an error or a failed
     * launch produces no onJoinedWithReward.
     */
    public void resumeAfterJoin() {

        if (joined) {
            notifyJoinedWithReward();
        }
    }

    /**
     * While joined is false the progress dialog stays up. Failure handlers and openUrl's own catch
     * hide it on their paths.
     */
    public void dismissProgress() {

        if (joined) {
            Dialogs.hideProgress();
        }
    }

    @Override
    public void onIveApiFail(ApiRequest request, ApiResponse response) {

        // The progress dialog is hidden first, whatever the failure.
        Dialogs.hideProgress();

        if (response.hasResultCode()) {

            // A null listener gives the error dialog no click action. Only the -104 join case
            // supplies one.
            Dialogs.Listener listener = null;

            // -104 응답이면 참여 완료로 기록
            if ("/sdk/ad/join".equals(request.getPath()) && "-104".equals(response.code)) {

                // Load runs before add so the entries already stored are kept when the store is
                // saved back. The event is stamped with the current time and the status
                // COMPLETE_SUCCESS.
                AdEvent e = new AdEvent(ad.getAdsIdx(), ad.getTitle(), ad.getPackageName(), ad.getAdType(),
                        Calendar.getInstance().getTimeInMillis(), AdEvent.CompleteStatus.COMPLETE_SUCCESS);
                AdStore store = new AdStore();
                store.load(context);
                store.add(e);
                store.save(context);

                listener = new Dialogs.Listener() {

                    @Override
                    public void onClick() {
                        notifyJoined();
                    }
                };
            }

            Dialogs.showApiError(context, response.code, response.message, R.string.kr_mibemex_offerwall_sdk_ok, listener);


        } else {

            Dialogs.showAlert(context,
                    R.string.kr_mibemex_offerwall_sdk_alert_server_error,
                    R.string.kr_mibemex_offerwall_sdk_ok);
        }
    }

    @Override
    public void onIveApiSuccess(ApiRequest request, ApiResponse response) {

        // Responses for any other path are ignored.
        if ("/sdk/ad/join".equals(request.getPath())) {

            String url = response.getString("url");
            // Assigned before the URL check, so even a response with an empty URL updates the flag
            // that resumeAfterJoin would later report.
            rewarded = response.getBoolean("rewarded");

            // With no URL the progress dialog is hidden and a generic error is shown. openUrl is
            // not called, so joined stays false.
            if (TextUtils.isEmpty(url)) {

                Dialogs.hideProgress();
                Dialogs.showError(context, null);

            } else {

                // An unrewarded join is stored as a JOIN event, while a rewarded one only adds the
                // ad index to SdkSettings. Both records are written before the launch, so they
                // remain even if no app can open the URL.
                if (!rewarded) {

                    AdEvent e = new AdEvent(ad.getAdsIdx(), ad.getTitle(), ad.getPackageName(), ad.getAdType(),
                            Calendar.getInstance().getTimeInMillis(), AdEvent.CompleteStatus.JOIN);

                    AdStore store = new AdStore();
                    store.load(context);
                    store.add(e);
                    store.save(context);

                } else {
                    SdkSettings.getInstance().addRewardedAd(ad.getAdsIdx());
                }

                // On success the progress dialog is left up; dismissProgress hides it later
                // because joined is now true.
                openUrl(url);
            }
        }
    }

    /**
     * 광고 참여 Listener
     */
    public interface Listener {

        /**
         * 광고 참여 완료
         *
         * @param ad 광고 객체
         */
        void onJoined(Ad ad);

        /**
         * 광고 참여 후 복귀
         *
         * @param ad 광고 객체
         * @param rewarded 보상 지급 여부
         */
        void onJoinedWithReward(Ad ad, boolean rewarded);
    }
}
