/*
 * Checks the floating toolbar under Robolectric. Each test starts the toolbar through the
 * float-window manager and takes the newest view in the shadow window manager as the bar. It then
 * drives the bar with made-up touch events and checks popup state, icon resource ids, window
 * layout position and toasts. setUp puts every shared singleton the toolbar reads into a known
 * state: config, the saved user name, the realm context on UserAuthManager and the static
 * once-only toast flag. The touch helpers idle the main looper after each event, so work the bar
 * posts has run before the next assertion.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lenovo.lsf.lenovoid.TestHost;
import com.lenovo.lsf.lenovoid.data.AccountStore;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.userauth.method.FloatWindowManager;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.ResourceUtil;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ToolBarTest {
    Activity game;
    /**
     * Shadow of the application's window manager; the bar and each open popup show up in its
     * getViews list.
     */
    ShadowWindowManagerImpl windows;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        TestHost.prepare(game);
        ConfigManager.getInstance().init(game);
        AccountStore.getInstance().putString(game, "login_in_new_username", "player@mail.example");
        UserAuthManager.getInstance().popRealAuth_context = game;
        UserAuthManager.getInstance().popRealAuth_realmid = "game.realm.example";
        // Static, so it keeps its value between tests in one run; the overlay-permission test
        // needs it false so its one toast can appear.
        FloatWindowCtrl.toastShown = false;
        windows = Shadow.extract(game.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        // Overlay drawing is allowed by default; only the permission test turns it off.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Starts the toolbar as a sign-in does, waits until its opening popup has closed, and gives its
     * view in the window manager.
     */
    ToolBarImageView start() {
        FloatWindowManager.getInstance().startFloatWindow();
        // Three seconds of looper time outlasts the opening popup, which the timing test expects
        // to open about 500 ms after attach and close 2000 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<View> views = windows.getViews();
        // The bar is expected to be the last view added, so the cast is checked before it is made.
        assertTrue(views.get(views.size() - 1) instanceof ToolBarImageView);
        return (ToolBarImageView) views.get(views.size() - 1);
    }

    static void touch(View bar, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, with no meta state; the coordinates are
        // in the bar's own view space.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        bar.dispatchTouchEvent(event);
        // The event goes back to MotionEvent's pool once it has been dispatched.
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View bar) {
        touch(bar, MotionEvent.ACTION_DOWN, 10, 10);
        touch(bar, MotionEvent.ACTION_UP, 10, 10);
    }

    /**
     * A drag is one down, a single move and an up, so the bar sees the whole offset in one step.
     */
    static void drag(View bar, float fromX, float fromY, float toX, float toY) {
        touch(bar, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(bar, MotionEvent.ACTION_MOVE, toX, toY);
        touch(bar, MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * Icons are compared by the resource id their drawable was loaded from, not by pixels.
     */
    int icon(ToolBarImageView bar) {
        return shadowOf(bar.getDrawable()).getCreatedFromResId();
    }

    int drawable(String name) {
        return ResourceUtil.getDrawableId(game, name);
    }

    /**
     * The popup asks for itself when the toolbar starts. Times are taken before each step, as
     * Robolectric's frames run the popup's animations on past the step.
     */
    @Test
    public void onStartThePopupOpensByItselfAndClosesTwoSecondsLater() {
        // Called directly rather than through start(), which would idle past both the opening and
        // the closing of the popup.
        FloatWindowManager.getInstance().startFloatWindow();
        View bar = windows.getViews().get(windows.getViews().size() - 1);
        long attached = 0;
        long shown = 0;
        long closed = 0;
        // Steps of 10 ms until the close is seen; the uptime cap of 10000 ms stops the loop if it
        // never is.
        while (closed == 0 && SystemClock.uptimeMillis() < 10000) {
            long before = SystemClock.uptimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            PopupWindow popup = shadowOf(game.getApplication()).getLatestPopupWindow();
            // The else-if chain records at most one event per step, so attach, show and close are
            // always found in that order, and the close branch runs only after a showing popup was
            // found, so popup is not null there.
            if (attached == 0 && bar.getWindowToken() != null) {
                attached = before;
            } else if (shown == 0 && popup != null && popup.isShowing()) {
                shown = before;
            } else if (shown != 0 && !popup.isShowing()) {
                closed = before;
            }
        }
        // A 20 ms tolerance covers the two 10 ms steps that each time can be off by.
        assertEquals(500, shown - attached, 20);
        assertEquals(2000, closed - shown, 20);
    }

    @Test
    public void tapOpensThePopupOnTheBarsSideAndASecondTapClosesIt() {
        ToolBarImageView bar = start();
        assertEquals(drawable("com_lenovo_toolbar_main_btn"), icon(bar));
        // With the bar on the left, a tap opens the popup and turns the icon into the left expand
        // icon; a second tap closes it and restores the rest icon.
        tap(bar);
        assertTrue(shadowOf(game.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(drawable("com_lenovo_toolbar_handler_left_mainbtn_expand"), icon(bar));
        tap(bar);
        assertFalse(shadowOf(game.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(drawable("com_lenovo_toolbar_main_btn"), icon(bar));

        int before = windows.getViews().size();
        // Moves the bar to 50 pixels short of the screen width, on the right half, so the next
        // popup opens on the right side and adds one window view.
        drag(bar, 100, 100, 100 + bar.toolBar.screenWidth - 50, 100);
        tap(bar);
        assertEquals(before + 1, windows.getViews().size());
        assertEquals(drawable("com_lenovo_toolbar_handler_right_mainbtn_expand"), icon(bar));
    }

    @Test
    public void dragMovesTheBarAndAnEdgeDropTucksItAway() {
        ToolBarImageView bar = start();
        drag(bar, 100, 100, 300, 400);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bar.getLayoutParams();
        // A drag from (100,100) to (300,400) is a move of (200,300), and the layout is expected to
        // end there, so the bar's window starts at the origin.
        assertEquals(200, params.x);
        assertEquals(300, params.y);
        assertEquals(ToolBarPosition.NORMAL_POS, bar.toolBar.getPosition());

        // Dropping at x 0 tucks the bar into the left edge, with the half-hidden left icon;
        // dragging out again makes it normal.
        drag(bar, 300, 400, 0, 400);
        assertEquals(0, params.x);
        assertEquals(300, params.y);
        assertEquals(ToolBarPosition.LEFT_BOUNDARY_POS, bar.toolBar.getPosition());
        assertEquals(drawable("com_lenovo_toolbar_left_hide_main_btn"), icon(bar));
        drag(bar, 0, 400, 200, 400);
        assertEquals(ToolBarPosition.NORMAL_POS, bar.toolBar.getPosition());
        assertEquals(drawable("com_lenovo_toolbar_main_btn"), icon(bar));

        drag(bar, 200, 400, 200 + bar.toolBar.screenWidth, 400);
        // A laid-out width is checked first, so the clamp below is tested against a real width and
        // not zero.
        assertTrue(bar.getWidth() > 0);
        // Dragging a full screen width to the right clamps x to the screen width minus the bar's
        // width and tucks it at the right edge.
        assertEquals(bar.toolBar.screenWidth - bar.getWidth(), params.x);
        assertEquals(300, params.y);
        assertEquals(ToolBarPosition.RIGHT_BOUNDARY_POS, bar.toolBar.getPosition());
        assertEquals(drawable("com_lenovo_toolbar_right_hide_main_btn"), icon(bar));
    }

    @Test
    public void withoutOverlayPermissionTheHintShowsOnce() {
        ShadowSettings.setCanDrawOverlays(false);
        // Starting twice shows the hint toast only once, because of the static flag cleared in
        // setUp.
        start();
        start();
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("悬浮窗"));
    }

    @Test
    public void popupShowsTheAccountAndSwitchAccountOpensTheSignInScreens() {
        ToolBarImageView bar = start();
        tap(bar);
        ViewGroup content = (ViewGroup) shadowOf(game.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's first child shows the user name saved in setUp; the second is the
        // switch-account entry.
        assertEquals("player@mail.example", ((android.widget.TextView) content.getChildAt(0)).getText().toString());
        content.getChildAt(1).performClick();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(PsLoginCommonActivity.class.getName(), next.getComponent().getClassName());
        // Switch account opens the sign-in screen with the realm set on UserAuthManager passed as
        // "rid".
        assertEquals("game.realm.example", next.getStringExtra("rid"));
    }
}
