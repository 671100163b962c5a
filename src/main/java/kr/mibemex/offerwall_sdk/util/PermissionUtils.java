/*
 * Helpers for runtime permissions: check that every permission in an array is granted, request
 * them with one toast when the system says a rationale should be shown, and open this app's system
 * settings page.
 */
package kr.mibemex.offerwall_sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 런타임 퍼미션 확인, 요청, 앱 설정 화면 열기
 */
public class PermissionUtils {

    /**
     * Stops at the first permission not granted; an empty array returns true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 전에 거절한 퍼미션이면 요청 이유(rationaleStringRes)를 먼저 보여줌
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode, int rationaleStringRes) {
        // Shows at most one toast per call, even when several permissions need a rationale. The
        // request is made either way, and the result comes back to the activity with requestCode.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                Toast.makeText(activity, rationaleStringRes, Toast.LENGTH_LONG).show();
                break;
            }
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets a context that is not an activity start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
