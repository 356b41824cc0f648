package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;

import com.lenovo.lsf.lenovoid.data.AccountStore;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

/**
 * Holds the SDK's session-wide steps: the sign-in mode, logout, and the screens it opens.
 */
public class UserAuthManager {
    private static UserAuthManager instance;

    public static synchronized UserAuthManager getInstance() {
        if (instance == null) {
            instance = new UserAuthManager();
        }
        return instance;
    }

    /**
     * The ticket for the realm: from the accounts app where it is on the device, else from the
     * SDK's own sign-in.
     */
    public void getStData(Context context, String rid, OnAuthenListener listener) {
        if (ConfigManager.getInstance().isCanSSO()) {
            SsoSingleUserAuth.getStData(context, rid, false, listener, new Bundle());
        } else {
            NormalSingleUserAuth.getStDataEx(context, rid, listener, false, null);
        }
    }

    public String getUserName(Context context) {
        if (ConfigManager.getInstance().isCanSSO()) {
            return SsoSingleUserAuth.getUserName(context);
        }
        return NormalSingleUserAuth.getUserName(context);
    }

    /** Opens the sign-in screens for another account; its ticket goes to the listener. */
    public void showAccountPage(Context context, String rid, OnAuthenListener listener) {
        PsLoginCommonActivity.setCallback(listener);
        Intent intent = new Intent(context, PsLoginCommonActivity.class);
        intent.putExtra("rid", rid);
        context.startActivity(intent);
    }

    /** Clears the local session: no user is current afterwards. */
    public void onLogout() {
        Context context = ConfigManager.getInstance().getContext();
        LogUtil.d("UserAuthManager", "onLogout");
        if (context != null) {
            AccountStore.getInstance().putString(context, "login_in_new_username", null);
            AccountStore.getInstance().putString(context, "login_in_username_from", null);
        }
    }

    public void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
