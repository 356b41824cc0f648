/*
 * Reads the real-name info response and, when it asks for registration, opens it with the
 * manager's stored context, token and realm id.
 */
package com.lenovo.lsf.lenovoid.userauth;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

import org.json.JSONObject;

class RealAuthCheckListener implements OnAuthenListener{

	final UserAuthManager manager;

	RealAuthCheckListener(UserAuthManager manager) {
		super();
		this.manager = manager;
	}

	public void onFinished(boolean result, String data) {
		// A failed request is ignored.
		if (!result)
			return;

		LogUtil.d("UserAuthManager",
				"ChechShowRealAuth requestRealAuthInfo onFinished data=" + data);
		if (data.isEmpty())
			return;

		String showRealAuth = "0";
		int forceShow = 0;
		// A parse error leaves the defaults, code "0" and close 0, so no registration is shown.
		try {
			JSONObject res = new JSONObject(data);
			if (res.has("close")) {
				forceShow = res.optInt("close");
			}
			if (res.has("code")) {
				showRealAuth = res.optString("code");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		LogUtil.d("UserAuthManager", "showRealAuth===" + showRealAuth
				+ " forceShow" + forceShow);
		// Example: {"code":1,"close":1} gives showRealAuth "1" and forceShow 1, so registration
		// opens with true; close 0 or absent passes false.
		if (showRealAuth.equals("1")) {
			LogUtil.d("UserAuthManager", "forceShow===" + forceShow);
			if (forceShow == 0) {
				LenovoIDApi.doRegistRealAuth(manager.popRealAuth_context,
						manager.popRealAuth_st, manager.popRealAuth_realmid,
						false, null);
			} else {
				LenovoIDApi.doRegistRealAuth(manager.popRealAuth_context,
						manager.popRealAuth_st, manager.popRealAuth_realmid,
						true, null);
			}
		}
	}
}
