/*
 * Reads SIM state for SMS sign-in: the subscriber id of a slot, whether airplane mode is on, and
 * whether the default SIM is ready.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.List;

public class SMSUtility {
    /**
     * The subscriber id of the SIM in the given slot (0 or 1), or null when it cannot be read.
     */
    public static String getIMSI(Context context, int slot) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Slot 0 is read from the default TelephonyManager. Other slots are matched through
            // the active subscription list, and a slot with no active subscription gives null.
            if (slot == 0) {
                return tm.getSubscriberId();
            }
            SubscriptionManager sm = (SubscriptionManager) context
                    .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            List<SubscriptionInfo> subs = sm.getActiveSubscriptionInfoList();
            // With no active subscriptions there is nothing to match, so every slot other than 0
            // gives null.
            if (subs == null) {
                return null;
            }
            for (SubscriptionInfo info : subs) {
                if (info.getSimSlotIndex() == slot) {
                    // createForSubscriptionId binds a TelephonyManager to that SIM, so the
                    // subscriber id is read from that SIM and not from the default one.
                    return tm.createForSubscriptionId(info.getSubscriptionId()).getSubscriberId();
                }
            }
        } catch (Exception e) {
            // Every Exception is logged here, and the method then gives null.
            LogUtil.d("SMSUtility", "getIMSI " + e);
        }
        return null;
    }

    public static boolean isAirplaneModeOn(Context context) {
        // A missing setting counts as 0, off; any non-zero value counts as on.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isSimReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Checks only the default SIM's state, not each slot's.
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
