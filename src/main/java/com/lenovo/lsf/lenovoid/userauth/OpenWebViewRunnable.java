/*
 * Starts WebViewActivity with the given URL as the "url" extra; openAuthWebView posts it to the UI
 * thread after registering the listener.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.lenovoid.ui.WebViewActivity;

final class OpenWebViewRunnable
  implements Runnable
{
  final String url;
  final Context context;

  OpenWebViewRunnable(Context context, String url)
  {
    this.context = context;
    this.url = url;
  }

  public void run()
  {
    Intent intent = new Intent();
    intent.setClass(this.context, WebViewActivity.class);
    intent.putExtra("url", this.url);
    this.context.startActivity(intent);
  }
}
