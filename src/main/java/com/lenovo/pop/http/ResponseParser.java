package com.lenovo.pop.http;

import android.content.Context;

import com.lenovo.lsf.lenovoid.server.HttpUtil;
import com.lenovo.pop.advertise.AdvertiseInfo;
import com.lenovo.pop.advertise.AdvertiseList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/** Reads the ad server's answers (JSON objects, as HttpUtil reads them). */
public class ResponseParser {
    /** The activation code the server bound to the user, or "". */
    public static String parseActivationCode(HttpResponse response) {
        // optString gives "" when the key is absent.
        return HttpUtil.readJson(response).optString("activationCode");
    }

    /** The adverts of the answer; null when the server refused the request. */
    public static AdvertiseList parseAdvertiseList(Context context, HttpResponse response) {
        // The body is read before the status is checked, so a refused answer is consumed too.
        JSONArray items = HttpUtil.readJson(response).optJSONArray("list");
        // A non-200 status or a missing "list" both give null; an empty array gives an empty list.
        if (response.getStatusLine().getStatusCode() != 200 || items == null) {
            return null;
        }
        AdvertiseList adverts = new AdvertiseList();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // A missing "id" or "html" becomes "".
            adverts.list.add(new AdvertiseInfo(item.optString("id"), item.optString("html")));
        }
        return adverts;
    }

    /** The coins the user got, "RESULT_CODE_REPEAT" when they had them already, or "". */
    public static String parseVcoinResult(HttpResponse response) {
        JSONObject json = HttpUtil.readJson(response);
        // The repeat code takes precedence over any coin count in the same answer.
        if ("REPEAT".equals(json.optString("code"))) {
            return "RESULT_CODE_REPEAT";
        }
        return json.optString("vcoin");
    }
}
