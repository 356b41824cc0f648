/*
 * Turns raw touch events on the floating bar into drags, taps and edge snaps, all through the
 * FloatWindowCtrl methods it inherits. A move past the touch slop starts a drag and resets the bar
 * to its normal position; the release then either toggles the popup, when no drag happened, or
 * pins the bar to the left or right edge it reached. The constructor wires the touch listener,
 * builds the popup from the signed-in name and a switch-account entry, and shows it. Switching
 * account reopens the sign-in screens and sends the new ticket through the user-id lookup to the
 * game's listener.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

/**
 * The floating toolbar over the game: dragging moves it, a tap opens or closes its popup, and a
 * drop at or past a screen edge places it on that edge, tucked half away. The popup shows the
 * signed-in account and a switch-account entry, and opens briefly by itself when the bar starts.
 */
public class ToolBar extends FloatWindowCtrl {
    /**
     * Where the finger went down, to measure the touch slop, and where it last was, to move the
     * bar by each step's difference.
     */
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public ToolBar(Context context) {
        super(context);
        setTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return onBarTouch(v, event);
            }
        });
        // The touch listener is set before init, and the popup is built after it, because its
        // height comes from toolBarView.
        init();
        // Two separately built content views are passed, since one view cannot be placed under two
        // parents.
        setupPopup(createPopupContent(), createPopupContent(), WindowManager.LayoutParams.WRAP_CONTENT,
                toolBarView.getHeight());
        showPopup();
    }

    private boolean onBarTouch(View v, MotionEvent event) {
        // Raw screen coordinates are used because the window itself moves under the finger, which
        // would shift view-relative ones.
        float x = event.getRawX();
        float y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(context).getScaledTouchSlop();
                // Example: with a slop of 8 px, a 5 px wobble stays a tap, while a 12 px move on
                // either axis starts a drag.
                if (!dragging && (Math.abs(x - downX) > slop || Math.abs(y - downY) > slop)) {
                    dragging = true;
                    setPosition(ToolBarPosition.NORMAL_POS);
                    refresh();
                }
                if (dragging) {
                    // Moving by the difference since the last event keeps the bar under the finger
                    // wherever the grab point is.
                    moveBy(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    toggle();
                } else if (layoutParams.x <= 0) {
                    moveTo(0, layoutParams.y);
                    setPosition(ToolBarPosition.LEFT_BOUNDARY_POS);
                    refresh();
                } else if (layoutParams.x + v.getWidth() >= screenWidth) {
                    moveTo(screenWidth - v.getWidth(), layoutParams.y);
                    setPosition(ToolBarPosition.RIGHT_BOUNDARY_POS);
                    refresh();
                }
                break;
            default:
                break;
        }
        // Every event is consumed, so the following move and up events keep coming to this
        // listener.
        return true;
    }

    /** The signed-in account's name and the switch-account entry. */
    private View createPopupContent() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        TextView name = new TextView(context);
        name.setTextColor(0xFFFFFFFF);
        name.setPadding(24, 12, 24, 12);
        // The name is read once, when the content is built.
        name.setText(UserAuthManager.getInstance().getUserName(context));
        content.addView(name);
        TextView switchAccount = new TextView(context);
        switchAccount.setTextColor(0xFFFFD54F);
        switchAccount.setPadding(24, 12, 24, 12);
        switchAccount.setText(ResourceProxy.getResource(context, "string", "com_lenovo_lsf_toolbar_switch_account"));
        switchAccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switchAccount();
            }
        });
        content.addView(switchAccount);
        return content;
    }

    /** Opens the sign-in screens; the new account goes through the after-sign-in flow again. */
    private void switchAccount() {
        // The popup is collapsed before the sign-in screens open.
        collapse();
        final UserAuthManager manager = UserAuthManager.getInstance();
        // The game's listener and realm are read from the manager's fields, so the new account's
        // result reaches the game that asked first.
        final OnAuthenListener gameListener = manager.popRealAuth_callback;
        final String rid = manager.popRealAuth_realmid;
        manager.showAccountPage(context, rid, new OnAuthenListener() {
            public void onFinished(boolean result, String st) {
                // Only a successful sign-in is passed on; a failed one reports nothing to the
                // game.
                if (result) {
                    manager.AsyncGetUserid(context, st, rid, gameListener);
                }
            }
        });
    }
}
