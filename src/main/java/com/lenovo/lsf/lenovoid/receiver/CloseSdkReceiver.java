package com.lenovo.lsf.lenovoid.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Closes its SDK screen when the SDK closes all of them (CLOSE_SDK_ALL_ACTIVITIES). */
public class CloseSdkReceiver extends BroadcastReceiver {
    private final Activity activity;

    public CloseSdkReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only this action finishes the screen.
        if ("CLOSE_SDK_ALL_ACTIVITIES".equals(intent.getAction())) {
            // Finishes only its own screen; every screen registers its own receiver.
            activity.finish();
        }
    }
}
