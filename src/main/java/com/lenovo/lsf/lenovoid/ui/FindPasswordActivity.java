/*
 * Lets the user start password recovery for a phone-number account. onCreate fills the field from
 * the intent, and a click validates the input. Two background tasks then run in sequence: the
 * first checks that the account is registered and the second requests a verification code. Both
 * tasks read the activity's account field and null out their own field on the activity when done,
 * which lets a later click start them again. A success reply leads to goToNext, which on API 23
 * and up may first ask for READ_SMS before opening the confirm screen with the account and rid.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.pop.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PatternUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.server.LenovoIdServerApi;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    Button btn_findpwd_next;
    EditText et_findpwd_account;
    String account;
    /**
     * Non-null only while a code request runs; getCaptchaMessageFromServer starts no second one
     * until onPostExecute clears it.
     */
    GetCaptchTask getCaptchTask;
    /**
     * Non-null only while the account check runs, so repeated clicks during that time start no
     * extra check.
     */
    CheckIsCanUseTask checkIsCanUseTask;
    private TextView tv_find_pwd_error_tip;
    /**
     * Static, so it outlives any one instance; goToNext hands it to the confirm activity only when
     * it has been set.
     */
    private static OnAuthenListener callback;
    /**
     * Request id from the launching intent, passed on unchanged to the confirm screen.
     */
    private String mRid;

    /**
     * Request code that onRequestPermissionsResult matches to resume goToNext after the permission
     * dialog.
     */
    private final int CODE_FOR_READ_SMS = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance with saved state closes itself at once instead of rebuilding its
        // screen.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        setContentView(ResourceProxy.getResource(this, "layout", "com_lenovo_lsf_activity_find_password"));
        setFinishOnTouchOutside(false);
        mRid = getIntent().getStringExtra("rid");
        initViews();
        setClickListener();
        account = getIntent().getStringExtra("current_account");
        et_findpwd_account.setText(account);
        // Puts the cursor after prefilled text; skipped when the extra is missing or empty.
        if (!TextUtils.isEmpty(account)) {
            et_findpwd_account.setSelection(et_findpwd_account.length());
        }
    }

    private void initViews() {
        btn_findpwd_next = (Button) this.findViewById(ResourceProxy.getResource(this, "id", "btn_findpwd_next"));
        et_findpwd_account = (EditText) this.findViewById(ResourceProxy.getResource(this, "id", "et_findpwd_account"));
        tv_find_pwd_error_tip = (TextView) findViewById(ResourceProxy.getResource(this, "id", "tv_find_pwd_error_tip"));
    }

    private void setClickListener() {
        btn_findpwd_next.setOnClickListener(this);
    }

    /**
     * Only an INVISIBLE tip is switched to visible; a GONE tip keeps its visibility and just gets
     * new text.
     */
    final void showErrorTip(int stringId) {
        if (tv_find_pwd_error_tip.getVisibility() == View.INVISIBLE) {
            tv_find_pwd_error_tip.setVisibility(View.VISIBLE);
        }
        tv_find_pwd_error_tip.setText(stringId);
    }

    @TargetApi(Build.VERSION_CODES.M)
    final void goToNext(String account) {
        // Below API 23, or with READ_SMS already granted, the confirm screen opens at once;
        // otherwise the dialog's answer comes back through onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            //申请READ_SMS权限
            requestPermissions(new String[]{Manifest.permission.READ_SMS}, CODE_FOR_READ_SMS);
        } else {
            if (null != callback) {
                FindPasswordConfirmActivity.setCallback(callback);
            }
            Intent i = new Intent(this, FindPasswordConfirmActivity.class);
            i.putExtra("findpwdAccount", account);
            i.putExtra("rid", mRid);
            startActivityForResult(i, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Any answer, granted or not, re-enters goToNext with the stored account, which checks the
        // permission again before going on.
        if (requestCode == CODE_FOR_READ_SMS && permissions != null && permissions.length > 0) {
            goToNext(this.account);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the start in goToNext; a result code of 2 from the confirm screen
        // closes this screen as well.
        if (requestCode == 1 && resultCode == 2) {
            finish();
        }
    }

    public static void setCallback(OnAuthenListener uicb) {
        callback = uicb;
    }

    final void getCaptchaMessageFromServer() {
        if (getCaptchTask == null) {
            getCaptchTask = new GetCaptchTask(this);
            getCaptchTask.execute();
        }
    }

    private void checkAccountValidate() {
        if (checkIsCanUseTask == null) {
            checkIsCanUseTask = new CheckIsCanUseTask(this);
            checkIsCanUseTask.execute();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceProxy.getResource(this, "id", "btn_findpwd_next")) {
            // Trimmed first, so input of only spaces counts as empty.
            account = et_findpwd_account.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                showErrorTip(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_account_is_empty"));
            } else if (!PatternUtil.checkPhoneNum(account)) {
                showErrorTip(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_account_pattern_is_wrong"));
            } else if (!NetworkUtil.hasNetwork(this)) {
                showErrorTip(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_no_net_work"));
            } else {
                if (!NetworkUtil.hasNetwork(this)) {
                    showErrorTip(ResourceProxy.getIdentifier(this, "string", "lenovouser_login_networkfailure"));
                    return;
                }
                // Clears any earlier tip before the account check starts.
                tv_find_pwd_error_tip.setText("");
                checkAccountValidate();
                AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "clk_find_pwd");
            }
        }
    }

    @Override
    public String getCustomTitle() {
        return getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_login_common_findpassword"));
    }

    static class GetCaptchTask extends AsyncTask<Void, Void, String> {
        final FindPasswordActivity activity;

        GetCaptchTask(FindPasswordActivity activity) {
            super();
            this.activity = activity;
        }

        protected String doInBackground(final Void ... params) {
            // Uses the account stored at click time with the fixed arguments 2, "+86" and null;
            // the returned string is the status that onPostExecute matches.
            return LenovoIdServerApi.getVerifyCode(activity, activity.account, 2, "+86", null);
        }

        protected void onPostExecute(final String msg) {
            if (!activity.isFinishing()) {
                activity.btn_findpwd_next.setEnabled(true);
            }
            // Cleared before the reply is handled, so a later call to getCaptchaMessageFromServer
            // can start a new request.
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

    /**
     * Asks whether the account is registered: a registered one gets its code, any other shows the
     * tip. The activity's field is cleared either way, so the next click checks again.
     */
    static class CheckIsCanUseTask extends AsyncTask<Void, Void, Boolean> {
        final FindPasswordActivity activity;

        CheckIsCanUseTask(FindPasswordActivity activity) {
            this.activity = activity;
        }

        protected Boolean doInBackground(Void... params) {
            // Negated: true when isAccountCanUse answers false, which onPostExecute treats as an
            // existing account.
            return !LenovoIdServerApi.isAccountCanUse(activity, activity.account);
        }

        protected void onPostExecute(Boolean registered) {
            activity.checkIsCanUseTask = null;
            if (registered) {
                // Chains into the code request, so a code is only asked for once the account check
                // has passed.
                activity.getCaptchaMessageFromServer();
            } else {
                activity.showErrorTip(ResourceProxy.getResource(activity, "string", "com_lenovo_lsf_string_account_not_exist"));
            }
        }
    }
}
