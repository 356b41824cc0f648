/*
 * Gives every SDK sign-in screen two shared behaviours: a title from getCustomTitle, and closing
 * on the CLOSE_SDK_ALL_ACTIVITIES broadcast. Each screen registers its own CloseSdkReceiver on
 * create and drops it on destroy, so a single broadcast from closeAllActivity finishes every live
 * SDK screen, the sender included. The nested task signs in with a password off the main thread
 * and keeps its outcome as a TGT or error and as a result Intent for the screen to hand back.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.server.LoginResult;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

/**
 * The parent of the SDK's sign-in screens: it shows the screen's custom title, and closes the
 * screen when the SDK closes all of them.
 */
public class BaseActivity extends Activity {
    private CloseSdkReceiver closeSdkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here and unregistered in onDestroy; the pair must stay
        // matched.
        closeSdkReceiver = new CloseSdkReceiver(this);
        registerReceiver(closeSdkReceiver, new IntentFilter("CLOSE_SDK_ALL_ACTIVITIES"));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after the subclass's onCreate, so an override of getCustomTitle can
        // use what that set up.
        if (getCustomTitle() != null) {
            setTitle(getCustomTitle());
        }
    }

    /** The screen's title; null keeps the activity's own. */
    public String getCustomTitle() {
        return null;
    }

    /** Closes every SDK screen. */
    public void closeAllActivity() {
        // Every SDK screen still registered, this one included, hears this broadcast and finishes
        // itself.
        sendBroadcast(new Intent("CLOSE_SDK_ALL_ACTIVITIES"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeSdkReceiver);
        super.onDestroy();
    }

    /**
     * 注册并登录的异步后台任务
     */
    public static class RegistAndLoginTask extends AsyncTask<String, Void, Boolean> {

        /**
         * The TGT on success or the "USS-..." code on failure; only one of them is set by a run.
         */
        private String loginTGT;
        private String registError;
        private boolean phoneLogin;
        private Intent loginData;
        final BaseActivity activity;

        /**
         * An AsyncTask runs once, so each task object serves one registWithPhone or
         * registWithEmail call; a second execute throws IllegalStateException.
         */
        protected RegistAndLoginTask(BaseActivity activity) {
            super();
            this.activity = activity;
        }

        protected void registWithPhone(String accountName, String password,
                                       String verifyCode) {
            LogUtil.d("regist with phone:" + accountName);
            phoneLogin = true;
            execute(accountName, password, verifyCode);
        }

        protected void registWithEmail(String accountName, String password,
                                       String verifyCode, String customVerifyCode) {
            LogUtil.d("localVC:" + verifyCode + ",customVC:" + customVerifyCode);
            phoneLogin = false;
            execute(accountName, password, verifyCode, customVerifyCode);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            LogUtil.d("regist started:" + phoneLogin);
            String acctName = params[0];
            String pd = params[1];
            String vc = params[2];
            boolean isSuccess = false;
            LoginResult loginResult;

            // Both paths sign in through loginWithPassword with the name, password and code.
            loginResult = NormalSingleUserAuthHelper
                    .loginWithPassword(activity, acctName, pd, vc);
            if (loginResult.failed) {
                registError = loginResult.getData();
            } else {
                loginTGT = loginResult.getData();
                isSuccess = true;
            }
            // The result Intent is filled on failure too, with "ret" false and a null "st" unless
            // setLoginTGT set one.
            setLoginData(isSuccess, getTGT());
            return isSuccess;
        }

        protected void setLoginTGT(String tgt) {
            loginTGT = tgt;
        }

        protected String getTGT() {
            return loginTGT;
        }

        protected void setRegistError(String error) {
            this.registError = error;
        }

        protected String getError() {
            return registError;
        }

        protected void setLoginData(boolean isSucceed, String tgt) {
            loginData = new Intent();
            loginData.putExtra("ret", isSucceed);
            // The "st" extra carries the TGT kept by the task.
            loginData.putExtra("st", tgt);
        }

        protected Intent getLoginData() {
            return loginData;
        }
    }
}
