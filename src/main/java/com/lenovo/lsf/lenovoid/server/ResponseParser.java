package com.lenovo.lsf.lenovoid.server;

import com.lenovo.lsf.lenovoid.utility.SmsOneKeyInfo;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/** Reads the sign-in server's answers into the colon-joined forms the callers split. */
public class ResponseParser {
    /** tgt:ttl:userid:username, or null. */
    public static String parseToken(HttpResponse response) {
        JSONObject json = HttpUtil.readJson(response);
        // No "tgt", including an unreadable body, gives null.
        if (!json.has("tgt")) {
            return null;
        }
        // For example "T:3600:7:u"; missing fields leave empty parts, as in "T:::", and a ':'
        // inside a value shifts the fields the caller splits.
        return json.optString("tgt") + ":" + json.optString("ttl") + ":" + json.optString("userid") + ":"
                + json.optString("username");
    }

    /** tgt:ttl:userid, or null. */
    public static String parseRenewedTgt(HttpResponse response) {
        JSONObject json = HttpUtil.readJson(response);
        if (!json.has("tgt")) {
            return null;
        }
        return json.optString("tgt") + ":" + json.optString("ttl") + ":" + json.optString("userid");
    }

    /** st:ttl, or st:ttl:tgt:ttl when the server renews the TGT with it; null when none. */
    public static String parseStCredential(HttpResponse response) {
        JSONObject json = HttpUtil.readJson(response);
        if (!json.has("st")) {
            return null;
        }
        // For example "S:600"; with a TGT it becomes "S:600:T:3600".
        String st = json.optString("st") + ":" + json.optString("ttl");
        if (json.has("tgt")) {
            st += ":" + json.optString("tgt") + ":" + json.optString("tgtttl");
        }
        return st;
    }

    public static SmsOneKeyInfo parseOneKeyInfo(HttpResponse response) {
        JSONObject json = HttpUtil.readJson(response);
        // Null without "taskid".
        if (!json.has("taskid")) {
            return null;
        }
        SmsOneKeyInfo info = new SmsOneKeyInfo();
        info.setTaskId(json.optString("taskid"));
        info.setSmsNumber(json.optString("number"));
        info.setSmsContent(json.optString("content"));
        return info;
    }

    /** The account the server registered for the task, or null while it has none. */
    public static String parseOneKeyResult(HttpResponse response) {
        String name = HttpUtil.readJson(response).optString("username");
        // A missing or empty name gives null, meaning the server has no account for the task yet.
        return name.isEmpty() ? null : name;
    }

    public static String parseSmsVerifyCodeMessage(HttpResponse response) {
        return HttpUtil.readJson(response).optString("result");
    }
}
