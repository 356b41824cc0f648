package com.lenovo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.TestHost;
import com.lenovo.lsf.lenovoid.ui.KeyLoginActivity;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.stub.StandInServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An example game under Robolectric, against the stand-in servers. Its activity does the host's
 * part: it calls the SDK's entry and prints what its listener gets. The player signs in on the
 * SDK's own screen with the account given as -Daccount and -Dpassword (the stand-in's demo account
 * when none is given):
 *
 *   mvn -q test -Dtest=ExampleGame -Daccount=13800000000 -Dpassword=demo-pass
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /** The game's activity: it asks the SDK for a ticket for its realm when it starts. */
    public static class GameActivity extends Activity implements OnAuthenListener {
        /**
         * Null until the game's listener hears; the test's wait loop stops at the first non-null
         * value, and volatile makes a write from another thread visible to it.
         */
        volatile String answer;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The game itself is the listener, and the test expects this call to start the SDK's
            // sign-in screen.
            LenovoIDApi.getStData(this, "example.game.realm", this);
        }

        public void onFinished(boolean result, String data) {
            answer = result + " " + data;
            System.out.println("game's listener got: result=" + result + " data=" + data);
        }
    }

    /**
     * The sign-in screen's error tip; non-empty text means the SDK showed an error instead of
     * moving on.
     */
    static CharSequence tip(Activity signIn) {
        return ((android.widget.TextView) signIn.findViewById(ResourceProxy.getResource(signIn, "id",
                "tv_login_error_tip"))).getText();
    }

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            // What a phone and the game's manifest give: a device id, a signature, the game's app id.
            TestHost.prepare(Robolectric.buildActivity(Activity.class).get());

            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // Robolectric records a started activity rather than launching it, so the test builds
            // the screen itself from the recorded intent.
            Intent screen = shadowOf(game).getNextStartedActivity();
            System.out.println("the SDK opened " + screen.getComponent().getShortClassName());
            // asSubclass throws ClassCastException if the started class is not an Activity.
            Activity signIn = (Activity) Robolectric.buildActivity(
                    Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen)
                    .setup().get();
            String account = System.getProperty("account", StandInServer.DEMO_ACCOUNT);
            String password = System.getProperty("password", StandInServer.DEMO_PASSWORD);
            System.out.println("signing in as " + account);
            ((EditText) signIn.findViewById(ResourceProxy.getResource(signIn, "id", "et_login_account")))
                    .setText(account);
            ((EditText) signIn.findViewById(ResourceProxy.getResource(signIn, "id", "et_login_password")))
                    .setText(password);
            signIn.findViewById(ResourceProxy.getResource(signIn, "id", "btn_login")).performClick();
            // Gives up quietly after 400 rounds, about 10 s of sleeps plus idle time.
            for (int i = 0; i < 400 && game.answer == null; i++) {
                // Runs what the main looper has queued, so results posted back to it are
                // delivered.
                shadowOf(Looper.getMainLooper()).idle();
                Intent welcome = shadowOf(game).getNextStartedActivity();
                if (welcome != null) {
                    // The SDK's welcome screen: the game's listener hears after its delay.
                    System.out.println("the SDK opened " + welcome.getComponent().getShortClassName());
                    Robolectric.buildActivity(KeyLoginActivity.class, welcome).setup();
                    // Moves the main looper's clock on 3 s so delayed callbacks run without real
                    // waiting.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                }
                // A finishing screen has moved on; a tip on a live screen means the sign-in
                // failed, so the loop stops.
                if (signIn.isFinishing() == false && tip(signIn).length() > 0) {
                    System.out.println("the SDK's screen says: " + tip(signIn));
                    break;
                }
                // Gives work on other threads, such as the HTTP request, real time between idles.
                Thread.sleep(25);
            }
        } finally {
            // Runs even when the flow throws.
            server.stop();
        }
    }
}
