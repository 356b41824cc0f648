/*
 * Tests one-key login, where the phone sends an SMS and the server matches it to the phone number.
 * setUp grants READ_PHONE_STATE; insertSim then gives the shadow TelephonyManager a subscriber id
 * and operator. quickLogin presses quick login and builds the StartLoginingGameActivity it starts.
 * deliverSms passes the sent SMS to the server as coming from PHONE and returns the listener's
 * answer. Without insertSim the answer is false:USS-0160; with a SIM but no delivered SMS it is
 * false:USS-0x0200.
 */
package com.lenovo.lsf.lenovoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.lenovo.lsf.lenovoid.data.AccountStore;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.ui.StartLoginingGameActivity;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.stub.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest extends TestHost {
    static final String PHONE = "13900000009";
    static final String RID = "game.realm.example";


    @Before
    public void setUp() throws Exception {
        // Granted before each test; only whether insertSim is called differs between the tests.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    void insertSim() {
        TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        // Fixed SIM values; errorAnswerFromTheServerIsReported leaves them unset.
        shadowOf(tm).setSubscriberId("460011234567890");
        shadowOf(tm).setSimOperator("46001");
    }

    /** Presses quick login on the one-key screen and starts the screen it opens. */
    void quickLogin() {
        // The callback is registered before the screen is built, so the answer from the started
        // activity reaches the listener.
        PsLoginActivity.setCallback(listener);
        PsLoginActivity onekey = Robolectric.buildActivity(PsLoginActivity.class,
                new Intent(game, PsLoginActivity.class).putExtra("rid", RID)).setup().get();
        onekey.findViewById(ResourceProxy.getResource(onekey, "id", "layout_quicklogin")).performClick();
        Intent next = shadowOf(onekey).getNextStartedActivity();
        // Quick login must start its activity with startgametype 6.
        assertEquals(6, next.getIntExtra("startgametype", 0));
        Robolectric.buildActivity(StartLoginingGameActivity.class, next).setup();
    }

    /** The phone network: carries the SMS the phone sent to the server's gateway. */
    String deliverSms() throws Exception {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Waits until the shadow SmsManager records a sent text. Clearing it afterwards makes a
        // second quickLogin wait for a new message instead of reusing this one.
        ShadowSmsManager.TextSmsParams sent = TestHost.waitFor(() -> sms.getLastSentTextMessageParams());
        sms.clearLastSentTextMessageParams();
        // The server receives the body at the destination the code chose, as sent from PHONE; that
        // is how PHONE becomes the account name.
        server.receiveSms(PHONE, sent.getDestinationAddress(), sent.getText());
        return TestHost.waitFor(() -> listener.answers.poll());
    }

    @Test
    public void quickLoginSignsTheNewPhoneInAndAgainIntoTheSameAccount() throws Exception {
        insertSim();
        quickLogin();
        assertTrue(deliverSms().startsWith("true:ST-"));
        assertEquals(PHONE, NormalSingleUserAuth.getUserName(game));
        String userId = AccountStore.getInstance().getUserData(game, "Userid", PHONE);

        // A second one-key login must land in the same account, which the unchanged Userid under
        // PHONE shows.
        quickLogin();
        assertTrue(deliverSms().startsWith("true:ST-"));
        assertEquals(userId, AccountStore.getInstance().getUserData(game, "Userid", PHONE));
    }

    @Test
    public void noSmsAtTheGatewayEndsInFailure() throws Exception {
        insertSim();
        quickLogin();
        // Without deliverSms the login ends in this failure, and no user name is stored.
        assertEquals("false:USS-0x0200", TestHost.waitFor(() -> listener.answers.poll()));
        assertEquals(null, NormalSingleUserAuth.getUserName(game));
    }

    @Test
    public void errorAnswerFromTheServerIsReported() throws Exception {
        // No insertSim here, so the answer is the USS-0160 failure.
        quickLogin();
        assertEquals("false:USS-0160", TestHost.waitFor(() -> listener.answers.poll()));
    }
}
