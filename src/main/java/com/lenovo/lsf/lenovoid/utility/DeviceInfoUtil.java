/*
 * Static helpers read device and app facts from Android system services, Build constants and the
 * app's resources. Each call reads fresh, except the source override, which setSource keeps in one
 * static field shared by every caller until it is set again. The IMEI, subscriber id, MAC address
 * and version lookups catch any Exception. getNetworkType, getSimOperatorName, getLanguage and
 * getDeviceCategory catch nothing and let failures through.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * What the sign-in server is told about the device. Values that the phone withholds are sent as
 * null, and HttpUtil leaves those parameters out.
 */
public class DeviceInfoUtil {
    /**
     * Written only by setSource and read by getSource; a null or empty value means the
     * package-based source is used.
     */
    private static String source;

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The IMEI where the phone gives it, else the Android id; null when there is neither. */
    public static String getDeviceId(Context context) {
        // An Exception inside getImeiAddr also comes back as null here, so it falls through to the
        // Android id like a missing IMEI.
        String id = getImeiAddr(context);
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // An empty id from either lookup is turned into null rather than passed on blank.
        return TextUtils.isEmpty(id) ? null : id;
    }

    public static String getDeviceidType(Context context) {
        // Reads the IMEI a second time instead of reusing getDeviceId, so it says androidid even
        // when neither an IMEI nor an Android id exists.
        return TextUtils.isEmpty(getImeiAddr(context)) ? "androidid" : "imei";
    }

    public static String getImeiAddr(Context context) {
        try {
            // Any Exception, such as a SecurityException or a null telephony service, is turned
            // into null.
            return telephony(context).getImei();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSubscriberId(Context context) {
        try {
            return telephony(context).getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Joins language and country with a hyphen: zh and CN give zh-CN, and a locale with no
        // country gives a trailing hyphen, such as en-.
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /** The calling app's package and version, unless a screen has set the source it was given. */
    public static String getSource(Context context) {
        // A null or empty override falls through, so setSource(null) or setSource("") restores the
        // package-based default.
        if (!TextUtils.isEmpty(source)) {
            return source;
        }
        return getNewSource(context);
    }

    public static void setSource(String newSource) {
        source = newSource;
    }

    /**
     * Always recomputes and ignores any override set through setSource.
     */
    public static String getNewSource(Context context) {
        // Starts empty, so a failed lookup still gives the package name and a colon with nothing
        // after it, such as com.example.game:.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogUtil.d("DeviceInfoUtil", "getNewSource " + e);
        }
        return context.getPackageName() + ":" + version;
    }

    public static String getDeviceCategory(Context context) {
        // Masks screenLayout down to its size bits: large and xlarge count as pad, while
        // undefined, small and normal count as phone.
        return (context.getResources().getConfiguration().screenLayout
                & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK)
                >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    public static String getDeviceVendor(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getDeviceFamily(Context context) {
        return Build.BRAND;
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModelUTF(Context context) {
        // URL-encodes with UTF-8 so the value fits a query string; a model named Pixel 7 becomes
        // Pixel+7.
        return encode(Build.MODEL);
    }

    public static String getDeviceBrandUTF(Context context) {
        return encode(Build.BRAND);
    }

    /**
     * On any failure the raw value is returned unencoded, and a null value comes back as null.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    public static String getMacAddr(Context context) {
        try {
            // Uses the application context for the Wi-Fi service; a null manager or null
            // connection info ends in the catch and gives null.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives none; otherwise the platform's type name, such as WIFI or
        // MOBILE.
        return info == null ? "none" : info.getTypeName();
    }

    public static String getSimOperatorName(Context context) {
        // Not wrapped, so a null telephony service makes this throw.
        return telephony(context).getSimOperatorName();
    }
}
