package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.data.AccountStore;

/**
 * Like AuthTokenTask, but it logs in with a caller-supplied key and package name rather than an
 * existing token.
 */
final class StRequestTask extends AsyncTask<Void, Void, String> {
  final String key;
  final String realm;
  final Context context;
  final String userName;
  final OnAuthenListener listener;
  final String packageName;

  StRequestTask(Context paramContext, String paramString1, String paramString2, String paramString3, String paramString4, OnAuthenListener paramOnAuthenListener) {
    this.context = paramContext;
    this.userName = paramString1;
    this.realm = paramString2;
    this.packageName = paramString3;
    this.key = paramString4;
    this.listener = paramOnAuthenListener;
  }

  protected String doInBackground(Void[] arrayOfVoid) {
    return NormalSingleUserAuthHelper.fetchStWithKey(this.context, this.userName, this.realm, this.packageName, this.key);
  }

  protected void onPostExecute(String paramString) {
    // A result shorter than three characters makes substring throw, because the prefix check does
    // not check length first.
    if (paramString.substring(0, 3).equalsIgnoreCase("USS")) {
      this.listener.onFinished(false, paramString);
    } else {
      Bundle localBundle = new Bundle();
      localBundle.putString("authAccount", paramString);
      // The cached token is looked up under realm here, whereas AuthTokenTask uses userName in
      // this position.
      String str = AccountStore.getInstance().getAuthData(this.context, paramString, this.realm, "authtoken");
      this.listener.onFinished(true, str);
    }
  }
}
