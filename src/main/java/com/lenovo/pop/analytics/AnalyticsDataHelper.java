/*
 * Wraps the analytics tracker singleton so call sites can send events that carry a standard set of
 * extras. initAnalyticsTracker must run first. It initializes the tracker and caches the app id,
 * the channel and the Context in static fields that every track method reads. trackEventCommon
 * dereferences mContext, so calling it before init throws a NullPointerException. The trackEvent,
 * trackEvent_IDUSER and trackEventFail methods add fixed token, version and channel extras. When
 * their map or user is null, they fall back to the tracker's plain four-argument call.
 * trackEventCommon instead always attaches user, device and time fields.
 */
package com.lenovo.pop.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.lenovo.pop.user.UserInfoManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AnalyticsDataHelper {
	/**
	 * Empty until init, so trackEventCommon sends GameID as "" and trackEvent sends
	 * SPECIAL_CHANNEL as "" if init has not run.
	 */
	private static String appID = "";
	/**
	 * Held statically by trackEventCommon for device and display lookups; it is replaced on every
	 * init call.
	 */
	private static Context mContext = null;
	private static final String GAME_APPID = "lenovo.open.appid";
	private static final String OLD_REALMID = "lenovoid:realm";
	private static String childChannel;

	public static void initAnalyticsTracker(Context context) {
		// Initializing the tracker happens only once, but the fields below are refreshed on every
		// call, so the last context passed wins.
		if (!AnalyticsTracker.getInstance().isTrackerInitialized()) {
			AnalyticsTracker.getInstance().showLog(true);
			AnalyticsTracker.getInstance().initialize(context);
		}
		appID = getAppID(context);
		childChannel = Utility.getChannelString(context);

		AnalyticsDataHelper.mContext = context;
	}

	/**
	 * Tries the lenovo.open.appid meta-data first, then lenovoid:realm; the first non-empty value
	 * is returned.
	 */
	private static String getAppID(Context context) {
		String appID = Utility.getLenovoMetaData(GAME_APPID, context);
		if (!TextUtils.isEmpty(appID)) {
			return appID;
		}

		String oldID = Utility.getLenovoMetaData(OLD_REALMID, context);
		if (!TextUtils.isEmpty(oldID)) {
			return oldID;
		}

		// With neither key present, init fails here before childChannel or mContext are set.
		throw new RuntimeException("cannot get appid in LenovoGameApi!");
	}

	public static void trackEvent(String category, String action) {
		trackEvent(category, action, null, 0, new ParamMap());
	}

	/**
	 * Only a non-null map gets the fixed extras; with null, not even childChannel is sent. The
	 * two-argument overload always passes a fresh map, so it takes the extras path.
	 */
	public static void trackEvent(String category, String action, String label,
			int value, ParamMap paramMap) {
		if (paramMap != null) {
			paramMap.putExtra("SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
			paramMap.putExtra("SPECIAL_V_NAME", "SDK.V2.6.1");
			paramMap.putExtra("SPECIAL_V_CODE", "20151224");
			paramMap.putExtra("SPECIAL_CHANNEL", appID);
			paramMap.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "" : childChannel);
			LogUtil.i("test", "childChannel = " + childChannel);

			AnalyticsTracker.getInstance().trackEvent(category, action, label,
					value, paramMap);
		} else {
			AnalyticsTracker.getInstance().trackEvent(category, action, label,
					value);
		}
	}

	public static void trackEventCommon(String category, String action) {
		trackEventCommon(category, action, null, 0, new ParamMap());
	}

	public static void trackEventCommon(String category, String action,
			String label, int value, ParamMap paramMap) {
		// Unlike trackEvent, a null map is replaced, so the common fields are sent in every case.
		if (paramMap == null) {
			paramMap = new ParamMap();
		}
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; the
		// pattern gives year, month and day with 年月日 markers, then 24-hour time.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy年MM月dd日 HH:mm:ss");
		// Taken once so that Time and OPTime below hold the identical instant.
		Date nowDate = new Date(System.currentTimeMillis());

		paramMap.putExtra("LenovoID", UserInfoManager.getInstance().getUserID());
		paramMap.putExtra("GameID", TextUtils.isEmpty(appID) ? "" : appID);
		paramMap.putExtra("ChannelID", TextUtils.isEmpty(childChannel) ? "" : childChannel);
		paramMap.putExtra("IMEI", DeviceInfoUtil.getImeiAddr(mContext));
		paramMap.putExtra("MODEL", DeviceInfoUtil.getDeviceModelUTF(mContext));
		paramMap.putExtra("OS", DeviceInfoUtil.getOsVersion(mContext));
		paramMap.putExtra("SDKVersion", "SDK.V2.6.1");
		paramMap.putExtra("Position", "");// 暂不填写，预留位置
		paramMap.putExtra("IP", DeviceInfoUtil.getMacAddr(mContext));
		paramMap.putExtra("NetType", DeviceInfoUtil.getNetworkType(mContext));
		paramMap.putExtra("Signal",
				DeviceInfoUtil.getSimOperatorName(mContext));
		// Width then height in pixels for the current orientation, e.g. 1080x1920 on a portrait
		// 1080p screen.
		paramMap.putExtra(
				"Display",
				mContext.getResources().getDisplayMetrics().widthPixels
						+ "x"
						+ mContext.getResources().getDisplayMetrics().heightPixels);
		paramMap.putExtra("Time", dateFormat.format(nowDate));
		paramMap.putExtra("OPTime", dateFormat.format(nowDate));

		AnalyticsTracker.getInstance().trackEvent(category, action, label,
				value, paramMap);
	}

	public static void trackEvent_IDUSER(String category, String action,
			String label, int value, String user) {
		// A null user drops all extras and uses the four-argument call; otherwise the six-argument
		// call with an extra 0 is used.
		if (user != null) {
			ParamMap paramMap = new ParamMap();
			paramMap.putExtra("SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
			paramMap.putExtra("SPECIAL_V_NAME", "SDK.V2.6.1");
			paramMap.putExtra("SPECIAL_V_CODE", "20151224");
			paramMap.putExtra("SPECIAL_CHANNEL", appID);
			// 登录用户的用户名
			paramMap.putExtra("name", user);
			paramMap.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "" : childChannel);
			LogUtil.i("test", "childChannel = " + childChannel);

			AnalyticsTracker.getInstance().trackEvent(category, action, label,
					value, 0, paramMap);
		} else {
			AnalyticsTracker.getInstance().trackEvent(category, action, label,
					value);
		}
	}

	/**
	 * The fail text is sent twice: as the event label and as fail_result at slot 1 of the map.
	 */
	public static void trackEventFail(String category, String action,
			String fail, int result, ParamMap paramMap) {
		if (paramMap != null) {
			paramMap.putExtra("SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
			paramMap.putExtra("SPECIAL_V_NAME", "SDK.V2.6.1");
			paramMap.putExtra("SPECIAL_V_CODE", "20151224");
			paramMap.putExtra("SPECIAL_CHANNEL", appID);
			// fail_result
			paramMap.put(1, "fail_result", fail);
			paramMap.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "" : childChannel);
			LogUtil.i("test", "childChannel = " + childChannel);

			AnalyticsTracker.getInstance().trackEvent(category, action, fail,
					result, 0, paramMap);
		} else {
			AnalyticsTracker.getInstance().trackEvent(category, action, fail,
					result);
		}
	}

	/**
	 * The sign-in that reached the game: the realm as label, the signed-in account as the user.
	 */
	public static void event_LoginSUCCESS(Context context, String st, String rid) {
		// st is not used; rid becomes the label and the value is fixed at 1.
		trackEvent_IDUSER("lenovoid_login", "login_success", rid, 1,
				UserAuthManager.getInstance().getUserName(context));
	}

	public static void trackEventFail(String category, String action,
			String fail) {
		// The result value is fixed at 1 and a fresh map is passed, so the fixed extras are always
		// attached.
		trackEventFail(category, action, fail, 1, new ParamMap());
	}

}
