/*
 * Requests an auth token on a background thread. run may first invalidate the cached token. It
 * then adds the caller's package name, configured app name, source and refresh flag to the
 * caller's Bundle. Next it asks AccountManager for a token on the first account of the app's type.
 * The answer arrives later in AuthTokenCallback, which reads this thread's fields; an exception
 * before that point reports failure to the listener at once.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.pop.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

/**
 * 异步获取ST线程类
 * 
 */
class AuthTokenThread extends Thread {

    final boolean forceRefresh;

    final Context context;

    final String authTokenType;

    /**
     * Owned by the caller; run writes the request extras into it, so a null Bundle ends in the
     * catch below.
     */
    final Bundle params;

    final OnAuthenListener listener;

    AuthTokenThread(boolean forceRefresh, Context context, String authTokenType, Bundle params, OnAuthenListener listener) {
        super();
        this.forceRefresh = forceRefresh;
        this.context = context;
        this.authTokenType = authTokenType;
        this.params = params;
        this.listener = listener;
    }

    public void run() {
        try {
            if (forceRefresh) {
                // Uses a blocking AccountManager call, which is why it happens here rather than on
                // the calling thread.
                UserAuthHelper.clearAuthToken(context, authTokenType);
            }
            params.putString("androidPackageName", context.getPackageName());
            String name = ConfigManager.getInstance().getThirdPartyAppName();
            params.putString("androidApplicationName", name);
            params.putString("source", DeviceInfoUtil.getSource(context));
            params.putBoolean("get_st_no_from_catche", forceRefresh);
            Account authAccount = UserAuthHelper.getAccount(context, "com.lenovo.lsf.account");
            AccountManager accountManager = AccountManager.get(context);
            // With no Handler the callback is posted on the main thread; false means no
            // notification is shown if the user must sign in.
            accountManager.getAuthToken(authAccount, authTokenType, params, false, new AuthTokenCallback(this), null);
        } catch (Exception e) {
            listener.onFinished(false, "USS-0x1000");
            AnalyticsDataHelper.trackEventFail("lenovoid_getst", "lenovoid_getst_sso_async_f", "USS-0x1000 === " + e.toString());
            LogUtil.d("SSOSingleUserAuth", e.toString());
        }
    }
}
