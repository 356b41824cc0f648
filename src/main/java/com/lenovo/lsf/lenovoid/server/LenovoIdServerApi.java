/*
 * Wraps the account server's HTTP endpoints as static calls that return plain strings, codes,
 * arrays or small result objects instead of throwing. Each call gathers device and locale values
 * from DeviceInfoUtil, builds a flat array of alternating parameter names and values, and resolves
 * the host with ServerConfig, or with a fixed or file-selected address for the game and pay calls.
 * It then sends the request through HttpUtil. Parsing is done by ResponseParser,
 * AccountResponseParser or HttpUtil, with a 200 status read for its payload and other statuses
 * usually for an error string, while network failures map to fixed codes such as "USS-0x0203" or
 * -203. The renewal and service-ticket calls read a TGT back from AccountStore under "TgtData",
 * and the game center call keeps its last success time there too.
 */
package com.lenovo.lsf.lenovoid.server;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lenovo.pop.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ReflectUtils;
import com.lenovo.lsf.lenovoid.utility.SMSUtility;
import com.lenovo.lsf.lenovoid.utility.SmsOneKeyInfo;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import com.lenovo.lsf.lenovoid.data.AccountStore;

public class LenovoIdServerApi {
    private static String getLoginType(String username) {
        String loginType = "msisdn";
        if (null != username && username.contains("@")) {
            loginType = "email";
        }
        return loginType;
    }

    /**
     * Logs in with a username and either a password or a one-key pass, and returns the token
     * parsed from a 200 response. Failures come back as strings: "USS-0x0201" when no device id is
     * available, "USS-0x0203" on a network error, "USS-0x0200" when parsing yields null or
     * anything else throws, and otherwise the server's error message for a non-200 status.
     */
    public static String getTgtData(Context context, String username, String password, boolean isOneKey) {
        String lpsuData = null;
        try {
            String deviceId = DeviceInfoUtil.getDeviceId(context);
            // A device id is required for login; without it the method returns before any request
            // is built or sent.
            if (deviceId == null) {
                return "USS-0x0201";
            }
            String loginType = getLoginType(username);
            String lang = DeviceInfoUtil.getLanguage(context);
            String source = DeviceInfoUtil.getSource(context);
            String deviceIdType = DeviceInfoUtil.getDeviceidType(context);
            String deviceCategory = DeviceInfoUtil.getDeviceCategory(context);
            String deviceVendor = DeviceInfoUtil.getDeviceVendor(context);
            String deviceFamily = DeviceInfoUtil.getDeviceFamily(context);
            String deviceModel = DeviceInfoUtil.getDeviceModel(context);
            String osVersion = DeviceInfoUtil.getOsVersion(context);
            String imsi = DeviceInfoUtil.getSubscriberId(context);
            // Body parameters are alternating name and value entries, so the array length must
            // stay even. The credential's name switches between "onekpass" and "password" with
            // isOneKey, while the username travels in the query string built below.
            String[] param = {"lang", lang, "source", source, "deviceidtype",
                    deviceIdType, "deviceid", deviceId, "devicecategory",
                    deviceCategory, "devicevendor", deviceVendor, "devicefamily",
                    deviceFamily, "devicemodel", deviceModel, "osversion",
                    osVersion, "osname", "Android", isOneKey ? "onekpass" : "password", password, "imsi", imsi};
            String serverAddress = ServerConfig.getServerAddress(context, "uss");
            String[] uriParams = {loginType, username};
            String action = null;
            // The one-key flow uses the get2 endpoint and, below, the request overload that takes
            // the Context. The password flow uses get and the overload without a Context.
            if (isOneKey) {
                action = "authen/1.2/tgt/user/get2?" + HttpUtil.buildQuery(uriParams);
            } else {
                action = "authen/1.2/tgt/user/get?" + HttpUtil.buildQuery(uriParams);
            }
            Map<String, String> headers = new HashMap<String, String>();// "Content-Type"
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            HttpResponse response;

            try {
                if (isOneKey) {
                    response = HttpUtil.request(context, HttpMethod.POST, serverAddress, action, param, headers);
                } else {
                    response = HttpUtil.request(HttpMethod.POST, serverAddress, action, param, headers);
                }
            } catch (HttpUtilException e) {
                LogUtil.e("LenovoIdServerApi", "getTgtData", e);
                return "USS-0x0203";
            }
            // Only status 200 is parsed as a token; any other status is turned into the server's
            // error text by HttpUtil.getErrorMessage.
            if (response.getStatusLine().getStatusCode() == 200) {
                lpsuData = ResponseParser.parseToken(response);
                if (lpsuData == null) {
                    lpsuData = "USS-0x0200";
                }
            } else {
                lpsuData = HttpUtil.getErrorMessage(response);
            }
        } catch (Exception e) {
            LogUtil.e("LenovoIdServerApi", "getTgtData", e);
            lpsuData = "USS-0x0200";
        }
        return lpsuData;
    }

    /**
     * Exchanges an existing lpsust token for a TGT in the realm given as authTokenType, sending it
     * as passtype "lpsust" alongside the same device fields as the login call. Its results follow
     * getTgtData, except that a missing device id returns "USS-0201" rather than the "USS-0x0201"
     * string used there.
     */
    public static String addAccountByToken(Context context, String authTokenType, String token) {
        LogUtil.i("fastonekey", "--LenovoIdServerApi-addAccountByToken-authTokenType :" + authTokenType);
        String lpsuData = null;
        try {
            String deviceId = DeviceInfoUtil.getDeviceId(context);
            if (deviceId == null) {
                return "USS-0201";
            }
            String lang = DeviceInfoUtil.getLanguage(context);
            String source = DeviceInfoUtil.getSource(context);
            String deviceIdType = DeviceInfoUtil.getDeviceidType(context);
            String deviceCategory = DeviceInfoUtil.getDeviceCategory(context);
            String deviceVendor = DeviceInfoUtil.getDeviceVendor(context);
            String deviceFamily = DeviceInfoUtil.getDeviceFamily(context);
            String deviceModel = DeviceInfoUtil.getDeviceModel(context);
            String imsi = DeviceInfoUtil.getSubscriberId(context);
            String[] param = {"lang", lang, "source", source, "deviceidtype", deviceIdType, "deviceid", deviceId,
                    "devicecategory", deviceCategory, "devicevendor", deviceVendor, "devicefamily", deviceFamily,
                    "devicemodel", deviceModel, "imsi", imsi, "passtype", "lpsust", "passvalue", token, "realm",
                    authTokenType};
            String serverAddress = ServerConfig.getServerAddress(context, "uss");
            
            String action = "authennoup/1.0/tgt/getbypass";
            HttpResponse response;
            try {
                // Unlike the login call, no header map is supplied to this request.
                response = HttpUtil.request(context, HttpMethod.POST, serverAddress, action, param, null);
            } catch (HttpUtilException e) {
                LogUtil.e("LenovoIdServerApi", "addAccountByToken", e);
                return "USS-0x0203";
            }
            if (response.getStatusLine().getStatusCode() == 200) {
                lpsuData = ResponseParser.parseToken(response);
                if (lpsuData == null) {
                    lpsuData = "USS-0x0200";
                }
            } else {
                lpsuData = HttpUtil.getErrorMessage(response);
            }
        } catch (Exception e) {
            LogUtil.e("LenovoIdServerApi", "addAccountByToken", e);
            lpsuData = "USS-0x0200";
        }
        // The log shows the result only when Utility.isFailed marks it as a failure; a successful
        // token is masked as "***".
        LogUtil.i("fastonekey", "--LenovoIdServerApi-addAccountByToken-retData :" + (Utility.isFailed(lpsuData) ? lpsuData : "***"));
        return lpsuData;
    }

    /**
     * Renews the TGT stored in AccountStore for the given username and returns the value from
     * parseRenewedTgt. A missing stored TGT gives "USS-0x0202", a network error "USS-0x0203", an
     * unparsable 200 "USS-0x0200", and a non-200 status the server's error text. An exception
     * thrown elsewhere in the try is caught silently, so the still-null result is returned.
     */
    public static String getNewTgtData(Context context, String username) {
        LogUtil.i("fastonekey", "--LenovoIdServerApi-getNewTgtData-username :" + username);
        String lpsuData = null;
        try {
            // resend the tgt
            String tgtData = AccountStore.getInstance().getUserData(context, "TgtData",
                    username);
            if (tgtData == null) {
                return "USS-0x0202";
            }
            String lang = DeviceInfoUtil.getLanguage(context);
            String source = DeviceInfoUtil.getSource(context);
            String[] param = {"source", source, "lang", lang, "lpsutgt", tgtData};
            String serverAddress = ServerConfig.getServerAddress(context, "uss");
            String action = "authen/1.2/tgt/renew";
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");

            HttpResponse response;
            try {
                response = HttpUtil.request(context, HttpMethod.POST, serverAddress, action, param, headers);
            } catch (HttpUtilException e) {
                LogUtil.e("LenovoIdServerApi", "getNewTgtData", e);
                return "USS-0x0203";
            }
            if (response.getStatusLine().getStatusCode() == 200) {
                lpsuData = ResponseParser.parseRenewedTgt(response);
                if (lpsuData == null) {
                    lpsuData = "USS-0x0200";
                }
            } else {
                lpsuData = HttpUtil.getErrorMessage(response);
            }

        } catch (Exception e) {
        }
        LogUtil.i("fastonekey", "--LenovoIdServerApi-getNewTgtData-retData :" + (Utility.isFailed(lpsuData) ? lpsuData : "***"));
        return lpsuData;
    }

    /**
     * @param rid      the rid of the 3rd party app
     * @param userName the account's username
     * @param tgtData  the tgtdata
     * @return the st result, or an error code if it fails
     */
    public static String getStCredentialByServer(Context context, String rid, String userName, String tgtData,
            String packageName, String packageSign, String appName) {
        // Requests a service ticket for realm rid by GET, using a caller-supplied TGT plus the
        // calling app's package name, signature and app name. Unlike getStData, the TGT is not
        // read from AccountStore, so the caller must pass it; null gives "USS-0x0202". All
        // arguments, including packageSign, are written to the info log first.
        LogUtil.i("fastonekey", "--LenovoIdServerApi-getStCredentialByServer-rid :" + rid + "  userName:" + userName
                + "  packageName:" + packageName + "  packageSign:" + packageSign + "  appName:" + appName);
        String lpsuData = null;
        try {
            if (tgtData == null) {
                return "USS-0x0202";
            }
            String source = DeviceInfoUtil.getSource(context);
            String lang = DeviceInfoUtil.getLanguage(context);
            String[] param = {"source", source, "lang", lang, "lpsutgt", tgtData, "realm", rid, "packagename",
                    packageName, "packagesign", packageSign, "appname", appName};
            String serverAddress = ServerConfig.getServerAddress(context, "uss");
            String action = "authen/1.2/st/getbycredential";
            LogUtil.d("LenovoIdServerApi", "getbycredential realid = " + rid);
            HttpResponse response;
            try {
                response = HttpUtil.request(context, HttpMethod.GET, serverAddress, action, param, null);
            } catch (HttpUtilException e) {
                LogUtil.e("LenovoIdServerApi", "getStCredentialByServer", e);
                // Network failures are also reported to analytics under the "lenovoid_getst" event
                // with the exception message before "USS-0x0203" is returned.
                AnalyticsDataHelper.trackEventFail("lenovoid_getst",
                        "getst_network_exception", e.getMessage());
                return "USS-0x0203";
            }
            // A non-200 status yields the server's error text. A 200 whose parsed ticket
            // Utility.isFailed rejects returns "USS-0x0200" at once, skipping the result log
            // below. An exception swallowed by the outer catch leaves the result null.
            if (response.getStatusLine().getStatusCode() != 200) {
                lpsuData = HttpUtil.getErrorMessage(response);
            } else {
                lpsuData = ResponseParser.parseStCredential(response);
                if (Utility.isFailed(lpsuData)) {
                    return "USS-0x0200";
                }
            }

        } catch (Exception e) {
        }
        LogUtil.i("fastonekey", "--LenovoIdServerApi-getStCredentialByServer-retData :" + (Utility.isFailed(lpsuData) ? lpsuData : "***"));
        return lpsuData;
    }

    /**
     * @param rid      the rid of the 3rd party app
     * @param username the account's username
     * @return the st result, or an error code if it fails
     */
    public static String getStData(Context context, String rid, String username) {
        // Makes the same ticket request as getStCredentialByServer but against st/get with only
        // the realm. The TGT is looked up in AccountStore by username, and when none is stored it
        // returns "USS-0x0202" without contacting the server.
        LogUtil.i("fastonekey", "--LenovoIdServerApi-getStData-rid :" + rid + "  username:" + username);
        String lpsuData = null;
        try {
            String tgtData = AccountStore.getInstance().getUserData(context, "TgtData",
                    username);
            if (tgtData == null) {
                return "USS-0x0202";
            }
            String source = DeviceInfoUtil.getSource(context);
            String lang = DeviceInfoUtil.getLanguage(context);
            String[] param = {"source", source, "lang", lang, "lpsutgt", tgtData, "realm", rid};
            String serverAddress = ServerConfig.getServerAddress(context, "uss");
            String action = "authen/1.2/st/get";
            HttpResponse response;
            try {
                response = HttpUtil.request(context, HttpMethod.GET, serverAddress, action, param, null);
            } catch (HttpUtilException e) {
                LogUtil.e("LenovoIdServerApi", "getStData", e);
                AnalyticsDataHelper.trackEventFail("lenovoid_getst",
                        "getst_network_exception", e.getMessage());
                return "USS-0x0203";
            }
            if (response.getStatusLine().getStatusCode() != 200) {
                lpsuData = HttpUtil.getErrorMessage(response);
            } else {
                lpsuData = ResponseParser.parseStCredential(response);
                if (Utility.isFailed(lpsuData)) {
                    return "USS-0x0200";
                }
            }
        } catch (Exception e) {
        }
        LogUtil.i("fastonekey", "--LenovoIdServerApi-getStData-retData :" + (Utility.isFailed(lpsuData) ? lpsuData : "***"));
        return lpsuData;
    }

    /**
     * @param authToken the authToken of account,example lpsuat0/lpsust
     * @return UserInfo instance,if UserInfo.error is not null is fail
     */
    public static UserInfo getUserInfoByToken(Context context, String authToken, String realm) {
        LogUtil.i("fastonekey", "--LenovoIdServerApi-getUserInfoByToken");
        String lpsuData = null;
        // The returned object always exists. On a network error or a non-200 status its error
        // field is set, with "USS-0x0200" used when the error body parses to empty. A 200 replaces
        // it with the object built by AccountResponseParser.parseUserInfo. Any other exception is
        // swallowed, and the object is returned as it stands.
        UserInfo userInfo = new UserInfo();
        try {
            String lang = DeviceInfoUtil.getLanguage(context);
            String[] param = {"lang", lang, "realm", realm, "lpsust", authToken};
            String serverAddress = ServerConfig.getServerAddress(context, "uss");
            String action = "verifyst/1.2/getuserinfo";
            Map<String, String> headers = new HashMap<String, String>();// "Content-Type"
            headers.put("Content-Type", "application/x-www-form-urlencoded");

            HttpResponse response;
            try {
                response = HttpUtil.request(context, HttpMethod.GET, serverAddress, action, param, null);
            } catch (HttpUtilException e) {
                LogUtil.e("LenovoIdServerApi", "getUserInfoByToken", e);
                userInfo.setError("USS-0x0203");
                return userInfo;
            }
            if (response.getStatusLine().getStatusCode() == 200) {
                userInfo = AccountResponseParser.parseUserInfo(response);
            } else {
                lpsuData = AccountResponseParser.parseErrorMessage(response);
                if (TextUtils.isEmpty(lpsuData)) {
                    userInfo.setError("USS-0x0200");
                } else {
                    userInfo.setError(lpsuData);
                }
            }

        } catch (Exception e) {
        }
        LogUtil.i("fastonekey", "--LenovoIdServerApi-getUserInfoByToken-userinfo :" + userInfo);
        return userInfo;
    }

    /**
     * Invalidates the tgtdata on the server.
     *
     * @param tgtData  the lpsutgt
     * @return int the result code
     */
    public static int logout(Context context, String lpsuserid, String tgtData) {
        // Returns the code HttpUtil.getResultCode extracts from the response, or -203 on a network
        // error. If anything else throws before a code is read, it returns the initial 0.
        int ret = 0;
        try {
            String source = DeviceInfoUtil.getSource(context);
            String lang = DeviceInfoUtil.getLanguage(context);
            String[] param = {"source", source, "lang", lang, "lpsutgt", tgtData};
            String serverAddress = ServerConfig.getServerAddress(context, "uss");

            String action = "authen/1.2/clientlogout";
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            HttpResponse response;
            try {
                response = HttpUtil.request(context, HttpMethod.POST, serverAddress, action, param, headers);
            } catch (HttpUtilException e) {
                LogUtil.e("LenovoIdServerApi", "logout", e);
                return -203;
            }
            ret = HttpUtil.getResultCode(response);

        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Prefers the IMSI of slot 0 and falls back to slot 1. When both are null or empty the result
     * is null, which callers pass on to the operator lookups and the request parameters.
     */
    private static String getImsi(Context context) {
        String imsi = null;
        String imsi1 = SMSUtility.getIMSI(context, 0);
        String imsi2 = SMSUtility.getIMSI(context, 1);
        if (!TextUtils.isEmpty(imsi1)) {
            imsi = imsi1;
        } else if (!TextUtils.isEmpty(imsi2)) {
            imsi = imsi2;
        }
        return imsi;
    }

    /**
     * 如果两张卡都能获取到运营商信息，默认使用卡1信息。
     */
    private static String getSimOperator(Context context, String imsi) {
        String simoperator = null;
        // The SIM's operator code from TelephonyManager goes through parseMccMnc, which may take
        // it from the IMSI instead, and is then trimmed.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operators = tm.getSimOperator();
        simoperator = parseMccMnc(imsi, operators);
        if (simoperator != null) {
            simoperator = simoperator.trim();
        }
        if (!TextUtils.isEmpty(simoperator)) {
            return simoperator;
        } else {
            // The multi-SIM reflection fallback runs only when parseMccMnc returned null. A value
            // that trims to empty is returned as the empty string without trying it.
            if (simoperator == null) {
                // ReflectUtils reaches a MultiSIMUtils class by name through its getDefault
                // method. When that yields null, for example because the class is absent on the
                // device, the method returns null.
                Object multiSIMUtils = ReflectUtils.invokeClass("android.provider.MultiSIMUtils", "getDefault",
                        new Class[] { Context.class }, context);
                if (multiSIMUtils == null)
                    return null;
                String sim1IMSI = (String) ReflectUtils.invoke(multiSIMUtils, "getSubscriberId",
                        new Class[] { int.class }, 0);
                // Each SIM's IMSI is used only if it is longer than five characters, and then its
                // first five characters are taken; an IMSI of 123456789012345 gives 12345. Slot 0
                // is tried before slot 1, and if neither qualifies the result stays null.
                if (sim1IMSI != null && sim1IMSI.length() > 5) {
                    simoperator = sim1IMSI.substring(0, 5);
                    return simoperator;
                }
                String sim2IMSI = (String) ReflectUtils.invoke(multiSIMUtils, "getSubscriberId",
                        new Class[] { int.class }, 1);
                if (sim2IMSI != null && sim2IMSI.length() > 5) {
                    simoperator = sim2IMSI.substring(0, 5);
                }
            }
        }
        return simoperator;
    }

    /**
     * Reads the registered network's operator code through parseMccMnc and, when that is null or
     * empty, falls back to getSimOperator. The result can therefore come from the network, the SIM
     * or the IMSI.
     */
    private static String getNetworkOperator(Context context, String imsi) {
        String networkoperator = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getNetworkOperator();
        networkoperator = parseMccMnc(imsi, operator);
        LogUtil.d("LenovoIdServerApi", "getNetworkOperator getSimOperator = " + networkoperator);
        if (TextUtils.isEmpty(networkoperator)) {
            networkoperator = getSimOperator(context, imsi);
            LogUtil.d("LenovoIdServerApi", "getNetworkOperator getSimOperator = " + networkoperator);
        }
        return networkoperator;
    }

    /**
     * Chooses an operator code from a possibly comma-separated value. When the value is null or
     * blank, it uses the IMSI's first five characters, provided the IMSI is longer than five. A
     * value without a comma is returned untouched, not even trimmed. For a comma-separated value
     * the first entry is checked for the substring "46", then the second; "11111,46222" gives
     * "46222", and when neither contains it the result is null.
     */
    private static String parseMccMnc(String imsi, String networkoperator) {
        String parsedMccMnc = null;
        if (networkoperator != null && networkoperator.trim().length() > 0) {
            if (networkoperator.contains(",")) {
                String[] simOrNet = networkoperator.split(",");
                // Only a value made entirely of commas, such as ",", splits to an empty array,
                // which sends it to the IMSI fallback.
                if (simOrNet.length > 0) {
                    if (simOrNet[0].contains("46")) {
                        parsedMccMnc = simOrNet[0];
                    } else if (simOrNet[1].contains("46")) {
                        parsedMccMnc = simOrNet[1];
                    }
                } else {
                    if (imsi != null && imsi.length() > 5) {
                        parsedMccMnc = imsi.substring(0, 5);
                    }
                }
            } else {
                parsedMccMnc = networkoperator;
            }
        } else {
            if (imsi != null && imsi.length() > 5) {
                parsedMccMnc = imsi.substring(0, 5);
            }
        }
        return parsedMccMnc;
    }

    /**
     * Starts a one-key SMS registration. It collects the IMSI and operator codes, generates a
     * six-digit password, posts them with the device fields, and returns the parsed task info with
     * that password attached. A missing device id yields an object whose error is "USS-0201", and
     * a non-200 status an object holding the server's error text. A network error, an unparsable
     * 200, or an exception thrown before any result object exists all return null.
     */
    public static SmsOneKeyInfo getOneKeyRegisterData(Context context) {
        SmsOneKeyInfo oneKeyInfo = null;
        try {
            String deviceId = DeviceInfoUtil.getDeviceId(context);
            if (deviceId == null) {
                oneKeyInfo = new SmsOneKeyInfo();
                oneKeyInfo.setErrorMessage("USS-0201");
                return oneKeyInfo;
            }
            String imsi = getImsi(context);
            String simOperator = getSimOperator(context, imsi);
            String networkOperator = getNetworkOperator(context, imsi);
            LogUtil.d("LenovoIdServerApi", "start imsi = " + imsi + ",simoperator = " + simOperator
                    + ",networkoperator = " + networkOperator);
            // When the network code is null, empty, the literal text "null" or "00000", the SIM
            // code is sent as the network operator instead.
            if (networkOperator == null || TextUtils.isEmpty(networkOperator) || "null".equals(networkOperator)
                    || "00000".equals(networkOperator)) {
                LogUtil.d("LenovoIdServerApi", "use simoperator instead of networkoperator");
                networkOperator = simOperator;
            }
            String source = DeviceInfoUtil.getSource(context);
            String lang = DeviceInfoUtil.getLanguage(context);
            String deviceIdType = DeviceInfoUtil.getDeviceidType(context);
            String deviceCategory = DeviceInfoUtil.getDeviceCategory(context);
            String deviceVendor = DeviceInfoUtil.getDeviceVendor(context);
            String deviceFamily = DeviceInfoUtil.getDeviceFamily(context);
            String deviceModel = DeviceInfoUtil.getDeviceModel(context);
            // nextInt(999999) gives 0 to 999998. Values under 100000 are raised by 100000, so the
            // password always has six digits, from 100000 to 999998. For example 4231 becomes
            // 104231, and 523870 stays 523870.
            Random r = new SecureRandom();
            int renum = r.nextInt(999999);
            String password;
            if (renum < 100000) {
                password = String.valueOf(renum + 100000);
            } else {
                password = String.valueOf(renum);
            }
            // The imsi, so and no values may be null here when no SIM or network data was found;
            // they are placed in the array as they are.
            String[] param = {"password", password, "source", source, "deviceidtype", deviceIdType, "deviceid",
                    deviceId, "devicecategory", deviceCategory, "devicevendor", deviceVendor, "devicefamily",
                    deviceFamily, "devicemodel", deviceModel, "lang", lang, "type", "1", "imsi", imsi, "so", simOperator, "no", networkOperator};// type =1 is regist
            String serverAddress = ServerConfig.getServerAddress(context, "uss");
            String action = "accounts/1.4/user/new/sms";
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");

            HttpResponse response;
            try {
                response = HttpUtil.request(context, HttpMethod.POST, serverAddress, action, param, headers);
            } catch (HttpUtilException e) {
                LogUtil.e("LenovoIdServerApi", "getOneKeyRegisterDataNew", e);
                return oneKeyInfo;
            }
            if (response.getStatusLine().getStatusCode() == 200) {
                oneKeyInfo = ResponseParser.parseOneKeyInfo(response);
                if (null != oneKeyInfo) {
                    // The password sent in the request is stored on the parsed result, so the
                    // caller holds the same value that went to the server.
                    oneKeyInfo.setPassword(password);
                }else {
                	return oneKeyInfo;
                }
            } else {
            	LogUtil.d("LenovoIdServerApi", "imsi = " + imsi + ",simoperator = " + simOperator
                        + ",networkoperator = " + networkOperator);
                String errorMessage = HttpUtil.getErrorMessage(response);
                oneKeyInfo = new SmsOneKeyInfo();
                oneKeyInfo.setErrorMessage(errorMessage);

            }

        } catch (Exception e) {
        }
        return oneKeyInfo;
    }

    /**
     * @param taskid  the taskid returned by getOneKeyRegisterData
     * @return the result, or an error code
     */
    public static String getOneKeyRegisterResult(Context context, String taskid) {
        // Posts the task id with type "1" to the query endpoint and returns the parsed result. A
        // network error gives "USS-0x0203", an unparsable 200 "USS-0x0200", and a non-200 status
        // the server's error text. Any other exception leaves the result null.
        String result = null;
        try {
            // get the result by the task id
            String[] param = {"k", taskid, "type", "1"};

            String serverAddress = ServerConfig.getServerAddress(context, "uss");
            String action = "accounts/1.4/user/q/sms";
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");

            HttpResponse response;
            try {
                response = HttpUtil.request(context, HttpMethod.POST, serverAddress, action, param, headers);
            } catch (HttpUtilException e) {
                LogUtil.e("LenovoIdServerApi", "getOneKeyRegisterResultNew", e);
                return "USS-0x0203";
            }
            if (response.getStatusLine().getStatusCode() != 200) {
                result = HttpUtil.getErrorMessage(response);
            } else {
                result = ResponseParser.parseOneKeyResult(response);
                if (result == null) {
                    return "USS-0x0200";
                }
            }

        } catch (Exception e) {
        }
        return result;
    }

    public static String modifyPassword(Context context, String userName, int findType, String verifyCode,
            String newpass, String ousername) {
        // Posts the username, verify code and new password with the fixed realm and the source
        // from getNewSource, and returns the string from HttpUtil.parseModifyPasswordResult. A
        // network error returns the empty string, and an exception elsewhere leaves the result at
        // its initial empty string.
        String result = "";
        try {

            String loginType = getLoginType(userName);
            String lang = DeviceInfoUtil.getLanguage(context);
            String source = DeviceInfoUtil.getNewSource(context);
            String deviceIdType = DeviceInfoUtil.getDeviceidType(context);
            String osVersion = DeviceInfoUtil.getOsVersion(context);

            String[] param = { "username", userName, "realm", "checkout.example", "source", source, "verifycode",
                    verifyCode, "newpassword", newpass };
            String serverAddress = ServerConfig.getServerAddress(context, "uss");
            String[] uriParams = { loginType, userName };
            String action = "accounts/1.5/mpwd";
            Map<String, String> headers = new HashMap<String, String>();// "Content-Type"
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            HttpResponse response;
            try {
                // This uses the request overload without a Context, as the password login in
                // getTgtData does.
                response = HttpUtil.request(HttpMethod.POST, serverAddress, action, param, headers);
            } catch (HttpUtilException e) {
                LogUtil.e("LenovoIdServerApi", "modifyPassword", e);
                return "";
            }
            result = HttpUtil.parseModifyPasswordResult(response);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Asks the server to send a registration SMS code (type 1) to a phone number and maps the
     * reply to a VerifyCodeResult; a network error gives VerifyCodeResult.DEFAULT.
     */
    public static VerifyCodeResult getRegisterVerifyCode(Context context, String phoneNumber) {
        String areacode = "";
        int type = 1;// regist
        String number = phoneNumber;
        // A leading "+" is taken as a three-character country prefix: "+447700900123" gives area
        // code "+44" and number "7700900123". The split always takes exactly three characters, and
        // without a "+" the area code stays empty. A null phoneNumber throws here.
        if (phoneNumber.startsWith("+")) {
            areacode = phoneNumber.substring(0, 3);
            number = phoneNumber.substring(3, phoneNumber.length());
        }
        String loginType = getLoginType(number);
        String lang = DeviceInfoUtil.getLanguage(context);
        String[] param = { "type", String.valueOf(type), "lang", lang, "areacode", areacode };
        String serverAddress = ServerConfig.getServerAddress(context, "uss");
        String[] uriParams = { loginType, number };
        String action = "accounts/1.4/sendVerifyCode?" + HttpUtil.buildQuery(uriParams);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        HttpResponse response;
        try {
            response = HttpUtil.request(context, HttpMethod.POST, serverAddress, action, param, headers);
        } catch (HttpUtilException e) {
            LogUtil.d("LenovoIdServerApi", "getRegistByPhoneVC", e);
            return VerifyCodeResult.DEFAULT;
        }
        // The server's message code is preferred. When it is empty, the HTTP status is used as the
        // code, so a reply with no code and status 500 maps through
        // VerifyCodeResult.fromCode("500").
        String code = ResponseParser.parseSmsVerifyCodeMessage(response);
        int httpStatus = response.getStatusLine().getStatusCode();
        if (TextUtils.isEmpty(code)) {
            code = Integer.toString(httpStatus);
        }
        return VerifyCodeResult.fromCode(code);
    }

    /**
     * @param userName  the uname
     * @param type      the fun type; type 2 sends a signed request
     * @param lpsuToken the account's lpsutgt, sent for types 4 and 5
     * @return the server response, or "" on a network error
     */
    public static String getVerifyCode(Context context, String userName, int type, String areaCode,
            String lpsuToken) {

        // Whatever the type, the username goes in the query string together with its login type.
        // Only the body parameters below change with the type.
        String loginType = getLoginType(userName);
        String lang = DeviceInfoUtil.getLanguage(context);
        String[] param = null;
        if (type == 5 || type == 4) {
            param = new String[] { "type", String.valueOf(type), "lang", lang, "areacode", areaCode, "lpsutgt",
                    lpsuToken };
        } else {
            if (type == 2) {
                String realm = "checkout.example";
                String source = DeviceInfoUtil.getNewSource(context);
                String key = "YOUR_SIGN_KEY";
                // The sign is the SHA-256 of the key, username, realm, source and type
                // concatenated in that order with no separators. It is written as 64 lowercase hex
                // characters, and the type text here is always "2".
                String str = new String(Hex.encodeHex(DigestUtils.sha256(key + userName + realm + source + String.valueOf(type))));
                param = new String[] { "phone", userName, "lang", lang, "realm", realm, "source", source, "type",
                        String.valueOf(type), "sign", str };
            } else
                param = new String[] { "type", String.valueOf(type), "lang", lang, "areacode", areaCode };
        }
        String serverAddress = ServerConfig.getServerAddress(context, "uss");

        String[] uriParams = { loginType, userName };
        String action = "accounts/1.5/sendSmsCode?" + HttpUtil.buildQuery(uriParams);
        Map<String, String> headers = new HashMap<String, String>();// "Content-Type"
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        HttpResponse response;
        try {
            // This request is sent as a GET, while the register-code request in
            // getRegisterVerifyCode posts.
            response = HttpUtil.request(context, HttpMethod.GET, serverAddress, action, param, headers);
        } catch (HttpUtilException e) {
            LogUtil.d("LenovoIdServerApi", "getVerifyCode", e);
            return "";
        }
        return HttpUtil.parseStringResponse(response);
    }

    /**
     * @param userName  the account's username
     * @param type      the num comment,like getVerifyCode method
     * @param verifyNum the verify in code
     * @param areacode  ,can null
     * @return int the result code
     */
    public static int validVerifyCode(Context context, String userName, int type, String verifyNum, String areacode) {

        // Posts the code the user typed with the same type number used when sending it. It returns
        // HttpUtil.getResultCode of the response, or -203 on a network error.
        String loginType = getLoginType(userName);
        String[] param = new String[] { "type", String.valueOf(type), "code", verifyNum, "areacode", areacode };
        String serverAddress = ServerConfig.getServerAddress(context, "uss");
        String[] uriParams = { loginType, userName };
        String action = "accounts/1.4/verifySendCode?" + HttpUtil.buildQuery(uriParams);
        Map<String, String> headers = new HashMap<String, String>();// "Content-Type"
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        HttpResponse response;
        try {
            response = HttpUtil.request(context, HttpMethod.POST, serverAddress, action, param, headers);
        } catch (HttpUtilException e) {
            LogUtil.d("LenovoIdServerApi", "ValidVerifyCode", e);
            return -203;
        }
        return HttpUtil.getResultCode(response);
    }

    public static String regLogin(Context context, String userName, String password, String areacode) {
        // A "+"-prefixed username loses its first three characters, the same fixed split
        // getRegisterVerifyCode uses, while the area code arrives as its own argument. Nothing
        // here runs inside a try, so a null userName or an exception from the device lookups
        // reaches the caller.
        if (userName.startsWith("+")) {
            userName = userName.substring(3, userName.length());
        }
        String response = null;
        String deviceId = DeviceInfoUtil.getDeviceId(context);
        if (deviceId == null) {
            return "USS-0x0201";
        }
        String loginType = getLoginType(userName);
        String lang = DeviceInfoUtil.getLanguage(context);
        String source = DeviceInfoUtil.getSource(context);
        String deviceIdType = DeviceInfoUtil.getDeviceidType(context);
        String deviceCategory = DeviceInfoUtil.getDeviceCategory(context);
        String deviceVendor = DeviceInfoUtil.getDeviceVendor(context);
        String deviceFamily = DeviceInfoUtil.getDeviceFamily(context);
        String deviceModel = DeviceInfoUtil.getDeviceModel(context);
        String osVersion = DeviceInfoUtil.getOsVersion(context);
        String imsi = DeviceInfoUtil.getSubscriberId(context);
        // The password argument is sent under the name "code". The result follows getTgtData: the
        // parsed token, "USS-0x0201", "USS-0x0203", "USS-0x0200" on a null parse, or the server's
        // error text.
        String[] param = {"lang", lang, "code", password, "source", source, "deviceidtype", deviceIdType,
                "deviceid", deviceId, "devicecategory", deviceCategory, "devicevendor", deviceVendor,
                "devicefamily", deviceFamily, "devicemodel", deviceModel, "osversion", osVersion, "imsi", imsi,
                "areacode", areacode};
        String serverAddress = ServerConfig.getServerAddress(context, "uss");
        String[] uriParams = {loginType, userName};
        String action = "accounts/1.4/regLogin?" + HttpUtil.buildQuery(uriParams);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        HttpResponse hResponse;
        try {

            hResponse = HttpUtil.request(context, HttpMethod.POST, serverAddress, action, param, headers);
        } catch (HttpUtilException e) {
            LogUtil.d("LenovoIdServerApi", "regLogin", e);
            return "USS-0x0203";
        }
        if (hResponse.getStatusLine().getStatusCode() == 200) {

            response = ResponseParser.parseToken(hResponse);
            if (response == null) {
                return "USS-0x0200";
            }
        } else {
            response = HttpUtil.getErrorMessage(hResponse);
            LogUtil.d("LenovoIdServerApi", "regLogin failed: " + response);
        }
        return response;
    }

    /**
     * Queries the uid lookup endpoint with no body parameters and returns true only when the
     * parsed result code is 103. Every other code, and any network error, gives false.
     */
    public static boolean isAccountCanUse(Context context, String userName) {
        String serverAddress = ServerConfig.getServerAddress(context, "uss");
        String loginType = getLoginType(userName);
        String[] uriParams = { loginType, userName };
        String action = "accounts/1.4/getUid?" + HttpUtil.buildQuery(uriParams);

        Map<String, String> headers = new HashMap<String, String>();// "Content-Type"
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        HttpResponse response;
        try {
            response = HttpUtil.request(context, HttpMethod.POST, serverAddress, action, null, headers);
            int resultCode = AccountResponseParser.parseResultCode(response);
            if (resultCode == 103) {
                LogUtil.d("LenovoIdServerApi", "isAccountCanUse:can use this account = " + userName);
                return true;
            } else {
                return false;
            }
        } catch (HttpUtilException e) {
            LogUtil.d("LenovoIdServerApi", "isAccountUsed", e);
            return false;
        }

    }

    /**
     * Calls the same uid lookup as isAccountCanUse but returns the raw parsed result code, leaving
     * its meaning to the caller. The initial -203 stays when the network request fails.
     */
    public static int isAccountExist(Context context, String userName) {

        int resultCode = -203;
        String serverAddress = ServerConfig.getServerAddress(context, "uss");
        String loginType = getLoginType(userName);
        String[] uriParams = { loginType, userName };

        String action = "accounts/1.4/getUid?" + HttpUtil.buildQuery(uriParams);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        HttpResponse response;
        try {
            response = HttpUtil.request(context, HttpMethod.POST, serverAddress, action, null, headers);
            resultCode = AccountResponseParser.parseResultCode(response);
            LogUtil.d("LenovoIdServerApi", "isAccountExist exist = " + resultCode);
        } catch (HttpUtilException e) {
            LogUtil.d("LenovoIdServerApi", "isAccountExist", e);
        }
        return resultCode;
    }

    /**
     * Fetches game center links into the caller-supplied gameCenterUrl list, which
     * AccountResponseParser.parseGameCenterUrl fills, and returns whether that parsing succeeded.
     * The request sends the last success time from AccountStore, or "0" when none is stored. Each
     * success stores the current UTC seconds so the next request carries it.
     */
    public static boolean requestGameCenterUrl(Context context, String pn, String realm, List<String> gameCenterUrl,
            String lpsust, String openAppId) {
        boolean getUrlOK = false;
        String lastTime = AccountStore.getInstance().getLastTime(context);
        if (lastTime == null) {
            lastTime = "0";
        }
        String[] param = { "pn", pn, "realm", realm, "lastTime", lastTime, "token", lpsust, "openAppId", openAppId };
        // This call goes to a fixed address rather than one resolved through ServerConfig.
        String serverAddress = "https://games.example/business/";
        String action = "game_sdk!getAppLink.action";
        LogUtil.d("LenovoIdServerApi", "getGameCenterUrl=" + serverAddress);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        HttpResponse response;
        try {
            response = HttpUtil.request(context, HttpMethod.GET, serverAddress, action, param, headers);
        } catch (HttpUtilException e) {
            LogUtil.d("LenovoIdServerApi", "getGameCenterUrl", e);
            e.printStackTrace();
            return false;
        }
        getUrlOK = AccountResponseParser.parseGameCenterUrl(response, gameCenterUrl);
        if (getUrlOK) {
            long currentTime = Utility.getUTCCurrentSeconds();
            String time = Long.toString(currentTime);
            AccountStore.getInstance().setLastTime(context, time);
        }
        return getUrlOK;
    }

    /**
     * Posts the user id with the "getVerifiedConf" command to the pay server chosen by
     * getPayServerUrl and returns a two-entry array. That array is "1" with the raw body, or "0"
     * with an empty string when the request or the body read fails.
     */
    public static String[] requestRealAuthInfo(Context context, String uid) {
        LogUtil.i("fastonekey", "--LenovoIdServerApi--requestRealAuthInfo :" + uid);
        String[] param = { "c", "getVerifiedConf", "userID", uid };
        String action = "mobile_charge_for_game_center.xhtml";

        String serverAddress = getPayServerUrl(context);
        Map<String, String> headers = new HashMap<String, String>();// "Content-Type"
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        HttpResponse response;
        try {
            response = HttpUtil.request(context, HttpMethod.POST, serverAddress, action, param, headers);
        } catch (HttpUtilException e) {
            LogUtil.d("LenovoIdServerApi", "checkRealAuthBySDK=", e);
            return new String[] { "0", "" };
        }
        return handleRequestRealAuthInfoResponse(response);
    }

    /**
     * The body is returned whatever the HTTP status, so a non-200 reply still yields flag "1" with
     * its text.
     */
    private static String[] handleRequestRealAuthInfoResponse(HttpResponse response) {
        String str = "";
        try {
            str = EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
            return new String[] { "0", "" };
        }
        LogUtil.d("LenovoIdServerApi", "handleRequestRealAuthInfoResponse : " + str);
        return new String[] { "1", str };
    }

    /**
     * Sends the service ticket and realm rid to the pay server's real-identity query. The array
     * comes from HttpUtil.parseRealIdentifyResult, or is {"3", ""} on a network error.
     */
    public static String[] checkRealAuthBySDK(Context context, String st, String rid) {
        LogUtil.i("fastonekey", "--LenovoIdServerApi--checkRealAuthBySDK :" + rid);
        String[] param = { "st", st, "realm", rid };
        String action = "mobile_query_real_identify.xhtml";
        String serverAddress = getPayServerUrl(context);
        Map<String, String> headers = new HashMap<String, String>();// "Content-Type"
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        HttpResponse response;
        try {
            response = HttpUtil.request(context, HttpMethod.POST, serverAddress, action, param, headers);
        } catch (HttpUtilException e) {
            LogUtil.d("LenovoIdServerApi", "checkRealAuthBySDK.HttpUtilException=", e);
            return new String[] { "3", "" };
        }
        return HttpUtil.parseRealIdentifyResult(response);
    }

    /**
     * Submits a real name and id number with the ticket and realm to the pay server and returns
     * the array from HttpUtil.parseRealIdentity, or {"00", "0", "0"} on a network error. The log
     * line records the response object's toString, not its body.
     */
    public static String[] checkRealAuth(Context context, String pst, String platform, String realname, String idcard) {
        String[] param = { "st", pst, "idnumber", idcard, "realname", realname, "realm", platform };
        String serverAddress = getPayServerUrl(context);
        String action = "mobile_verify_real_identity.xhtml";
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        HttpResponse response;
        try {
            response = HttpUtil.request(context, HttpMethod.POST, serverAddress, action, param, headers);
        } catch (HttpUtilException e) {
            LogUtil.d("realauth", "checkRealAuth=", e);
            return new String[] { "00", "0", "0" };
        }
        LogUtil.d("realauth", "response=" + response.toString());
        return HttpUtil.parseRealIdentity(response);
    }

    /**
     * @return url the pay server url
     */
    public static String getPayServerUrl(Context context) {
        // Chooses the pay server base URL from the first line of files/lds.cfg in the data
        // directory of a separately installed package looked up by name. Only two lines are
        // recognised, compared without case. When the package is absent its lookup throws and is
        // caught; that, a missing or empty file, or any other line all leave the default.
        String url = "http://pay.example/";
        BufferedReader buffer = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appinfo = pm.getApplicationInfo("com.lenovo.ChangePayServerAddress",
                    PackageManager.GET_META_DATA);
            String file = appinfo.dataDir + "/files/lds.cfg";
            File f = new File(file);
            if (!f.exists()) {
                return url;
            }
            buffer = new BufferedReader(new FileReader(f));
            String temp = buffer.readLine();
            if ("http://checkout.example/".equalsIgnoreCase(temp)) {
                url = "http://checkout.example/";
            } else if ("http://pay-test.example/".equalsIgnoreCase(temp)) {
                url = "http://pay-test.example/";
            } else {
                url = "http://pay.example/";//冗余
            }
        } catch (Exception e) {

        } finally {
            // The reader is closed in finally so it is released whether the read succeeds or
            // throws; errors from close are ignored.
            try {
                if (buffer != null) {
                    buffer.close();
                }
            } catch (Exception e) {

            }
        }
        return url;
    }
}
