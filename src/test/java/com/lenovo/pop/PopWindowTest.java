/*
 * Checks the promotion window and the advert server calls against the test server TestHost starts
 * for each test. popWindowForGameSDK tells the listener "true:" when it has adverts and starts
 * PopWindowActivity, whose WebView is given the advert HTML; shownHtml builds that activity and
 * reads the HTML back. After one successful call, the same HTML is shown from a cache while the
 * server is down. Other tests call AdvertiseServerApi directly: advert lists with and without a
 * user id, a request with a bad sign, and coin and activation-code calls that report by toast.
 */
package com.lenovo.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lenovo.lsf.lenovoid.TestHost;
import com.lenovo.lsf.lenovoid.server.HttpMethod;
import com.lenovo.lsf.lenovoid.server.HttpUtil;
import com.lenovo.pop.advertise.AdvertiseList;
import com.lenovo.pop.advertise.AdvertiseServerApi;
import com.lenovo.pop.api.PopWindowActivity;
import com.lenovo.pop.api.PopWindowApi;
import com.lenovo.pop.http.ResponseParser;
import com.lenovo.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PopWindowTest extends TestHost {
    static final String APP = "game-app-1";


    /** Opens the promotion window the call started, and gives the rich text it shows. */
    String shownHtml() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PopWindowActivity.class.getName(), intent.getComponent().getClassName());
        PopWindowActivity window = Robolectric.buildActivity(PopWindowActivity.class, intent).setup().get();
        ViewGroup frame = (ViewGroup) window.findViewById(android.R.id.content);
        // Root frame, then the layout's root, whose first child holds the WebView; this follows
        // how the activity nests its views.
        ViewGroup content = (ViewGroup) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void popWindowShowsTheAdvertsAndTheCacheWhenTheServerIsDown() throws Exception {
        server.addAdvert(APP, "1-2-6", "ad-7", "<p>Double coins this week</p>");
        PopWindowApi.popWindowForGameSDK(game, "", "player", "", listener, false);
        assertEquals("true:", TestHost.waitFor(() -> listener.answers.poll()));
        assertEquals("<p>Double coins this week</p>", shownHtml());
        // The server records a "show" event for the advert once the window has opened.
        TestHost.waitFor(() -> server.advertEvents.contains("show:ad-7") ? true : null);

        // The second call gets no answer from the server, yet shows the advert from the first
        // call.
        takeServerDown();
        PopWindowApi.popWindowForGameSDK(game, "", "player", "", listener, false);
        assertEquals("true:", TestHost.waitFor(() -> listener.answers.poll()));
        assertEquals("<p>Double coins this week</p>", shownHtml());
        // A fresh server goes into the inherited field so the shared teardown has one to stop.
        server = StandInServer.start();
    }

    @Test
    public void withNoAdvertsNothingIsShown() throws Exception {
        PopWindowApi.popWindowForGameSDK(game, "", "player", "", listener, false);
        // With no adverts the listener gets "false:" and no window starts.
        assertEquals("false:", TestHost.waitFor(() -> listener.answers.poll()));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void advertListsComeForSignedInAndSignedOutUsers() {
        server.addAdvert(APP, "1-2-3", "ad-1", "<p>One</p>");
        server.addAdvert(APP, "1-2-6", "ad-2", "<p>Two</p>");
        // The same query with a user id and with null both get the first "1-2-3" advert.
        AdvertiseList in = AdvertiseServerApi.getAdvertiseInfo(game, APP, "1-2-3", "10000001", "1");
        AdvertiseList out = AdvertiseServerApi.getAdvertiseInfo(game, APP, "1-2-3", null, "1");
        assertEquals("ad-1", in.list.get(0).getId());
        assertEquals("ad-1", out.list.get(0).getId());
        // The rich-text call gives the "1-2-6" advert, with and without a user id.
        assertEquals("<p>Two</p>", AdvertiseServerApi.getRichTextInfo(game, APP, "10000001", "1").list.get(0).getHtml());
        assertEquals("ad-2", AdvertiseServerApi.getRichTextInfo(game, APP, null, "1").list.get(0).getId());
    }

    @Test
    public void badSignIsRefused() throws Exception {
        // A request signed with a made-up value gets an answer that parses to null.
        String[] params = { "appid", APP, "adwordtype", "1", "adwordid", "1-2-6", "screentype", "0", "version", "1",
                "sign", "0123456789abcdef0123456789abcdef" };
        assertNull(ResponseParser.parseAdvertiseList(game, HttpUtil.request(HttpMethod.POST,
                AdvertiseServerApi.getServerAddress(game), "mobile_adword.xhtml", params, null)));
    }

    @Test
    public void coinsAreGivenOnceAndActivationCodesGoToTheClipboard() throws Exception {
        server.addCoinActivity("vb-5", "50");
        AdvertiseServerApi.changeVcoin(game, APP, "10000001", "ac-1", "vb-5", null);
        TestHost.waitFor(() -> "You got 50 coins".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        // Claiming the same coin activity a second time is refused with the "already" toast.
        AdvertiseServerApi.changeVcoin(game, APP, "10000001", "ac-1", "vb-5", null);
        TestHost.waitFor(() -> "You have already got these coins".equals(ShadowToast.getTextOfLatestToast()) ? true
                : null);

        AdvertiseServerApi.activateCode(game, APP, "10000001", "ac-9", null);
        TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Your activation code") ? true : null);
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        String code = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The activation code is put on the clipboard as upper-case hex digits.
        assertTrue(code.matches("[0-9A-F]+"));
    }
}
