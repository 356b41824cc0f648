/*
 * Watches the SMS content provider and, one second after each change, scans unread inbox messages
 * newest first for a body that contains two app string resources, joins every digit of that body
 * into a code, and hands the code (or null) to the SmsVerifyCodeReceiver. The constructor
 * registers the observer at once; unRegist and regist remove and re-add it. onChange only
 * schedules work through mHandler, and the provider query runs when that message is handled.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.lenovo.pop.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LenovoSMSReceiver extends ContentObserver {
	private ContentResolver contentResolver;
	private Uri uri = Uri.parse("content://sms/");

	private static final int SMS_RECEIVED = 1;
	SmsVerifyCodeReceiver smsVerifyCodeReceiver;

	public LenovoSMSReceiver(Activity context,
			SmsVerifyCodeReceiver smsVerifyCodeReceiver) {
		// The observer's own handler is bound to the activity's main looper, so onChange is
		// delivered there.
		super(new Handler(context.getMainLooper()));
		contentResolver = context.getContentResolver();
		this.mContext = context;
		contentResolver.registerContentObserver(uri, true, this);
		this.smsVerifyCodeReceiver = smsVerifyCodeReceiver;
	}

	public void unRegist() {
		contentResolver.unregisterContentObserver(this);
	}

	public void regist() {
		contentResolver.registerContentObserver(uri, true, this);
	}

	@Override
	public void onChange(boolean selfChange) {
		// Messages are not merged, so three changes inside one second post three messages and run
		// getVerifyCode three times.
		mHandler.sendEmptyMessageDelayed(SMS_RECEIVED, 1000);
	}

	public String getVerifyCode() {

		String[] projection = { "_id", // 0
			"address", // 1
			"person", // 2
			"body", // 3
			"date", // 4
			"type", };
		// unread inbox messages only
		String where = "type = 1 and read = 0";
		// Sorting by "date desc" makes the newest matching message win.
		Cursor cur = contentResolver.query(uri, projection, where, null,
				"date desc");
		if (cur != null) {
			int index_Body = cur.getColumnIndex("body");
			while (cur.moveToNext()) {
				String body = cur.getString(index_Body);
				// A body must contain both localized strings; a body that has only one of them is
				// skipped.
				if (body.contains(mContext.getString(ResourceProxy.getResource(
						mContext, "string", "com_lenovo_lsf_ui_name")))
						&& body.contains(mContext
								.getString(ResourceProxy.getResource(mContext,
										"string",
										"com_lenovo_lsf_register_string_verifycode")))) {
					// A match with no digits yields null, and the loop goes on to older messages.
					String verify = match(body);
					if (null != verify) {
						cur.close();
						AnalyticsDataHelper.trackEvent("lenovoid_findPwd", "get_captcha_from_sms_database");
						return verify;
					}
				}
			}
			cur.close();
		}
		return null;
	}

	private String match(String str) {
		String patternStr = "[^0-9]";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(str);
		// Every non-digit is removed, so "Code 4829, valid 5 min" gives "48295"; a body with no
		// digits gives null.
		if (!matcher.replaceAll("").trim().equals("")) {
			return matcher.replaceAll("").trim();
		} else {
			return null;
		}

	}

	private Context mContext;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// With no receiver the message is dropped; otherwise onReceive may receive null when
			// nothing matched.
			if (smsVerifyCodeReceiver != null) {
				if (msg.what == SMS_RECEIVED) {
					smsVerifyCodeReceiver.onReceive(getVerifyCode());
				}
			}
		}
	};

	/** Gets the verification code that LenovoSMSReceiver found in the SMS inbox, or null. */
	public interface SmsVerifyCodeReceiver {
		void onReceive(String verifyCode);
	}
}
