package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.server.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

/**
 * Asks whether the account is registered: a registered one gets its code, any other shows the
 * tip. The activity's field is cleared either way, so the next click checks again.
 */
class FindPasswordActivity$CheckIsCanUseTask extends AsyncTask<Void, Void, Boolean> {
    final FindPasswordActivity activity;

    FindPasswordActivity$CheckIsCanUseTask(FindPasswordActivity activity) {
        this.activity = activity;
    }

    protected Boolean doInBackground(Void... params) {
        return !LenovoIdServerApi.isAccountCanUse(activity, activity.account);
    }

    protected void onPostExecute(Boolean registered) {
        activity.checkIsCanUseTask = null;
        if (registered) {
            activity.getCaptchaMessageFromServer();
        } else {
            activity.showErrorTip(ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_account_not_exist"));
        }
    }
}
