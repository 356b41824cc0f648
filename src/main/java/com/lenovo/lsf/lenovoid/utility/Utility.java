package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;

import org.apache.commons.codec.binary.Hex;

public class Utility {
    /** The package of the accounts app; the SDK embedded in it behaves as its own host. */
    public static final String APK_PACKAGE = "com.lenovo.lsf";

    /** A missing answer or a "USS-..." error code. */
    public static boolean isFailed(String data) {
        // Example: "USS-0100" and null count as failed; a lower-case "uss" prefix does not.
        return data == null || data.startsWith("USS");
    }

    public static long getUTCCurrentSeconds() {
        // Whole seconds since the Unix epoch; the milliseconds are dropped.
        return System.currentTimeMillis() / 1000L;
    }

    /** The hex encoding of the public key in the signing certificate, or null if it is none. */
    public static String getPublicKey(byte[] signature) {
        try {
            // The bytes must form a whole X.509 certificate; anything else is logged and gives
            // null.
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            return Hex.encodeHexString(factory.generateCertificate(new ByteArrayInputStream(signature))
                    .getPublicKey().getEncoded());
        } catch (Exception e) {
            LogUtil.d("Utility", "getPublicKey " + e);
            return null;
        }
    }

    public static int getTargetSdk(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /**
     * Exact match only, so a package such as "com.lenovo.lsf.demo" is not treated as the accounts
     * app.
     */
    public static boolean isCalledByAPK(Context context) {
        return APK_PACKAGE.equals(context.getPackageName());
    }

    /** The host's manifest meta-data under the key, as text; null when it is not declared. */
    public static String getLenovoMetaData(String key, Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Declared values may be numbers or booleans; String.valueOf turns them into text,
            // e.g. an integer 100 becomes "100".
            if (info.metaData == null || info.metaData.get(key) == null) {
                return null;
            }
            return String.valueOf(info.metaData.get(key));
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether the host, as readied by the SDK's entry, declares a game app id. */
    public static boolean isGame() {
        // False before ConfigManager.init, because no context is known yet.
        Context context = ConfigManager.getInstance().getContext();
        return context != null && getLenovoMetaData("lenovo.open.appid", context) != null;
    }

    /**
     * Null when the host declares no channel.
     */
    public static String getChannelString(Context context) {
        return getLenovoMetaData("lenovo:channel", context);
    }
}
