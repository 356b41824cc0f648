/*
 * Fetches the user id in the background with LenovoIDApi.getUserId and stores it in the manager's
 * shared popRealAuth_userId. Then, on the UI thread, it posts message 1 carrying the id to
 * manager.newHandler.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

class UserIdTask extends AsyncTask {
	final UserAuthManager manager;
	final Context context;
	final String st;

	UserIdTask(UserAuthManager manager, Context context, String st) {
		super();
		this.manager = manager;
		this.context = context;
		this.st = st;
	}

	protected String getUserIdInBackground(Void params[]) {
		// The manager's token goes second and this task's st third.
		manager.popRealAuth_userId = LenovoIDApi.getUserId(context,
				manager.popRealAuth_st, st).userId;
		LogUtil.d("LenovoLogin", "--setupAsyncGetUserid--AsyncGetUserid--popRealAuth_st:"
				+ (manager.popRealAuth_st == null ? null : "***")
				+ " --popRealAuth_userId:"
				+ manager.popRealAuth_userId);
		return manager.popRealAuth_userId;
	}

	protected void sendUserIdMessage(String userId) {
		Message message = new Message();
		// 1 is the value that ShowUserIdHandler acts on.
		message.what = 1;
		message.obj = userId;
		manager.newHandler.sendMessage(message);
	}

	/**
	 * Runs on the UI thread after doInBackground.
	 */
	protected void onPostExecute(Object result) {
		sendUserIdMessage((String) result);
	}

	protected Object doInBackground(Object params[]) {
		return getUserIdInBackground((Void[]) params);
	}
}
