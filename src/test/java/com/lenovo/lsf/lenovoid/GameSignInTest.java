/*
 * Drives the sign-in screens through Robolectric the way a game would. Each test calls an entry
 * point with the game activity, realm id RID and a listener, then follows the activity that call
 * starts and acts on its views. It checks the "true:ST-..." or "false:<code>" answer the listener
 * gets and the user the SDK stored. The server, game activity and listener come from TestHost, and
 * setUp registers one account before each test. Checks poll through TestHost.waitFor or
 * TestHost.afterSignIn instead of reading the answer queue at once.
 */
package com.lenovo.lsf.lenovoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.data.AccountStore;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.lenovo.lsf.lenovoid.ui.StartLoginingGameActivity;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.stub.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameSignInTest extends TestHost {
    /**
     * Credentials registered in setUp and typed by signIn in the sign-in tests.
     */
    static final String NAME = "13800000002";
    static final String PASSWORD = "secret-2";
    static final String RID = "game.realm.example";

    /**
     * Id the server gave the account; sessionCallsAnswerForTheSignedInUser compares it with the id
     * the SDK stores.
     */
    String userId;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts with this account known to the server.
        userId = server.addAccount(NAME, PASSWORD);
    }

    <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the activity
        // started after this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test if `from` started any other screen than the expected one.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the views exist before signIn looks them up.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Types the account and password and presses sign-in. */
    static void signIn(Activity screen, String name, String password) {
        ((EditText) TestHost.view(screen, "et_login_account")).setText(name);
        ((EditText) TestHost.view(screen, "et_login_password")).setText(password);
        // The fields are filled before the click so the button's handler reads the new text.
        TestHost.view(screen, "btn_login").performClick();
    }

    /**
     * With no one signed in, getStData opens the common login screen. After a correct sign-in the
     * answer must start with "true:ST-", the screen must finish and NAME must be the stored user.
     */
    @Test
    public void signedOutPlayerSignsInOnTheSdkScreenAndTheGameGetsTheTicket() throws Exception {
        LenovoIDApi.getStData(game, RID, listener);
        PsLoginCommonActivity screen = next(game, PsLoginCommonActivity.class);
        signIn(screen, NAME, PASSWORD);
        String answer = TestHost.afterSignIn(game, listener);
        assertTrue(answer.startsWith("true:ST-"));
        assertTrue(screen.isFinishing());
        assertEquals(NAME, NormalSingleUserAuth.getUserName(game));
    }

    @Test
    public void wrongPasswordIsShownAndEmptyFieldsAreRefusedBeforeAnyRequest() throws Exception {
        LenovoIDApi.getStData(game, RID, listener);
        PsLoginCommonActivity screen = next(game, PsLoginCommonActivity.class);
        TextView tip = (TextView) TestHost.view(screen, "tv_login_error_tip");
        // Request count taken first, so the two empty-field tries can be shown to send nothing to
        // the server.
        int requests = server.requestCount();
        signIn(screen, "", PASSWORD);
        assertEquals("Enter your account", tip.getText().toString());
        signIn(screen, NAME, "");
        assertEquals("Enter your password", tip.getText().toString());
        assertEquals(requests, server.requestCount());

        signIn(screen, NAME, "wrong");
        // waitFor keeps polling while the lambda returns null, so this waits until the tip shows
        // code USS-0101.
        TestHost.waitFor(() -> tip.getText().toString().contains("USS-0101") ? true : null);
        assertFalse(screen.isFinishing());
        // poll returns null on an empty queue, so the failed try delivered no answer to the game.
        assertNull(listener.answers.poll());
    }

    @Test
    public void signedInPlayerGetsTheTicketWithoutBeingAsked() throws Exception {
        // Signing in through the helper first lets getStData skip the form. The intent it starts
        // carries startgametype 4 and the user name, and the activity built from it answers and
        // finishes by itself.
        NormalSingleUserAuthHelper.login(game, NAME, PASSWORD, true, false, RID);
        LenovoIDApi.getStData(game, RID, listener);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(4, intent.getIntExtra("startgametype", 0));
        assertEquals(NAME, intent.getStringExtra("username"));
        StartLoginingGameActivity screen = Robolectric.buildActivity(StartLoginingGameActivity.class, intent)
                .setup().get();
        assertTrue(TestHost.afterSignIn(game, listener).startsWith("true:ST-"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void ssoModeAsksTheAccountsApp() throws Exception {
        // Adds an authenticator and account of this type and sets a server-issued ticket as the
        // token for RID. getStData must answer with exactly that ticket.
        AccountManager accounts = AccountManager.get(game);
        shadowOf(accounts).addAuthenticator("com.lenovo.lsf.account");
        Account account = new Account(NAME, "com.lenovo.lsf.account");
        shadowOf(accounts).addAccount(account);
        String ticket = server.issueTicket(NAME, RID);
        accounts.setAuthToken(account, RID, ticket);
        LenovoIDApi.getStData(game, RID, listener);
        assertEquals("true:" + ticket, TestHost.afterSignIn(game, listener));

        // Starts StartLoginingGameActivity directly with startgametype 5. It must also answer with
        // the same ticket from the account manager.
        Intent type5 = new Intent(game, StartLoginingGameActivity.class).putExtra("rid", RID)
                .putExtra("username", NAME).putExtra("startgametype", 5);
        // The callback is registered before the build, because setup() runs the activity's
        // start-up immediately.
        StartLoginingGameActivity.setCallback(listener);
        Robolectric.buildActivity(StartLoginingGameActivity.class, type5).setup();
        assertEquals("true:" + ticket, TestHost.waitFor(() -> listener.answers.poll()));
    }

    @Test
    public void oneKeyScreenOpensOtherLoginGoesBackAndShowsWhyItCannotSendSms() throws Exception {
        // Opens the one-key screen with its own callback and realm id, rather than through
        // getStData.
        PsLoginActivity.setCallback(listener);
        Intent intent = new Intent(game, PsLoginActivity.class).putExtra("rid", RID);
        PsLoginActivity onekey = Robolectric.buildActivity(PsLoginActivity.class, intent).setup().get();

        // With airplane mode on, quick login must show the onekey_airplanemode string as a toast.
        Settings.Global.putInt(game.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        TestHost.view(onekey, "layout_quicklogin").performClick();
        assertEquals(onekey.getString(ResourceProxy.getIdentifier(onekey, "string", "onekey_airplanemode")),
                ShadowToast.getTextOfLatestToast());
        Settings.Global.putInt(game.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes quick login refuse with the no-network toast, and the screen
        // stays open.
        shadowOf(cm).setActiveNetworkInfo(null);
        TestHost.view(onekey, "layout_quicklogin").performClick();
        assertEquals("No network: check the connection and try again", ShadowToast.getTextOfLatestToast());
        assertFalse(onekey.isFinishing());

        // "Other login" leads to the common form. A sign-in there answers through the
        // PsLoginActivity callback.
        TestHost.view(onekey, "layout_other_login").performClick();
        PsLoginCommonActivity common = next(onekey, PsLoginCommonActivity.class);
        signIn(common, NAME, PASSWORD);
        assertTrue(TestHost.waitFor(() -> listener.answers.poll()).startsWith("true:ST-"));

        // Once signed in, back on a fresh one-key screen starts StartLoginingGameActivity with
        // type 4, which answers with a ticket.
        PsLoginActivity again = Robolectric.buildActivity(PsLoginActivity.class, intent).setup().get();
        again.onBackPressed();
        StartLoginingGameActivity back = next(again, StartLoginingGameActivity.class);
        assertEquals(4, back.getIntent().getIntExtra("startgametype", 0));
        assertTrue(TestHost.waitFor(() -> listener.answers.poll()).startsWith("true:ST-"));
    }

    @Test
    public void sessionCallsAnswerForTheSignedInUser() throws Exception {
        // Before any login, status is 1, isFirstLogin is true and getUserId returns "USS-0x0202".
        // After login, status is 2 and the name and both user-id reads match the account.
        com.lenovo.lsf.lenovoid.utility.ConfigManager.getInstance().init(game);
        assertTrue(NormalSingleUserAuth.isFirstLogin(game));
        assertEquals(1, NormalSingleUserAuth.getStatus(game));
        assertEquals("USS-0x0202", NormalSingleUserAuth.getUserId(game));
        NormalSingleUserAuthHelper.login(game, NAME, PASSWORD, true, false, RID);
        assertFalse(NormalSingleUserAuth.isFirstLogin(game));
        assertEquals(2, NormalSingleUserAuth.getStatus(game));
        assertEquals(NAME, UserAuthManager.getInstance().getUserName(game));
        assertEquals(userId, NormalSingleUserAuth.getUserId(game));
        assertEquals(userId, NormalSingleUserAuth.getUserIdFromDatabase(game));

        NormalSingleUserAuth.getStData(game, RID, listener);
        assertTrue(TestHost.waitFor(() -> listener.answers.poll()).startsWith("true:ST-"));

        server.addAccount("other@mail.example", "pw-3");
        String ticket = server.issueTicket("other@mail.example", RID);
        // A valid ticket for another account must answer with the authtoken the AccountStore then
        // holds for that account and RID.
        NormalSingleUserAuth.addAccountByToken(game, RID, ticket, listener);
        String byToken = TestHost.waitFor(() -> listener.answers.poll());
        assertEquals("true:" + AccountStore.getInstance().getAuthData(game, "other@mail.example", RID, "authtoken"),
                byToken);
        assertTrue(byToken.startsWith("true:ST-"));
        // A ticket the server never issued is refused with false:USS-0121.
        NormalSingleUserAuth.addAccountByToken(game, RID, "ST-forged", listener);
        assertEquals("false:USS-0121", TestHost.waitFor(() -> listener.answers.poll()));

        // getTgtData with name and password also ends in a fresh ticket.
        NormalSingleUserAuth.getTgtData(game, NAME, RID, null, PASSWORD, listener);
        assertTrue(TestHost.waitFor(() -> listener.answers.poll()).startsWith("true:ST-"));
    }

    @Test
    public void accountPageSignsInAnotherAccountAndReportsItsTicket() throws Exception {
        // showAccountPage opens the same common form, and signing in there makes NAME the stored
        // user.
        UserAuthManager.getInstance().showAccountPage(game, RID, listener);
        signIn(next(game, PsLoginCommonActivity.class), NAME, PASSWORD);
        assertTrue(TestHost.waitFor(() -> listener.answers.poll()).startsWith("true:ST-"));
        assertEquals(NAME, NormalSingleUserAuth.getUserName(game));
    }
}
