/*
 * Runs fetchStWithKey off the main thread and reports through the listener: a USS-prefixed result
 * as failure, otherwise the service token cached for that result and realm.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.data.AccountStore;

final class StRequestTask extends AsyncTask<Void, Void, String> {
  final String key;
  final String realm;
  final Context context;
  final String userName;
  final OnAuthenListener listener;
  final String packageName;

  StRequestTask(Context context, String userName, String realm, String packageName, String key, OnAuthenListener listener) {
    this.context = context;
    this.userName = userName;
    this.realm = realm;
    this.packageName = packageName;
    this.key = key;
    this.listener = listener;
  }

  protected String doInBackground(Void[] params) {
    return NormalSingleUserAuthHelper.fetchStWithKey(this.context, this.userName, this.realm, this.packageName, this.key);
  }

  /**
   * On success, result is the name the login was saved under, and fetchStWithKey cached the token
   * under it with realm, so the same pair finds it here.
   */
  protected void onPostExecute(String result) {
    if (result.substring(0, 3).equalsIgnoreCase("USS")) {
      this.listener.onFinished(false, result);
    } else {
      String authToken = AccountStore.getInstance().getAuthData(this.context, result, this.realm, "authtoken");
      this.listener.onFinished(true, authToken);
    }
  }
}
