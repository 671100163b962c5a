/*
 * Reacts to the broadcast for a newly installed package and starts AdJoinService with that
 * package's name.
 */
package kr.mibemex.offerwall_sdk.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 앱 설치(PACKAGE_ADDED) 시 AdJoinService 로 설치 완료 처리를 요청
 */
public class PackageAddedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Updates of an existing app (EXTRA_REPLACING true) and intents without data are ignored,
        // so only fresh installs are passed on.
        if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || intent.getData() == null
                || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        Intent service = new Intent(context, AdJoinService.class);
        // The data URI looks like "package:com.example.app", and its scheme-specific part is the
        // bare package name.
        service.putExtra("bundle_key_package_name", intent.getData().getSchemeSpecificPart());
        context.startService(service);
    }
}
