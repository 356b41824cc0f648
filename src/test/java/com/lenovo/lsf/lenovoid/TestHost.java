package com.lenovo.lsf.lenovoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import android.view.View;

import com.lenovo.lsf.lenovoid.ui.KeyLoginActivity;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

import java.time.Duration;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import com.lenovo.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * What the host device and the game give the SDK in the tests. A test class that extends it gets
 * the stand-in servers, a prepared game activity and a listener for the game, fresh for each test.
 */
public class TestHost {
    protected StandInServer server;
    protected Activity game;
    /**
     * JUnit makes a new instance for each test, so this listener and its queue never carry answers
     * into the next test.
     */
    protected Listener listener = new Listener();

    @Before
    public void startHost() throws Exception {
        // Tests that take the server down start a new one into this field before they end, so
        // stopHost always has a running server to stop.
        server = StandInServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        prepare(game);
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** Stops the stand-in and points the HTTP proxy at a closed port, as when the network is down. */
    protected void takeServerDown() {
        server.stop();
        // Requests that honour the JVM's HTTP proxy properties go to port 1 on this machine, where
        // nothing listens, so they fail at connect.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
    }

    /** A device id, the app's signature, and the game's app id in its manifest meta-data. */
    public static void prepare(Activity activity) {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a1b9e8d7c6a");
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(
                activity.getPackageName());
        // Gives the package exactly one signature, so code that reads the app's signatures finds
        // one.
        info.signatures = new Signature[] { new Signature("3082") };
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("lenovo.open.appid", "game-app-1");
    }

    /** Runs the main looper until the condition gives non-null, for up to thirty seconds. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        // 1200 tries with a 25 ms sleep each give the thirty seconds, plus the time spent idling.
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(25);
        }
        // Always fails with "timed out"; the return below is never reached.
        assertNotNull("timed out", null);
        return null;
    }

    /**
     * Goes through the after-sign-in flow that follows a ticket: the welcome screen the game's
     * activity starts, its delay, then the game's listener; gives what the listener got.
     */
    public static String afterSignIn(Activity game, Listener listener) throws Exception {
        Intent welcome = waitFor(() -> shadowOf(game).getNextStartedActivity());
        assertEquals(KeyLoginActivity.class.getName(), welcome.getComponent().getClassName());
        Robolectric.buildActivity(KeyLoginActivity.class, welcome).setup();
        // Three seconds on the main looper's clock outlast the welcome screen's delay, so the
        // listener has been told by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return waitFor(() -> listener.answers.poll());
    }

    /** The screen's view with the SDK's id of that name. */
    public static View view(Activity activity, String id) {
        return activity.findViewById(ResourceProxy.getResource(activity, "id", id));
    }

    /** Keeps what a listener is told, as "result:data". */
    public static class Listener implements OnAuthenListener {
        /**
         * Holds ten answers; add throws once it is full, so a test that leaves more than ten
         * unread fails.
         */
        public final BlockingQueue<String> answers = new ArrayBlockingQueue<String>(10);

        public void onFinished(boolean result, String data) {
            answers.add(result + ":" + data);
        }

        public String take() throws InterruptedException {
            // Gives null if nothing arrives within ten seconds.
            return answers.poll(10, TimeUnit.SECONDS);
        }
    }
}
