package com.lenovo.lsf.lenovoid.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.lenovo.pop.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.server.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

/**
 * Sends the code and new password to the server. On "10000" it logs in with the new password and
 * closes this flow.
 */
@SuppressLint("NewApi") class FindPasswordConfirmActivity$ModifyPasswordTask extends AsyncTask<Void, Void, String> {

    FindPasswordConfirmActivity$ModifyPasswordTask(FindPasswordConfirmActivity this$0) {
        activity = this$0;
    }

    protected String doInBackground(Void params[]) {

        String result = LenovoIdServerApi.modifyPassword(activity, activity.account, 2, activity.captcha,
                activity.newPassword,"+86");
        return result;
    }

    protected void onPostExecute(String result) {

        LogUtil.i("test", "===ModifyPasswordTask onPostExecute===" + result);
        activity.btn_findpwd_confirm_ok_and_login.setEnabled(true);
        activity.modifyPasswordTask = null;
        // Null and empty results are handled first because the endsWith checks below accept an
        // empty string as a match.
        if (result == null || result.isEmpty()) {
            activity.showErrorTip(ResourceProxy.getResource(activity, "string",
                    "com_lenovo_lsf_string_wrong_server"));
        } else if ("10000".endsWith(result)) {
            AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "clk_find_pwd_r_s");

            // Passes the static callback on so the next screen reports the login result to the
            // same listener.
            if (FindPasswordConfirmActivity.callback != null)
                StartLoginingGameActivity.setCallback(FindPasswordConfirmActivity.callback);
            Intent intent = new Intent(activity, StartLoginingGameActivity.class);
            intent.putExtra("rid", activity.rid);
            intent.putExtra("username", activity.account);
            intent.putExtra("password", activity.newPassword);
            Bundle bundle = new Bundle();
            // Start type 3 tells the login screen it was opened from a password reset.
            bundle.putInt("startgametype", 3);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            // Closes every activity in the flow after the new screen starts, so back does not
            // return here.
            activity.closeAllActivity();
        } else if ("0140".endsWith(result)) {
            AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "fail_wrong_captcha");
            activity.showErrorTip(ResourceProxy.getResource(activity, "string",
                    "com_lenovo_lsf_string_wrong_captcha"));
        } else if ("0135".endsWith(result)) {
            AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "fail_invalid_param");
            activity.showErrorTip(ResourceProxy.getResource(activity, "string",
                    "com_lenovo_lsf_string_invalid_param_request"));
        } else if ("0170".endsWith(result)) {
            AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "fail_invalid_param");
            activity.showErrorTip(ResourceProxy.getResource(activity, "string",
                    "com_lenovo_lsf_string_password_pattern_is_wrong"));
        } else {
            activity.showErrorTip(ResourceProxy.getResource(activity, "string",
                    "com_lenovo_lsf_string_wrong_server"));
        }

        activity.bIsRunningTask = false;
    }

    @Override
    protected void onPreExecute() {
        activity.btn_findpwd_confirm_ok_and_login.setEnabled(false);
        activity.bIsRunningTask = true;
    }

    final FindPasswordConfirmActivity activity;
}
