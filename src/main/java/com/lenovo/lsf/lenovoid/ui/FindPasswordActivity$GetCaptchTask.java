package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.pop.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.server.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

class FindPasswordActivity$GetCaptchTask extends AsyncTask<Void, Void, String> {
    final FindPasswordActivity activity;

    FindPasswordActivity$GetCaptchTask(FindPasswordActivity activity) {
        super();
        this.activity = activity;
    }

    protected String doInBackground(final Void ... params) {
        // Reads activity.account in the background, so it must hold the checked value before this
        // task starts.
        String msg = LenovoIdServerApi.getVerifyCode(activity, activity.account, 2, "+86", null);
        return msg;
    }

    protected void onPostExecute(final String msg) {
        // The button is only enabled again while the activity is live, but the rest still runs
        // after it starts finishing.
        if (!activity.isFinishing()) {
            activity.btn_findpwd_next.setEnabled(true);
        }
        // Cleared first so a later click can start a new request whatever the result.
        activity.getCaptchTask = null;
        // A failed request gives "" (or null): it is shown as a failure.
        if ("10000".equals(msg)) {
            AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "get_captcha_success");
            activity.goToNext(activity.account);
        } else if ("0135".equals(msg)) {
            AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "get_captcha_fail_param");
            activity.showErrorTip(ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_invalid_param_request"));
        } else {
            AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "get_captcha_fail_other");
            activity.showErrorTip(ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_failed_get_captcha"));
        }
    }
}
