/*
 * Static helpers for the current Lenovo ID account. They resolve the user name (cloud data first,
 * then `AccountStore`), derive the user id, a salted MD5 token and the stored TGT, and obtain st
 * tickets. Tickets come either synchronously through `NormalSingleUserAuthHelper` or
 * asynchronously through threads, tasks or login activities. Most paths start from `getUserName`:
 * a null name yields the string "USS-0x0202", null, or a login screen. Listeners reach activities
 * through the activities' static `setCallback`, which is called before `startActivity`.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.data.AccountStore;
import com.lenovo.pop.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.lenovo.lsf.lenovoid.ui.StartLoginingGameActivity;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.MD5PasswordEncoder;
import com.lenovo.lsf.lenovoid.utility.SMSUtility;
import com.lenovo.lsf.lenovoid.utility.Utility;

public class NormalSingleUserAuth {
    static boolean isNoUi = false;
    private final static String TAG = "NormalSingleUserAuth";

    /**
     * Returns 1 when no user name resolves, otherwise 2. A cloud user with an empty name from the
     * info file still counts as 2, because "" is not null.
     */
    public static int getStatus(Context context) {
        if (getUserName(context) == null) {
            LogUtil.d(TAG, "getStatus offline");
            return 1; // offline
        }
        return 2; // online
    }

    /*
     * get username
     */
    public static String getUserName(Context context) {
        // Cloud data wins only when both flags are true; the value can be "" because `CloudAuth`
        // fills it with `optString`.
        if (CloudAuth.isCloud && CloudAuth.isLogin()) {
            return CloudAuth.getInstance().getUserName();
        }
        String currentname = AccountStore.getInstance().getString(context, "login_in_new_username");
        // A stored empty string counts as no user and returns null, matching the check in
        // `getStatus`.
        if ((currentname != null) && (!"".equalsIgnoreCase(currentname))) {
            return currentname;
        }
        return null;
    }

    /*
     * get userid
     */
    public static String getUserId(Context context) {
        if (CloudAuth.isCloud && CloudAuth.isLogin()) {
            return CloudAuth.getInstance().getUserId();
        }
        String currentname = getUserName(context);
        LogUtil.d("LenovoLogin", "--setup--NormalSingleUserAuth.getUserId--getUserName:" + currentname);
        if (currentname == null) {
            // The error code comes back in place of an id, so callers must test for the USS prefix
            // rather than for null.
            return "USS-0x0202";
        }

        return AccountStore.getInstance().getUserData(context, "Userid", currentname);
    }

    // get userid from database
    public static String getUserIdFromDatabase(Context context) {
        String currentname = getUserName(context);
        if (currentname == null) {
            return "USS-0x0202";
        }

        return AccountStore.getInstance().queryDatabase(context, "Userid");
    }

    /**
     * Hashes user name, stored password and salt concatenated, e.g. "alice" + "pw" + "s1" hashes
     * "alicepws1". If the stored password is null, Java concatenation inserts the text "null". No
     * user or any exception returns null.
     */
    public static String getMD5AuthToken(Context context, String salt) {
        try {
            String userName = getUserName(context);
            if (userName == null || userName.equalsIgnoreCase("")) {
                return null;
            }
            String userPwd = AccountStore.getInstance().getUserData(context, "Password", userName);
            return MD5PasswordEncoder.instance().encode(
                    userName + userPwd + salt);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses the current user with no password, app key or secret.
     */
    public static String getStData(Context context, String rid,
                                   boolean bNewTicket) {
        String username = getUserName(context);
        return getStData(context, rid, username, null, bNewTicket, null,
                null);
    }

    public static String getTgtData(Context context) {

        String tgtData = null;
        String username = getUserName(context);
        // A null user name is passed through to `AccountStore` unchanged.
        tgtData = AccountStore.getInstance().getUserData(context, "TgtData", username);
        if (tgtData == null) {
            return null;
        }
        return tgtData;
    }

    /**
     * Returns a ticket, a USS-0701 error string, or null for any other error or a missing user.
     * `bNewTicket` selects `NormalSingleUserAuthHelper.newStData`; otherwise its `getStData` is
     * used.
     */
    public static String getStData(Context context, String rid,
                                   String username, String password, boolean bNewTicket,
                                   String appkey, String secret) {
        String stdata = null;

        LogUtil.d("fastonekey", "---NormalSingleUserAuth----get getStData userName=" + username);

        if (username == null) {
            AnalyticsDataHelper.trackEventFail("lenovoid_getst", "lenovoid_getst_normal_f", "userName == null");
            return null;
        }

        if (bNewTicket) {
            stdata = NormalSingleUserAuthHelper.newStData(context, rid,
                    username, password, appkey, secret);
        } else {
            stdata = NormalSingleUserAuthHelper.getStData(context, rid,
                    username, password, appkey, secret);
        }

        LogUtil.d("get GetLoggedStTask userName=" + username);
        // A result starting with "USS" (any case) is an error code. "USS-0701…" is returned
        // unchanged. Any other code is cut after its fifth character, e.g. "USS-0123" records
        // "123" with `ErrorManager`, and the method returns null.
        if (stdata.substring(0, 3).equalsIgnoreCase("USS")) {
            AnalyticsDataHelper.trackEventFail("lenovoid_getst", "lenovoid_getst_normal_f", stdata);
            if (stdata.startsWith("USS-0701")) {
                return stdata;
            }
            String error = stdata.substring(5);
            ErrorManager.getInstance().addError(error, context);
            stdata = null;
        } else {
            // On success an empty error is recorded with `ErrorManager`.
            ErrorManager.getInstance().addError("", context);
        }
        return stdata;
    }

    /**
     * Defaults to reusing a ticket (`ifFetchNew` false) and no extra bundle.
     */
    public static void getStData(Context context, String rid,
                                 OnAuthenListener listener) {
        getStData(context, rid, listener, false);
    }

    public static void getStData(final Context context, final String rid,
                                 final OnAuthenListener listener, boolean ifFetchNew) {
        getStData(context, rid, listener, ifFetchNew, null);
    }

    public static void getStData(final Context context, final String rid,
                                 final OnAuthenListener listener, boolean ifFetchNew, Bundle others) {
        LogUtil.i("fastonekey", "--NormalSingleUserAuth-getStData-rid :" + rid);
        final String from = AccountStore.getInstance().getString(context, "login_in_username_from");
        // 1 when the stored login source equals "login_in_username_from_apk", ignoring case; the
        // login screen is then shown even when a user name exists.
        final int bFrom = (from != null && from.equalsIgnoreCase("login_in_username_from_apk")) ? 1 : 0;

        final String username = NormalSingleUserAuth.getUserName(context);
        if (username == null || bFrom == 1) {
            showLoginRegisterDialog(context, rid, listener, others);
        } else {
            // Runs off the caller's thread; the result reaches the listener through
            // `StRequestThread`.
            new StRequestThread(ifFetchNew, context, rid, username, listener)
                    .start();

        }

    }

    /**
     * Makes the same decision as `getStData`, but a known user goes to `StartLoginingGameActivity`
     * instead of a background thread.
     */
    public static void getStDataEx(final Context context, final String rid,
                                   final OnAuthenListener listener,boolean ifFetchNew, Bundle others) {
        {
            LogUtil.i("fastonekey", "--NormalSingleUserAuth  getStDataEx----");
            final String from = AccountStore.getInstance().getString(context, "login_in_username_from");
            final boolean bFrom = from != null && from.equalsIgnoreCase("login_in_username_from_apk");

            String username = NormalSingleUserAuth.getUserName(context);
            LogUtil.d("LenovoLogin", "--setup--getStDataEx--username：" + username);

            if (username == null || bFrom) {
                LogUtil.i("fastonekey", "--NormalSingleUserAuth getStDataEx showLoginRegisterDialog----");
                showLoginRegisterDialog(context, rid, listener, others);
            } else {
                LogUtil.i("fastonekey", "--NormalSingleUserAuth getStDataEx to StartLoginingGameActivity----"
								+ "username :" + username
								+ "  bShowLogin:" + bFrom);
                // The listener is stored statically before the activity starts, so the activity
                // can report to it.
                StartLoginingGameActivity.setCallback(listener);
                Intent intent = new Intent(context,
                        StartLoginingGameActivity.class);
                intent.putExtra("rid", rid);
                intent.putExtra("username", username);
                Bundle bundle = new Bundle();
                // `startgametype` 4 is read by `StartLoginingGameActivity`.
                bundle.putInt("startgametype", 4);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }
    }

    /**
     * True exactly when `getUserName` resolves no name.
     */
    public static boolean isFirstLogin(Context context) {
        String username = NormalSingleUserAuth.getUserName(context);
        if (username == null) {
            return true;
        }
        return false;
    }

    /**
     * Starts `AuthTokenTask` with no parameters; the result arrives through the listener.
     */
    public static void addAccountByToken(final Context context,
                                         String username, String authtoken, OnAuthenListener listener) {
        new AuthTokenTask(context, username, authtoken, listener)
                .execute(new Void[]{});
    }

    /**
     * Starts `StRequestTask` with the given credentials; unlike `getTgtData(Context)`, this does
     * not read the stored TGT.
     */
    public static void getTgtData(final Context context, String username,
                                  String appname, String appkey, String secret, OnAuthenListener listener) {
        new StRequestTask(context, username, appname, appkey, secret, listener)
                .execute(new Void[]{});
    }

    /**
     * Private, so the class is never instantiated; every member is static.
     */
    private NormalSingleUserAuth() {

    }

    private static void showLoginRegisterDialog(Context context,
                                                final String rid, final OnAuthenListener listener, Bundle others)

    {
        boolean isForceLogin = false;
        // `isForceLogin` is true only when both the device and the app target API 23 or later. For
        // example, device API 30 with target 22 stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Utility
                .getTargetSdk(context) >= Build.VERSION_CODES.M) {
            LogUtil.d(TAG, "START_GAME_ONE_KEY_APK Build.VERSION.SDK_INT ="
                    + Build.VERSION.SDK_INT);
            LogUtil.d(TAG, "START_GAME_ONE_KEY_APK getTargetSdk ="
                    + Utility.getTargetSdk(context));
            isForceLogin = true;
        }

        // The SIM-based `PsLoginActivity` is used only when a SIM is ready and login is not
        // forced; otherwise `PsLoginCommonActivity` is used.
        if (SMSUtility.isSimReady(context) && !isForceLogin) {
            PsLoginActivity.setCallback(listener);
            Intent intentlogin = new Intent(context, PsLoginActivity.class);
            // `FLAG_ACTIVITY_NEW_TASK` lets Android start the activity from a context that is not
            // an Activity.
            intentlogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("rid", rid);
            bundle.putString("source", DeviceInfoUtil.getSource(context));
            intentlogin.putExtras(bundle);
            context.startActivity(intentlogin);
		} else {
            // This path passes only `rid`, as a plain extra, with no source and no task flag.
            PsLoginCommonActivity.setCallback(listener);
            Intent intent = new Intent(context, PsLoginCommonActivity.class);
            intent.putExtra("rid", rid);
            context.startActivity(intent);
		}
	}
	
}
