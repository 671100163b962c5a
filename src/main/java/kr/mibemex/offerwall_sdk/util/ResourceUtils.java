/*
 * Keeps the SDK's settings in one private SharedPreferences file. The file is always opened
 * through the application context, so any Context gives the same file. A missing string reads as
 * an empty string and a missing color as 0.
 */
package kr.mibemex.offerwall_sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 설정(SharedPreferences) 읽기/쓰기: 사용자 정보, 스타일 색상, 리스트 유형
 */
public class ResourceUtils {

    public static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("kr.mibemex.offerwall_sdk", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        // Each call opens a new editor, so changes take effect only after apply or commit on that
        // editor.
        return getPreferences(context).edit();
    }

    public static String getPreference(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    /** IveOfferwall.setStyle 이 저장한 색상값 */
    public static int getStyleColor(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }
}
