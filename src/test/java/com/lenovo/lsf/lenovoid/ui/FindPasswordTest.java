/*
 * Runs the find-password flow from end to end against the test server. Each test registers PHONE
 * with OLD, grants SMS reading and installs an SMS content provider under "sms". It then asks for
 * a ticket through getStData, which makes the game start the sign-in screen, and opens find
 * password from there. Each next screen is built from the intent the previous screen started, so
 * the typed account and the extras flow as the app sends them. Server answers arrive off the main
 * thread, so tips and started screens are awaited with TestHost.waitFor, while checks made before
 * any request are read at once.
 */
package com.lenovo.lsf.lenovoid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.SmsInbox;
import com.lenovo.lsf.lenovoid.TestHost;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.stub.StandInServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest extends TestHost {
    /**
     * Eleven digits, the length the account screen accepts; seven digits are turned down.
     */
    static final String PHONE = "13600000007";
    static final String OLD = "oldpass1";
    static final String RID = "game.realm.example";

    SmsInbox inbox;
    PsLoginCommonActivity signIn;
    FindPasswordActivity find;
    ActivityController<FindPasswordConfirmActivity> confirmScreen;

    @Before
    public void setUp() throws Exception {
        server.addAccount(PHONE, OLD);
        // With SMS read granted and the inbox provider in place, the confirm screen can fill the
        // code in from a received message.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        inbox = Robolectric.setupContentProvider(SmsInbox.class, "sms");
        LenovoIDApi.getStData(game, RID, listener);
        // With no session, getStData makes the game start the sign-in screen, which is built here
        // from that intent.
        signIn = Robolectric.buildActivity(PsLoginCommonActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
    }

    /** Opens find password from the sign-in screen with the account typed there. */
    void openFindPassword(String account) {
        ((EditText) TestHost.view(signIn, "et_login_account")).setText(account);
        TestHost.view(signIn, "tv_find_password").performClick();
        Intent intent = shadowOf(signIn).getNextStartedActivity();
        // The account typed on sign-in is handed on as "current_account".
        assertEquals(account, intent.getStringExtra("current_account"));
        find = Robolectric.buildActivity(FindPasswordActivity.class, intent).setup().get();
    }

    String tip(Activity screen, String id) {
        return ((TextView) TestHost.view(screen, id)).getText().toString();
    }

    /** Presses next and waits for the confirm screen, started once the code is sent. */
    FindPasswordConfirmActivity next() throws Exception {
        TestHost.view(find, "btn_findpwd_next").performClick();
        // Awaited, since the confirm screen starts only after the server has sent the code.
        Intent intent = TestHost.waitFor(() -> shadowOf(find).getNextStartedActivity());
        confirmScreen = Robolectric.buildActivity(FindPasswordConfirmActivity.class, intent).setup();
        return confirmScreen.get();
    }

    /** Closes the confirm screen, so that its resend countdown ends with the test. */
    @After
    public void closeConfirmScreen() {
        if (confirmScreen != null) {
            confirmScreen.destroy();
        }
    }

    /** Waits out the screen's double-click guard, then clicks. */
    static void click(Activity screen, String id) throws InterruptedException {
        Thread.sleep(550);
        TestHost.view(screen, id).performClick();
    }

    void confirm(FindPasswordConfirmActivity confirm, String code, String password) throws Exception {
        ((EditText) TestHost.view(confirm, "et_findpwd_confirm_verify_code")).setText(code);
        ((EditText) TestHost.view(confirm, "et_findpwd_confirm_new_password")).setText(password);
        click(confirm, "btn_findpwd_confirm_ok_and_login");
    }

    @Test
    public void registeredPhoneGetsANewPasswordAndIsSignedInWithIt() throws Exception {
        openFindPassword(PHONE);
        FindPasswordConfirmActivity confirm = next();
        // The account is shown grouped as 3, 4 and 4 digits.
        assertEquals("136 0000 0007", tip(confirm, "tv_findpwd_confirm_account"));

        // Delivers the server's last SMS from the gateway number; after a second of looper time
        // the screen has copied its digits into the code field.
        inbox.receive(StandInServer.SMS_GATEWAY, server.lastSms(PHONE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String code = tip(confirm, "et_findpwd_confirm_verify_code");
        assertEquals(server.lastSms(PHONE).replaceAll("\\D", ""), code);

        confirm(confirm, code, "newpass2");
        Intent started = TestHost.waitFor(() -> shadowOf(confirm).getNextStartedActivity());
        // Success starts the next screen with "startgametype" 3; after idling, all three
        // find-password and sign-in screens are finishing.
        assertEquals(3, started.getIntExtra("startgametype", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirm.isFinishing() && find.isFinishing() && signIn.isFinishing());
        Robolectric.buildActivity(StartLoginingGameActivity.class, started).setup();
        // The game's listener ends up with success and a ticket starting "ST-".
        assertTrue(TestHost.afterSignIn(game, listener).startsWith("true:ST-"));
        // The old password now fails, with "USS-0101" as the answer's data.
        assertEquals("USS-0101", NormalSingleUserAuthHelper.login(game, PHONE, OLD, true, false, RID).getData());
    }

    @Test
    public void accountScreenShowsWhyItCannotGoOn() throws Exception {
        // Checks run in order: empty account, then length, then registration, which needs the
        // server and so is awaited; no screen starts.
        openFindPassword("");
        TestHost.view(find, "btn_findpwd_next").performClick();
        assertEquals("Enter your account", tip(find, "tv_find_pwd_error_tip"));
        ((EditText) TestHost.view(find, "et_findpwd_account")).setText("1360000");
        TestHost.view(find, "btn_findpwd_next").performClick();
        assertEquals("Enter an 11-digit mobile number", tip(find, "tv_find_pwd_error_tip"));
        ((EditText) TestHost.view(find, "et_findpwd_account")).setText("13600000008");
        TestHost.view(find, "btn_findpwd_next").performClick();
        TestHost.waitFor(() -> tip(find, "tv_find_pwd_error_tip").equals("This account is not registered") ? true
                : null);
        assertEquals(null, shadowOf(find).getNextStartedActivity());
    }

    @Test
    public void confirmScreenRefusesEmptyWrongAndUnacceptedEntries() throws Exception {
        openFindPassword(PHONE);
        FindPasswordConfirmActivity confirm = next();
        String code = server.lastSms(PHONE).replaceAll("\\D", "");
        confirm(confirm, "", "newpass2");
        assertEquals("Enter the code", tip(confirm, "tv_find_pwd_confirm_error_tip"));
        // Picks a six-digit code sure to differ from the real one.
        confirm(confirm, code.equals("000000") ? "111111" : "000000", "newpass2");
        TestHost.waitFor(() -> tip(confirm, "tv_find_pwd_confirm_error_tip").equals("The code is wrong") ? true : null);
        // A code that is right with a password the server turns down leaves the screen open, and
        // the old password still signs in.
        confirm(confirm, code, "12345678");
        TestHost.waitFor(() -> tip(confirm, "tv_find_pwd_confirm_error_tip").startsWith("The password is not accepted")
                ? true : null);
        assertFalse(confirm.isFinishing());
        assertFalse(NormalSingleUserAuthHelper.login(game, PHONE, OLD, true, false, RID).failed);
    }

    @Test
    public void codeRequestsThatGetNoAnswerAreShownAsFailures() throws Exception {
        openFindPassword(PHONE);
        FindPasswordConfirmActivity confirm = next();
        // The server goes down only after the first code was sent, so the confirm screen is open.
        takeServerDown();
        TextView resend = (TextView) TestHost.view(confirm, "tv_findpwd_confirm_reget_code");
        // Shortens the resend countdown so the link is enabled within a few looper steps.
        confirm.count = 2;
        TestHost.waitFor(() -> resend.isEnabled() ? true : null);
        click(confirm, "tv_findpwd_confirm_reget_code");
        TestHost.waitFor(() -> tip(confirm, "tv_find_pwd_confirm_error_tip").equals(
                "The code could not be sent: try again") ? true : null);

        // Back on the account screen, next fails in the same way and starts nothing.
        TestHost.view(find, "btn_findpwd_next").performClick();
        TestHost.waitFor(() -> tip(find, "tv_find_pwd_error_tip").equals("The code could not be sent: try again")
                ? true : null);
        assertEquals(null, shadowOf(find).getNextStartedActivity());
        // A new server goes into the inherited field so the shared teardown has a running one to
        // stop.
        server = StandInServer.start();
    }

    @Test
    public void countdownEndsWithTheResendLinkEnabledAndTheEyeToggles() throws Exception {
        openFindPassword(PHONE);
        FindPasswordConfirmActivity confirm = next();
        TextView resend = (TextView) TestHost.view(confirm, "tv_findpwd_confirm_reget_code");
        // The resend link stays disabled while the countdown runs.
        assertFalse(resend.isEnabled());
        confirm.count = 2;
        TestHost.waitFor(() -> resend.isEnabled() ? true : null);
        assertEquals("Send the code again", resend.getText().toString());

        EditText password = (EditText) TestHost.view(confirm, "et_findpwd_confirm_new_password");
        // The eye switches the password field between shown and hidden text on each click.
        click(confirm, "iv_findpwd_confirm_visible_password");
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(confirm, "iv_findpwd_confirm_visible_password");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
