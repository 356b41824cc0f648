/*
 * Sends an activation-code bind request off the main thread and reports the outcome on the main
 * thread. doInBackground posts the caller's key/value params to the host returned by
 * AdvertiseServerApi.getServerAddress and turns the response into a code string through
 * ResponseParser. Any HttpUtilException becomes an empty string. onPostExecute passes that string
 * to showActivationResult, where empty means failure and non-empty means success.
 */
package com.lenovo.pop.advertise;

import android.content.Context;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.pop.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.server.HttpMethod;
import com.lenovo.lsf.lenovoid.server.HttpUtilException;
import com.lenovo.lsf.lenovoid.server.HttpUtil;
import com.lenovo.pop.http.ResponseParser;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.pop.utility.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

final class ActivationCodeTask extends AsyncTask<String, Void, String> {

    /**
     * Used on the worker thread for the HTTP request, and later on the UI thread for clipboard
     * access, analytics and toast resources.
     */
    final Context context;
    ActivationCodeTask(Context context) {
        super();
        this.context = context;
    }

    /**
     * params are alternating key/value strings, as built by AdvertiseServerApi.activateCode
     * (authName, appAdwordId, sign), and are passed to HttpUtil unchanged.
     */
    @Override
    protected String doInBackground(String... params) {
        HttpResponse response = null;

        String action = "activation_code_bind.xhtml";
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("Content-Type", "application/x-www-form-urlencoded");
        try {
            response = HttpUtil.request(context, HttpMethod.POST,
                    AdvertiseServerApi.getServerAddress(context), action,
                    params, requestParams);
        } catch (HttpUtilException e) {
            LogUtil.d("LenovoAdvertiseServerApi",
                    "getAdvertiseInfo request exception" + e);
            // Empty string is the failure signal, so showActivationResult treats a request
            // exception the same as an empty parse result.
            return "";
        }
        return ResponseParser.parseActivationCode(response);
    }

    /**
     * Failure logs the fail event and shows the failure toast; success logs the success event,
     * puts the code on the clipboard and shows the success toast.
     */
    protected void showActivationResult(String result) {
        if (TextUtils.isEmpty(result)) {
            AnalyticsDataHelper.trackEvent(
                    "gamesdk_activity",
                    "pop_login_click_active_fail");
            ToastUtils
                    .makeText(
                            context,
                            ResourceProxy
                                    .getResource(
                                            context,
                                            "string",
                                            "com_lenovo_pop_active_get_faile"),
                            Toast.LENGTH_SHORT).show();
        } else {
            AnalyticsDataHelper.trackEvent(
                    "gamesdk_activity",
                    "pop_login_click_active_success");
            // 将激活码复制到剪贴板
            ClipboardManager cmb = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // Replaces whatever text the clipboard held with the returned code.
            cmb.setText(result);
            ToastUtils
                    .makeText(
                            context,
                            ResourceProxy
                                    .getResource(
                                            context,
                                            "string",
                                            "com_lenovo_pop_active_get_success"),
                            Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Runs on the UI thread, which is where the toasts and clipboard writes in
     * showActivationResult happen.
     */
    @Override
    protected void onPostExecute(String result) {
        showActivationResult(result);
    }
}
