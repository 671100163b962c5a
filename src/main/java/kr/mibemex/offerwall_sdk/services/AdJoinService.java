/*
 * Confirms an install-type ad with the server after an app package event and records the outcome.
 * It runs on the IntentService worker thread, one intent at a time, so the blocking network call
 * here is allowed. It loads the stored ad events, finds the event for the package and skips it if
 * it is not type 1, is already resolved, or the device is offline. It then posts to
 * /sdk/ad/complete, maps the response code to a completion status, saves the store and broadcasts
 * the raw code.
 */
package kr.mibemex.offerwall_sdk.services;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kr.mibemex.offerwall_sdk.model.AdEvent;
import kr.mibemex.offerwall_sdk.model.AdStore;
import kr.mibemex.offerwall_sdk.device.DeviceInfo;
import kr.mibemex.offerwall_sdk.util.ConnectionUtils;
import kr.mibemex.offerwall_sdk.util.Logger;
import kr.mibemex.offerwall_sdk.network.ApiClient;
import kr.mibemex.offerwall_sdk.network.ApiRequest;
import kr.mibemex.offerwall_sdk.network.ApiResponse;

/**
 * 광고참여 처리를 하는 서비스
 * 광고 설치 확인 API호출(/sdk/ad/complete)
 */
public class AdJoinService extends IntentService {
    public AdJoinService() {
        super("AdJoinService");
    }

    private void broadcastAdComplete(String adIdx, String completeStatus) {
        Intent data = new Intent("kr.mibemex.action.ad_complete");
        data.putExtra("bundle_key_ad_index", adIdx);
        data.putExtra("bundle_key_ad_complete_status", completeStatus);
        LocalBroadcastManager.getInstance(this).sendBroadcast(data);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String packageName = intent.getStringExtra("bundle_key_package_name");
        final AdStore adStore = new AdStore();
        adStore.load(this);
        // A fresh AdStore is loaded for each intent, so this sees whatever an earlier intent
        // saved.
        final AdEvent adEvent = adStore.findByPackageName(packageName);

        if (adEvent == null) {
            return;
        }

        // Only install-type ads (type 1) are confirmed.
        if (adEvent.getAdType() != 1) {
            return;
        }

        // Events already marked success or fail are not sent again. AFF_NO_RESPONSE is not in this
        // check, so such events are retried.
        if (adEvent.getCompleteStatus() == AdEvent.CompleteStatus.COMPLETE_SUCCESS || adEvent.getCompleteStatus() == AdEvent.CompleteStatus.COMPLETE_FAIL) {
            return;
        }

        final String adIndex = adEvent.getAdIndex();

        // 네트워크 연결되어 있는지 확인
        if (ConnectionUtils.isDisconnected(this)) {
            return;
        }

        final ApiClient apiClient = new ApiClient(this);

        final ApiRequest apiRequest = new ApiRequest.Builder("/sdk/ad/complete", ApiRequest.HttpMethod.POST)
                .addParam("appcode", DeviceInfo.getInstance().getAppCode(this))
                .addParam("ads_idx", adIndex)
                .addParam("dvc", DeviceInfo.getInstance().getDeviceId())
                .build();

        final ApiResponse apiResponse = apiClient.execute(apiRequest);
        Logger.debug("AdJoinService", apiResponse.toString());

        // 광고 참여 실패처리.
        if (!"S".equals(apiResponse.code)) {
            if ("-400".equals(apiResponse.code)) {
                adEvent.setCompleteStatus(AdEvent.CompleteStatus.AFF_NO_RESPONSE);
            } else if (!"-104".equals(apiResponse.code)) {
                adEvent.setCompleteStatus(AdEvent.CompleteStatus.COMPLETE_FAIL);
            } else {
                adEvent.setCompleteStatus(AdEvent.CompleteStatus.COMPLETE_SUCCESS);
            }
        } else {
            adEvent.setCompleteStatus(AdEvent.CompleteStatus.COMPLETE_SUCCESS);
        }
        // Saving the new status lets the check above skip this event on the next intent.
        adStore.save(this);

        // Listeners receive the server's response code, not the mapped CompleteStatus.
        broadcastAdComplete(adIndex, apiResponse.code);

    }
}
