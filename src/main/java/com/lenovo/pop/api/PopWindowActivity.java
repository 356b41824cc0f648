/*
 * Builds a scrollable vertical column with one WebView per advert from the AdvertiseList in the
 * intent, in list order. A background thread then reports each advert as shown.
 */
package com.lenovo.pop.api;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.pop.advertise.AdvertiseInfo;
import com.lenovo.pop.advertise.AdvertiseList;
import com.lenovo.pop.advertise.AdvertiseServerApi;

/** The promotion window: the adverts' rich text, one under another; each shown one is reported. */
public class PopWindowActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starter must put an AdvertiseList under the key adverts.
        final AdvertiseList adverts = (AdvertiseList) getIntent().getSerializableExtra("adverts");
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        for (AdvertiseInfo advert : adverts.list) {
            WebView page = new WebView(this);
            // With a null base URL the HTML is loaded as data, so relative links in it have no
            // base to resolve against.
            page.loadDataWithBaseURL(null, advert.getHtml(), "text/html", "utf-8", null);
            content.addView(page);
        }
        ScrollView window = new ScrollView(this);
        window.addView(content);
        setContentView(window);
        final android.content.Context context = getApplicationContext();
        // Reports run off the main thread, one request per advert in list order, once the views
        // are set and whether or not the pages have finished loading.
        new Thread(new Runnable() {
            public void run() {
                for (AdvertiseInfo advert : adverts.list) {
                    AdvertiseServerApi.sendAdvertiseEvent(context, "show", advert.getId());
                }
                LogUtil.d("PopWindowActivity", "reported " + adverts.list.size() + " adverts shown");
            }
        }).start();
    }
}
