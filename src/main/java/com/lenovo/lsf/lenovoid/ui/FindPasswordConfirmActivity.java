/*
 * Runs the second step of password recovery: the user enters the code sent to the account and a
 * new password, and the screen submits them to the server. onCreate reads the account and rid from
 * the intent, wires the views and starts a 60-second countdown that keeps the resend link
 * disabled. A Timer posts ticks to the handler, which updates the link text and re-enables the
 * link at zero. Resending runs GetCaptchTask, which restarts the countdown and registers the SMS
 * receiver so an arriving code is typed into the field. Confirming validates the input and runs
 * ModifyPasswordTask, which on success opens the login screen with the new credentials; while
 * either task runs, bIsRunningTask blocks the back key.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.pop.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.server.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FindPasswordConfirmActivity extends BaseActivity implements android.view.View.OnClickListener {

    private ImageView iv_findpwd_confirm_visible_password;
    private TextView tv_find_pwd_confirm_error_tip;
    private TextView tv_findpwd_confirm_account;
    private TextView tv_findpwd_confirm_account_type;
    TextView tv_findpwd_confirm_reget_code;

    /**
     * Tracks whether the new password is currently shown as plain text; each click on the eye icon
     * flips it.
     */
    private boolean isPasswordVisibal = false;
    EditText et_findpwd_confirm_verify_code;

    private EditText et_findpwd_confirm_new_password;
    Button btn_findpwd_confirm_ok_and_login;

    Timer timer;

    /**
     * Seconds left before the code can be requested again; the handler resets it to 60 when it
     * reaches zero.
     */
    int count = 60;
    /**
     * Static, so it is shared by every instance and outlives this screen; it is passed to
     * StartLoginingGameActivity on success.
     */
    static OnAuthenListener callback;

    CountTask countTask;
    /**
     * True from a task's onPreExecute to its onPostExecute; onBackPressed ignores the back key
     * while it is set.
     */
    boolean bIsRunningTask = false;
    LenovoSMSReceiver smsReceiver;

    GetCaptchTask getCaptchaTask;
    ModifyPasswordTask modifyPasswordTask;


    /**
     * Created while the activity is built, so ticks arriving from the Timer thread change views on
     * the UI thread. Each what 0 message takes one second off count: the first tick runs at once,
     * so the text shows 59, and after the sixtieth tick count is 0.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                count--;

                if (count > 0) {
                    tv_findpwd_confirm_reget_code.setText(String.format(FindPasswordConfirmActivity.this.getString(ResourceProxy.getResource(FindPasswordConfirmActivity.this, "string",
                            "com_lenovo_lsf_string_resend_vericode"))
                            , count));
                } else {
                    tv_findpwd_confirm_reget_code.setText(getString(ResourceProxy.getResource(FindPasswordConfirmActivity.this, "string",
                            "com_lenovo_lsf_string_reget_verifycode")));
                    tv_findpwd_confirm_reget_code.setEnabled(true);
                    tv_findpwd_confirm_reget_code.setClickable(true);
                    // The timer and task are dropped because a cancelled Timer or TimerTask cannot
                    // be scheduled again; startCount builds new ones for the next countdown.
                    count = 60;
                    timer.cancel();
                    timer = null;
                    countTask = null;
                }
            }

        }
    };

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated instance closes itself at once rather than rebuilding the screen.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "show_captcha_comfire_dailog");

        setContentView(ResourceProxy.getResource(this, "layout", "com_lenovo_lsf_activity_findpwd_confirm"));
        this.setFinishOnTouchOutside(false);
        rid = getIntent().getStringExtra("rid");
        initViews();
        setAccountComment();
        setClickListener();

        // The receiver is created here but only registered after a resend completes in
        // GetCaptchTask; onDestroy unregisters it.
        smsReceiver = new LenovoSMSReceiver(this, new FindPasswordVerifyCodeReceiver(this));
        // The countdown starts immediately, so the resend link stays disabled for the first 60
        // seconds.
        startCount();
    }

    public static void setCallback(OnAuthenListener cb) {
        callback = cb;
    }

    /**
     * Shows where the code was sent. An account containing @ is treated as an email and shown as
     * is; any other account is treated as a phone number and split 3-4-4, e.g. 12345678901 becomes
     * 123 4567 8901. The phone branch needs at least 11 characters, or substring throws.
     */
    private void setAccountComment() {
        account = getIntent().getStringExtra("findpwdAccount");

        if (account.contains("@")) {
            tv_findpwd_confirm_account_type.setText(getString(ResourceProxy.getResource(this, "string",
                    "com_lenovo_lsf_string_verifyemail_sendto_mailbox")));
            tv_findpwd_confirm_account.setText(account);
        } else {
            tv_findpwd_confirm_account_type.setText(getString(ResourceProxy.getResource(this, "string",
                    "com_lenovo_lsf_string_verifysms_sendto_phone")));
            String phone = String.format("%s %s %s", account.substring(0, 3), account.substring(3, 7),
                    account.substring(7, 11));
            tv_findpwd_confirm_account.setText(phone);
        }
    }

    /**
     * Disables the resend link and schedules one tick per second, the first one immediately. Fresh
     * Timer and CountTask objects are made when the previous countdown has cleared them.
     */
    final void startCount() {
        tv_findpwd_confirm_reget_code.setEnabled(false);
        tv_findpwd_confirm_reget_code.setClickable(false);
        if (timer == null)
            timer = new Timer();
        if (countTask == null)
            countTask = new CountTask(this);
        timer.schedule(countTask, 0, 1000);
    }

    private void getCaptchaFromServer() {
        // A request already in flight is not repeated; onPostExecute clears the field so the next
        // request can start.
        if (getCaptchaTask == null) {
            getCaptchaTask = new GetCaptchTask(this);
            getCaptchaTask.execute();
        }
    }

    /**
     * The confirm button is disabled in onPreExecute and re-enabled in onPostExecute, which also
     * clears modifyPasswordTask, so each accepted submit runs a new task.
     */
    private void modifyPassword() {
        if (modifyPasswordTask == null)
            modifyPasswordTask = new ModifyPasswordTask(this);
        modifyPasswordTask.execute();
    }


    private void setClickListener() {
        btn_findpwd_confirm_ok_and_login.setOnClickListener(this);
        tv_findpwd_confirm_reget_code.setOnClickListener(this);
        iv_findpwd_confirm_visible_password.setOnClickListener(this);
    }

    private void initViews() {

        iv_findpwd_confirm_visible_password = (ImageView) findViewById(ResourceProxy.getResource(this, "id",
                "iv_findpwd_confirm_visible_password"));

        tv_find_pwd_confirm_error_tip = (TextView) findViewById(ResourceProxy.getResource(this, "id",
                "tv_find_pwd_confirm_error_tip"));

        tv_findpwd_confirm_account = (TextView) findViewById(ResourceProxy.getResource(this, "id",
                "tv_findpwd_confirm_account"));

        tv_findpwd_confirm_account_type = (TextView) findViewById(ResourceProxy.getResource(this, "id",
                "tv_findpwd_confirm_account_type"));

        tv_findpwd_confirm_reget_code = (TextView) findViewById(ResourceProxy.getResource(this, "id",
                "tv_findpwd_confirm_reget_code"));

        et_findpwd_confirm_verify_code = (EditText) findViewById(ResourceProxy.getResource(this, "id",
                "et_findpwd_confirm_verify_code"));

        et_findpwd_confirm_new_password = (EditText) findViewById(ResourceProxy.getResource(this, "id",
                "et_findpwd_confirm_new_password"));

        btn_findpwd_confirm_ok_and_login = (Button) findViewById(ResourceProxy.getResource(this, "id",
                "btn_findpwd_confirm_ok_and_login"));

    }

    /**
     * The SMS receiver is unregistered and the countdown cancelled before super.onDestroy so
     * neither can write into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (smsReceiver != null) {
            smsReceiver.unRegist();
            smsReceiver = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only an INVISIBLE tip is switched to VISIBLE; the text is then replaced by the given string
     * resource.
     */
    final void showErrorTip(int resid) {
        if (tv_find_pwd_confirm_error_tip.getVisibility() == View.INVISIBLE) {
            tv_find_pwd_confirm_error_tip.setVisibility(View.VISIBLE);
        }
        tv_find_pwd_confirm_error_tip.setText(resid);
    }

    /**
     * Static, so the 500 ms window is shared by all instances and by every clickable view on the
     * screen.
     */
    private static long lastClickTime;

    /**
     * Returns true when less than 500 ms have passed since the last accepted click, and a rejected
     * click does not move the mark. E.g. a click accepted at 1000 makes a click at 1400 dropped
     * and one at 1500 accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public void onClick(View v) {
        // Debounced first, so a fast second tap cannot start a second request.
        if (isFastDoubleClick()) {
            return;
        }
        int id = v.getId();

        if (id == ResourceProxy.getResource(this, "id", "btn_findpwd_confirm_ok_and_login")) {

            tv_find_pwd_confirm_error_tip.setText("");
            // Checks run in order and only the first failure is shown: empty code, empty password,
            // code pattern, password pattern, then network. The code is trimmed, while the
            // password is taken exactly as typed.
            captcha = et_findpwd_confirm_verify_code.getText().toString().trim();

            newPassword = et_findpwd_confirm_new_password.getText().toString();

            if (TextUtils.isEmpty(captcha)) {
                showErrorTip(ResourceProxy.getResource(this, "string",
                        "com_lenovo_lsf_string_captcha_is_empty"));
            } else if (TextUtils.isEmpty(newPassword)) {
                showErrorTip(ResourceProxy.getResource(this, "string",
                        "com_lenovo_lsf_string_password_is_empty"));
            } else if (!PatternUtil.checkCode(captcha)) {
                showErrorTip(ResourceProxy.getResource(this, "string",
                        "com_lenovo_lsf_string_captcha_pattern_is_wrong"));
            } else if (!PatternUtil.checkPassword(newPassword)) {
                showErrorTip(ResourceProxy.getResource(this, "string",
                        "com_lenovo_lsf_string_password_pattern_is_wrong"));
            } else if (!NetworkUtil.hasNetwork(this)) {
                showErrorTip(ResourceProxy.getResource(this, "string",
                        "com_lenovo_lsf_string_no_net_work"));
            } else {
                AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "modify_password_by_captcha");
                modifyPassword();

            }

        } else if (id == ResourceProxy.getResource(this, "id", "tv_findpwd_confirm_reget_code")) {
            AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "get_captcha_again");
            getCaptchaFromServer();
        } else if (id == ResourceProxy.getResource(this, "id", "iv_findpwd_confirm_visible_password")) {
            // Switches between plain and masked text and swaps the icon to match, then puts the
            // cursor back at the end of the text.
            if (!isPasswordVisibal) {
                et_findpwd_confirm_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                iv_findpwd_confirm_visible_password.setBackgroundResource(ResourceProxy.getIdentifier(
                        this, "drawable", "password_visible_icon"));
            } else {
                et_findpwd_confirm_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                iv_findpwd_confirm_visible_password.setBackgroundResource(ResourceProxy.getIdentifier(this,
                        "drawable", "password_invisible_icon"));
            }
            isPasswordVisibal = !isPasswordVisibal;
            et_findpwd_confirm_new_password.setSelection(et_findpwd_confirm_new_password.length());
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while a server request runs, so the screen stays open until the task
        // can update it.
        if (!bIsRunningTask)
            super.onBackPressed();
    }

    @Override
    public String getCustomTitle() {
        return getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_login_common_findpassword"));
    }

    /**
     * Filled from the input fields and the intent on the UI thread, then read by the tasks'
     * doInBackground.
     */
    String captcha;
    String newPassword;
    String rid;
    String account;

    /** One tick of the resend countdown: sends what 0 to the screen's handler. */
    static class CountTask extends TimerTask {
        final FindPasswordConfirmActivity activity;

        CountTask(FindPasswordConfirmActivity activity) {
            this.activity = activity;
        }

        public void run() {
            // Runs on the Timer thread and only posts a message, leaving the view work to the
            // handler.
            activity.handler.sendEmptyMessage(0);
        }
    }

    /**
     * Puts a code read by LenovoSMSReceiver into the code field and moves the cursor to its end; a
     * null code leaves the field unchanged.
     */
    static class FindPasswordVerifyCodeReceiver implements LenovoSMSReceiver.SmsVerifyCodeReceiver {
        final FindPasswordConfirmActivity activity;

        FindPasswordVerifyCodeReceiver(FindPasswordConfirmActivity activity) {
            this.activity = activity;
        }

        public void onReceive(String verifyCode) {
            if (verifyCode != null) {
                AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "set_captcha_from_sms_database");
                activity.et_findpwd_confirm_verify_code.setText(verifyCode);
                activity.et_findpwd_confirm_verify_code.setSelection(activity.et_findpwd_confirm_verify_code.length());
            }
        }
    }

    /**
     * Asks the server to send a new code to the account, then restarts the countdown and registers
     * the SMS receiver whatever the result.
     */
    static class GetCaptchTask extends AsyncTask<Void, Void,
            String> {

        GetCaptchTask(FindPasswordConfirmActivity activity) {
            this.activity = activity;
        }

        protected String doInBackground(Void params[]) {
            return LenovoIdServerApi.getVerifyCode(activity, activity.account, 2, "+86",null);
        }

        protected void onPostExecute(String result) {
            // Cleared first so getCaptchaFromServer can start another request after this one.
            activity.getCaptchaTask = null;
            activity.startCount();
            if (activity.smsReceiver != null) {
                activity.smsReceiver.regist();
            }
            // A failed request gives "" (or null): it is shown as a failure.
            if ("10000".equals(result)) {

                AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "get_captcha_success");
            } else if ("0135".equals(result)) {

                // 0135 is shown as an invalid-parameter error; any other code that is not 10000
                // gets the generic failure message.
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

    /**
     * Submits the account, the code and the new password; the returned code selects an error
     * message or, on success, the hand-off to the login screen.
     */
    @SuppressLint("NewApi") static class ModifyPasswordTask extends AsyncTask<Void, Void, String> {

        ModifyPasswordTask(FindPasswordConfirmActivity activity) {
            this.activity = activity;
        }

        protected String doInBackground(Void params[]) {

            return LenovoIdServerApi.modifyPassword(activity, activity.account, 2, activity.captcha,
                    activity.newPassword,"+86");
        }

        protected void onPostExecute(String result) {

            LogUtil.i("test", "===ModifyPasswordTask onPostExecute===" + result);
            activity.btn_findpwd_confirm_ok_and_login.setEnabled(true);
            activity.modifyPasswordTask = null;
            // A null or empty result is a server error. Otherwise the code is matched against
            // 10000, 0140, 0135 and 0170 in that order, and anything else is also a server error.
            if (result == null || result.isEmpty()) {
                activity.showErrorTip(ResourceProxy.getResource(activity, "string",
                        "com_lenovo_lsf_string_wrong_server"));
            } else if ("10000".endsWith(result)) {
                AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "clk_find_pwd_r_s");

                // The stored listener is passed on before the login screen starts, so that screen
                // gets the same callback.
                if (FindPasswordConfirmActivity.callback != null)
                    StartLoginingGameActivity.setCallback(FindPasswordConfirmActivity.callback);
                // The login screen receives rid, the account as username, the new password and
                // startgametype 3; closeAllActivity is called only after it has been launched.
                Intent intent = new Intent(activity, StartLoginingGameActivity.class);
                intent.putExtra("rid", activity.rid);
                intent.putExtra("username", activity.account);
                intent.putExtra("password", activity.newPassword);
                Bundle bundle = new Bundle();
                bundle.putInt("startgametype", 3);
                intent.putExtras(bundle);
                activity.startActivity(intent);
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
                // 0170 records the same invalid-parameter event as 0135 but shows the
                // password-pattern message.
                AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "fail_invalid_param");
                activity.showErrorTip(ResourceProxy.getResource(activity, "string",
                        "com_lenovo_lsf_string_password_pattern_is_wrong"));
            } else {
                activity.showErrorTip(ResourceProxy.getResource(activity, "string",
                        "com_lenovo_lsf_string_wrong_server"));
            }

            // Cleared last, after every branch, so the back key works again once the result is
            // shown.
            activity.bIsRunningTask = false;
        }

        @Override
        protected void onPreExecute() {
            activity.btn_findpwd_confirm_ok_and_login.setEnabled(false);
            activity.bIsRunningTask = true;
        }

        final FindPasswordConfirmActivity activity;
    }
}
