package com.lenovo.lsf.lenovoid.ui;

import java.util.TimerTask;

/** One tick of the resend countdown: sends what 0 to the screen's handler. */
class FindPasswordConfirmActivity$CountTask extends TimerTask {
    final FindPasswordConfirmActivity activity;

    FindPasswordConfirmActivity$CountTask(FindPasswordConfirmActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.handler.sendEmptyMessage(0);
    }
}
