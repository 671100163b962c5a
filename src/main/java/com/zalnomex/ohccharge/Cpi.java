package com.zalnomex.ohccharge;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether an offer's app (CPI) is on the device.
 */
public class Cpi {
    public boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
