package com.lenovo.lsf.lenovoid.userauth;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the cloud auth server for the TGT of a ticket and reports its answer; an empty answer (a
 * refused ticket or no network) reports false.
 */
final class TokenRequestTask implements Runnable {
    final String st;
    final OnAuthenListener listener;

    TokenRequestTask(String st, OnAuthenListener listener) {
        this.st = st;
        this.listener = listener;
    }

    public void run() {
        // Stays empty when the request throws, so every failure reports false.
        String result = "";
        try {
            // The ticket is URL-encoded because it goes into the query string. AUTH_URL must end
            // so that "st=" can follow it.
            HttpURLConnection conn = (HttpURLConnection) new URL(CloudAuth.AUTH_URL + "st="
                    + URLEncoder.encode(st, "UTF-8")).openConnection();
            // 15 s to connect, 30 s to read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            result = CloudAuth.getInstance().connectStreamResult(conn);
            conn.disconnect();
        } catch (Exception e) {
            LogUtil.e(CloudAuth.TAG, "TokenRequestTask " + e.getMessage());
        }
        // The listener runs on whatever thread runs this task.
        listener.onFinished(!result.isEmpty(), result);
    }
}
