package com.lenovo.pop.api;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.lenovo.pop.advertise.AdvertiseCache;
import com.lenovo.pop.advertise.AdvertiseInfo;
import com.lenovo.pop.advertise.AdvertiseList;
import com.lenovo.pop.advertise.AdvertiseServerApi;

/** The promotion window the game shows after a sign-in. */
public class PopWindowApi {
    /**
     * Fetches the login promotions (rich-text adverts 1-2-6 for the game's app id) off the UI
     * thread, keeps them in the cache (which serves when the request fails), shows them in a window
     * and reports each one shown. With none, nothing is shown. The listener, when given, hears
     * whether a window was shown; the last argument is not used here.
     */
    public static void popWindowForGameSDK(final Activity activity, final String userId, String userName,
            String st, final OnAuthenListener listener, boolean unused) {
        new AsyncTask<Void, Void, AdvertiseList>() {
            @Override
            protected AdvertiseList doInBackground(Void... params) {
                String appId = Utility.getLenovoMetaData("lenovo.open.appid", activity);
                AdvertiseList adverts = AdvertiseServerApi.getRichTextInfo(activity, appId, userId, versionCode(activity));
                if (adverts == null) {
                    return AdvertiseCache.loadRichTextList(activity);
                }
                AdvertiseCache.saveRichTextList(activity, adverts);
                return adverts;
            }

            @Override
            protected void onPostExecute(AdvertiseList adverts) {
                boolean shown = adverts != null && !adverts.list.isEmpty() && !activity.isFinishing();
                if (shown) {
                    show(activity, adverts);
                }
                if (listener != null) {
                    listener.onFinished(shown, "");
                }
            }
        }.execute();
    }

    private static String versionCode(Activity activity) {
        try {
            return String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            return "0";
        }
    }

    private static void show(final Activity activity, final AdvertiseList adverts) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        for (AdvertiseInfo advert : adverts.list) {
            WebView page = new WebView(activity);
            page.loadDataWithBaseURL(null, advert.getHtml(), "text/html", "utf-8", null);
            content.addView(page);
        }
        Dialog window = new Dialog(activity);
        window.setContentView(content);
        window.show();
        new Thread(new Runnable() {
            public void run() {
                for (AdvertiseInfo advert : adverts.list) {
                    AdvertiseServerApi.sendAdvertiseEvent(activity, "show", advert.getId());
                }
                LogUtil.d("PopWindowApi", "reported " + adverts.list.size() + " adverts shown");
            }
        }).start();
    }
}
