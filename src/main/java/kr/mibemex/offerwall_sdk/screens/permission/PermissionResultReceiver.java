/*
 * Receives the broadcast sent by PermissionActivity and acts on it through the owning
 * PermissionOverlayView. On a grant it removes the overlay; on a refusal it inflates the overlay
 * into the stored container. In both cases it then calls the matching listener method.
 */
package kr.mibemex.offerwall_sdk.screens.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

class PermissionResultReceiver extends BroadcastReceiver {
    final ViewGroup container;
    final PermissionOverlayView permissionView;

    PermissionResultReceiver(
            final PermissionOverlayView permissionView,
            final ViewGroup container) {
        this.permissionView = permissionView;
        this.container = container;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra defaults to false, so an unexpected broadcast is handled like a refusal.
        boolean hasPermission = intent.getBooleanExtra("bundle_key_permission_granted", false);
        if (hasPermission) {
            permissionView.dismiss();
            if (permissionView.listener != null) permissionView.listener.onPermissionGranted();
        } else {
            permissionView.inflate(container);
            if (permissionView.listener != null) permissionView.listener.onPermissionDenied();
        }
    }
}
