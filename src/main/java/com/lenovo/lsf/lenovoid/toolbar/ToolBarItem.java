/*
 * Base for one toolbar entry: subclasses supply an id and a view, and may return a PendingIntent
 * for sendIntent to fire.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class ToolBarItem {
    private Context context;

    public ToolBarItem(Context context) {
        super();
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    public abstract int getItemId();

    public abstract View createView(ViewGroup parent);

    public PendingIntent getPendingIntent(){
        return null;
    }
    
    protected boolean shouldSkipIntent(){
        return false;
    }
    
    /**
     * Does nothing when shouldSkipIntent returns true or no PendingIntent is given; a cancelled
     * intent is rethrown as an unchecked exception.
     */
    public void sendIntent() {
        if (shouldSkipIntent()) {
            return;
        }
        PendingIntent pi = getPendingIntent();
        if (null != pi) {
            try {
                pi.send();
            } catch (CanceledException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
