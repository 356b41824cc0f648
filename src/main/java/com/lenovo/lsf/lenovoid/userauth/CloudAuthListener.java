package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

import org.json.JSONObject;

/**
 * Takes the cloud auth server's answer ({"tgt": ...}), keeps the TGT and the signed-in state, and
 * reports the user's name, or false, to the listener.
 */
final class CloudAuthListener implements OnAuthenListener {
    final Context context;
    final OnAuthenListener listener;

    CloudAuthListener(Context context, OnAuthenListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void onFinished(boolean result, String data) {
        String tgt = "";
        if (result) {
            try {
                tgt = new JSONObject(data).optString("tgt");
            } catch (Exception e) {
                LogUtil.e(CloudAuth.TAG, "CloudAuthListener " + e.getMessage());
            }
        }
        CloudAuth.isLogin = !tgt.isEmpty();
        CloudAuth.tgtData = CloudAuth.isLogin ? tgt : null;
        listener.onFinished(CloudAuth.isLogin, CloudAuth.isLogin ? CloudAuth.userName : "");
    }
}
