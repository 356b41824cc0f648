package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;

/**
 * The parent of the SDK's sign-in screens: it shows the screen's custom title, and closes the
 * screen when the SDK closes all of them.
 */
public class BaseActivity extends Activity {
    private CloseSdkReceiver closeSdkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closeSdkReceiver = new CloseSdkReceiver(this);
        registerReceiver(closeSdkReceiver, new IntentFilter("CLOSE_SDK_ALL_ACTIVITIES"));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getCustomTitle() != null) {
            setTitle(getCustomTitle());
        }
    }

    /** The screen's title; null keeps the activity's own. */
    public String getCustomTitle() {
        return null;
    }

    /** Closes every SDK screen. */
    public void closeAllActivity() {
        sendBroadcast(new Intent("CLOSE_SDK_ALL_ACTIVITIES"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeSdkReceiver);
        super.onDestroy();
    }
}
