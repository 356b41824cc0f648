/*
 * Sends one blocking HttpURLConnection request and copies the status, message, content type and
 * whole body into an Apache BasicHttpResponse. The connection is always disconnected before
 * returning, so callers hold only the copied bytes. GET parameters go into the URL query and POST
 * parameters into a form-encoded body, both built by buildQuery. The parse helpers all read the
 * body through readJson, which turns any unreadable body into an empty object, so their optString
 * and optInt calls fall back to defaults.
 */
package com.lenovo.lsf.lenovoid.server;

import android.content.Context;

import com.lenovo.lsf.lenovoid.utility.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Requests to the SDK's servers. Every answer is a JSON object: an error answer (not 200) carries
 * its "USS-..." code in "code" (and the page to open in "url"), a plain result in "result".
 */
public class HttpUtil {
    /**
     * Milliseconds: 15 s to connect, 30 s to read.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * The context is not used; the call goes straight to the overload below.
     */
    public static HttpResponse request(Context context, HttpMethod method, String serverAddress, String action,
            String[] params, Map<String, String> headers) throws HttpUtilException {
        return request(method, serverAddress, action, params, headers);
    }

    /**
     * params are name/value pairs, a null value left out: GET puts them in the query, POST in a form
     * body.
     */
    public static HttpResponse request(HttpMethod method, String serverAddress, String action, String[] params,
            Map<String, String> headers) throws HttpUtilException {
        String query = buildQuery(params);
        String url = serverAddress + action;
        if (method == HttpMethod.GET && query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(method.name());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // For POST the same encoded text goes into the body as UTF-8, and the URL stays as
            // built.
            if (method == HttpMethod.POST) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status,
                    conn.getResponseMessage());
            // Error statuses make getInputStream throw, so for 400 and above the error stream is
            // read; a null error stream gives an empty body.
            ByteArrayEntity entity = new ByteArrayEntity(
                    readAll(status >= 400 ? conn.getErrorStream() : conn.getInputStream()));
            entity.setContentType(conn.getContentType());
            response.setEntity(entity);
            return response;
        } catch (IOException e) {
            LogUtil.d("HttpUtil", "request " + action + " failed: " + e);
            throw new HttpUtilException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
        }
        return out.toByteArray();
    }

    /** URL-encoded "k=v&..." of name/value pairs, null values left out. */
    public static String buildQuery(String[] pairs) {
        StringBuilder query = new StringBuilder();
        if (pairs == null) {
            return "";
        }
        try {
            // Pairs are read two at a time; an odd trailing name is ignored. Example:
            // {"a","1","b",null,"c","x y"} gives "a=1&c=x+y".
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                if (pairs[i + 1] == null) {
                    continue;
                }
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(pairs[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    /** The answer's JSON object; empty when the body is none. */
    public static JSONObject readJson(HttpResponse response) {
        // An empty body, non-JSON text or a null entity all give an empty object.
        try {
            return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** The "USS-..." code of an error answer, with "#" and the page's URL for USS-0701. */
    public static String getErrorMessage(HttpResponse response) {
        JSONObject json = readJson(response);
        String code = json.optString("code");
        // An answer without "code" is reported as "USS-0x0200".
        if (code.isEmpty()) {
            return "USS-0x0200";
        }
        String url = json.optString("url");
        return url.isEmpty() ? code : code + "#" + url;
    }

    public static int getResultCode(HttpResponse response) {
        // Without a "result" the negated HTTP status is returned, so a bare 404 gives -404.
        return readJson(response).optInt("result", -response.getStatusLine().getStatusCode());
    }

    public static String parseStringResponse(HttpResponse response) {
        return readJson(response).optString("result");
    }

    public static String parseModifyPasswordResult(HttpResponse response) {
        return readJson(response).optString("result");
    }

    /** The check's status and its text. */
    public static String[] parseRealIdentifyResult(HttpResponse response) {
        JSONObject json = readJson(response);
        return new String[] { json.optString("status"), json.optString("text") };
    }

    /** The verification's code, status and message. */
    public static String[] parseRealIdentity(HttpResponse response) {
        JSONObject json = readJson(response);
        // Absent fields fall back to "00", "0" and "0".
        return new String[] { json.optString("code", "00"), json.optString("status", "0"),
                json.optString("message", "0") };
    }
}
