/*
 * Reopens the toolbar popup once attached; passing true also schedules its delayed dismiss.
 */
package com.lenovo.lsf.lenovoid.toolbar;

class DelayedShowTask implements Runnable {
    final ToolBarLayoutListener listener;

    DelayedShowTask(ToolBarLayoutListener listener) {
        this.listener = listener;
    }

    public void run() {
    	listener.toolBar.showPop(true);
    }
}
