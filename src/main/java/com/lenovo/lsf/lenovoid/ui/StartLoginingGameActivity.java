package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.server.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.server.LoginResult;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.SsoSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.SmsOneKeyInfo;
import com.lenovo.lsf.lenovoid.utility.Utility;

/**
 * Shows progress while it gets the ticket for a known account, reports it to the static callback
 * and closes. startgametype: 3 signs in with the given password first (after a password reset),
 * 4 uses the signed-in user's TGT, 5 asks the accounts app, 6 signs the phone in by one SMS.
 */
public class StartLoginingGameActivity extends Activity {
    /** How often, and how many times, the one-key result is asked for after the SMS is sent. */
    private static final long ONEKEY_POLL_INTERVAL = 1000L;
    /**
     * 20 polls 1000 ms apart: about 20 seconds, plus the time each request takes, before giving
     * up.
     */
    private static final int ONEKEY_POLLS = 20;
    /**
     * Static and shared by all instances. Set it before starting the screen.
     */
    private static OnAuthenListener callback;
    private ProgressDialog progress;

    public static void setCallback(OnAuthenListener listener) {
        callback = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progress = new ProgressDialog(this);
        progress.setMessage(getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_logining")));
        // Not cancellable, so the user cannot leave before the result arrives and the callback
        // runs.
        progress.setCancelable(false);
        progress.show();
        final String rid = getIntent().getStringExtra("rid");
        final String username = getIntent().getStringExtra("username");
        final String password = getIntent().getStringExtra("password");
        // A missing startgametype means 4, the signed-in user's TGT.
        final int type = getIntent().getIntExtra("startgametype", 4);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return getSt(type, rid, username, password);
            }

            @Override
            protected void onPostExecute(String st) {
                if (callback != null) {
                    // Success is judged on the ticket alone. With no listener the result is
                    // dropped, but the screen still closes.
                    callback.onFinished(!Utility.isFailed(st), st);
                }
                finish();
            }
        }.execute();
    }

    /** The ticket, or a "USS-..." code (null when the accounts app gives none). */
    String getSt(int type, String rid, String username, String password) {
        if (type == 3) {
            return loginForSt(this, username, password, false, rid, null, null);
        } else if (type == 4) {
            return NormalSingleUserAuthHelper.getStData(this, rid, username, null, null, null);
        } else if (type == 5) {
            return SsoSingleUserAuth.syncGetStDataForUser(this, rid, username, false);
        } else if (type == 6) {
            return oneKeyLogin(rid);
        }
        // Any other type gets this code instead of a ticket.
        return "USS-0x0000";
    }

    /**
     * Sends the SMS the server asks for, waits until the server names the account it registered
     * for this phone, then signs in with the one-key password.
     */
    private String oneKeyLogin(String rid) {
        SmsOneKeyInfo info = LenovoIdServerApi.getOneKeyRegisterData(this);
        if (info == null) {
            // The server gave no register data at all.
            return "USS-0x0203";
        }
        // A server error message is passed on unchanged as the result.
        if (info.getErrorMessage() != null) {
            return info.getErrorMessage();
        }
        // Sent with no sent or delivery notice. Whether it worked is learned only by polling the
        // server.
        SmsManager.getDefault().sendTextMessage(info.getSmsNumber(), null, info.getSmsContent(), null, null);
        String name = null;
        for (int i = 0; i < ONEKEY_POLLS && Utility.isFailed(name); i++) {
            try {
                // Each poll waits first, so the server is first asked one interval after the SMS.
                Thread.sleep(ONEKEY_POLL_INTERVAL);
            } catch (InterruptedException e) {
                // An interrupt stops polling. The last answer, possibly null, then decides.
                break;
            }
            name = LenovoIdServerApi.getOneKeyRegisterResult(this, info.getTaskId());
        }
        LogUtil.d("StartLoginingGameActivity", "one-key result " + name);
        if (Utility.isFailed(name)) {
            // Null here means the server never answered.
            return name == null ? "USS-0x0200" : name;
        }
        // true marks the password as the one-key password from the register data.
        return loginForSt(this, name, info.getPassword(), true, rid, null, null);
    }

    /**
     * Signs in (with the one-key password when oneKey), then gets the ticket for the realm of the
     * account the server named; a "USS-..." code when either step fails.
     */
    static String loginForSt(Context context, String name, String password, boolean oneKey, String rid,
            String appPackageName, String appSign) {
        LoginResult result = NormalSingleUserAuthHelper.login(context, name, password, true, oneKey, rid);
        if (result.failed) {
            return result.getData();
        }
        // The ticket is asked for the name the server returned, which need not be the name that
        // was typed.
        return NormalSingleUserAuthHelper.getStData(context, rid, result.getUserName(), null, appPackageName, appSign);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog does not outlive the activity's window.
        progress.dismiss();
        super.onDestroy();
    }
}
