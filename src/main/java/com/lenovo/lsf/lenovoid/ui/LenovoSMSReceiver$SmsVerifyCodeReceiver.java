package com.lenovo.lsf.lenovoid.ui;

/** Gets the verification code that LenovoSMSReceiver found in the SMS inbox, or null. */
public interface LenovoSMSReceiver$SmsVerifyCodeReceiver {
    void onReceive(String verifyCode);
}
