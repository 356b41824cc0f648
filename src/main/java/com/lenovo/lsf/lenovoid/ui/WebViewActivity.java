package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

/**
 * Shows the sign-in server's confirm page. When the page hands back the ticket (it goes on to a
 * URL carrying lpsust and ttl), the ticket is reported as "st:ttl" and the screen closes; closing
 * it without one reports failure.
 */
public class WebViewActivity extends Activity {
    private static OnAuthenListener callback;
    /**
     * Makes the callback fire at most once per screen, so onDestroy after a success reports
     * nothing more.
     */
    private boolean reported = false;

    public static void setCallBack(OnAuthenListener listener) {
        callback = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String st = Uri.parse(url).getQueryParameter("lpsust");
                // Pages without lpsust load in the view as usual.
                if (st == null) {
                    return false;
                }
                // With no ttl parameter, the data ends in ":null".
                report(true, st + ":" + Uri.parse(url).getQueryParameter("ttl"));
                finish();
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    private void report(boolean result, String data) {
        if (!reported && callback != null) {
            reported = true;
            LogUtil.d("WebViewActivity", "confirm page finished: " + result);
            callback.onFinished(result, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Closing without a ticket reports this failure code. After a success, report() does
        // nothing.
        report(false, "USS-0701");
        super.onDestroy();
    }
}
