/*
 * Listener that ApiClient.send calls on the main thread with the request and its response:
 * onIveApiSuccess when the result code is "S", onIveApiFail otherwise.
 */
package kr.mibemex.offerwall_sdk.network;

/**
 * API 호출 결과 Callback
 */
public class ApiCallback {

    public interface Listener {
        void onIveApiFail(ApiRequest request, ApiResponse response);

        void onIveApiSuccess(ApiRequest request, ApiResponse response);
    }
}
