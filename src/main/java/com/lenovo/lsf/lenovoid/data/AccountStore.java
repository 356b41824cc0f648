/*
 * Keeps the SDK's sign-in state in one private SharedPreferences file, reached through a lazily
 * created singleton. Each kind of value has its own key form: "current#key" for the current user,
 * "user#name#key" per account, "auth#name#rid#..." for ticket triples, "userid#st" and "token#st"
 * per ticket, and comma-joined name lists under "accounts" and "history_users". Every write goes
 * through commit(), so it is on disk when the method returns. Only invalidateToken and
 * setAccountData also reach the system AccountManager.
 */
package com.lenovo.lsf.lenovoid.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The SDK's local store, kept in the host's SharedPreferences: the current user's keys, the
 * accounts signed in here with their data, the tickets per account and realm, and the user ids
 * and tokens found for tickets. Lists are kept as comma-joined names.
 */
public class AccountStore {
    /**
     * One preferences file name is shared by every method, so all key forms live side by side in
     * it.
     */
    private static final String PREFS = "lenovoid_account_store";
    private static final String ACCOUNTS = "accounts";
    private static final String HISTORY = "history_users";
    private static AccountStore instance;

    /**
     * Synchronized so that two threads calling it at once still get one shared store.
     */
    public static synchronized AccountStore getInstance() {
        if (instance == null) {
            instance = new AccountStore();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The "current#" prefix keeps these keys apart from the per-user, ticket and list keys in the
     * same file.
     */
    public String getString(Context context, String key) {
        return prefs(context).getString("current#" + key, null);
    }

    /** A null value removes the key. */
    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString("current#" + key, value).commit();
    }

    /**
     * An absent or empty entry gives an empty array rather than one empty name. Names must not
     * contain ',', since the stored text is split on it.
     */
    private String[] getList(Context context, String key) {
        String joined = prefs(context).getString(key, "");
        return joined.isEmpty() ? new String[0] : joined.split(",");
    }

    /**
     * Rebuilds the list, appends the name only when it is not already present and writes only
     * then, so a duplicate add leaves the file untouched and first-added order is kept.
     */
    private void addToList(Context context, String key, String name) {
        List<String> names = new ArrayList<String>(Arrays.asList(getList(context, key)));
        if (!names.contains(name)) {
            names.add(name);
            prefs(context).edit().putString(key, TextUtils.join(",", names)).commit();
        }
    }

    public void addAccount(Context context, String name) {
        addToList(context, ACCOUNTS, name);
    }

    public String[] getAccounts(Context context) {
        return getList(context, ACCOUNTS);
    }

    public String[] getHistoryUsers(Context context) {
        return getList(context, HISTORY);
    }

    public void saveHistoryUser(Context context, String name) {
        addToList(context, HISTORY, name);
    }

    /**
     * Example: key "nick", user "alice" is stored as "user#alice#nick".
     */
    public void setUserData(Context context, String key, String value, String userName) {
        prefs(context).edit().putString("user#" + userName + "#" + key, value).commit();
    }

    public String getUserData(Context context, String key, String userName) {
        return prefs(context).getString("user#" + userName + "#" + key, null);
    }

    /** The current user's value for the key. */
    public String queryDatabase(Context context, String key) {
        return getUserData(context, key, getString(context, "login_in_new_username"));
    }

    /**
     * The ticket, its ttl and its time are written together under one prefix in a single commit,
     * so getAuthData finds all three or none.
     */
    public void saveAuthToken(Context context, String userName, String rid, String st, String ttl, String time) {
        String prefix = "auth#" + userName + "#" + rid + "#";
        prefs(context).edit().putString(prefix + "authtoken", st).putString(prefix + "authtokenTtl", ttl)
                .putString(prefix + "authtokenTime", time).commit();
    }

    /** key is authtoken, authtokenTtl or authtokenTime. */
    public String getAuthData(Context context, String userName, String rid, String key) {
        return prefs(context).getString("auth#" + userName + "#" + rid + "#" + key, null);
    }

    /**
     * Drops every cached ticket equal to st; fromAccountsApp also tells the accounts app, so that it
     * issues a new one.
     */
    public void invalidateToken(Context context, String st, boolean fromAccountsApp) {
        if (st == null) {
            return;
        }
        // All removals go into one editor and one commit, so every matching triple is dropped at
        // once.
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            if (entry.getKey().startsWith("auth#") && entry.getKey().endsWith("#authtoken")
                    && st.equals(entry.getValue())) {
                // Stripping "authtoken" keeps the trailing '#': "auth#alice#r1#authtoken" gives
                // "auth#alice#r1#", from which the three sibling keys are rebuilt.
                String prefix = entry.getKey().substring(0, entry.getKey().length() - "authtoken".length());
                editor.remove(prefix + "authtoken").remove(prefix + "authtokenTtl").remove(prefix + "authtokenTime");
            }
        }
        editor.commit();
        // The system AccountManager is told only on request, and by the accounts app's account
        // type.
        if (fromAccountsApp) {
            AccountManager.get(context).invalidateAuthToken("com.lenovo.lsf.account", st);
        }
    }

    public String getLastTime(Context context) {
        return prefs(context).getString("last_time", null);
    }

    public void setLastTime(Context context, String time) {
        prefs(context).edit().putString("last_time", time).commit();
    }

    public void saveUserId(Context context, String st, String userId) {
        prefs(context).edit().putString("userid#" + st, userId).commit();
    }

    public String getUserIdByToken(Context context, String st) {
        return prefs(context).getString("userid#" + st, null);
    }

    public void saveToken(Context context, String st, String token) {
        prefs(context).edit().putString("token#" + st, token).commit();
    }

    /** The accounts app's data of the account, under "group#key". */
    public void setAccountData(Context context, String group, String key, String value, Account account) {
        // A null account does nothing, as there is no account to hold the data.
        if (account != null) {
            AccountManager.get(context).setUserData(account, group + "#" + key, value);
        }
    }
}
