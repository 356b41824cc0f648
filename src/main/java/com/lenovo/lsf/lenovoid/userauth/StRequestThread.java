/*
 * Holds its arguments in final fields and, when started, fetches the ticket through
 * NormalSingleUserAuth, passing fetchNew along, then calls the listener on this worker thread, not
 * the UI thread.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.Utility;

/**
 * Gets the signed-in user's ticket off the UI thread and reports it, or the error code, to the
 * listener.
 */
final class StRequestThread extends Thread {
    final boolean fetchNew;
    final Context context;
    final String rid;
    final String userName;
    final OnAuthenListener listener;

    StRequestThread(boolean fetchNew, Context context, String rid, String userName, OnAuthenListener listener) {
        this.fetchNew = fetchNew;
        this.context = context;
        this.rid = rid;
        this.userName = userName;
        this.listener = listener;
    }

    public void run() {
        String st = NormalSingleUserAuth.getStData(context, rid, userName, null, fetchNew, null, null);
        if (Utility.isFailed(st)) {
            // A null ticket is replaced by the code ErrorManager currently holds, so the listener
            // gets that code in its place.
            listener.onFinished(false, st == null ? ErrorManager.getInstance().getErrorCode() : st);
        } else {
            listener.onFinished(true, st);
        }
    }
}
