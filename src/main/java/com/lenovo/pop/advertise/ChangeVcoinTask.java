/*
 * Sends a virtual-coin bind request in the background and reports the result on the UI thread.
 * doInBackground posts params built by AdvertiseServerApi.changeVcoin to the host from
 * getServerAddress and parses the reply with ResponseParser.parseVcoinResult. An HttpUtilException
 * becomes an empty string. showVcoinResult then picks one of three outcomes: empty string for
 * failure, the repeat marker for a repeat, or any other string for success. Each outcome logs its
 * own analytics event and shows a toast.
 */
package com.lenovo.pop.advertise;

import android.content.Context;
import android.os.AsyncTask;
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

final class ChangeVcoinTask extends AsyncTask<String, Void, String> {

    /**
     * Used by the worker thread for the request and by the UI thread for resources, analytics and
     * toasts.
     */
    final Context context;
    ChangeVcoinTask(Context context) {
        super();
        this.context = context;
    }

    /**
     * params arrive as alternating key/value strings (authName, appid, appAdwordId, vbActivityId,
     * sign) and are passed to HttpUtil unchanged.
     */
    @Override
    protected String doInBackground(String... params) {
        HttpResponse response = null;
        String action = "vb_code_bind.xhtml";
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("Content-Type", "application/x-www-form-urlencoded");
        try {
            response = HttpUtil.request(context, HttpMethod.POST,
                    AdvertiseServerApi.getServerAddress(context), action,
                    params, requestParams);
        } catch (HttpUtilException e) {
            LogUtil.d("LenovoAdvertiseServerApi",
                    "changeVcoin request exception" + e);
            // An empty string is the failure value, so a request exception ends in the same
            // failure toast as an empty parse result.
            return "";
        }
        return ResponseParser.parseVcoinResult(response);
    }

    protected void showVcoinResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            // The repeat marker is checked before the success branch, so a repeat reply is never
            // shown as a success.
            if (result.equals("RESULT_CODE_REPEAT")) {
                AnalyticsDataHelper.trackEvent(
                        "gamesdk_activity",
                        "pop_login_click_vcoin_repeat");
                ToastUtils.makeText(
                        context,
                        ResourceProxy.getResource(
                                context, "string",
                                "com_lenovo_pop_vb_get_repeat"),
                        Toast.LENGTH_SHORT).show();
            } else {
                AnalyticsDataHelper.trackEvent(
                        "gamesdk_activity",
                        "pop_login_click_vcoin_success");
                // The success text is loaded as a string, not passed as a resource id, because
                // String.format needs the text to insert the returned value into the message's
                // format specifiers.
                String getSuccess = context
                        .getResources()
                        .getString(
                                ResourceProxy
                                        .getResource(
                                                context,
                                                "string",
                                                "com_lenovo_pop_vb_get_success"));
                ToastUtils.makeText(
                        context,
                        String.format(getSuccess, result),
                        Toast.LENGTH_SHORT).show();
            }
            
        } else {
            // Empty results, whether from a request exception or from the parser, take this
            // branch.
            AnalyticsDataHelper.trackEvent(
                    "gamesdk_activity",
                    "pop_login_click_vcoin_fail");
            ToastUtils
                    .makeText(
                            context,
                            ResourceProxy.getResource(context,
                                    "string",
                                    "com_lenovo_pop_vb_get_faile"),
                            Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Runs on the UI thread, which is where showVcoinResult's toasts are shown.
     */
    @Override
    protected void onPostExecute(String result) {
        showVcoinResult(result);
    }

}
