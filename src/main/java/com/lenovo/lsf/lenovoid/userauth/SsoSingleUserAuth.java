/*
 * Gets auth tokens for the device's account through AccountManager. getStData chooses between two
 * paths. The blocking path first returns a token cached in AccountStore if it is still fresh. The
 * asynchronous path starts AuthTokenThread, whose AuthTokenCallback passes the result to
 * parseAuthResult and then to the caller's listener. syncGetStDataForUser blocks for a named
 * account without the cache, and other helpers read the current account name, login status and
 * user id. Failures are recorded in ErrorManager and analytics and reach the caller as null or an
 * error code.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.pop.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.AccountStore;
import com.lenovo.lsf.lenovoid.server.UserInfo;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

import java.io.IOException;

/**
 * 用户单登录管理类
 * 
 */
public class SsoSingleUserAuth {
    public SsoSingleUserAuth() {
    }

    /**
     * Turns the AccountManager future into a callback result. Success means only that an
     * "authtoken" was returned with no errorCode; the listener then gets the token. On failure the
     * error is recorded and tracked before the listener gets the error code.
     */
    static void parseAuthResult(AccountManagerFuture future, OnAuthenListener callback, String realmId, Context context) {
        LogUtil.d("SSOSingleUserAuth", "[sdk parseBuddleResult] ==AccountManagerCallback==");
        // Becomes true only when a token comes back; every other path, including no error code and
        // no token, takes the failure branch below.
        boolean authResult = false;
        String errorCode = null;
        String errorMessage = null;
        String st = null;
        try {
            // The callback runs once the request is done, so getResult does not wait here. A null
            // bundle is turned into AuthenticatorException to share that catch and its code.
            Bundle bundle = (Bundle) future.getResult();
            if (bundle == null) {
                throw new AuthenticatorException();
            }
            errorCode = bundle.getString("errorCode");
            // A missing or empty errorCode counts as no error.
            if (errorCode == null || "".equals(errorCode)) {
                st = bundle.getString("authtoken");
                if(st != null) {
                    authResult = true;
                }
                // The name bookkeeping runs whenever no error code came back, even if the token
                // was missing.
                String userName = getUserName(context);
                if (userName != null && !"".equalsIgnoreCase(userName)) {
                    String username_in_now = AccountStore.getInstance().getString(context, "login_in_new_username");
                    // Example: stored new name "a" and current account "b" leave old "a" and new
                    // "b"; a first login leaves old unset.
                    if (username_in_now != null && !"".equalsIgnoreCase(username_in_now)) {
                        AccountStore.getInstance().putString(context, "login_in_old_username", username_in_now);
                    }
                    AccountStore.getInstance().putString(context, "login_in_new_username", userName);
                    AccountStore.getInstance().putString(context, "login_in_username_from", "login_in_username_from_apk");
                }
            } else {
                LogUtil.d("SSOSingleUserAuth", "[sdk parseBuddleResult] errorCode:********** " + errorCode);
                // The authenticator's own code is passed on unchanged.
                errorMessage = bundle.getString("errorMessage");
            }
        } catch (OperationCanceledException e) {
            LogUtil.i("SSOSingleUserAuth", "[sdk parseBuddleResult] android.accounts.OperationCanceledException");
            // A cancelled request and an authenticator failure each map to a fixed code and
            // message.
            errorCode = "USS-0x0001";
            errorMessage = "OperationCanceledException";
        } catch (AuthenticatorException e) {
            LogUtil.i("SSOSingleUserAuth", "[sdk parseBuddleResult AuthenticatorException:" + e.getMessage());
            errorCode = "USS-0x0000";
            errorMessage = "AuthenticatorException";
        } catch (IOException e) {
            // An IOException leaves errorCode and errorMessage null, and those nulls are what
            // ErrorManager and the listener receive.
            LogUtil.d("SSOSingleUserAuth", "[sdk parseBuddleResult] IOException:" + e.getMessage());
        }
        if (!authResult) {
            ErrorManager.getInstance().addError(errorCode, errorMessage);
            AnalyticsDataHelper.trackEventFail("lenovoid_getst", "lenovoid_getst_sso_async_f", errorCode);
        }
        if (callback != null) {
            // The listener may be null; on failure it receives errorCode, which can be null.
            callback.onFinished(authResult, authResult ? st : errorCode);
        }
    }

    /**
     * 获取当前登陆用户
     * 
     * @param context
     * @return
     */
    public static String getUserName(Context context) {
        // Uses the first account of the app's type, as returned by getAccount; null when there is
        // none.
        Account account = UserAuthHelper.getAccount(context, "com.lenovo.lsf.account");
        if (null == account) {
            return null;
        } else {
            return account.name;
        }
    }

    /**
     * 获取用户登录状态
     * 
     * @param context
     * @return
     */
    public static int getStatus(Context context) {
        // Only account presence counts, not token validity: 1 with no account, 2 otherwise.
        if (null == UserAuthHelper.getAccount(context, "com.lenovo.lsf.account")) {
            LogUtil.d("SSOSingleUserAuth", "getStatus offline");
            return 1;
        }

        return 2;
    }

    /**
     * 获取用户ID
     * 
     * @param context
     * @param authToken
     * @param authTokenType
     * @return
     */
    public static String getUserId(Context context, String authToken, String authTokenType) {
        String userId = null;
        LogUtil.d("SSOSingleUserAuth", "getUserId  case 0");
        try {
            Account account = UserAuthHelper.getAccount(context, "com.lenovo.lsf.account");
            // With no account the lookup stops here and skips the fallbacks below; an exception
            // from getUserData instead falls through to them.
            if(null == account) return null;
            userId = AccountManager.get(context).getUserData(account, "LenovoUser#Userid");
        } catch (Exception e) {
        }
        // Fallback order: account user data, then the id stored in AccountStore for this token,
        // then a server lookup.
        if (TextUtils.isEmpty(userId)) {
            LogUtil.d("SSOSingleUserAuth", "getUserId  case 1");
            userId = AccountStore.getInstance().getUserIdByToken(context, authToken);
            if (TextUtils.isEmpty(userId)) {
                LogUtil.d("SSOSingleUserAuth", "getUserId  case 2");
                // getAuthInfo also saves the id in AccountStore under this token.
                UserInfo info = UserAuthHelper.getAuthInfo(context, authToken, authTokenType);
                LogUtil.d("SSOSingleUserAuth", "info == " + info);
                if (info != null) {
                    LogUtil.d("SSOSingleUserAuth", "getUserId  case 3");
                    userId = info.getUserId();
                }
            }
        }

        return userId;
    }

    /**
     * 获取TOKEN
     * 
     * @param context
     * @param realmId
     * @param flag
     * @param callback
     * @param bundle
     * @return
     */
    public static String getStData(Context context, String realmId, boolean flag, OnAuthenListener callback, Bundle bundle) {
        // A null callback selects the blocking cached path and returns its token. Otherwise the
        // token goes to the callback and this returns null; bundle must then be non-null because
        // AuthTokenThread writes into it.
        if (callback == null) {
            return syncGetStDataCached(context, realmId, flag);
        } else {
            return getStDataAsync(context, realmId, flag, callback, bundle);
        }
    }

    public static String syncGetStDataForUser(Context context, String realmId, String userName, boolean flag)
    {
        LogUtil.i("SSOSingleUserAuth", "syncGetStData realmid=" + realmId + "username=" + userName + ",flag=" + flag);
        try {
            Bundle bundle = new Bundle();
            bundle.putString("source", DeviceInfoUtil.getSource(context));
            bundle.putString("androidPackageName", context.getPackageName());
            bundle.putString("androidApplicationName", ConfigManager.getInstance().getThirdPartyAppName());
            bundle.putBoolean("get_st_no_from_catche", flag);
            // Builds the Account from userName alone, so it need not be the first account;
            // AccountStore is not used.
            Account account = new Account(userName, "com.lenovo.lsf.account");
            AccountManager accountManager = AccountManager.get(context);
            Bundle result;
            // getResult blocks, so this must run off the main thread. With an Activity,
            // AccountManager can launch the sign-in screen itself; without one, that screen comes
            // back as an "intent" entry.
            if (context instanceof Activity) {
                result = accountManager.getAuthToken(account, realmId, bundle,
                        (Activity) context, null, null).getResult();
            } else {
                result = accountManager.getAuthToken(account, realmId, bundle, null, null, null)
                        .getResult();
            }
            if (result == null) {
                return null;
            }
            Intent intent = result.getParcelable("intent");
            // User action is needed; unlike syncGetStDataCached, the intent is not started here
            // and null is returned.
            if(intent != null) {
                return null;
            }
            String errorCode = result.getString("errorCode");
            // An authenticator error is recorded in ErrorManager; the caller only sees null.
            if(errorCode != null && !"".equals(errorCode)) {
                LogUtil.d("SSOSingleUserAuth", "[sdk onekey background] errorCode:********** " + errorCode);
                String errorMessage = result.getString("errorMessage");
                ErrorManager.getInstance().addError(errorCode, errorMessage);
                return null;
            }
            String st = result.getString("authtoken");
            LogUtil.d("SSOSingleUserAuth", "HHHHHHHH st === " + (st == null ? null : "***"));
            // A token starting with USS, in any case, is an error value. A token shorter than
            // three characters throws here and ends in the catch, which also returns null.
            if (st == null || st.substring(0, 3).equalsIgnoreCase("USS")) {
                return null;
            }
            return st;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * 同步接口 获取ST
     * 
     * @param context
     * @param realmId
     * @param flag
     * @return
     */
    private static String syncGetStDataCached(Context context, String realmId, boolean flag) {
        LogUtil.i("SSOSingleUserAuth", "syncGetStData realmid=" + realmId + ",flag=" + flag);
        try {
            // No account means no token: the failure is tracked and null is returned without
            // asking AccountManager.
            Account authAccount = UserAuthHelper.getAccount(context, "com.lenovo.lsf.account");
            if (authAccount == null) {
                LogUtil.d("SSOSingleUserAuth", "account == null");
                AnalyticsDataHelper.trackEventFail("lenovoid_getst", "lenovoid_getst_sso_sync_f", "account == null");
                return null;
            }

            // The cached token, its issue time and its TTL are stored per account name and realm
            // id.
            String authToken = AccountStore.getInstance().getAuthData(context, authAccount.name, realmId, "authtoken");
            boolean isStValid = false;
            String soldTime = AccountStore.getInstance().getAuthData(context, authAccount.name, realmId, "authtokenTime");
            String soldTtl = AccountStore.getInstance().getAuthData(context, authAccount.name, realmId, "authtokenTtl");
            // flag forces a refresh: the cached token is invalidated and its freshness is not
            // checked. Without flag, a fresh cached token is returned without calling
            // AccountManager.
            if (flag) {
                AccountStore.getInstance().invalidateToken(context, authToken, true);
            } else {
                isStValid = UserAuthHelper.isStTokenValid(authToken, soldTtl, soldTime);
                if (isStValid) {
                    return authToken;
                }
            }
            // get_st_no_from_catche carries the same flag to the authenticator.
            final Bundle bundle = new Bundle();
            bundle.putString("source", DeviceInfoUtil.getSource(context));
            bundle.putString("androidPackageName", context.getPackageName());
            String name = ConfigManager.getInstance().getThirdPartyAppName();
            bundle.putString("androidApplicationName", name);
            bundle.putBoolean("get_st_no_from_catche", flag);
            Bundle bundle2;
            AccountManager accountManager = AccountManager.get(context);
            // Same blocking rule as syncGetStDataForUser: getResult must not run on the main
            // thread, and only an Activity lets AccountManager show sign-in UI itself.
            if (context instanceof Activity) {
                bundle2 = accountManager.getAuthToken(authAccount, realmId, bundle, (Activity) context, null, null).getResult();
            } else {
                bundle2 = accountManager.getAuthToken(authAccount, realmId, bundle, null, null, null).getResult();
            }
            if (bundle2 == null) {
                LogUtil.d("SSOSingleUserAuth", "getAuthToken result == null");
                AnalyticsDataHelper.trackEventFail("lenovoid_getst", "lenovoid_getst_sso_sync_f", "getAuthToken result == null");
                return null;
            }
            Intent intent = bundle2.getParcelable("intent");
            // The sign-in screen is started through UserAuthManager and this call returns null, so
            // no token is available from this call.
            if (intent != null) {
                // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UserAuthManager.getInstance().startActivity(context, intent);
                return null;
            }
            authToken = bundle2.getString("authtoken");
            LogUtil.d("SSOSingleUserAuth", "syncGetStData st === " + (authToken == null ? null : "***"));
            // errorCode is only logged; success is decided by the token alone.
            String errorCode = bundle2.getString("errorCode");
            LogUtil.d("SSOSingleUserAuth", "syncGetStData error code === " + errorCode);
            // A null token or one starting with USS, in any case, fails; the recorded detail is
            // the token without its first five characters, or empty when there is no token.
            if (authToken == null || (authToken != null && authToken.substring(0, 3).equalsIgnoreCase("USS"))) {
                String detailError = authToken == null ? "" : authToken.substring(5);
                ErrorManager.getInstance().addError(detailError, context);
                AnalyticsDataHelper.trackEventFail("lenovoid_getst", "lenovoid_getst_apk_f", detailError);
                return null;
            } else {
                return authToken;
            }
        } catch (Exception e) {
            // Any exception ends here and returns null, including a non-numeric cached time or TTL
            // thrown from isStTokenValid.
            LogUtil.d("SSOSingleUserAuth", "syncGetStData exception === " + e.toString());
            AnalyticsDataHelper.trackEventFail("lenovoid_getst", "lenovoid_getst_sso_sync_f", "syncGetStData exception === " + e.toString());
            return null;
        }
    }

    /**
     * Starts AuthTokenThread and returns null at once; the token reaches callback later through
     * AuthTokenCallback and parseAuthResult.
     */
    private static String getStDataAsync(Context context, String realmId, boolean flag, OnAuthenListener callback, Bundle bundle) {
        (new AuthTokenThread(flag, context, realmId, bundle, callback)).start();
        return null;
    }
}
