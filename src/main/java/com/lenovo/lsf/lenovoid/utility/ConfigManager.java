package com.lenovo.lsf.lenovoid.utility;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;

/**
 * What the SDK knows of its host once the entry has readied it.
 */
public class ConfigManager {
    private static ConfigManager instance;
    private Context context;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * The application context is kept, not the one given, so this singleton does not hold an
     * activity past its life.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The host's application context, or null before init. */
    public Context getContext() {
        return context;
    }

    /** The host app's label, or null before init. */
    public String getThirdPartyAppName() {
        if (context == null) {
            return null;
        }
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** Whether the accounts app for com.lenovo.lsf.account is on the device. */
    public boolean isCanSSO() {
        if (context == null) {
            return false;
        }
        // Asks the account service for every registered authenticator type; true as soon as one
        // equals the type string exactly.
        for (AuthenticatorDescription type : AccountManager.get(context).getAuthenticatorTypes()) {
            if ("com.lenovo.lsf.account".equals(type.type)) {
                return true;
            }
        }
        return false;
    }
}
