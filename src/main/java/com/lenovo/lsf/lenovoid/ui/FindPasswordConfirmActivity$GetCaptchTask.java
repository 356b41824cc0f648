package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.pop.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.server.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

/**
 * Asks the server to send a new verification code to the account, using type 2 and the "+86"
 * prefix.
 */
class FindPasswordConfirmActivity$GetCaptchTask extends AsyncTask<Void, Void,
        String> {

    FindPasswordConfirmActivity$GetCaptchTask(FindPasswordConfirmActivity this$0) {
        activity = this$0;
    }

    protected String doInBackground(Void params[]) {
        return LenovoIdServerApi.getVerifyCode(activity, activity.account, 2, "+86",null);
    }

    /**
     * The countdown restarts and the SMS receiver registers whether or not the request succeeded.
     */
    protected void onPostExecute(String result) {
        activity.getCaptchaTask = null;
        activity.startCount();
        if (activity.smsReceiver != null) {
            activity.smsReceiver.regist();
        }
        // A failed request gives "" (or null): it is shown as a failure.
        if ("10000".equals(result)) {

            AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "get_captcha_success");
        } else if ("0135".equals(result)) {

            AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "get_captcha_fail_param");
            activity.showErrorTip(ResourceProxy.getResource(activity, "string",
                    "com_lenovo_lsf_string_invalid_param_request"));
        } else {

            AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "get_captcha_fail_other");
            activity.showErrorTip(ResourceProxy.getResource(activity, "string",
                    "com_lenovo_lsf_string_failed_get_captcha"));
        }
        activity.bIsRunningTask = false;
    }

    @Override
    protected void onPreExecute() {
        activity.bIsRunningTask = true;
    }

    final FindPasswordConfirmActivity activity;

}
