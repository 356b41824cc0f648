/*
 * Retry hook for KeyLoginActivity: on success it restarts user-id lookup through UserAuthManager
 * with the new token and the manager's stored context, realm id and callback; failure is ignored.
 */
package com.lenovo.lsf.lenovoid.userauth;

import com.lenovo.lsf.lenovoid.OnAuthenListener;

class RetryAuthListener implements OnAuthenListener {

	final KeyLoginRunnable runnable;

	RetryAuthListener(KeyLoginRunnable runnable) {
		super();
		this.runnable = runnable;
	}

	public void onFinished(boolean result, String st) {
		if (result) {
			UserAuthManager.getInstance().AsyncGetUserid(
					runnable.handler.manager.popRealAuth_context, st,
					runnable.handler.manager.popRealAuth_realmid,
					runnable.handler.manager.popRealAuth_callback);
		}
	}
}
