/*
 * Shows a one-key login screen with two choices: quick login, which starts
 * StartLoginingGameActivity with startgametype 6 when airplane mode is off and a network exists,
 * and other login, which starts PsLoginCommonActivity. Each outgoing path first forwards the
 * static OnAuthenListener set through setCallback, so the next activity can report the result.
 * finishLogin calls that listener with a success flag and a token, then closes the screen.
 * Pressing back with a stored last account restarts token retrieval with game type 5 or 4,
 * depending on whether SSO is allowed.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.pop.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.SMSUtility;
import com.lenovo.pop.utility.ToastUtils;

public class PsLoginActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "PsLoginActivity";
    private ProgressDialog processDialog;
    private TextView titleText;

    private RelativeLayout mLayoutQuickLogin = null;
    private LinearLayout mLayout_Other_Login;

    private final static int REQUEST_REGISTER_CODE = 7;
    private final static int REQUEST_LOGINCOMMON_CODE = 9;
    private final static int REQUEST_LOGINCONFIRM_CODE = 10;
    /**
     * Static, so one listener is shared by every instance; it must be set before this activity is
     * launched in order to be forwarded or called.
     */
    private static OnAuthenListener callback;
    /**
     * Static as well, and overwritten by each onCreate from the launch extras.
     */
    private static String rid = null;
    private String username;
    private String password;
    private String mCallAppName = null;
    private String appPackageName;
    private String appSign;
    private CloseSdkReceiver closeSdkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance finishes without building its UI, so the flow runs only from a
        // fresh launch intent.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        // The translucent status bar is applied only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceProxy.getIdentifier(PsLoginActivity.this,
                "layout", "activity_ps_login"));

        Intent it = getIntent();
        // The launch intent must carry extras, because rid, CallPackageName and source are read
        // from the bundle without a null check.
        Bundle bundle = it.getExtras();
        // 保存外界传递过来的rid
        rid = bundle.getString("rid");
        mCallAppName = bundle.getString("CallPackageName");
        String source = bundle.getString("source");
        DeviceInfoUtil.setSource(source);
        String aUserName = it.getStringExtra("username");
        String aPassword = it.getStringExtra("password");
        appPackageName = it.getStringExtra("appPackageName");
        appSign = it.getStringExtra("appSign");
        // A username is kept only if it is non-blank after trimming, and a password only when a
        // username was kept and it is non-empty; for example, username "  " leaves both fields
        // null.
        if (null != aUserName && 0 < aUserName.trim().length()) {
            username = aUserName;
            if (null != aPassword && 0 < aPassword.length()) {
                password = aPassword;
            }
        }
        initViews();

        AnalyticsDataHelper.trackEvent("lenovoid_getst",
                "get_st_show_onekey_dialog");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsDataHelper.trackEvent("lenovoid_login", "onekey_activity_show");
        // onResume runs on every return to the screen, so the null check registers the receiver
        // only once; onDestroy unregisters it.
        if (null == closeSdkReceiver) {
            closeSdkReceiver = new CloseSdkReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
            registerReceiver(closeSdkReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        if (processDialog != null)
            processDialog.cancel();
        // This guards the case where onResume never ran and nothing was registered.
        if (closeSdkReceiver != null) {
            unregisterReceiver(closeSdkReceiver);
        }

        LogUtil.d(TAG, "protected void onDestroy()");
        super.onDestroy();
    }

    private void initViews() {

        titleText = (TextView) findViewById(ResourceProxy.getIdentifier(this,
                "id", "title_text"));
        titleText.setOnClickListener(this);

        mLayoutQuickLogin = (RelativeLayout) findViewById(ResourceProxy
                .getIdentifier(this, "id", "layout_quicklogin"));
        mLayoutQuickLogin.setOnClickListener(this);

        mLayout_Other_Login = (LinearLayout) findViewById(ResourceProxy
                .getIdentifier(this, "id", "layout_other_login"));
        mLayout_Other_Login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // View ids are resolved by name at runtime, so they are not compile-time constants and
        // have to be compared with if/else instead of a switch.
        if (id == ResourceProxy.getIdentifier(this, "id", "layout_quicklogin")) {
            AnalyticsDataHelper.trackEvent("lenovoid_login",
                    "onekey_login_btn_click");
            // Airplane mode is checked before connectivity, so it gets its own message; errors
            // from showing the toast are swallowed.
            if (SMSUtility.isAirplaneModeOn(this)) {
                try {
                    ToastUtils.makeText(
                            this,
                            ResourceProxy.getIdentifier(this, "string",
                                    "onekey_airplanemode"), Toast.LENGTH_SHORT)
                            .show();
                } catch (Throwable e) {
                    // nothing
                }
            } else if (NetworkUtil.hasNetwork(this)) {
                if (null != callback)
                    StartLoginingGameActivity.setCallback(callback);
                Intent intent = new Intent(this, StartLoginingGameActivity.class);
                intent.putExtra("rid", rid);
                intent.putExtra("username", username);
                intent.putExtra("password", password);
                intent.putExtra("CallPackageName", mCallAppName);
                Bundle bundle = new Bundle();
                // Quick login uses game type 6; onBackPressed uses 5 or 4.
                bundle.putInt("startgametype", 6);
                intent.putExtras(bundle);
                startActivity(intent);
                // This screen is closed once the next activity starts, so it does not stay on the
                // back stack.
                finish();
            } else {
                AnalyticsDataHelper.trackEvent("lenovoid_login",
                        "onekey_login_btn_click_network_fail");
                try {
                    ToastUtils.makeText(
                            this,
                            ResourceProxy.getResource(this, "string",
                                    "com_lenovo_lsf_lenovouser_login_networkfailure"), Toast.LENGTH_LONG)
                            .show();
                } catch (Throwable e) {
                    // nothing
                }
            }
        } else if (id == ResourceProxy.getIdentifier(this, "id",
                "layout_other_login")) {
            AnalyticsDataHelper.trackEvent("lenovoid_login",
                    "onekey_other_login_btn_click");
            startOtherLogin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (REQUEST_REGISTER_CODE == requestCode) {
                AnalyticsDataHelper.trackEvent("lenovoid_login",
                        "onekey_login_return_from_register_success");
                finishLogin(data.getBooleanExtra("ret", false),
                        data.getStringExtra("st"));
            } else if (REQUEST_LOGINCOMMON_CODE == requestCode) {
                AnalyticsDataHelper
                        .trackEvent("lenovoid_login",
                                "onekey_login_return_from_logincommon_success");
                String st = data.getStringExtra("st");
                // The grouping is (token starts with "USS-0701") or (no username known); either
                // case replaces username with the returned "name" extra.
                if ((null != st && st.startsWith("USS-0701")
                        || TextUtils.isEmpty(username))) {
                    username = data.getStringExtra("name");
                }
                finishLogin(data.getBooleanExtra("ret", false),
                        data.getStringExtra("st"));
            } else if (REQUEST_LOGINCONFIRM_CODE == requestCode) {
                AnalyticsDataHelper
                        .trackEvent("lenovoid_login",
                                "onekey_login_return_from_loginconfire_success");
                // A confirmed login is always reported as success, and the authtoken extra is used
                // as the token.
                finishLogin(true, data.getStringExtra("authtoken"));
            }
        } else if (resultCode == Activity.RESULT_CANCELED
                && REQUEST_LOGINCONFIRM_CODE == requestCode) {
            AnalyticsDataHelper.trackEvent("lenovoid_login",
                    "onekey_login_return_from_loginconfirm_success");
            // Only a cancel without an intent calls the listener, with "intent == null" as the
            // token; a cancel that carries an intent calls nothing and leaves this screen open.
            if (data != null) {
                data.getStringExtra("errorCode");
            } else {
                finishLogin(false, "intent == null");
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    public static void setCallback(OnAuthenListener callback) {
        PsLoginActivity.callback = callback;
    }

    /**
     * The listener is called before finish; with no listener the screen still closes.
     */
    public void finishLogin(boolean isSuc, String st) {
        if (null != callback)
            callback.onFinished(isSuc, st);
        finish();
    }

    /**
     * Unlike quick login, no password is passed, and this method does not finish the activity; its
     * caller does.
     */
    private void startGetStData(String lenovoId, int gameType) {
        if (null != callback)
            StartLoginingGameActivity.setCallback(callback);
        Intent intent = new Intent(this, StartLoginingGameActivity.class);
        intent.putExtra("rid", rid);
        intent.putExtra("CallPackageName", mCallAppName);
        Bundle bundle = new Bundle();
        intent.putExtra("username", lenovoId);
        bundle.putInt("startgametype", gameType);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        AnalyticsDataHelper.trackEvent("lenovoid_back", "onekey_back");
        // super.onBackPressed is never called, so back closes the screen only when a last account
        // exists; for example, if SSO is allowed, type 5 is used, otherwise 4.
        String mLastAccount = UserAuthManager.getInstance().getUserName(this);
        if (null != mLastAccount) {
            if (ConfigManager.getInstance().isCanSSO()) {
                startGetStData(mLastAccount, 5);
            } else {
                startGetStData(mLastAccount, 4);
            }
            finish();
        }
    }

    protected void startOtherLogin() {
        // The listener is forwarded first so PsLoginCommonActivity can report the outcome itself,
        // since this activity finishes right after launching it.
        if (null != callback)
            PsLoginCommonActivity.setCallback(callback);
        Intent it = new Intent(PsLoginActivity.this,
                PsLoginCommonActivity.class);
        it.putExtra("rid", rid);
        it.putExtra("CallPackageName", mCallAppName);
        it.putExtra("appPackageName", appPackageName);
        it.putExtra("appSign", appSign);
        startActivityForResult(it, REQUEST_LOGINCOMMON_CODE);
        finish();
    }
}
