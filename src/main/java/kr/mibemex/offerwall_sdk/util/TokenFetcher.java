/*
 * Gives each install one lasting token. The first fetch makes a random UUID and stores it, and
 * every later fetch reads the same value back.
 */
package kr.mibemex.offerwall_sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * 설치 토큰 조회: 처음 한 번 만들어 저장하고, 결과는 메인 스레드로 전달
 */
public class TokenFetcher {

    public interface TokenListener {
        void onTokenFetched(String token);
    }

    public void fetch(Context context, final TokenListener listener) {
        String token = ResourceUtils.getPreference(context, "pref_key_install_token");
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString();
            ResourceUtils.getEditor(context).putString("pref_key_install_token", token).apply();
        }
        final String fetched = token;
        // Posting instead of calling directly runs the listener on the main thread and never
        // before fetch returns, even when fetch itself is called on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onTokenFetched(fetched);
            }
        });
    }
}
