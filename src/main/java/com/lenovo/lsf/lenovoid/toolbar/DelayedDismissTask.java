package com.lenovo.lsf.lenovoid.toolbar;

/** Closes the popup that showPop(true) opened. */
class DelayedDismissTask implements Runnable {
    final FloatWindowCtrl toolBar;

    /**
     * Bound to one bar when made.
     */
    DelayedDismissTask(FloatWindowCtrl toolBar) {
        this.toolBar = toolBar;
    }

    public void run() {
        toolBar.closeToolBar(true);
    }
}
