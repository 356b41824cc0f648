package com.lenovo.lsf.lenovoid;

import android.content.Context;

import com.lenovo.lsf.lenovoid.server.UserInfo;
import com.lenovo.lsf.lenovoid.ui.RealAuthDialog;
import com.lenovo.lsf.lenovoid.userauth.SsoSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.UserAuthHelper;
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
        // Config is set up from the game's context before the sign-in flow starts.
        ConfigManager.getInstance().init(context);
        AnalyticsDataHelper.initAnalyticsTracker(context);
        UserAuthManager.getInstance().getStData(context, rid, listener);
    }

    /** The user id of the ticket; a null or "USS..." userId means it has none. */
    public static UserInfo getUserId(Context context, String st, String rid) {
        // With SSO only userId is filled; token and error stay null.
        if (ConfigManager.getInstance().isCanSSO()) {
            UserInfo info = new UserInfo();
            info.userId = SsoSingleUserAuth.getUserId(context, st, rid);
            return info;
        }
        UserInfo info = UserAuthHelper.getAuthInfo(context, st, rid);
        // Never returns null; an empty UserInfo has a null userId, which means no user.
        return info == null ? new UserInfo() : info;
    }

    /**
     * Shows the real-name form (name and id number) over the context's activity and sends it; a
     * forced form cannot be dismissed. The listener, when given, hears the accepted entry.
     */
    public static void doRegistRealAuth(Context context, String st, String rid, boolean force,
            OnAuthenListener listener) {
        // A new dialog for every call.
        new RealAuthDialog(context, st, rid, force, listener).show();
    }
}
