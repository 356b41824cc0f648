/*
 * Builds signed form requests to the advertising server. getAdvertiseInfo and getRichTextInfo run
 * the request on the calling thread and return the parsed AdvertiseList, or null on failure.
 * sendAdvertiseEvent posts an unsigned event and discards the outcome. changeVcoin and
 * activateCode only build and sign params, then hand them to ChangeVcoinTask or
 * ActivationCodeTask, which send them in the background. Every request goes to getServerAddress,
 * which returns a default host unless another installed app's config file selects one of two
 * alternatives.
 */
package com.lenovo.pop.advertise;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.server.HttpMethod;
import com.lenovo.lsf.lenovoid.server.HttpUtilException;
import com.lenovo.lsf.lenovoid.server.HttpUtil;
import com.lenovo.pop.http.ResponseParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;

public class AdvertiseServerApi {

    //获取广告信息
    public static AdvertiseList getAdvertiseInfo(final Context context,
            String appId, String adwordId, String userid, String versionCode) {

        LogUtil.d("LenovoAdvertiseServerApi", "getAdvertiseInfo start!");

        AdvertiseList advertiseInfo = null;

        String screenTypeText = null;
        int screenType = 0;
        // screentype is the Activity's requested-orientation constant; any non-Activity context
        // sends 0.
        if (context  instanceof Activity) {
            Activity activity = (Activity)context;
            screenType = activity.getRequestedOrientation();
        }

        screenTypeText = String.valueOf(screenType);


        // TreeMap keeps keys sorted, so the signature source always uses the order adwordid,
        // adwordtype, appid, screentype, userid, version, regardless of insertion order.
        TreeMap<String, String> treePairs = new TreeMap<String, String>();
        treePairs.put("appid", appId);
        treePairs.put("adwordtype", "1");
        treePairs.put("adwordid", adwordId);
        treePairs.put("screentype", screenTypeText);
        treePairs.put("version", versionCode);

        // userid is signed only when non-empty, matching the later choice between the array with
        // userid and the one without it.
        if (!TextUtils.isEmpty(userid)) {
            treePairs.put("userid", userid);
        }

        String signSource = "";
        try {
            // Builds "key=value&" pairs in sorted order, e.g. appid=A, adwordid=1-1, screentype=1,
            // version=5 gives "adwordid=1-1&adwordtype=1&appid=A&screentype=1&version=5&".
            for (Map.Entry<String, String> entry : treePairs.entrySet()) {
                String value = entry.getValue().toString();
                String key = entry.getKey().toString();

                signSource = signSource + key + "=" + value + "&";
            }
        } catch (Exception e) {
        }
        // The trailing '&' is dropped, then the key is appended and digested twice: sign =
        // digest(digest(source + key) + key).
        String sn = SignUtil.digest(SignUtil.digest(
                signSource.substring(0, signSource.length() - 1)
                        + "<SDK_ADWORD_SIGN_KEY>")
                + "<SDK_ADWORD_SIGN_KEY>");

        String[] params;
        String[] params_local =  {
                "appid", appId,
                "adwordtype", "1",
                "adwordid", adwordId,
                "screentype", screenTypeText,
                "version", versionCode,
                "userid", userid,
                "sign", sn};
        String[] params_local_unlogin =  {
                "appid", appId,
                "adwordtype", "1",
                "adwordid", adwordId,
                "screentype", screenTypeText,
                "version", versionCode,
                "sign", sn};

        String action = "mobile_adword.xhtml";
        LogUtil.d("LenovoAdvertiseServerApi", "getAdvertiseInfo requestRetryHttp!");

        
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("Content-Type", "application/x-www-form-urlencoded");
        
        HttpResponse response = null;
        try {
        	// Sends the array without userid when userid is empty, so the fields sent are the same
        	// fields that were signed.
        	if (TextUtils.isEmpty(userid)) {
        		params = params_local_unlogin;
        	} else {
        		params = params_local;
			}
        	// The request runs synchronously on the calling thread; a failed request returns null
        	// because advertiseInfo is still unset.
        	response = HttpUtil.request(context, HttpMethod.POST,
        			getServerAddress(context), action, params, requestParams);
        } catch (HttpUtilException e) {
        	LogUtil.d("LenovoAdvertiseServerApi", "getAdvertiseInfo request exception" + e);
        	return advertiseInfo;
        }

        LogUtil.d("LenovoAdvertiseServerApi", "getAdvertiseInfo parseAdvertiseInfo!");
        // Parsing can also yield null, which the caller receives as is; the log shows the list
        // size, or nothing when the list is null.
        advertiseInfo =  ResponseParser.parseAdvertiseList(context, response);
        if (advertiseInfo != null) {
            LogUtil.d("LenovoAdvertiseServerApi", "getAdvertiseInfo getinfo=" +
                    (advertiseInfo.list != null ? advertiseInfo.list.size() : ""));
        } 
        
        return advertiseInfo;
    }
    
    //获取1-2-6富文本广告信息
    public static AdvertiseList getRichTextInfo(final Context context,
            String appId, String userid, String versionCode) {
        LogUtil.d("LenovoAdvertiseServerApi", "getAdvertiseInfo richtext start");

        AdvertiseList advertiseInfo = null;
        String screenTypeText = null;
        int screenType = 0;
        if (context  instanceof Activity) {
            Activity activity = (Activity)context;
            screenType = activity.getRequestedOrientation();
        }
        
        // The rich-text slot uses this fixed ad word id instead of one passed in by the caller.
        String adwordId = "1-2-6";

        screenTypeText = String.valueOf(screenType);

        
        TreeMap<String, String> treePairs = new TreeMap<String, String>();
        treePairs.put("appid", appId);
        treePairs.put("adwordtype", "1");
        treePairs.put("adwordid", adwordId);
        treePairs.put("screentype", screenTypeText);
        treePairs.put("version", versionCode);
        
        if (!TextUtils.isEmpty(userid)) {
            treePairs.put("userid", userid);
        }
        String signSource = "";
        try {
            for (Map.Entry<String, String> entry : treePairs.entrySet()) {
                String value = entry.getValue().toString();
                String key = entry.getKey().toString();

                signSource = signSource + key + "=" + value + "&";
            }
        } catch (Exception e) {
        }
        String sn = SignUtil.digest(SignUtil.digest(
                signSource.substring(0, signSource.length() - 1)
                        + "<SDK_ADWORD_SIGN_KEY>")
                + "<SDK_ADWORD_SIGN_KEY>");
        
        String[] params;
        // Besides the signed fields, rich-text requests send device IMEI, model, brand, OS version
        // and a fixed SDK version string; these extra fields are not part of signSource.
        String[] params_local = { "appid",
                appId, "adwordtype", "1", "adwordid",
                adwordId, "screentype", screenTypeText, "version", versionCode,
                "userid", userid, "sign", sn, "imei",
                DeviceInfoUtil.getImeiAddr(context), "devicemodel",
                DeviceInfoUtil.getDeviceModelUTF(context), "devicebrand",
                DeviceInfoUtil.getDeviceBrandUTF(context), 
                "systemversion",
                DeviceInfoUtil.getOsVersion(context), 
                "sdkversion", "V2.6.9.1" };
        String[] params_local_unlogin = { "appid",
                appId, "adwordtype", "1", "adwordid",
                adwordId, "screentype", screenTypeText, "version", versionCode,
                "sign", sn, "imei",
                DeviceInfoUtil.getImeiAddr(context), "devicemodel",
                DeviceInfoUtil.getDeviceModelUTF(context), "devicebrand",
                DeviceInfoUtil.getDeviceBrandUTF(context), 
                "systemversion",
                DeviceInfoUtil.getOsVersion(context), 
                "sdkversion", "V2.6.9.1" };

        String action = "mobile_adword.xhtml";

    	Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("Content-Type", "application/x-www-form-urlencoded");
        HttpResponse response = null;
        try {
        	// Logs every entry of the logged-in array, even when the array without userid is the
        	// one sent.
        	for (int i = 0; i < params_local.length; i++) {
            	LogUtil.d("LenovoAdvertiseServerApi", "richtext HttpUtil.params： index = " + i + " param = " + params_local[i]);
			}
        	if (TextUtils.isEmpty(userid)) {
        		params = params_local_unlogin;
        	} else {
        		params = params_local;
			}
        	response = HttpUtil.request(context, HttpMethod.POST,
        			getServerAddress(context), action, params, requestParams);
        } catch (HttpUtilException e) {
        	LogUtil.d("LenovoAdvertiseServerApi", "getAdvertiseInfo richtext request exception" + e);
        	return advertiseInfo;
        }

        LogUtil.d("LenovoAdvertiseServerApi", "getAdvertiseInfo parseAdvertiseInfo richtext!");
        
        advertiseInfo =  ResponseParser.parseAdvertiseList(context, response);
        // Each entry with a non-null id is logged with its id and HTML.
        if (advertiseInfo != null && advertiseInfo.list != null) {
            LogUtil.d("LenovoAdvertiseServerApi", "getAdvertiseInfo richtext getinfo=" +
            		advertiseInfo.list.size());
            for (AdvertiseInfo info : advertiseInfo.list) {
				if (info != null && info.getId() != null) {
					LogUtil.d("LenovoAdvertiseServerApi", "AdvertiseInfo richtext info : id = " + info.getId() + " html = " + info.getHtml());
				}
			}
        } else  {
            LogUtil.d("LenovoAdvertiseServerApi", "getAdvertiseInfo richtext getinfo= null");
        }
        return advertiseInfo;
    }

    //上报广告event
    public static void sendAdvertiseEvent(Context context, String eventType,
            String independentId) {
        
        // Posts only the event type and notice word id, with no signature. The request runs on the
        // calling thread, and an HttpUtilException is only logged, so callers get no signal of
        // success or failure.
        LogUtil.d("LenovoAdvertiseServerApi", "sendAdvertiseInfo_event start");

        String[] params;
        String[] params_local =  {
                "type", eventType,
                "noticeWordId", independentId};

        String action = "mobile_adword_one.xhtml";
        HttpResponse response = null;
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("Content-Type", "application/x-www-form-urlencoded");

        try {
            params = params_local;
            for (int i = 0; i < params.length; i++) {
            	LogUtil.d("LenovoAdvertiseServerApi", "HttpUtil.params： index = " + i + " param = " + params[i]);
			}
        	
        	response = HttpUtil.request(context, HttpMethod.POST,
        			getServerAddress(context), action, params, requestParams);
        	LogUtil.d("LenovoAdvertiseServerApi", "sendAdvertiseInfo_event response" + response);
        } catch (HttpUtilException e) {
        	LogUtil.d("LenovoAdvertiseServerApi", "sendAdvertiseInfo_event request exception" + e);
        }
    }
    
    /**
     * Signs four fields and starts a ChangeVcoinTask with them, then returns at once; the result
     * is shown later by the task's toasts.
     */
    public static void changeVcoin(Context context, String appid, String userid, String acid, String vcoinId,
            OnAuthenListener listener) {

        // Sorted key order for the signature is appAdwordId, appid, authName, vbActivityId,
        // because uppercase 'A' sorts before lowercase 'i'.
        TreeMap<String, String> treePairs = new TreeMap<String, String>();
        treePairs.put("appid", appid);
        treePairs.put("authName", userid);
        treePairs.put("appAdwordId", acid);
        treePairs.put("vbActivityId", vcoinId);

        String signSource = "";
        try {
            for (Map.Entry<String, String> entry : treePairs.entrySet()) {
                String value = entry.getValue().toString();
                String key = entry.getKey().toString();
                signSource = signSource + key + "=" + value + "&";
            }
        } catch (Exception e) {
        }
        // The signing key depends on the resolved host: the default host uses the mobile key and
        // either alternative host uses the SDK key. getServerAddress is called again inside the
        // task, so the config file is read twice.
        String signKey = "<SDK_ADWORD_SIGN_KEY>";
        if ("http://vb.example/".equals(getServerAddress(context))) {
            signKey = "<MOBILE_ADWORD_SIGN_KEY>";
        }
        String sn = SignUtil.digest(
                SignUtil.digest(
                        signSource.substring(0, signSource.length() - 1)
                                + signKey)
                        + signKey);

        // The order of params does not matter for the signature, which was computed from the
        // sorted TreeMap.
        String[] params = {
                "authName", userid, 
                "appid", appid, 
                "appAdwordId", acid, 
                "vbActivityId", vcoinId,
                "sign", sn };

        LogUtil.d("LenovoAdvertiseServerApi",
                "changeVcoin params：authName=" + userid + 
                ",appid=" + appid + 
                ",appAdwordId=" + acid + 
                ",vbActivityId=" + vcoinId + 
                ",sign=" + sn
                );
        ChangeVcoinTask task = new ChangeVcoinTask(context);
        task.execute(params);

    }

    // 若安装了切换服务器地址的应用，则按其配置文件选择服务器地址
    public static String getServerAddress(final Context context) {
    	// The default host is kept if the switcher package is not installed, the config file is
    	// missing, or its first line matches neither known address. Any exception, including the
    	// package lookup failure, is swallowed.
    	String serverAddr = "http://vb.example/";

        BufferedReader reader = null;
    	try {
			String APPLICATION_PACKAGE_NAME = "com.lenovo.ChangePayServerAddress";
    		ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(APPLICATION_PACKAGE_NAME,
							PackageManager.GET_META_DATA);
			String dir = appInfo.dataDir;
			String filePath = dir + "/files/lds.cfg";
			File configFile = new File(filePath);
			if (configFile.exists()) {
				reader = new BufferedReader(new FileReader(configFile));
				String configuredAddress = reader.readLine();
				// Comparison is case-insensitive, and an empty file gives a null line, which
				// equalsIgnoreCase treats as no match.
				if ("http://cashier.example/".equalsIgnoreCase(configuredAddress)) {
					serverAddr = "http://cashier.example/";
				} else if ("http://test.example/test/".equalsIgnoreCase(configuredAddress)) {
					serverAddr = "http://test.example/test/";
				}
			}
		} catch (Exception e) {
        } finally {
        	try {
            	if (reader != null) {
            		reader.close();
            	}
			} catch (Exception e2) {
			}
        }
    	return serverAddr;
    }

    /**
     * Only authName and appAdwordId are signed and sent, in sorted order appAdwordId then
     * authName, always with the SDK key; the request itself runs later in ActivationCodeTask.
     */
    public static void activateCode(Context context, String appid,
            String userid, String acid, OnAuthenListener listener) {
        

            TreeMap<String, String> treePairs = new TreeMap<String, String>();
            treePairs.put("authName", userid);
            treePairs.put("appAdwordId", acid);

            String signSource = "";
            try {
                for (Map.Entry<String, String> entry : treePairs.entrySet()) {
                    String value = entry.getValue().toString();
                    String key = entry.getKey().toString();
                    signSource = signSource + key + "=" + value + "&";
                }
            } catch (Exception e) {
            }
            String sn = SignUtil.digest(SignUtil.digest(
                    signSource.substring(0, signSource.length() - 1)
                            + "<SDK_ADWORD_SIGN_KEY>")
                    + "<SDK_ADWORD_SIGN_KEY>");

            String[] params = { 
            		"authName", userid, 
            		"appAdwordId", acid,
                    "sign", sn };
            // execute returns immediately; the code result arrives on the UI thread through
            // ActivationCodeTask.onPostExecute.
            ActivationCodeTask task = new ActivationCodeTask(context);
            task.execute(params);
        }

}
