package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;

import com.lenovo.lsf.lenovoid.data.AccountStore;
import com.lenovo.lsf.lenovoid.server.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

/**
 * Holds the SDK's session-wide steps: the sign-in mode, logout, and the screens it opens.
 */
public class UserAuthManager {
    /**
     * Created lazily. getInstance is synchronized, so two threads get the same instance.
     */
    private static UserAuthManager instance;

    /** The sign-in that the after-sign-in flow (welcome screen, real-name check) works on. */
    public Context popRealAuth_context;
    /**
     * These fields hold one sign-in at a time. Each AsyncGetUserid overwrites them, so overlapping
     * sign-ins share them.
     */
    public String popRealAuth_st;
    public String popRealAuth_realmid;
    public String popRealAuth_userId;
    public OnAuthenListener popRealAuth_callback;
    final ShowUserIdHandler newHandler = new ShowUserIdHandler(this);

    public static synchronized UserAuthManager getInstance() {
        if (instance == null) {
            instance = new UserAuthManager();
        }
        return instance;
    }

    /**
     * The ticket for the realm: from the accounts app where it is on the device, else from the
     * SDK's own sign-in. A ticket goes through the after-sign-in flow before the listener gets it.
     */
    public void getStData(final Context context, final String rid, final OnAuthenListener listener) {
        // A failure goes straight to the caller. Only a ticket takes the user-id step first.
        OnAuthenListener afterSignIn = new OnAuthenListener() {
            public void onFinished(boolean result, String data) {
                if (result) {
                    AsyncGetUserid(context, data, rid, listener);
                } else {
                    listener.onFinished(false, data);
                }
            }
        };
        if (ConfigManager.getInstance().isCanSSO()) {
            SsoSingleUserAuth.getStData(context, rid, false, afterSignIn, new Bundle());
        } else {
            NormalSingleUserAuth.getStDataEx(context, rid, afterSignIn, false, null);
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
        // The screen's listener is static, so this call replaces any listener set before.
        PsLoginCommonActivity.setCallback(listener);
        Intent intent = new Intent(context, PsLoginCommonActivity.class);
        intent.putExtra("rid", rid);
        context.startActivity(intent);
    }

    /** Clears the local session: no user is current afterwards. */
    public void onLogout() {
        Context context = ConfigManager.getInstance().getContext();
        LogUtil.d("UserAuthManager", "onLogout");
        // Without a stored context, nothing is cleared.
        if (context != null) {
            AccountStore.getInstance().putString(context, "login_in_new_username", null);
            AccountStore.getInstance().putString(context, "login_in_username_from", null);
        }
    }

    /**
     * Starts the after-sign-in flow for a ticket: finds its user id, then shows the welcome screen,
     * which ends in the game's callback.
     */
    public void AsyncGetUserid(Context context, String st, String rid, OnAuthenListener callback) {
        // Kept on the instance for the later steps of the flow, which run after this method
        // returns.
        popRealAuth_context = context;
        popRealAuth_st = st;
        popRealAuth_realmid = rid;
        popRealAuth_callback = callback;
        // UserIdTask is a raw AsyncTask that reads its parameters as Void[].
        new UserIdTask(this, context, rid).execute((Object[]) new Void[0]);
    }

    /** Asks the pay server whether the user must give a real name, off the UI thread. */
    public void ChechShowRealAuth() {
        // Copied now, so the request uses the user id current at this call. The context field, by
        // contrast, is read later on the background thread.
        final String userId = popRealAuth_userId;
        new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... params) {
                return LenovoIdServerApi.requestRealAuthInfo(popRealAuth_context, userId);
            }

            @Override
            protected void onPostExecute(String[] answer) {
                // Only "1" in the first slot passes true. The second slot is passed on as the
                // data.
                new RealAuthCheckListener(UserAuthManager.this).onFinished("1".equals(answer[0]), answer[1]);
            }
        }.execute();
    }

    public void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
