/*
 * Runs on the UI thread after a valid user id arrives: it registers retry and finish listeners on
 * KeyLoginActivity, then starts that activity with the current account name and the manager's
 * realm id. Both listeners reach the manager's shared popRealAuth_ fields through this runnable.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.content.Intent;

import com.lenovo.lsf.lenovoid.ui.KeyLoginActivity;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

class KeyLoginRunnable implements Runnable {

	final ShowUserIdHandler handler;

	KeyLoginRunnable(ShowUserIdHandler handler) {
		super();
		this.handler = handler;
	}

	public void run() {
		// Set before startActivity so the listeners are in place when the activity runs.
		KeyLoginActivity.setCallback(new RetryAuthListener(this));
		KeyLoginActivity.setLisener(new LoginFinishListener(this));
		String uname = NormalSingleUserAuth
				.getUserName(handler.manager.popRealAuth_context);
		LogUtil.d("LenovoLogin", "--setup--KeyLoginActivity.class--username:"
				+ uname);
		LogUtil.d("UserAuthManager",
				"MESSAGE_SHOW_GETUSERID tempCallBack onFinished call KeyLoginActivity.class");

		Intent intent = new Intent(handler.manager.popRealAuth_context,
				KeyLoginActivity.class);
		intent.putExtra("uname", uname);
		intent.putExtra("rid", handler.manager.popRealAuth_realmid);
		handler.manager.popRealAuth_context.startActivity(intent);
	}
}
