/*
 * Runs two sign-in paths from one screen and ends each in onTicket. onCreate reads the realm id,
 * app package and signature from the intent and routes four clickable views to onClick, which
 * picks the path by comparing view ids. The password path hands account and password to loginForSt
 * on a background task. The phone path first gets a code through requestVerifyCode; registAndLogin
 * then registers or signs in the phone and fetches the ticket for the resulting user name. Every
 * path reports through the static callback, which must be set before the screen starts.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.server.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.server.VerifyCodeResult;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.lenovo.pop.analytics.AnalyticsDataHelper;

/**
 * Sign-in with an account and its password, or with a phone and the code sent to it (which
 * registers a new phone); its link opens the find-password screens. On success the ticket for the realm goes to the static callback and the
 * screen closes; a refusal is shown and the screen stays open.
 */
public class PsLoginCommonActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so every instance shares it and it outlives this screen; onTicket skips it when it
     * is null but still closes the screen on success.
     */
    private static OnAuthenListener callback;
    private String rid;
    private String appPackageName;
    private String appSign;
    private EditText etAccount;
    private EditText etPassword;
    private Button btnLogin;
    private EditText etPhone;
    private EditText etVerifyCode;
    private Button btnPhoneLogin;
    private TextView tvErrorTip;

    public static void setCallback(OnAuthenListener listener) {
        callback = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getLayout(this, "com_lenovo_lsf_activity_ps_login_common"));
        // Missing extras leave these null; all three are passed unchanged into the ticket
        // requests.
        rid = getIntent().getStringExtra("rid");
        appPackageName = getIntent().getStringExtra("appPackageName");
        appSign = getIntent().getStringExtra("appSign");
        etAccount = (EditText) findViewById(ResourceProxy.getResource(this, "id", "et_login_account"));
        etPassword = (EditText) findViewById(ResourceProxy.getResource(this, "id", "et_login_password"));
        tvErrorTip = (TextView) findViewById(ResourceProxy.getResource(this, "id", "tv_login_error_tip"));
        btnLogin = (Button) findViewById(ResourceProxy.getResource(this, "id", "btn_login"));
        btnLogin.setOnClickListener(this);
        etPhone = (EditText) findViewById(ResourceProxy.getResource(this, "id", "et_login_phone"));
        etVerifyCode = (EditText) findViewById(ResourceProxy.getResource(this, "id", "et_login_verify_code"));
        btnPhoneLogin = (Button) findViewById(ResourceProxy.getResource(this, "id", "btn_phone_login"));
        btnPhoneLogin.setOnClickListener(this);
        findViewById(ResourceProxy.getResource(this, "id", "btn_get_verify_code")).setOnClickListener(this);
        findViewById(ResourceProxy.getResource(this, "id", "tv_find_password")).setOnClickListener(this);
        AnalyticsDataHelper.trackEvent("lenovoid_login", "com_activity_show");
    }

    @Override
    public String getCustomTitle() {
        return getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_login_common_title"));
    }

    private String text(String name) {
        return getString(ResourceProxy.getResource(this, "string", name));
    }

    /**
     * Once shown, the tip is never hidden here; each later call only replaces its text.
     */
    final void showErrorTip(String text) {
        tvErrorTip.setVisibility(View.VISIBLE);
        tvErrorTip.setText(text);
    }

    @Override
    public void onClick(View v) {
        // Read before the dispatch because both the code request and the phone sign-in need it.
        String phone = etPhone.getText().toString().trim();
        // Ids are looked up by resource name on each click; a view that matches none of the four
        // branches does nothing.
        if (v.getId() == ResourceProxy.getResource(this, "id", "tv_find_password")) {
            // Passes the same listener on, so a sign-in completed from the find-password screens
            // reaches the caller that opened this one.
            FindPasswordActivity.setCallback(callback);
            startActivity(new Intent(this, FindPasswordActivity.class).putExtra("rid", rid)
                    .putExtra("current_account", etAccount.getText().toString().trim()));
        } else if (v.getId() == ResourceProxy.getResource(this, "id", "btn_get_verify_code")) {
            if (TextUtils.isEmpty(phone)) {
                showErrorTip(text("com_lenovo_lsf_string_phone_is_empty"));
            } else {
                requestVerifyCode(phone);
            }
        } else if (v.getId() == ResourceProxy.getResource(this, "id", "btn_phone_login")) {
            String code = etVerifyCode.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                showErrorTip(text("com_lenovo_lsf_string_phone_is_empty"));
            } else if (TextUtils.isEmpty(code)) {
                showErrorTip(text("com_lenovo_lsf_string_verify_code_is_empty"));
            } else {
                // Stays disabled until the task's onPostExecute re-enables it, so a repeated tap
                // cannot start a second request meanwhile.
                btnPhoneLogin.setEnabled(false);
                registAndLogin(phone, code);
            }
        } else if (v.getId() == ResourceProxy.getResource(this, "id", "btn_login")) {
            String account = etAccount.getText().toString().trim();
            // Not trimmed, so leading or trailing spaces count as part of the password, and a
            // password of only spaces passes the empty check.
            String password = etPassword.getText().toString();
            if (TextUtils.isEmpty(account)) {
                showErrorTip(getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_account_is_empty")));
            } else if (TextUtils.isEmpty(password)) {
                showErrorTip(getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_password_is_empty")));
            } else {
                btnLogin.setEnabled(false);
                login(account, password);
            }
        }
    }

    /** Signs in, then gets the ticket, off the UI thread; a result starting "USS" is a refusal. */
    private void login(String account, String password) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Runs both the sign-in and the ticket request on this worker thread; false
                // selects the normal password rather than the one-key one.
                return StartLoginingGameActivity.loginForSt(PsLoginCommonActivity.this, params[0], params[1], false,
                        rid, appPackageName, appSign);
            }

            @Override
            protected void onPostExecute(String st) {
                // Re-enabled before onTicket so the user can retry after a refusal; on success the
                // screen finishes anyway.
                btnLogin.setEnabled(true);
                onTicket(st);
            }
        }.execute(account, password);
    }

    /** Reports the ticket and closes, or shows the refusal. */
    final void onTicket(String st) {
        if (Utility.isFailed(st)) {
            AnalyticsDataHelper.trackEventFail("lenovoid_login", "com_login_f", st);
            // The failure string is a format whose argument is the returned code, so the user sees
            // which code came back.
            showErrorTip(getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_login_failed"), st));
        } else {
            if (callback != null) {
                callback.onFinished(true, st);
            }
            finish();
        }
    }

    /** Asks the server to send the phone a code, and shows its answer. */
    private void requestVerifyCode(String phone) {
        new AsyncTask<String, Void, VerifyCodeResult>() {
            @Override
            protected VerifyCodeResult doInBackground(String... params) {
                return LenovoIdServerApi.getRegisterVerifyCode(PsLoginCommonActivity.this, params[0]);
            }

            @Override
            protected void onPostExecute(VerifyCodeResult result) {
                // Builds the message name from the enum constant's name in lower case: a constant
                // named SENT would look up com_lenovo_lsf_verify_code_sent, so each constant needs
                // a string of that form. Every answer, good or bad, is shown through the error
                // tip.
                showErrorTip(text("com_lenovo_lsf_verify_code_" + result.name().toLowerCase()));
            }
        }.execute(phone);
    }

    /**
     * Registers the phone, or signs it in, with its code; then gets the ticket of the account the
     * server signed in.
     */
    private void registAndLogin(String phone, String code) {
        new RegistAndLoginTask(this) {
            @Override
            protected void onPostExecute(Boolean success) {
                btnPhoneLogin.setEnabled(true);
                // Success is read from the ret extra of the task's login data, not from the
                // success argument; a missing extra counts as failure, and the task's error goes
                // to onTicket.
                if (!getLoginData().getBooleanExtra("ret", false)) {
                    onTicket(getError());
                    return;
                }
                // A second task is needed because fetching the ticket is network work and this
                // onPostExecute runs on the UI thread.
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        return NormalSingleUserAuthHelper.getStData(PsLoginCommonActivity.this, rid, params[0],
                                null, appPackageName, appSign);
                    }

                    @Override
                    protected void onPostExecute(String st) {
                        onTicket(st);
                    }
                }.execute(NormalSingleUserAuth.getUserName(PsLoginCommonActivity.this));
            }
        }.registWithPhone(phone, code, null);
    }
}
