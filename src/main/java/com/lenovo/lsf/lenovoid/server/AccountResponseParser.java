/*
 * Reads the account server's JSON answers, all through HttpUtil.readJson, into a UserInfo, a code
 * string, a result number or a list of links.
 */
package com.lenovo.lsf.lenovoid.server;

import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class AccountResponseParser {
    public static UserInfo parseUserInfo(HttpResponse response) {
        JSONObject json = HttpUtil.readJson(response);
        UserInfo info = new UserInfo();
        // A missing "userid" marks the answer as an error with "USS-0x0200"; the token stays null
        // when "token" is absent.
        if (json.has("userid")) {
            info.userId = json.optString("userid");
            info.setToken(json.has("token") ? json.optString("token") : null);
        } else {
            info.setError("USS-0x0200");
        }
        return info;
    }

    public static String parseErrorMessage(HttpResponse response) {
        return HttpUtil.readJson(response).optString("code");
    }

    /** The answer's result code; 103 means the name is free. */
    public static int parseResultCode(HttpResponse response) {
        // An absent or non-numeric "result" gives -1.
        return HttpUtil.readJson(response).optInt("result", -1);
    }

    /** Adds the game-center links to out; false when the answer has none. */
    public static boolean parseGameCenterUrl(HttpResponse response, List<String> out) {
        // The status is checked first, so no error body is read as links.
        if (response.getStatusLine().getStatusCode() != 200) {
            return false;
        }
        JSONArray urls = HttpUtil.readJson(response).optJSONArray("urls");
        if (urls == null || urls.length() == 0) {
            return false;
        }
        for (int i = 0; i < urls.length(); i++) {
            out.add(urls.optString(i));
        }
        return true;
    }
}
