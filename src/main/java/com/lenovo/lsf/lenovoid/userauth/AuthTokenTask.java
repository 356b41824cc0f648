/*
 * Runs fetchSt off the main thread and reports through the listener: a USS-prefixed result as
 * failure, otherwise the service token cached by that call.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.data.AccountStore;

final class AuthTokenTask extends AsyncTask<Void, Void, String> {
  final String realm;
  final Context context;
  final String userName;
  final OnAuthenListener listener;

  AuthTokenTask(Context context, String userName, String realm, OnAuthenListener listener) {
    this.context = context;
    this.userName = userName;
    this.realm = realm;
    this.listener = listener;
  }

  protected String doInBackground(Void[] params) {
    return NormalSingleUserAuthHelper.fetchSt(this.context, this.userName, this.realm);
  }

  /**
   * On success, result is the name fetchSt saved the login under, and fetchSt cached the token
   * with this task's userName as realm, so the same pair is used here.
   */
  protected void onPostExecute(String result) {
    if (result.substring(0, 3).equalsIgnoreCase("USS")) {
      this.listener.onFinished(false, result);
    } else {
      String authToken = AccountStore.getInstance().getAuthData(this.context, result, this.userName, "authtoken");
      this.listener.onFinished(true, authToken);
    }
  }
}
