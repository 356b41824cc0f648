package com.lenovo.lsf.lenovoid;

import android.content.Context;

import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.pop.analytics.AnalyticsDataHelper;

/**
 * The game's entry to the SDK.
 */
public class LenovoIDApi {
    /**
     * Signs the player in, with the SDK's screens where needed, and reports the ticket for the
     * realm, or a failure, to the listener. The context is the game's activity; its manifest
     * declares the game's app id (meta-data lenovo.open.appid).
     */
    public static void getStData(Context context, String rid, OnAuthenListener listener) {
        ConfigManager.getInstance().init(context);
        AnalyticsDataHelper.initAnalyticsTracker(context);
        UserAuthManager.getInstance().getStData(context, rid, listener);
    }
}
