/*
 * Thin wrappers over android.util.Log; every message goes through String.valueOf, so a null
 * message is logged as the text null.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.util.Log;

public class LogUtil {
    /**
     * Used only by the one-argument d, which has no tag of its own.
     */
    private static final String TAG = "Account";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
