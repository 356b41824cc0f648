package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.server.LoginResult;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.lenovo.pop.analytics.AnalyticsDataHelper;

/**
 * Sign-in with an account and its password. On success the ticket for the realm goes to the
 * static callback and the screen closes; a refusal is shown and the screen stays open.
 */
public class PsLoginCommonActivity extends BaseActivity implements View.OnClickListener {
    private static OnAuthenListener callback;
    private String rid;
    private String appPackageName;
    private String appSign;
    private EditText etAccount;
    private EditText etPassword;
    private Button btnLogin;
    private TextView tvErrorTip;

    public static void setCallback(OnAuthenListener listener) {
        callback = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getLayout(this, "com_lenovo_lsf_activity_ps_login_common"));
        rid = getIntent().getStringExtra("rid");
        appPackageName = getIntent().getStringExtra("appPackageName");
        appSign = getIntent().getStringExtra("appSign");
        etAccount = (EditText) findViewById(ResourceProxy.getResource(this, "id", "et_login_account"));
        etPassword = (EditText) findViewById(ResourceProxy.getResource(this, "id", "et_login_password"));
        tvErrorTip = (TextView) findViewById(ResourceProxy.getResource(this, "id", "tv_login_error_tip"));
        btnLogin = (Button) findViewById(ResourceProxy.getResource(this, "id", "btn_login"));
        btnLogin.setOnClickListener(this);
        AnalyticsDataHelper.trackEvent("lenovoid_login", "com_activity_show");
    }

    @Override
    public String getCustomTitle() {
        return getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_login_common_title"));
    }

    final void showErrorTip(String text) {
        tvErrorTip.setVisibility(View.VISIBLE);
        tvErrorTip.setText(text);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceProxy.getResource(this, "id", "btn_login")) {
            String account = etAccount.getText().toString().trim();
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
                LoginResult result = NormalSingleUserAuthHelper.login(PsLoginCommonActivity.this, params[0],
                        params[1], true, false, rid);
                if (result.failed) {
                    return result.getData();
                }
                return NormalSingleUserAuthHelper.getStData(PsLoginCommonActivity.this, rid,
                        result.getUserName(), null, appPackageName, appSign);
            }

            @Override
            protected void onPostExecute(String st) {
                btnLogin.setEnabled(true);
                if (Utility.isFailed(st)) {
                    AnalyticsDataHelper.trackEventFail("lenovoid_login", "com_login_f", st);
                    showErrorTip(getString(ResourceProxy.getResource(PsLoginCommonActivity.this, "string",
                            "com_lenovo_lsf_string_login_failed"), st));
                } else {
                    if (callback != null) {
                        callback.onFinished(true, st);
                    }
                    finish();
                }
            }
        }.execute(account, password);
    }
}
