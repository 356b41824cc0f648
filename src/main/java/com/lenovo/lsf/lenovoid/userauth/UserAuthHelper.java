/*
 * Helpers over AccountManager and AccountStore for the SSO code. They find accounts of the app's
 * type, invalidate a token, and read and write account user data. They also fetch user info from
 * the server and cache it by token, and judge whether a cached token is still fresh.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.text.format.Time;

import com.lenovo.lsf.lenovoid.data.AccountStore;
import com.lenovo.lsf.lenovoid.server.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.server.UserInfo;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

import java.io.IOException;

public class UserAuthHelper {
    public UserAuthHelper() {
    }
    /**
     * 清除USERTOKEN
     * 
     * @param context
     * @param authTokenType
     */
    public static void clearAuthToken(Context context, String authTokenType) {
        // Makes blocking AccountManager calls, so it must not be called on the main thread; with
        // no account it does nothing.
        AccountManager accountManager = AccountManager.get(context);
        Account account = getAccount(context, "com.lenovo.lsf.account");
        if (account != null) {
            try {
                // Gets the current token without a notification, then invalidates it so the next
                // getAuthToken request cannot return it from AccountManager's cache. Any failure
                // is ignored and leaves the token as it was.
                String authToken = accountManager.blockingGetAuthToken(account, authTokenType, false);
                if (null != authToken) {
                    accountManager.invalidateAuthToken("com.lenovo.lsf.account", authToken);
                }
            } catch (OperationCanceledException e) {
            } catch (AuthenticatorException e) {
            } catch (IOException e) {
            }
        }
    }

    /**
     * 获取用户首登数据
     * 
     * @param context
     * @return
     */
    public static UserInfo getAuthInfo(Context context, String authToken, String authTokenType) {
        // Both arguments are required; without them no server request is made.
        if (authToken == null || authTokenType == null) {
            LogUtil.i("UserAuthHelper", "authToken::" + (authToken == null ? null : "***") + "::authTokenType::" + authTokenType);
            return null;
        }
        // Server call; the returned user id and token are saved in AccountStore keyed by
        // authToken.
        UserInfo userInfo = LenovoIdServerApi.getUserInfoByToken(context, authToken, authTokenType);
        if (userInfo != null) {
            String userId = userInfo.getUserId();
            if (userId != null) {
                AccountStore.getInstance().saveUserId(context, authToken, userId);
            }
            String token = userInfo.getToken();
            if (token != null) {
                AccountStore.getInstance().saveToken(context, authToken, token);
            }
        }
        return userInfo;
    }

    /**
     * 获取用户账号
     * 
     * @param context
     * @return
     */
    public static Account getAccount(Context context, String accountType) {
        // When several accounts exist, the first in AccountManager's order wins; null when there
        // are none.
        Account[] accounts = AccountManager.get(context).getAccountsByType(accountType);
        if(accounts != null && accounts.length > 0)
            return accounts[0];
        return null;
    }

    public static Account getAccountByName(Context context, String username) {
        AccountManager am = AccountManager.get(context);
        // getAccountsByType returns an empty array, not null, when no account exists.
        Account[] accountes = am.getAccountsByType("com.lenovo.lsf.account");
        LogUtil.d("RK_PUSHSDK", "HHHHHHHHHHH getLastAccount: accounts.length ==" + accountes.length);

        for (Account ca : accountes) {
            // Exact, case-sensitive name match; null when nothing matches.
            if (ca.name.equals(username))
                return ca;
        }
        return null;

    }
    
    public static boolean hasAccount(Context context) {
        AccountManager am = AccountManager.get(context);
        Account[] accountes = am.getAccountsByType("com.lenovo.lsf.account");
        if (accountes != null && accountes.length > 0)
            return true;

        return false;
    }

    public static boolean saveUserData(Context context, String key, String value, Account account) {
        try {
            AccountManager am = AccountManager.get(context);
            // Returns false instead of throwing when setUserData fails, for example with a null
            // account.
            am.setUserData(account, key, value);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static String getUserData(Context context, String key, Account account) {
        try {
            // A null account means the first account of the app's type; if none exists,
            // getUserData rejects the null account and this returns null.
            if (account == null) {
                account = getAccount(context, "com.lenovo.lsf.account");
            }
            AccountManager am = AccountManager.get(context);
            return am.getUserData(account, key);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns true only with a token and both stored values. The stored time and TTL are parsed as
     * numbers of seconds, and a non-numeric value throws NumberFormatException to the caller.
     */
    static boolean isStTokenValid(String authToken, String soldTtl, String soldTime) {
        if (authToken != null) {
            LogUtil.i("UserAuthHelper", "getStData(): cache soldtime == " + soldTime);
            LogUtil.i("UserAuthHelper", "getStData(): cache soldttl == " + soldTtl);
            if (soldTime != null && soldTtl != null) {
                long sold = Long.valueOf(soldTime).longValue();
                // The token counts as expired one hour before its TTL ends. Example: time 1000000
                // and TTL 7200 give a limit of 1003600, and the token is fresh while the current
                // time in seconds is below that.
                sold += Long.valueOf(soldTtl).longValue() - 3600L;
                Time time = new Time();
                time.setToNow();
                long timel = time.toMillis(false) / 1000L;
                if (timel < sold) {
                    LogUtil.i("UserAuthHelper", "getStData(): cache stdata is valid");
                    return true;
                }
            }
        }
        return false;
    }
}
