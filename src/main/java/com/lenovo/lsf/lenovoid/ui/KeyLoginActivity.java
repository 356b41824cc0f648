/*
 * Shows a welcome screen after sign-in, with the user name and a switch-account button, pinned to
 * the top of the display at full width. onCreate reads a delay from the lenovoid:welcomeFrame
 * meta-data and posts a delayed runnable. If the user has not switched accounts and the host is a
 * game, popWithst sends message 0 to newHandler, which opens the pop window, notifies mLisener and
 * closes the screen. The switch button sets mbChangeAccount so this delayed path does nothing,
 * then opens the account page and finishes. onDestroy removes anything still queued.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.pop.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.lenovo.pop.api.PopWindowApi;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

public class KeyLoginActivity extends Activity {
	private static final String TAG = "WelcomeActivity";
	protected static final int MESSAGE_SHOW_VBCENTER = 0;
	private static final int spreadrequestCode = 10;
	private static final String PAY_RID = "cashier.payment.example";

	private Context mContext;
	private TextView mName;
	private Button mAccountManager;

	String mUserName;

	/**
	 * Once the window is attached, it is moved to the top edge and stretched to full width.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		View decorView = getWindow().getDecorView();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) decorView.getLayoutParams();
		lp.gravity = Gravity.TOP;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindowManager().updateViewLayout(decorView, lp);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		mbChangeAccount = false ;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceProxy.getLayout(mContext, "com_lenovo_lsf_sso_suss"));
		mUserName = getIntent().getStringExtra("uname");
		mRid = getIntent().getStringExtra("rid");
		// Read once here from the UserAuthManager singleton and later passed to the pop window.
		userId = UserAuthManager.getInstance().popRealAuth_userId;

		TextView tv = (TextView) findViewById(getIdentifier(this, "id", "keylogin_toast_logined"));
		if (NormalSingleUserAuthHelper.isEnabled() == true)
		{
			tv.setText(getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_welcome_text")));
		}
		else
		{
			tv.setText(getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_welcome_comeback")));
		}

		mName = (TextView) findViewById(getIdentifier(this, "id", "keylogin_name"));
		if (mName != null) {
			mName.setText(mUserName);
		}

		mAccountManager = (Button) findViewById(getIdentifier(this, "id", "account_manager"));
		if (mAccountManager != null) {
			mAccountManager.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AnalyticsDataHelper.trackEvent("lenovoid_swich_account", "switch_account");
					AnalyticsDataHelper.trackEventCommon("lenovosdk", "sdk_logout");
					// Only the first click acts, so repeated taps cannot open the account page
					// twice; setting mbChangeAccount also stops the pending pop window.
					if (mbFirstClick) {
						mbFirstClick = false;
						mbChangeAccount = true ;
						LogUtil.d("LenovoLogin", "--!!!setupBreak!!!!!!--KeyLoginActivity.onClick.showAccountPage--");
						UserAuthManager.getInstance().showAccountPage(KeyLoginActivity.this, mRid, mCallback);
						finish();
					}
				}
			});
		}

		// The delay defaults to 3 seconds; a value of 0 or less gives 0, and one above 10 falls
		// back to 3. E.g. "5" waits 5 s, "20" waits 3 s, "-2" shows at once and "abc" keeps 3.
		String tempFrame = Utility.getLenovoMetaData("lenovoid:welcomeFrame", mContext);
		int secs = 3;
		if (!TextUtils.isEmpty(tempFrame)) {
			try {
				secs = Integer.parseInt(tempFrame);
				if (secs <= 0) {
					secs = 0;
				} else if (secs > 10) {
					secs = 3;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		newHandler.postDelayed(new Runnable() {
			public void run() {
				if ( !mbChangeAccount && Utility.isGame())
				{
					LogUtil.d("LenovoLogin", "--!!!setup--KeyLoginActivity.popWithst!!!!!!--");
					popWithst();
				}
			}
		}, secs * 1000);
	}
	String userId = "";

	/**
	 * Sends the message from a background task, and the handler then does the view work on the UI
	 * thread.
	 */
	final void popWithst() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// hand the user id to the UI thread, which opens the pop window
				Message msg = new Message();
				msg.what = 0;
				msg.obj = userId;
				newHandler.sendMessage(msg);
				return null;
			}
		};

		task.execute();
	}

	Handler newHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Checked again because the account may be switched between posting the message
				// and handling it.
				if (mbChangeAccount)
					break;
				PopWindowApi.popWindowForGameSDK(KeyLoginActivity.this, userId, mUserName, (String) msg.obj, null,
						false);
				if (mLisener != null) {

					mLisener.onFinished(true, "MSG_USER_OPEN_POP");
				}
				finish();
				break;
			default:
				break;
			}
		}
	};

	public static void setCallback(OnAuthenListener callback) {
		mCallback = callback;
	}

	public static void setLisener(OnAuthenListener loginListener) {
		mLisener = loginListener;
	}

	static OnAuthenListener mLisener;
	static OnAuthenListener mCallback;

	/**
	 * Returns -1 for a null context. For any type other than id, the name gets the com_lenovo_lsf_
	 * prefix, e.g. ("string", "x") looks up com_lenovo_lsf_x. An unknown name gives 0 from
	 * getIdentifier.
	 */
	public static int getIdentifier(Context context, String type, String name) {
		if (context == null) {
			return -1;
		}

		if (!"id".equals(type)) {
			name = "com_lenovo_lsf_" + name;
		}

		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	@Override
	protected void onDestroy() {
		// A screen that is gone opens no pop window; a recreated one posts its own delay.
		newHandler.removeCallbacksAndMessages(null);
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		// back is ignored on the welcome screen
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	boolean mbFirstLogin = true;

	String mRid;
	boolean mbFirstClick = true;
	/**
	 * Set by the switch button; both the delayed runnable and the handler check it and skip the
	 * pop window when it is true.
	 */
	boolean mbChangeAccount = false;

}
