package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class PermissionCheckUntil {
    /**
     * Compares the manufacturer string only, ignoring case; the system version is not checked.
     */
    public static boolean isMIUI() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** 0 when the app may draw over other apps, 1 when it may not. */
    public static int checkSystemAlterWindow(Context context) {
        // Settings.canDrawOverlays requires API level 23 or later.
        return Settings.canDrawOverlays(context) ? 0 : 1;
    }
}
