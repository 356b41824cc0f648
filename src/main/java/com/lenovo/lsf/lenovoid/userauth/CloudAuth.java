/*
 * Reads a per-package JSON info file from external storage, keeps its user id, user name and st
 * ticket in static fields, and can exchange that ticket on a background thread. `checkCloud` fills
 * the fields and the `isCloud` flag. `init` calls it, then either hands the ticket to `authToken`
 * or reports failure to the listener. The getters only return what the last `checkCloud` stored,
 * so it must run before they mean anything. `connectStreamResult` turns an HTTP response body into
 * a UTF-8 string.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONObject;

@SuppressLint("SdCardPath")
public class CloudAuth {
    /**
     * Set true when the info file has content and parses as JSON; set false on empty content or
     * any exception in `checkCloud`.
     */
    public static boolean isCloud = false;
    public static String AUTH_URL = "https://auth.example/lid/getTgtBySt?";
    public static final String TAG = "fastonekey";
    static final String mGameCenterRid = "games.example";
    /**
     * Created lazily by `getInstance`; `init` uses this field rather than `this` to start the
     * token request.
     */
    private static CloudAuth instance = null;
    static boolean isLogin = false;
    static String userName = null;
    static String userId = null;

    static String tgtData = null;
    static String stData = null;
    private String content;

    /**
     * Synchronized so two threads calling this for the first time cannot each create an instance.
     */
    public static synchronized CloudAuth getInstance() {
        if (instance == null) {
            instance = new CloudAuth();

        }
        return instance;
    }

    /**
     * `optString` yields "" for missing keys, so a valid JSON file without `userId` or `st` still
     * sets `isCloud` true, with empty fields. Malformed JSON throws in the constructor before any
     * field is assigned, so the fields keep their earlier values.
     */
    public boolean checkCloud(Context context)

    {
        try {
            content = readTxtFile(context);
            LogUtil.i(TAG, "-----CloudAuth--checkCloud-----content length :"
                    + (content == null ? 0 : content.length()));
            if (TextUtils.isEmpty(content)) {
                isCloud = false;
            } else {
                JSONObject json = new JSONObject(content);
                userId = json.optString("userId");
                userName = json.optString("userName");
                stData = json.optString("st");
                isCloud = true;
                LogUtil.i(TAG, "-----CloudAuth--checkCloud-----userId :" + userId + "  userName:" + userName);
            }
        } catch (Exception ex) {
            isCloud = false;
        }
        return isCloud;
    }

    @SuppressLint("NewApi")
    public void init(Context context, OnAuthenListener listener)

    {
        // The file is read again on every `init`, so edits to it between calls take effect.
        checkCloud(context);
        if (isCloud) {
            // An empty or missing `st` ends in `onFinished(false, "")`, the same result as having
            // no file at all.
            if (stData != null && (!stData.isEmpty())) {
                instance.authToken(stData, new CloudAuthListener(
                        context,
                        listener));
            } else {
                listener.onFinished(false, "");
            }
        } else {
            listener.onFinished(false, "");
        }
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getSt() {
        return stData;
    }

    public String geTgt() {
        return tgtData;
    }

    /**
     * The path is built from the package name, e.g. package com.x.game gives
     * /sdcard/hmcp-apkinfos/com.x.game.info. Each line gets a trailing "\n", so a one-line file
     * `{...}` returns `{...}\n`. A missing file or a directory returns "".
     */
    public static String readTxtFile(Context ctx) {
        String str = "";
        String packageName = ctx.getPackageName();

        String path = "/sdcard/hmcp-apkinfos/" + packageName + ".info";
        File urlFile = new File(path);
        InputStream inputStream = null;
        try {
            if (urlFile.isDirectory()) {
                LogUtil.d(TAG, "The File doesn't not exist.");
            } else {
                inputStream = new FileInputStream(urlFile);
                if (inputStream != null) {
                    InputStreamReader inputreader = new InputStreamReader(inputStream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";

                    while ((line = buffreader.readLine()) != null) {
                        str += line + "\n";
                    }

                    inputStream.close();

                }
            }
        } catch (FileNotFoundException e) {
            LogUtil.d(TAG, "The File doesn't not exist.");
        } catch (IOException e) {
            LogUtil.d(TAG, e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtil.d(TAG, e.getMessage());
                }
            }
        }

        // As a side effect, any non-empty content sets `isCloud`; `checkCloud` then overwrites it
        // according to the JSON parse.
        if (!TextUtils.isEmpty(str)) {
            isCloud = true;
        }
        return str;

    }

    /**
     * Returns at once; the request runs in `TokenRequestTask` on a new thread, not on the caller's
     * thread.
     */
    @SuppressLint("NewApi")
    public void authToken(String stData, OnAuthenListener listener)

    {
        (new Thread(new TokenRequestTask(stData, listener))).start();
    }

    /**
     * Copies the body in 1024-byte chunks and decodes it as UTF-8. Any exception is logged and ""
     * is returned, so callers cannot tell a failed request from an empty body.
     */
    final String connectStreamResult(HttpURLConnection conn)

    {
        String result = "";
        try {
            BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len;

            while ((len = is.read(b)) != -1) {
                baos.write(b, 0, len);
                baos.flush();
            }

            baos.close();
            is.close();
            result = baos.toString("utf-8");
            LogUtil.i("fastonekey", "authToken result length = " + result.length());
        } catch (Exception e) {
            LogUtil.e("fastonekey", "authToken  http error msg : " + e.getMessage());
        }
        return result;
    }

    /**
     * `NormalSingleUserAuth` requires both this flag and `isCloud` before it uses the cloud user
     * data.
     */
    public static boolean isLogin() {
        return isLogin;
    }

}
