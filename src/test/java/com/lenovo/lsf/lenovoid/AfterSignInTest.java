/*
 * Robolectric tests of what follows a password sign-in: the welcome screen, the delayed answer to
 * the game's listener, the promotion window and its show report, the floating toolbar and the
 * real-name form. Each test adds accounts on the server that TestHost supplies. It signs in
 * through LenovoIDApi.getStData and the PsLoginCommonActivity screen. It then reads the answers
 * queued on the listener as strings such as true:ticket or false:.
 */
package com.lenovo.lsf.lenovoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.toolbar.FloatWindowCtrl;
import com.lenovo.lsf.lenovoid.ui.KeyLoginActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.lenovo.lsf.lenovoid.ui.RealAuthDialog;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.pop.api.PopWindowActivity;
import com.lenovo.stub.StandInServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AfterSignInTest extends TestHost {
    static final String NAME = "13500000003";
    static final String PASSWORD = "secret-3";
    static final String RID = "game.realm.example";

    /**
     * The id the server gave the main account, used to match advert events and real-name records.
     */
    String userId;

    @Before
    public void setUp() throws Exception {
        userId = server.addAccount(NAME, PASSWORD);
        // Overlay permission is granted first, so Settings.canDrawOverlays reports true when the
        // toolbar is started.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Signs in through the entry and the SDK's screen, and gives the welcome screen it opens. */
    KeyLoginActivity signInToWelcome(String name, String password) throws Exception {
        // Robolectric does not launch started activities itself, so the sign-in screen is built by
        // hand from the intent the game started.
        LenovoIDApi.getStData(game, RID, listener);
        PsLoginCommonActivity screen = Robolectric.buildActivity(PsLoginCommonActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        GameSignInTest.signIn(screen, name, password);
        // The welcome screen starts only after the server answers, so the test polls for its
        // intent.
        Intent welcome = TestHost.waitFor(() -> shadowOf(game).getNextStartedActivity());
        return Robolectric.buildActivity(KeyLoginActivity.class, welcome).setup().get();
    }

    RealAuthDialog realNameForm() throws Exception {
        // Polls the shown dialogs until a RealAuthDialog is showing, because it appears only after
        // the welcome step.
        return TestHost.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof RealAuthDialog && dialog.isShowing()) {
                    return (RealAuthDialog) dialog;
                }
            }
            return null;
        });
    }

    static void fill(RealAuthDialog form, String name, String id) {
        // Relies on the form's child order: 0 is the name, 1 is the ID number, 2 is the tip text
        // and 3 is the submit button. Reordering the form's children breaks these tests.
        ViewGroup fields = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText(name);
        ((EditText) fields.getChildAt(1)).setText(id);
        fields.getChildAt(3).performClick();
    }

    @Test
    public void welcomeThenPopWindowToolbarAndTheGamesTicket() throws Exception {
        // An advert for the game's app id at position 1-2-6, the set the promotion request asks
        // for.
        server.addAdvert("game-app-1", "1-2-6", "ad-1", "<p>Welcome gift</p>");
        // A close flag of 0 leaves the form cancelable, as checked below; the next test sets 1 and
        // gets a forced form.
        server.setRealNameClose(0);
        KeyLoginActivity welcome = signInToWelcome(NAME, PASSWORD);
        assertEquals(NAME, ((TextView) TestHost.view(welcome, "keylogin_name")).getText().toString());
        assertEquals("Welcome", ((TextView) TestHost.view(welcome, "keylogin_toast_logined")).getText().toString());
        // No answer yet: the game hears nothing while the welcome screen is still up.
        assertNull(listener.answers.poll());

        // Advancing the main looper by three seconds lets the welcome step finish. The welcome
        // then answers the game, closes, and starts the promotion window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String answer = TestHost.waitFor(() -> listener.answers.poll());
        // The answer carries the ticket that UserAuthManager stored for the real-name step.
        assertEquals("true:" + UserAuthManager.getInstance().popRealAuth_st, answer);
        assertEquals(userId, UserAuthManager.getInstance().popRealAuth_userId);
        assertTrue(welcome.isFinishing());
        Intent pop = TestHost.waitFor(() -> shadowOf(welcome).getNextStartedActivity());
        // Building the promotion activity starts its show report on a background thread, so the
        // test waits for the server to log the event.
        Robolectric.buildActivity(PopWindowActivity.class, pop).setup();
        TestHost.waitFor(() -> server.advertEvents.contains("show:ad-1") ? true : null);
        // The server also logged the list request with its position and the user id.
        assertTrue(server.advertEvents.contains("list:1-2-6:" + userId));
        ShadowWindowManagerImpl windows = Shadow.extract(game.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE));
        // The toolbar is found among the views added to the application's window manager, by the
        // class name of its view.
        assertTrue(windows.getViews().stream().anyMatch(v -> v.getClass().getName().endsWith("ToolBarImageView")));

        RealAuthDialog form = realNameForm();
        assertTrue(shadowOf(form).isCancelable());
        // An 18-character ID ending in the check letter X is accepted; the form closes and the
        // server records the name.
        fill(form, "Li Lei", "11010519491231002X");
        TestHost.waitFor(() -> form.isShowing() ? null : true);
        assertEquals("Li Lei", server.realName(userId));
    }

    @Test
    public void malformedIdIsRefusedAndAForcedFormCannotBeDismissed() throws Exception {
        server.setRealNameClose(1);
        signInToWelcome(NAME, PASSWORD);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestHost.waitFor(() -> listener.answers.poll());
        RealAuthDialog form = realNameForm();
        // A close flag of 1 gives a form that is not cancelable.
        assertFalse(shadowOf(form).isCancelable());
        ViewGroup fields = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(4, fields.getChildCount());
        // A 10-digit ID is refused: the tip text appears, the form stays open and the server
        // stores no real name.
        fill(form, "Li Lei", "1101051949");
        TextView tip = (TextView) fields.getChildAt(2);
        TestHost.waitFor(() -> tip.getText().length() > 0 ? true : null);
        assertEquals("The ID card number is malformed", tip.getText().toString());
        assertTrue(form.isShowing());
        assertNull(server.realName(userId));
    }

    @Test
    public void switchAccountOnTheWelcomeScreenComesBackThroughTheSameFlow() throws Exception {
        server.addAccount("other@mail.example", "pw-4");
        KeyLoginActivity welcome = signInToWelcome(NAME, PASSWORD);
        // Kept so the test can check that the second sign-in answers with a different ticket.
        String firstTicket = UserAuthManager.getInstance().popRealAuth_st;
        // The account_manager button closes the welcome screen and starts the sign-in screen from
        // it, so the next intent is taken from the welcome.
        TestHost.view(welcome, "account_manager").performClick();
        assertTrue(welcome.isFinishing());
        PsLoginCommonActivity screen = Robolectric.buildActivity(PsLoginCommonActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        GameSignInTest.signIn(screen, "other@mail.example", "pw-4");
        // Gives the answer the game's listener receives after the second sign-in.
        String answer = TestHost.afterSignIn(game, listener);
        assertNotEquals("true:" + firstTicket, answer);
        assertEquals("true:" + UserAuthManager.getInstance().popRealAuth_st, answer);
        assertEquals("other@mail.example", UserAuthManager.getInstance().getUserName(game));
        // Only one answer is queued, because the abandoned first sign-in never answered the game.
        assertNull(listener.answers.poll());
    }

    @Test
    public void ticketWithoutAUserIdReportsFailureToTheGame() throws Exception {
        // A ticket the server cannot map to a user id gives false with empty text and starts no
        // screen.
        UserAuthManager.getInstance().AsyncGetUserid(game, "ST-unknown", RID, listener);
        assertEquals("false:", TestHost.waitFor(() -> listener.answers.poll()));
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
