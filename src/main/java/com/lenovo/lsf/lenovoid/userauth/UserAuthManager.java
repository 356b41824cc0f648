package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.lenovoid.data.AccountStore;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

/**
 * Holds the SDK's session-wide steps: logout, and screens the accounts app asks for.
 */
public class UserAuthManager {
    private static UserAuthManager instance;

    public static synchronized UserAuthManager getInstance() {
        if (instance == null) {
            instance = new UserAuthManager();
        }
        return instance;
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
