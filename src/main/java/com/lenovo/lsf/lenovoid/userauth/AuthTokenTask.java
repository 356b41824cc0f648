package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.data.AccountStore;

/**
 * Runs the token fetch off the main thread and reports to the listener on the main thread. A
 * result starting with "USS" is treated as an error code and passed through unchanged.
 */
final class AuthTokenTask extends AsyncTask<Void, Void, String> {
  final String realm;
  final Context context;
  final String userName;
  final OnAuthenListener listener;

  AuthTokenTask(Context paramContext, String paramString1, String paramString2, OnAuthenListener paramOnAuthenListener) {
    this.context = paramContext;
    this.userName = paramString1;
    this.realm = paramString2;
    this.listener = paramOnAuthenListener;
  }

  protected String doInBackground(Void[] arrayOfVoid) {
    return NormalSingleUserAuthHelper.fetchSt(this.context, this.userName, this.realm);
  }

  protected void onPostExecute(String paramString) {
    // A result shorter than three characters makes substring throw here, because the prefix check
    // does not check length first.
    if (paramString.substring(0, 3).equalsIgnoreCase("USS")) {
      this.listener.onFinished(false, paramString);
    } else {
      Bundle localBundle = new Bundle();
      localBundle.putString("authAccount", paramString);
      // On success the returned string is used as the account key, and the cached auth token is
      // looked up under the user name passed in.
      String str = AccountStore.getInstance().getAuthData(this.context, paramString, this.userName, "authtoken");
      this.listener.onFinished(true, str);
    }
  }
}
