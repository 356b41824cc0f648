/*
 * Tests the sign-in helpers and AccountStore directly, without screens. Before each test, a fresh
 * StandInServer starts with one account, and a bare activity is built and passed to ConfigManager
 * and TestHost.prepare. tearDown stops the server and resets the static CloudAuth.isCloud flag.
 * The tests cover what password login stores, ticket caching, TGT renewal, the confirmation page,
 * ticket lookups, logout, login by key and by ticket, game-center links and cloud sign-in from an
 * info file. assertNotLogged checks that no TGT or ticket appears in Robolectric's captured log.
 */
package com.lenovo.lsf.lenovoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.lenovo.lsf.lenovoid.data.AccountStore;
import com.lenovo.lsf.lenovoid.server.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.server.LoginResult;
import com.lenovo.lsf.lenovoid.server.UserInfo;
import com.lenovo.lsf.lenovoid.ui.WebViewActivity;
import com.lenovo.lsf.lenovoid.userauth.CloudAuth;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.UserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.stub.StandInServer;

import java.io.File;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SignInCoreTest {
    static final String NAME = "13800000001";
    static final String PASSWORD = "secret-1";
    static final String RID = "game.realm.example";

    StandInServer server;
    String userId;
    Activity activity;
    AccountStore store = AccountStore.getInstance();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        userId = server.addAccount(NAME, PASSWORD);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigManager.getInstance().init(activity);
        TestHost.prepare(activity);
    }

    @After
    public void tearDown() {
        server.stop();
        // isCloud is static and outlives the test, so it is set back here.
        CloudAuth.isCloud = false;
    }

    /** The time in seconds as the SDK reads it from android.text.format.Time (Robolectric's clock). */
    public static long androidNow() {
        android.text.format.Time time = new android.text.format.Time();
        time.setToNow();
        // Milliseconds to whole seconds; e.g. 5999 ms gives 5.
        return time.toMillis(false) / 1000L;
    }

    LoginResult login() {
        // Password login of NAME for RID; the tests share this one call.
        return NormalSingleUserAuthHelper.login(activity, NAME, PASSWORD, true, false, RID);
    }

    /** No log line holds the TGT or ticket. */
    static void assertNotLogged(String secret) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The failing log message is used as the assertion text.
            assertFalse(item.msg, item.msg.contains(secret));
        }
    }

    @Test
    public void passwordLoginStoresTheAccountAndMakesItCurrent() {
        LoginResult result = login();
        assertFalse(result.failed);
        assertTrue(server.isTgtValid(result.getData()));
        // The TGT is stored under TgtData and its life under TgtDatattl, which must equal the
        // server's TGT_TTL. NAME becomes the first account and the current user, recorded as from
        // local.
        assertEquals(result.getData(), store.getUserData(activity, "TgtData", NAME));
        assertEquals(String.valueOf(StandInServer.TGT_TTL), store.getUserData(activity, "TgtDatattl", NAME));
        assertNotNull(store.getUserData(activity, "Userid", NAME));
        assertEquals(NAME, store.getAccounts(activity)[0]);
        assertEquals(NAME, store.getString(activity, "login_in_new_username"));
        assertEquals("login_in_username_from_local", store.getString(activity, "login_in_username_from"));
    }

    @Test
    public void answersWithoutAUserNameSignInUnderTheTypedName() {
        // Even when the server's answers carry no user name, the account is stored under the name
        // typed. This also holds when an SMS code is used as the password.
        server.answerWithoutUserNames();
        LoginResult result = login();
        assertFalse(result.failed);
        assertEquals(result.getData(), store.getUserData(activity, "TgtData", NAME));
        LenovoIdServerApi.getRegisterVerifyCode(activity, NAME);
        String code = server.lastSms(NAME).replaceAll("\\D", "");
        LoginResult byCode = NormalSingleUserAuthHelper.loginWithPassword(activity, NAME, code, RID);
        assertFalse(byCode.failed);
        assertEquals(NAME, store.getString(activity, "login_in_new_username"));
    }

    @Test
    public void wrongPasswordAndEmptyNameStoreNothing() {
        // A wrong password fails with USS-0101 and an empty name with USS-0x0103. Neither stores
        // an account or a current user.
        LoginResult wrong = NormalSingleUserAuthHelper.login(activity, NAME, "not-it", true, false, RID);
        assertTrue(wrong.failed);
        assertEquals("USS-0101", wrong.getData());
        LoginResult empty = NormalSingleUserAuthHelper.login(activity, "", PASSWORD, true, false, RID);
        assertEquals("USS-0x0103", empty.getData());
        assertEquals(0, store.getAccounts(activity).length);
        assertNull(store.getString(activity, "login_in_new_username"));
    }

    @Test
    public void ticketIsCachedForItsLife() throws Exception {
        login();
        String st = NormalSingleUserAuthHelper.getStData(activity, RID, NAME, null, null, null);
        assertFalse(st.startsWith("USS"));
        server.stop();
        // The server is stopped, so an equal ticket here can only come from the cache.
        assertEquals(st, NormalSingleUserAuthHelper.getStData(activity, RID, NAME, null, null, null));
        // Restarted so tearDown has a running server to stop.
        server = StandInServer.start();
    }

    @Test
    public void tgtPastHalfItsLifeIsRenewedFirst() {
        String oldTgt = login().getData();
        // Back-dates TgtDatatime past half the TGT life. If TGT_TTL were 3600, the time set would
        // be now - 1810, so getStData must renew the TGT before issuing a ticket.
        long then = androidNow() - StandInServer.TGT_TTL / 2 - 10;
        store.setUserData(activity, "TgtDatatime", String.valueOf(then), NAME);
        String st = NormalSingleUserAuthHelper.getStData(activity, RID, NAME, null, null, null);
        assertFalse(st.startsWith("USS"));
        String newTgt = store.getUserData(activity, "TgtData", NAME);
        assertNotEquals(oldTgt, newTgt);
        assertTrue(server.isTgtValid(newTgt));
        // The old TGT must be dead on the server, and neither the new TGT nor the ticket may
        // appear in the log.
        assertFalse(server.isTgtValid(oldTgt));
        assertNotLogged(newTgt);
        assertNotLogged(st);
    }

    @Test
    public void realmNeedingConfirmationOpensThePageAndReturnsItsTicket() throws Exception {
        login();
        server.requireConfirmation("confirm.realm.example");
        final BlockingQueue<String> answer = new ArrayBlockingQueue<String>(1);
        // getStData runs on its own thread because the test must drive the page it opens
        // meanwhile. The one-slot queue carries its ticket back.
        new Thread(new Runnable() {
            public void run() {
                answer.add(NormalSingleUserAuthHelper.getStData(activity, "confirm.realm.example", NAME, null, null,
                        null));
            }
        }).start();
        // The started intent must open WebViewActivity with a url under CONFIRM_URL, and the page
        // must load that url.
        Intent started = TestHost.waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        String pageUrl = started.getStringExtra("url");
        assertTrue(pageUrl.startsWith(StandInServer.CONFIRM_URL + "?"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        ShadowWebView shadowWebView = shadowOf(findWebView(page));
        assertEquals(pageUrl, shadowWebView.getLastLoadedUrl());
        // The person presses Allow: the form is sent and the page goes on to the ticket's URL.
        HttpURLConnection conn = (HttpURLConnection) new URL(pageUrl + "&confirm=1").openConnection();
        // With redirects off, the Location header gives the URL the page goes to after confirming.
        conn.setInstanceFollowRedirects(false);
        String next = conn.getHeaderField("Location");
        // Handing that URL to the page's WebViewClient must make getStData return the ticket in
        // its lpsust parameter and finish the page.
        shadowWebView.getWebViewClient().shouldOverrideUrlLoading(findWebView(page), next);
        // Waits at most 5 seconds; a null here fails the contains check that follows.
        String st = answer.poll(5, TimeUnit.SECONDS);
        assertTrue(next.contains("lpsust=" + st + "&"));
        assertTrue(page.isFinishing());
    }

    static WebView findWebView(Activity page) {
        android.view.ViewGroup content = (android.view.ViewGroup) page.findViewById(android.R.id.content);
        // The WebView is taken to be the first child of the content view.
        return (WebView) content.getChildAt(0);
    }

    @Test
    public void userIdByTicketIsKeptByTicket() {
        login();
        String st = NormalSingleUserAuthHelper.getStData(activity, RID, NAME, null, null, null);
        // The user id for a ticket must match the stored Userid and be kept under that ticket. The
        // same ticket checked for another realm gives no id and error USS-0121.
        UserInfo info = UserAuthHelper.getAuthInfo(activity, st, RID);
        assertEquals(store.getUserData(activity, "Userid", NAME), info.getUserId());
        assertEquals(info.getUserId(), store.getUserIdByToken(activity, st));
        UserInfo refused = UserAuthHelper.getAuthInfo(activity, st, "other.realm.example");
        assertNull(refused.getUserId());
        assertEquals("USS-0121", refused.error);
    }

    @Test
    public void logoutEndsTheTgtAndClearsTheCurrentUser() {
        String tgt = login().getData();
        NormalSingleUserAuthHelper.logout(activity, NAME);
        assertFalse(server.isTgtValid(tgt));
        // Runs pending main-looper tasks, so the current-user check sees any work logout posted
        // there.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(store.getString(activity, "login_in_new_username"));
        // After logout, asking for a ticket gives USS-0120.
        assertEquals("USS-0120", NormalSingleUserAuthHelper.getStData(activity, RID, NAME, null, null, null));
    }

    @Test
    public void loginByKeyAndByTokenStoreTheAccountTheServerNames() {
        // fetchStWithKey returns the account name and stores a valid TGT; a wrong key gives
        // USS-0101. fetchSt with another account's ticket makes that account current with a valid
        // TGT that is never logged.
        assertEquals(NAME, NormalSingleUserAuthHelper.fetchStWithKey(activity, NAME, RID, null, PASSWORD));
        assertTrue(server.isTgtValid(store.getUserData(activity, "TgtData", NAME)));
        assertEquals("USS-0101", NormalSingleUserAuthHelper.fetchStWithKey(activity, NAME, RID, null, "nope"));

        String other = "other@mail.example";
        server.addAccount(other, "pw");
        String ticket = server.issueTicket(other, RID);
        assertEquals(other, NormalSingleUserAuthHelper.fetchSt(activity, RID, ticket));
        assertEquals(other, store.getString(activity, "login_in_new_username"));
        assertTrue(server.isTgtValid(store.getUserData(activity, "TgtData", other)));
        assertNotLogged(store.getUserData(activity, "TgtData", other));
        // The same ticket used with a realm it was not issued for is refused.
        assertEquals("USS-0121", NormalSingleUserAuthHelper.fetchSt(activity, "wrong.realm.example", ticket));
    }

    @Test
    public void gameCenterLinksFillTheListAndRememberTheTime() {
        login();
        String st = NormalSingleUserAuthHelper.getStData(activity, RID, NAME, null, null, null);
        List<String> urls = new ArrayList<String>();
        // A bad ticket returns false and leaves the last time unset. A valid one fills the list,
        // with since=0 on the first request, and stores the time.
        assertFalse(LenovoIdServerApi.requestGameCenterUrl(activity, "com.game", RID, urls, "ST-bad", "app1"));
        assertNull(store.getLastTime(activity));
        assertTrue(LenovoIdServerApi.requestGameCenterUrl(activity, "com.game", RID, urls, st, "app1"));
        assertEquals("http://games.example/app/com.game?since=0", urls.get(0));
        assertNotNull(store.getLastTime(activity));
    }

    @Test
    public void cloudSignInKeepsTheTgtOfTheTicketItReads() throws Exception {
        TestHost.Listener listener = new TestHost.Listener();
        // With no info file, init answers "false:".
        CloudAuth.getInstance().init(activity, listener);
        assertEquals("false:", listener.take());

        File info = new File("/sdcard/hmcp-apkinfos/" + activity.getPackageName() + ".info");
        info.getParentFile().mkdirs();
        try {
            // A refused ticket and a ticket whose user is not the file's userId both leave the
            // user signed out. Only a matching pair answers true:NAME and leaves a valid TGT
            // usable for getStData.
            writeInfo(info, userId, "ST-refused");
            CloudAuth.getInstance().init(activity, listener);
            assertEquals("false:", listener.take());
            assertFalse(CloudAuth.isLogin());

            // Another user's id with this user's ticket is refused.
            writeInfo(info, server.addAccount("13800000009", "pw-9"), server.issueTicket(NAME, "games.example"));
            CloudAuth.getInstance().init(activity, listener);
            assertEquals("false:", listener.take());
            assertFalse(CloudAuth.isLogin());

            writeInfo(info, userId, server.issueTicket(NAME, "games.example"));
            CloudAuth.getInstance().init(activity, listener);
            assertEquals("true:" + NAME, listener.take());
            assertTrue(CloudAuth.isLogin());
            assertTrue(server.isTgtValid(CloudAuth.getInstance().geTgt()));
            String st = NormalSingleUserAuthHelper.getStData(activity, RID, NAME, null, null, null);
            assertTrue(st.startsWith("ST-"));
        } finally {
            // Deleted even when an assertion fails, so later tests start without the file.
            info.delete();
        }
    }

    static void writeInfo(File info, String userId, String st) throws Exception {
        FileWriter out = new FileWriter(info);
        // Writes a one-line JSON object of userId, userName (always NAME) and st. Values are
        // inserted unescaped.
        out.write("{\"userId\":\"" + userId + "\",\"userName\":\"" + NAME + "\",\"st\":\"" + st + "\"}");
        out.close();
    }
}
