/*
 * Holds the string names reported to the analytics tracker: category constants for the first level
 * of an event, action constants for the second, and a few key and SDK-event names. The interface
 * declares no methods, so a class can implement it only to use these names unqualified, or callers
 * can refer to them as DataAnalyticsTracker.NAME. Each value is what ends up in the tracker's
 * category or action argument. Editing a string changes the name an event is reported under, not
 * any behaviour in this code.
 */
package com.lenovo.pop.analytics;

/**
 * Interface fields are implicitly public static final, so "public static final" and "public final
 * static" below mean exactly the same thing.
 */
public interface DataAnalyticsTracker {
	// SDK 中一级类别
	public static final String CATEGORY_GETST = "lenovoid_getst";
	public static final String __IDUSER__ = "__IDUSER__";
	/**
	 * This and the following account categories share the lenovoid_ prefix with CATEGORY_GETST;
	 * only the activity and SDK categories use other prefixes.
	 */
	public final static String CATEGORY_SWITCHACCOUNT = "lenovoid_swich_account";
	public final static String CATEGORY_BACK = "lenovoid_back";
	/**
	 * Same string that AnalyticsDataHelper.event_LoginSUCCESS passes as a literal category, so
	 * events sent through either path land in one category.
	 */
	public final static String CATEGORY_LOGIN = "lenovoid_login";
	public final static String CATEGORY_SIGNUP = "lenovoid_signup";
	public final static String CATEGORY_FINDPWD = "lenovoid_findPwd";
	public final static String CATEGORY_TOOL = "lenovoid_tool";
	/**
	 * The pop_ actions further down carry no category of their own; whichever category a caller
	 * pairs them with decides where they are grouped.
	 */
	public final static String CATEGORY_ACTIVITY = "gamesdk_activity";
	/**
	 * Differs from the lenovoid_ family by having no underscore, so a prefix match on lenovoid_
	 * does not include it.
	 */
	public final static String CATEGORY_SDK = "lenovosdk";

	// getST event
	// SDK内部调用获取ST
	public static final String ACTION_GET_ST_NET_ERROR = "get_st_net_error";
	/**
	 * Base action for the internal ST fetch. The _R_S and _R_F variants report the success and
	 * failure returns, following the r_s/r_f suffix pairing that the comments throughout this
	 * interface use.
	 */
	public static final String ACTION_GET_ST = "get_st";
	// SDK内部调用获取ST成功的接口返回ST
	public static final String ACTION_GET_ST_R_S = "get_st_r_s";
	// SDK内部调用获取ST失败的接口返回ST
	public static final String ACTION_GET_ST_R_F = "get_st_r_f";
	// 游戏成功获取ST回调接口
	public static final String ACTION_GET_ST_SUCCESS_CALLBACK = "get_st_success_callback";

	// 游戏请求lazy_login请求ST
	public static final String ACTION_GETST_NORMAL_FAILED = "lenovoid_getst_normal_f";
	/**
	 * These getST failure actions repeat the category's lenovoid_getst prefix inside the action
	 * value and end in _f, e.g. lenovoid_getst_apk_f. The normal, apk, sso sync and sso async
	 * names tell apart which path failed.
	 */
	public static final String ACTION_GETST_APK_FAILED = "lenovoid_getst_apk_f";
	public static final String ACTION_GETST_SSO_SYNC_FAILED = "lenovoid_getst_sso_sync_f";
	public static final String ACTION_GETST_SSO_ASYNC_FAILED = "lenovoid_getst_sso_async_f";
	/**
	 * Unlike its neighbours, this value has neither the lenovoid_ prefix nor the _f suffix, so
	 * grouping failures by those patterns would leave it out.
	 */
	public static final String ACTION_GETST_NETWORK_EXCEPTION = "getst_network_exception";

	// switchAccount event
	// 切换账号
	public final static String ACTION_SWITCH_ACCOUNT = "switch_account";

	// back event
	// 返回键点击
	public final static String ACTION_COM_BACK = "com_back";
	// 返回键点击
	public final static String ACTION_ONEKEY_BACK = "onekey_back";

	// QuickLoginActivity event
	// 一键登录显示
	public static final String ACTION_ONEKEY_ACTIVITY_SHOW = "onekey_activity_show";
	// 注册登录和修改密码显示
	public static final String ACTION_COM_ACTIVITY_SHOW = "com_activity_show";
	// 一键登录按钮点击
	public static final String ACTION_ONEKEY_LOGIN_BTN_CLICK = "onekey_login_btn_click";
	// 其他账号登录按钮点击
	public static final String ACTION_ONEKEY_OTHER_LOGIN_BTN_CLICK = "onekey_other_login_btn_click";
	// 网络错误
	public static final String ACTION_COM_NET_ERROR = "com_net_error";

	// login event
	// 邮箱登录按钮点击
	public static final String ACTION_CLK_LOGIN_N_EMAIL = "clk_login_n_email";
	// 邮箱登录失败返回
	public static final String ACTION_CLK_LOGIN_N_EMAIL_R_F = "clk_login_n_email_r_f";
	// 邮箱登录成功返回
	public static final String ACTION_CLK_LOGIN_N_EMAIL_R_S = "clk_login_n_email_r_s";
	// 邮箱登录获取ST成功返回
	public static final String ACTION_CLK_LOGIN_N_EMAIL_S_ST_R_S = "clk_login_n_email_s_st_r_s";
	// 邮箱登录获取ST失败返回
	public static final String ACTION_CLK_LOGIN_N_EMAIL_S_ST_R_F = "clk_login_n_email_s_st_r_f";
	// 手机号登录按钮点击
	public static final String ACTION_CLK_LOGIN_N_PHONE = "clk_login_n_phone";
	// 手机号登录失败返回
	public static final String ACTION_CLK_LOGIN_N_PHONE_R_F = "clk_login_n_phone_r_f";
	// 手机号登录成功返回
	public static final String ACTION_CLK_LOGIN_N_PHONE_R_S = "clk_login_n_phone_r_s";
	// 手机号登录获取ST成功返回
	public static final String ACTION_CLK_LOGIN_N_PHONE_S_ST_R_S = "clk_login_n_phone_s_st_r_s";
	// 手机号登录获取ST失败返回
	public static final String ACTION_CLK_LOGIN_N_PHONE_S_ST_R_F = "clk_login_n_phone_s_st_r_f";
	// 邮箱密码登录耗时
	public static final String ACTION_CLK_LOGIN_N_EMAIL_S_TIME = "clk_login_n_email_s_time";
	// 手机密码登录耗时
	public static final String ACTION_CLK_LOGIN_N_PHONE_S_TIME = "clk_login_n_phone_s_time";
	// 邮箱密码登录获取ST耗时
	public static final String ACTION_CLK_LOGIN_N_EMAIL_S_ST_S_TIME = "clk_login_n_email_s_st_s_time";
	// 手机密码登录获取ST耗时
	public static final String ACTION_CLK_LOGIN_N_PHONE_S_ST_S_TIME = "clk_login_n_phone_s_st_s_time";
	// 自动一键登录APK网络错误
	public static final String ACTION_CLK_LOGIN_ONEKEY_AUTO_APK_NET_ERROR = "clk_login_onekey_auto_apk_net_error";
	// 自动一键登录APK
	public static final String ACTION_CLK_LOGIN_ONEKEY_APK_AUTO = "clk_login_onekey_apk_auto";
	// 自动一键登录APK获取ST失败
	public static final String ACTION_CLK_LOGIN_ONEKEY_APK_AUTO_ST_R_F = "clk_login_onekey_apk_auto_st_r_f";
	// 自动一键登录APK获取ST成功
	public static final String ACTION_CLK_LOGIN_ONEKEY_APK_AUTO_ST_R_S = "clk_login_onekey_apk_auto_st_r_s";
	// 自动一键登录APK决步验证设备超时
	public static final String ACTION_CLK_LOGIN_ONEKEY_APK_QUERY_SMS_TIMEOUT_AUTO = "clk_login_onekey_apk_query_sms_timeout_auto";
	// 自动一键登录APK设备注册网络错误
	public static final String ACTION_CLK_LOGIN_ONEKEY_APK_NET_ERROR = "clk_login_onekey_apk_net_error";
	// 自动一键登录APK
	public static final String ACTION_CLK_LOGIN_ONEKEY_APK = "clk_login_onekey_apk";
	// 自动一键登录APK失败
	public static final String ACTION_CLK_LOGIN_ONEKEY_APK_ST_R_F = "clk_login_auto_onekey_apk_st_r_f";
	// 自动一键登录APK成功
	public static final String ACTION_CLK_LOGIN_ONEKEY_APK_ST_R_S = "clk_login_auto_onekey_apk_st_r_s";
	// 自动一键登录APK决步验证设备超时
	public static final String ACTION_CLK_LOGIN_ONEKEY_APK_QUERY_SMS_TIMEOUT = "clk_login_onekey_apk_query_sms_timeout";
	// 自动一键登录设备注册网络错误
	public static final String ACTION_CLK_LOGIN_ONEKEY_AUTO_NET_ERROR = "clk_login_onekey_auto_net_error";
	// 自动一键登录按钮
	public static final String ACTION_CLK_LOGIN_ONEKEY_AUTO = "clk_login_onekey_auto";
	// 自动一键登录失败返回
	public static final String ACTION_CLK_LOGIN_ONEKEY_AUTO_R_F = "clk_login_onekey_auto_r_f";
	// 自动一键登录成功返回
	public static final String ACTION_CLK_LOGIN_ONEKEY_AUTO_R_S = "clk_login_onekey_auto_r_s";
	// 自动一键登录获取ST失败返回
	public static final String ACTION_CLK_LOGIN_ONEKEY_AUTO_ST_R_F = "clk_login_onekey_auto_st_r_f";
	// 自动一键登录获取ST成功返回
	public static final String ACTION_CLK_LOGIN_ONEKEY_AUTO_ST_R_S = "clk_login_onekey_auto_st_r_s";
	// 自动一键决步验证设备超时
	public static final String ACTION_CLK_LOGIN_ONEKEY_QUERY_SMS_TIMEOUT_AUTO = "clk_login_onekey_query_sms_timeout_auto";
	// 一键登录设备注册网络错误
	public static final String ACTION_CLK_LOGIN_ONEKEY_NET_ERROR = "clk_login_onekey_net_error";
	// 一键登录按钮点击
	public static final String ACTION_CLK_LOGIN_ONEKEY = "clk_login_onekey";
	// 一键登录失败返回
	public static final String ACTION_CLK_LOGIN_ONEKEY_R_F = "clk_login_onekey_r_f";
	// 一键登录成功返回
	public static final String ACTION_CLK_LOGIN_ONEKEY_R_S = "clk_login_onekey_r_s";
	// 一键登录获取ST失败返回
	public static final String ACTION_CLK_LOGIN_ONEKEY_ST_R_F = "clk_login_onekey_st_r_f";
	// 一键登录获取ST成功返回
	public static final String ACTION_CLK_LOGIN_ONEKEY_ST_R_S = "clk_login_onekey_st_r_s";
	// 一键登录决步验证设备超时
	public static final String ACTION_CLK_LOGIN_ONEKEY_QUERY_SMS_TIMEOUT = "clk_login_onekey_query_sms_timeout";
	// 一键登录设备注册单步耗时
	public static final String ACTION_CLK_LOGIN_ONEKEY_PRE_REG_TIME = "clk_login_onekey_pre_reg_time";
	// 一键登录短信发送耗时
	public static final String ACTION_CLK_LOGIN_ONEKEY_SMS_TIME = "clk_login_onekey_sms_time";
	// 一键登录短信发送耗时成功
	public static final String ACTION_CLK_LOGIN_ONEKEY_SMS_TIME_SUSS = "clk_login_onekey_sms_time_suss";
	// 一键登录注册单步耗时成功
	public static final String ACTION_CLK_LOGIN_ONEKEY_SMS_REG_TIME_SUSS = "clk_login_onekey_sms_reg_time_suss";
	// 一键登录短信发送耗时失败
	public static final String ACTION_CLK_LOGIN_ONEKEY_SMS_TIME_FAIL = "clk_login_onekey_sms_time_fail";
	// 一键登录接口gettgt耗时
	public static final String ACTION_CLK_LOGIN_ONEKEY_TGT_TIME = "clk_login_onekey_gettgt_time";
	// 一键登录接口gettgt耗时成功
	public static final String ACTION_CLK_LOGIN_ONEKEY_TGT_TIME_SUSS = "clk_login_onekey_gettgt_time_suss";
	// 一键登录接口gettgt耗时失败
	public static final String ACTION_CLK_LOGIN_ONEKEY_TGT_TIME_FAIL = "clk_login_onekey_gettgt_time_fail";
	// 一键联系人登录获取ST耗时
	public static final String ACTION_ONEKEY_SUSS_TIME = "onekey_suss_time";

	// signup event
	// 手机号注册(第一个界面)
	public static final String ACTION_CLK_SIGNUP_PHONE = "clk_signup_phone";
	// 手机号注册(第一个界面)成功返回
	public static final String ACTION_CLK_SIGNUP_PHONE_R_S = "clk_signup_phone_r_s";
	// 手机号注册(第一个界面)失败返回
	public static final String ACTION_CLK_SIGNUP_PHONE_R_F = "clk_signup_phone_r_f";
	// 手机号注册获取ST成功返回
	public static final String ACTION_CLK_SIGNUP_PHONE_ST_R_S = "clk_signup_phone_st_r_s";
	// 手机号注册获取ST失败返回
	public static final String ACTION_CLK_SIGNUP_PHONE_ST_R_F = "clk_signup_phone_st_r_f";
	// 决步注册成功返回
	public static final String ACTION_CLK_SIGNUP_ONEKEY_R_S = "clk_signup_onekey_r_s";
	// 自动决步登录确认按钮
	public static final String ACTION_CLK_SIGNUP_ONEKEY_AUTO_R_S = "clk_signup_onekey_auto_r_s";

	// findpwd event
	// 找回密码
	public static final String ACTION_CLK_FIND_PWD = "clk_find_pwd";
	// 找回密码返回结果
	public static final String ACTION_CLK_FIND_PWD_R_S = "clk_find_pwd_r_s";
	// 修改密码成功后登录成功返回
	public static final String ACTION_CLK_FIND_PWD_LOGIN_R_S = "clk_find_pwd_login_r_s";
	// 修改密码成功后登录失败返回
	public static final String ACTION_CLK_FIND_PWD_LOGIN_R_F = "clk_find_pwd_login_r_f";
	// 修改密码成功后登录获取ST成功返回
	public static final String ACTION_CLK_FIND_PWD_ST_R_S = "clk_find_pwd_st_r_s";
	// 修改密码成功后登录获取ST失败返回
	public static final String ACTION_CLK_FIND_PWD_ST_R_F = "clk_find_pwd_st_r_f";

	// appupgradetask event
	public static final String ACTION_GETST_CACHE = "getst_cache";
	/**
	 * In the cache group the apk variants put _apk before the result suffix, giving four outcome
	 * names, getst_cache_r_s/_r_f and getst_cache_apk_r_s/_r_f, each paired with a base action.
	 */
	public static final String ACTION_GETST_CACHE_R_S = "getst_cache_r_s";
	/**
	 * Base action for the apk cache path; its outcomes are ACTION_GETST_CACHE_APK_R_S and
	 * ACTION_GETST_CACHE_APK_R_F.
	 */
	public static final String ACTION_GETST_CACHE_APK = "getst_cache_apk";
	public static final String ACTION_GETST_CACHE_APK_R_S = "getst_cache_apk_r_s";
	/**
	 * Failure counterpart of ACTION_GETST_CACHE_R_S; the values differ only in the final letter, s
	 * or f.
	 */
	public static final String ACTION_GETST_CACHE_R_F = "getst_cache_r_f";
	public static final String ACTION_GETST_CACHE_APK_R_F = "getst_cache_apk_r_f";

	// dialog event
	// 账号切换菜单
	public static final String ACTION_CLK_TOOL_SWICH = "clk_tool_swich";
	// 论坛菜单
	public static final String ACTION_CLK_TOOL_FORUM = "clk_tool_forum";
	// 攻略菜单
	public static final String ACTION_CLK_TOOL_STRATETY = "clk_tool_stratety";
	// 礼包菜单
	public static final String ACTION_CLK_TOOL_GIFT = "clk_tool_gift";
	// 我的菜单
	public static final String ACTION_CLK_TOOL_MINE = "clk_tool_mine";
	// 关闭菜单
	public static final String ACTION_CLK_TOOL_CLOSE = "clk_tool_close";

	// new designed activity actions 增加动作

	// 登录活动显示
	public final static String ACTION_LOGIN_ACTIVITY_SHOW = "pop_login_activity_show";

	// 登录活动点击
	public final static String ACTION_LOGIN_ACTIVITY_CLICK = "pop_login_activity_click";

	// 登录活动关闭
	public final static String ACTION_LOGIN_ACTIVITY_CLOSE = "pop_login_activity_close";

	// 登录活动返回
	public final static String ACTION_LOGIN_ACTIVITY_BACK = "pop_login_activity_back";

	// 登录默认显示

	public final static String ACTION_LOGIN_ACTIVITY_SHOW_DEFAULT = "pop_login_activity_show_default";

	// 退出 显示

	public final static String ACTION_QUIT_ACTIVITY_SHOW = "pop_quit_activity_show";

	// 退出默认显示
	public final static String ACTION_QUIT_ACTIVITY_SHOW_DEFAULT = "pop_quit_activity_show_default";

	// 退出默认点击

	public final static String ACTION_QUIT_ACTIVITY_CLICK_DEFAULT = "pop_quit_activity_click_default";

	// 退出新样式显示
	public final static String ACTION_QUIT_ACTIVITY_SHOW_NEW = "pop_quit_activity_show_new";

	// 退出新样式点击
	public final static String ACTION_QUIT_ACTIVITY_CLICK_NEW = "pop_quit_activity_click_new";

	// 退出新样式关闭
	public final static String ACTION_QUIT_ACTIVITY_CLOSE = "pop_quit_activity_close";

	// 退出新样式返回
	public final static String ACTION_QUIT_ACTIVITY_BACK = "pop_quit_activity_back";

	// 单机模式下调用pop sdk
	public final static String ACTION_POP_INIT_SINGLE = "pop_init_single";

	// 联网模式下调用pop sdk
	public final static String ACTION_POP_INIT = "pop_init";

	// 登陆照片
	public final static String ACTION_POP_LOGIN_PHOTO = "pop_login_photo";

	// 登陆兑换
	public final static String ACTION_POP_LOGIN_VCOIN = "pop_login_vcoin";

	// 登陆活动
	public final static String ACTION_POP_LOGIN_ACTIVE = "pop_login_active";

	// 登陆点击照片
	public final static String ACTION_POP_LOGIN_CLICK_PHOTO = "pop_login_click_photo";

	// 登陆点击兑换
	public final static String ACTION_POP_LOGIN_CLICK_VCOIN = "pop_login_click_vcoin";

	// 登陆点击活动
	public final static String ACTION_POP_LOGIN_CLICK_ACTIVE = "pop_login_click_active";

	// 登陆照片失败
	public final static String ACTION_POP_LOGIN_FAIL_PHOTO = "pop_login_fail_photo";

	// 登陆数据失败
	public final static String ACTION_POP_LOGIN_FAIL_DATA = "pop_login_fail_data";

	// 登陆pop失败
	public final static String ACTION_POP_LOGIN_FAIL_POP = "pop_login_fail_pop";

	// 退出照片失败
	public final static String ACTION_POP_QUIT_FAIL_PHOTO = "pop_quit_fail_photo";

	// 退出数据失败
	public final static String ACTION_POP_QUIT_FAIL_DATA = "pop_quit_fail_data";

	// 退出pop失败
	public final static String ACTION_POP_QUIT_FAIL_POP = "pop_quit_fail_pop";

	// 退出点击
	public final static String ACTION_POP_QUIT_CLICK = "pop_quit_click";

	// 单机模式下点击照片
	public final static String ACTION_POP_LOGIN_CLICK_PHOTO_SINGLE = "pop_login_click_photo_single";

	// 登陆点击兑换超出重复
	public final static String ACTION_POP_LOGIN_CLICK_VCOIN_REPEAT = "pop_login_click_vcoin_repeat";

	// 登陆点击兑换成功
	public final static String ACTION_POP_LOGIN_CLICK_VCOIN_SUCCESS = "pop_login_click_vcoin_success";

	// 登陆点击兑换失败
	public final static String ACTION_POP_LOGIN_CLICK_VCOIN_FAIL = "pop_login_click_vcoin_fail";

	// 登陆点击活动成功
	public final static String ACTION_POP_LOGIN_CLICK_ACTIVE_SUCCESS = "pop_login_click_active_success";

	// 登陆点击活动失败
	public final static String ACTION_POP_LOGIN_CLICK_ACTIVE_FAIL = "pop_login_click_active_fail";

	// sdk event

	public static final String ACTION_INIT = "init";

	/**
	 * Not an action: it equals the key that AnalyticsDataHelper.trackEventFail stores at slot 1 of
	 * the ParamMap, so code that reads or filters that field can use this name instead of the
	 * literal.
	 */
	public static final String FAIL_RESULT = "fail_result";

	/**
	 * Distinct from ACTION_INIT ("init"), so events sent with one value are counted apart from
	 * those sent with the other.
	 */
	public static final String ACTION_SDK_INIT = "sdk_init";

	/**
	 * The sdk_ actions form one naming family: init, login, logout, close, pay start, pay success
	 * and uninstall, each prefixed sdk_.
	 */
	public static final String ACTION_SDK_LOGIN = "sdk_login";

	public static final String ACTION_SDK_LOGOUT = "sdk_logout";

	public static final String ACTION_SDK_CLOSE = "sdk_close";

	/**
	 * Paired with ACTION_SDK_PAYSUCESS below; comparing the two counts gives starts against
	 * successes, e.g. 200 starts and 150 successes means 50 payments never reported success.
	 */
	public static final String ACTION_SDK_PAYSTART = "sdk_paystart";

	/**
	 * The value is spelled sdk_paysucess as it stands, and a report must match that exact string.
	 */
	public static final String ACTION_SDK_PAYSUCESS = "sdk_paysucess";

	/**
	 * Last of the sdk_ family; like the others it is only a name, and no code in this interface
	 * sends it.
	 */
	public static final String ACTION_SDK_UNINSTALL = "sdk_uninstall";

}
