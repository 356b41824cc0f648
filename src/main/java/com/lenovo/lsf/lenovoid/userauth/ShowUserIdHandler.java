/*
 * Handles message 1, sent when user-id lookup ends. It checks the manager's shared popRealAuth_
 * fields rather than the message payload, then either fails the caller's callback or continues
 * login on the UI thread.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.lenovo.lsf.lenovoid.utility.LogUtil;

class ShowUserIdHandler extends Handler {
	final UserAuthManager manager;

	ShowUserIdHandler(UserAuthManager manager) {
		// The no-argument Handler constructor binds to the Looper of the thread that constructs
		// it.
		super();
		this.manager = manager;
	}
    @Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		case 1:
			LogUtil.i("FloatWindowCtrl",
					"=MESSAGE_SHOW_GETUSERID=====userid:"
							+ manager.popRealAuth_userId + "  st="
							+ (manager.popRealAuth_st == null ? null : "***") + "  rid="
							+ manager.popRealAuth_realmid);
			if (manager.popRealAuth_userId != null
					&& manager.popRealAuth_st != null) {
				// An id starting with USS is treated as an error result; otherwise
				// popRealAuth_context is cast to Activity, so it must be one.
				if (manager.popRealAuth_userId.startsWith("USS")) {
					if (manager.popRealAuth_callback != null)
						manager.popRealAuth_callback.onFinished(false, "");
					return;
				}
				((Activity) manager.popRealAuth_context)
						.runOnUiThread(new KeyLoginRunnable(this));
			} else {
				if (manager.popRealAuth_callback != null)
					manager.popRealAuth_callback.onFinished(false, "");
			}
			break;
		}
	}
}
