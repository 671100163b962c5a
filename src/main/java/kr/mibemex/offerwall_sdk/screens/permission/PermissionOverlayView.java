/*
 * Shows a permission overlay on behalf of a host view. show registers a PermissionResultReceiver
 * and launches PermissionActivity. When the result arrives, the receiver either calls dismiss or
 * calls inflate to place a layout with a button that opens the app settings, then notifies the
 * listener. unregisterAndDismiss releases the receiver and removes the layout; the receiver and
 * the layout fields are the state shared across these calls.
 */
package kr.mibemex.offerwall_sdk.screens.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kr.mibemex.offerwall_sdk.IveOfferwallStyle;
import kr.mibemex.offerwall_sdk.PermissionConstants;
import kr.mibemex.offerwall_sdk.R;
import kr.mibemex.offerwall_sdk.util.ButtonStyler;
import kr.mibemex.offerwall_sdk.util.PermissionUtils;
import kr.mibemex.offerwall_sdk.util.ResourceUtils;

/**
 * 퍼미션 체크 화면
 */
public class PermissionOverlayView implements View.OnClickListener {

    /**
     * Root of the inflated overlay; null until inflate runs and again after dismiss.
     */
    private LinearLayout layout;
    private Button settingsButton;

    /**
     * Package-private so PermissionResultReceiver can call it directly; it stays null if show
     * returned early.
     */
    PermissionOverlayListener listener;
    /**
     * Created in show and released only through unregisterAndDismiss.
     */
    private BroadcastReceiver resultReceiver;

    public interface PermissionOverlayListener {
        void onPermissionGranted();
        void onPermissionDenied();
    }

    /**
     * Passing the container as root attaches the layout to it, so the overlay becomes visible
     * immediately. The button colors come from the configured offerwall style.
     */
    void inflate(ViewGroup container) {
        final Context context = container.getContext();
        final View view = LayoutInflater.from(context).inflate(R.layout.kr_mibemex_offerwall_sdk_layout_permission, container);
        layout = (LinearLayout) view.findViewById(R.id.permission_layout);

        settingsButton = (Button) view.findViewById(R.id.goto_app_setting_button);
        settingsButton.setOnClickListener(this);

        final int textColor = ResourceUtils.getStyleColor(context, IveOfferwallStyle.Color.BUTTON_TEXT);
        final int bgColor = ResourceUtils.getStyleColor(context, IveOfferwallStyle.Color.BUTTON_BG);
        ButtonStyler.apply(settingsButton, textColor, bgColor);
    }

    private void startPermissionActivity(Context context) {
        Intent intent = new Intent(context, PermissionActivity.class);
        ContextCompat.startActivity(context, intent, null);
    }

    /**
     * Detaches the layout only if it is still inside a ViewGroup; the fields are cleared either
     * way, so later calls do nothing.
     */
    public void dismiss() {
        if (layout != null) {
            ViewParent parent = layout.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(layout);
            }
        }
        layout = null;
        settingsButton = null;
    }

    /**
     * The view is used only for its context; with a null view the receiver is not unregistered,
     * but the overlay is still removed.
     */
    public void unregisterAndDismiss(View view) {
        if (view != null && resultReceiver != null) {
            LocalBroadcastManager.getInstance(view.getContext()).unregisterReceiver(resultReceiver);
        }
        dismiss();
    }

    public void show(View view, final PermissionOverlayListener listener) {
        final Context context = view.getContext();

        // When permissions are already held, no listener is stored, no receiver is registered and
        // neither listener callback is called.
        if (hasPermissions(context)) {
            return;
        }

        this.listener = listener;

        // A view that is not a ViewGroup has nowhere to place the overlay, so nothing further
        // happens. The receiver is registered before the activity starts so that an immediate
        // broadcast is not missed.
        if (view instanceof ViewGroup) {
            final ViewGroup container = (ViewGroup) view;
            resultReceiver = new PermissionResultReceiver(this, container);
            LocalBroadcastManager.getInstance(container.getContext()).registerReceiver(resultReceiver, new IntentFilter("kr.mibemex.action.permission_check"));
            startPermissionActivity(context);
        }
    }

    public boolean hasPermissions(Context context) {
        return PermissionUtils.hasPermissions(context, PermissionConstants.permissions);
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view are ignored.
        if (view == settingsButton) {
            PermissionUtils.openAppSettings(view.getContext());
        }
    }
}
