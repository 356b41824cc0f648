package com.lenovo.lsf.lenovoid.ui;

import com.lenovo.pop.analytics.AnalyticsDataHelper;

/**
 * Fills the code field when the SMS receiver extracts a code; null results are ignored.
 */
class FindPasswordConfirmActivity$FindPasswordVerifyCodeReceiver implements LenovoSMSReceiver$SmsVerifyCodeReceiver {
    final FindPasswordConfirmActivity activity;

    FindPasswordConfirmActivity$FindPasswordVerifyCodeReceiver(FindPasswordConfirmActivity this$0) {
        activity = this$0;
    }

    public void onReceive(String verifyCode) {
        if (verifyCode != null) {
            AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "set_captcha_from_sms_database");
            activity.et_findpwd_confirm_verify_code.setText(verifyCode);
            // Puts the cursor after the inserted code so the user can keep typing.
            activity.et_findpwd_confirm_verify_code.setSelection(activity.et_findpwd_confirm_verify_code.length());
        }
    }
}
