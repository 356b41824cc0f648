/*
 * Reacts to KeyLoginActivity finishing. Whatever the result flag, it starts the real-name check,
 * stores the user id in UserInfoManager and logs a login-success event. Only when the caller
 * supplied a callback does it then start the floating window for games and report success.
 */
package com.lenovo.lsf.lenovoid.userauth;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.pop.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.lenovo.pop.user.UserInfoManager;

class LoginFinishListener implements OnAuthenListener {

	final KeyLoginRunnable parent;

	LoginFinishListener(KeyLoginRunnable parent) {
		super();
		this.parent = parent;
	}

	public void onFinished(boolean result, String data) {
		LogUtil.d("LenovoLogin",
				"--setup--KeyLoginActivity.class--onFinished--result:"
						+ result + "--data" + data);
		LogUtil.d("LenovoLogin", "--setup--ChechShowRealAuth--");
		// result and data are only logged; each step below runs even when result is false.
		parent.handler.manager.ChechShowRealAuth();

		LogUtil.d("LenovoLogin", "--setup--initForGameSDK--");
		UserInfoManager.getInstance().setUserID(
				parent.handler.manager.popRealAuth_userId);

		AnalyticsDataHelper.event_LoginSUCCESS(
				parent.handler.manager.popRealAuth_context,
				parent.handler.manager.popRealAuth_st,
				parent.handler.manager.popRealAuth_realmid);

		LogUtil.d("LenovoLogin",
				"--!!!setup--KeyLoginActivity.handleMessage.MESSAGE_SHOW_VBCENTER!!!!!!--");
		// With no callback the steps above still run, but no caller is told.
		if (parent.handler.manager.popRealAuth_callback != null) {
			if (Utility.isGame()) {
				// A floating-window failure is caught and logged, so it cannot stop the callback.
				try {
					LogUtil.i("FloatWindowCtrl",
							"=登录成功 调startFloatWindow1=====");
					LogUtil.d("LenovoLogin", "--setup--startFloatWindow--");
					com.lenovo.lsf.lenovoid.userauth.method.FloatWindowManager.getInstance()
							.startFloatWindow();
					LogUtil.i("FloatWindowCtrl",
							"=登录成功 调startFloatWindow1===== end");
				} catch (Exception e) {
					LogUtil.i("FloatWindowCtrl",
							"startFloatWindow Exception：" + e.getMessage());
				}
			}
			AnalyticsDataHelper.trackEvent("lenovoid_getst",
					"get_st_success_callback");
			// Always reports true with the manager's stored token, not the data passed in.
			parent.handler.manager.popRealAuth_callback.onFinished(true,
					parent.handler.manager.popRealAuth_st);
		}
	}
}
