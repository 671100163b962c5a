/*
 * Asks for the runtime permissions in PermissionConstants.permissions and reports the outcome as a
 * local broadcast that PermissionResultReceiver picks up. If every permission is already held,
 * onCreate broadcasts success at once. Otherwise it requests the permissions with request code 1.
 * onRequestPermissionsResult then broadcasts whether all were granted and closes the activity.
 */
package kr.mibemex.offerwall_sdk.screens.permission;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kr.mibemex.offerwall_sdk.PermissionConstants;
import kr.mibemex.offerwall_sdk.R;
import kr.mibemex.offerwall_sdk.util.Logger;
import kr.mibemex.offerwall_sdk.util.PermissionUtils;

/**
 * Transparent bridge that asks for the runtime permissions and reports the outcome over a local
 * broadcast on "kr.mibemex.action.permission_check".
 */
public class PermissionActivity extends AppCompatActivity {

    /**
     * The action string and extra key must match the IntentFilter registered in
     * PermissionOverlayView.show and the key read by PermissionResultReceiver, or the result is
     * never delivered.
     */
    private void broadcastResult(boolean granted) {
        Intent data = new Intent("kr.mibemex.action.permission_check");
        data.putExtra("bundle_key_permission_granted", granted);
        LocalBroadcastManager.getInstance(this).sendBroadcast(data);
    }

    /**
     * Stops at the first entry that is not PERMISSION_GRANTED, so {GRANTED, DENIED} gives false.
     * An empty array gives true.
     */
    private boolean allGranted(int[] grants) {
        boolean allGranted = true;
        for (int grantResult : grants) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        return allGranted;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (PermissionUtils.hasPermissions(this, PermissionConstants.permissions)) {
            broadcastResult(true);
        } else {
            // request code 1 is checked in onRequestPermissionsResult
            PermissionUtils.requestPermissions(this,
                    PermissionConstants.permissions,
                    1,
                    R.string.kr_mibemex_offerwall_sdk_request_permission);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.info("PermissionActivity", "onRequestPermissionResult() requestCode = " + requestCode);

        // Only the request made in onCreate is handled; for any other code nothing is broadcast
        // and the activity stays open.
        if (requestCode != 1) {
            return;
        }

        boolean allGranted = allGranted(grantResults);
        // The broadcast is sent before finish, so the listener learns the result while this
        // activity is still closing.
        broadcastResult(allGranted);
        finish();
    }
}
