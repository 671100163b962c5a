/*
 * Static device checks: whether an active network is connected, and whether build properties match
 * values typical of emulator images.
 */
package kr.mibemex.offerwall_sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * 네트워크 연결, 에뮬레이터 여부 확인
 */
public class ConnectionUtils {

    public static boolean isDisconnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No ConnectivityManager, no active network, or a network that is not connected all count
        // as disconnected.
        return info == null || !info.isConnected();
    }

    /**
     * 빌드 정보가 에뮬레이터(SDK 이미지, Genymotion 등)의 값이면 true
     */
    public static boolean isEmulator(Context context) {
        // The context is not used. A single match is enough, except the last test, which needs
        // both brand and device to start with "generic".
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }
}
