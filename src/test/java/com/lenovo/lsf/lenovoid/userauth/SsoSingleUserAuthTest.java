/*
 * Checks SsoSingleUserAuth against Robolectric's shadow AccountManager, on which an authenticator
 * for TYPE is registered so an accounts app is seen as installed. Tests pick which source answers
 * by setting tokens and user data straight on the account manager or by saving entries in the
 * SDK's AccountStore cache. A test server is started for lookups that go past both, and
 * TestHost.prepare gives the activity its device id, signature and app id. The Recorder waits on
 * the main looper for asynchronous answers given through a listener.
 */
package com.lenovo.lsf.lenovoid.userauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.SignInCoreTest;
import com.lenovo.lsf.lenovoid.TestHost;
import com.lenovo.lsf.lenovoid.data.AccountStore;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SsoSingleUserAuthTest {
    static final String TYPE = "com.lenovo.lsf.account";
    static final String RID = "game.realm.example";

    Activity activity;
    AccountManager accounts;
    Account account = new Account("sso-user@mail.example", TYPE);
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigManager.getInstance().init(activity);
        accounts = AccountManager.get(activity);
        shadowOf(accounts).addAuthenticator(TYPE);
        TestHost.prepare(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void accountsAppIsFoundAndGivesTheTicket() {
        // Registering the authenticator is enough for ConfigManager to report single sign-on as
        // possible.
        assertTrue(ConfigManager.getInstance().isCanSSO());
        assertNull(SsoSingleUserAuth.getStData(activity, RID, false, null, new Bundle()));
        // Status is 1 with the app but no account, and 2 once an account holds a ticket.
        assertEquals(1, SsoSingleUserAuth.getStatus(activity));

        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, RID, "ST-from-app");
        assertEquals("ST-from-app", SsoSingleUserAuth.getStData(activity, RID, false, null, new Bundle()));
        assertEquals(account.name, SsoSingleUserAuth.getUserName(activity));
        assertEquals(2, SsoSingleUserAuth.getStatus(activity));
        assertEquals("ST-from-app", SsoSingleUserAuth.syncGetStDataForUser(activity, RID, account.name, false));
    }

    @Test
    public void cachedTicketInItsLifeIsUsedAndAForcedOneIsNot() {
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, RID, "ST-from-app");
        long now = SignInCoreTest.androidNow();
        // A cache entry with an 86400-second life saved now is used ahead of the app's ticket,
        // unless the forced flag, the third argument, is true.
        AccountStore.getInstance().saveAuthToken(activity, account.name, RID, "ST-cached", "86400", String.valueOf(now));
        assertEquals("ST-cached", SsoSingleUserAuth.getStData(activity, RID, false, null, new Bundle()));
        assertEquals("ST-from-app", SsoSingleUserAuth.getStData(activity, RID, true, null, new Bundle()));

        // With a 7200-second life saved 3700 seconds ago, only 3500 seconds would be left, and the
        // test expects this entry to be passed over for the app's ticket.
        AccountStore.getInstance().saveAuthToken(activity, account.name, RID, "ST-old", "7200",
                String.valueOf(now - 3700));
        assertEquals("ST-from-app", SsoSingleUserAuth.getStData(activity, RID, false, null, new Bundle()));
    }

    @Test
    public void answerWithAnIntentStartsItAndAnErrorTokenGivesNull() {
        shadowOf(accounts).addAccount(account);
        assertNull(SsoSingleUserAuth.getStData(activity, RID, false, null, new Bundle()));
        // With an account but no token, getStData gives null and starts the intent from the
        // account manager's answer, with FLAG_ACTIVITY_NEW_TASK set.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A token with the "USS-" prefix is taken as an error: null is returned and ErrorManager
        // keeps a code ending in "0105".
        accounts.setAuthToken(account, RID, "USS-0x0105");
        assertNull(SsoSingleUserAuth.getStData(activity, RID, false, null, new Bundle()));
        assertTrue(ErrorManager.getInstance().getErrorCode().endsWith("0105"));
    }

    @Test
    public void listenerGetsTheTicketOrAnErrorCode() throws Exception {
        Recorder listener = new Recorder();
        SsoSingleUserAuth.getStData(activity, RID, false, listener, new Bundle());
        // With no account at all, the listener gets failure with "USS-0x1000".
        assertEquals("false:USS-0x1000", listener.await());

        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, RID, "ST-from-app");
        listener = new Recorder();
        SsoSingleUserAuth.getStData(activity, RID, false, listener, new Bundle());
        assertEquals("true:ST-from-app", listener.await());
        // A success saves that the name came from the accounts app, and the name itself.
        assertEquals("login_in_username_from_apk",
                AccountStore.getInstance().getString(activity, "login_in_username_from"));
        assertEquals(account.name, AccountStore.getInstance().getString(activity, "login_in_new_username"));
    }

    @Test
    public void userIdComesFromAccountDataThenTheCacheThenTheServer() {
        // The user id is looked up in the account's user data first, then in the cache by ticket,
        // then on the server.
        assertNull(SsoSingleUserAuth.getUserId(activity, "ST-x", RID));
        shadowOf(accounts).addAccount(account);
        accounts.setUserData(account, "LenovoUser#Userid", "777");
        assertEquals("777", SsoSingleUserAuth.getUserId(activity, "ST-x", RID));

        accounts.setUserData(account, "LenovoUser#Userid", null);
        AccountStore.getInstance().saveUserId(activity, "ST-x", "888");
        assertEquals("888", SsoSingleUserAuth.getUserId(activity, "ST-x", RID));

        String userId = server.addAccount(account.name, "pw");
        String st = server.issueTicket(account.name, RID);
        assertEquals(userId, SsoSingleUserAuth.getUserId(activity, st, RID));
        // An id found on the server is saved into the cache under its ticket.
        assertEquals(userId, AccountStore.getInstance().getUserIdByToken(activity, st));
        assertNull(SsoSingleUserAuth.getUserId(activity, "ST-unknown", RID));
    }

    /** Waits for the listener's answer, running the main looper meanwhile. */
    static class Recorder implements OnAuthenListener {
        /**
         * Volatile, since onFinished may run on another thread while await keeps polling.
         */
        volatile String answer;

        public void onFinished(boolean result, String data) {
            answer = result + ":" + data;
        }

        String await() throws Exception {
            return TestHost.waitFor(() -> answer);
        }
    }
}
