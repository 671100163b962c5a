/*
 * Builds one Retrofit client with Gson conversion for the ad server and exposes its service
 * interface. getInstance creates it on the first call under the class lock, so concurrent callers
 * share one instance. Callbacks for calls made through the service are delivered by posting to a
 * main-looper handler.
 */
package com.brabelor.http;

import android.os.Handler;
import android.os.Looper;

import com.brabelor.http.api.AdSyncApiService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Adsync API 클라이언트 (Retrofit)
 */
public class HttpManager {

    private static final String BASE_URL = "https://adsync-api.example/";

    private static HttpManager sInstance;

    private final AdSyncApiService mApiService;

    private HttpManager() {
        final Handler handler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                // 응답 콜백은 화면을 다루므로 메인 스레드에서 받는다
                .callbackExecutor(handler::post)
                .build();
        mApiService = retrofit.create(AdSyncApiService.class);
    }

    public static synchronized HttpManager getInstance() {
        if (sInstance == null) {
            sInstance = new HttpManager();
        }
        return sInstance;
    }

    public AdSyncApiService getApiService() {
        return mApiService;
    }
}
