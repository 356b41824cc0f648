package com.lenovo.pop.api;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.lenovo.pop.advertise.AdvertiseCache;
import com.lenovo.pop.advertise.AdvertiseList;
import com.lenovo.pop.advertise.AdvertiseServerApi;

/** The promotion window the game shows after a sign-in. */
public class PopWindowApi {
    /**
     * Fetches the login promotions (rich-text adverts 1-2-6 for the game's app id) off the UI
     * thread, keeps them in the cache (which serves when the request fails) and shows them in
     * PopWindowActivity, which reports each one shown. The calling screen may close meanwhile. With none, nothing is shown. The listener, when given, hears
     * whether a window was shown; the last argument is not used here.
     */
    public static void popWindowForGameSDK(final Activity activity, final String userId, String userName,
            String st, final OnAuthenListener listener, boolean unused) {
        new AsyncTask<Void, Void, AdvertiseList>() {
            @Override
            protected AdvertiseList doInBackground(Void... params) {
                // Null when the host declares no app id; the request is still made with that
                // value.
                String appId = Utility.getLenovoMetaData("lenovo.open.appid", activity);
                // Runs on a worker thread, so the network call does not block the UI.
                AdvertiseList adverts = AdvertiseServerApi.getRichTextInfo(activity, appId, userId, versionCode(activity));
                // A failed request falls back to the last saved list, which may itself be missing.
                if (adverts == null) {
                    return AdvertiseCache.loadRichTextList(activity);
                }
                // Only a fresh answer overwrites the cache, and an empty list is saved as well.
                AdvertiseCache.saveRichTextList(activity, adverts);
                return adverts;
            }

            @Override
            protected void onPostExecute(AdvertiseList adverts) {
                // Null, a null list and an empty list all mean there is nothing to show.
                boolean shown = adverts != null && adverts.list != null && !adverts.list.isEmpty();
                if (shown) {
                    activity.startActivity(new Intent(activity, PopWindowActivity.class).putExtra("adverts", adverts));
                }
                if (listener != null) {
                    // Called once the window is started, not once it is seen; the message is
                    // always empty.
                    listener.onFinished(shown, "");
                }
            }
        }.execute();
    }

    /**
     * The version code as text, or "0" when the package cannot be read.
     */
    private static String versionCode(Activity activity) {
        try {
            return String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            return "0";
        }
    }
}
