/*
 * Replays a popup show that was requested before the icon was attached: on the first layout that
 * has a window token, it clears pendingShow and posts DelayedShowTask after 500 ms.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.view.ViewTreeObserver;

class ToolBarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final FloatWindowCtrl toolBar;

    ToolBarLayoutListener(FloatWindowCtrl toolBar) {
        this.toolBar = toolBar;
    }

    public void onGlobalLayout() {
        if (toolBar.pendingShow) {
            if (toolBar.toolBarView.getWindowToken() == null) {
                return;
            }
            toolBar.pendingShow = false;
            toolBar.toolBarView.postDelayed(new DelayedShowTask(this), 500);
        }
    }
}
