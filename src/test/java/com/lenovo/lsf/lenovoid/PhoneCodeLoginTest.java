/*
 * Tests sign-in with an SMS code on the common login screen. setUp calls getStData with no one
 * signed in and builds the screen from the intent it starts. askForCode enters a phone number,
 * requests a code, waits for the tip and reads the digits of the server's last SMS to that number.
 * signInWithCode types the code and presses phone login. The last test calls LenovoIdServerApi's
 * account and code checks directly.
 */
package com.lenovo.lsf.lenovoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.data.AccountStore;
import com.lenovo.lsf.lenovoid.server.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.stub.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneCodeLoginTest extends TestHost {
    static final String PHONE = "13700000005";
    static final String RID = "game.realm.example";

    PsLoginCommonActivity screen;
    TextView tip;

    @Before
    public void setUp() throws Exception {
        LenovoIDApi.getStData(game, RID, listener);
        // No account is signed in, so the started intent is the common login screen.
        Intent intent = shadowOf(game).getNextStartedActivity();
        screen = Robolectric.buildActivity(PsLoginCommonActivity.class, intent).setup().get();
        tip = (TextView) TestHost.view(screen, "tv_login_error_tip");
    }

    /** Asks for a code and gives the one the phone got by SMS. */
    String askForCode(String phone) throws Exception {
        ((EditText) TestHost.view(screen, "et_login_phone")).setText(phone);
        // Cleared so the wait below ends only on the tip written for this request.
        tip.setText("");
        TestHost.view(screen, "btn_get_verify_code").performClick();
        // Any non-empty tip ends the wait, whether it reports success or a refusal.
        TestHost.waitFor(() -> tip.getText().length() > 0 ? true : null);
        String sms = server.lastSms(phone);
        // Keeps only the digits, e.g. "Code 482913" gives "482913". Returns null when the server
        // sent no SMS to that number.
        return sms == null ? null : sms.replaceAll("\\D", "");
    }

    void signInWithCode(String code) {
        ((EditText) TestHost.view(screen, "et_login_verify_code")).setText(code);
        TestHost.view(screen, "btn_phone_login").performClick();
    }

    @Test
    public void newPhoneRegistersAndItsTicketReachesTheGame() throws Exception {
        signInWithCode(askForCode(PHONE));
        // The tip left by a successful code request.
        assertEquals("The code is on its way by SMS", tip.getText().toString());
        assertTrue(TestHost.afterSignIn(game, listener).startsWith("true:ST-"));
        assertEquals(PHONE, NormalSingleUserAuth.getUserName(game));
        // After the code sign-in the phone is a registered account, so isAccountExist gives 0 as
        // it does for a known name.
        assertEquals(0, LenovoIdServerApi.isAccountExist(game, PHONE));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void knownPhoneSignsIntoItsAccount() throws Exception {
        String userId = server.addAccount(PHONE, "pw");
        signInWithCode(askForCode(PHONE));
        assertTrue(TestHost.afterSignIn(game, listener).startsWith("true:ST-"));
        assertEquals(userId, AccountStore.getInstance().getUserData(game, "Userid", PHONE));
    }

    @Test
    public void wrongCodeIsRefusedOnScreen() throws Exception {
        String code = askForCode(PHONE);
        // Picks a six-digit code certain to differ from the one sent.
        signInWithCode(code.equals("000000") ? "111111" : "000000");
        TestHost.waitFor(() -> tip.getText().toString().contains("USS-0140") ? true : null);
        assertFalse(screen.isFinishing());
        assertNull(listener.answers.poll());
        // A refused code leaves no answer for the game and no stored user.
        assertNull(NormalSingleUserAuth.getUserName(game));
    }

    @Test
    public void emptyPhoneOrCodeAndABadNumberAreRefused() throws Exception {
        int requests = server.requestCount();
        // Requesting a code with no number must only set the tip, and an empty code is refused the
        // same way. The unchanged request count shows neither reached the server.
        TestHost.view(screen, "btn_get_verify_code").performClick();
        assertEquals("Enter your phone number", tip.getText().toString());
        ((EditText) TestHost.view(screen, "et_login_phone")).setText(PHONE);
        signInWithCode("");
        assertEquals("Enter the code from the SMS", tip.getText().toString());
        assertEquals(requests, server.requestCount());

        // "12345" is refused as a number, so no SMS exists and askForCode returns null.
        assertNull(askForCode("12345"));
        assertEquals("Check the phone number", tip.getText().toString());
    }

    @Test
    public void libraryCallsAnswerForKnownAndUnknownNames() throws Exception {
        server.addAccount(PHONE, "pw");
        // A known phone gives 0 and cannot be used again. An unknown phone gives 103, and an
        // unused mail name can be used.
        assertEquals(0, LenovoIdServerApi.isAccountExist(game, PHONE));
        assertFalse(LenovoIdServerApi.isAccountCanUse(game, PHONE));
        assertEquals(103, LenovoIdServerApi.isAccountExist(game, "13700000006"));
        assertTrue(LenovoIdServerApi.isAccountCanUse(game, "new@mail.example"));

        String code = askForCode(PHONE);
        // The "x" prefix makes the code wrong (140). The correct code is still accepted afterwards
        // (0).
        assertEquals(140, LenovoIdServerApi.validVerifyCode(game, PHONE, 1, "x" + code, null));
        assertEquals(0, LenovoIdServerApi.validVerifyCode(game, PHONE, 1, code, null));
    }
}
