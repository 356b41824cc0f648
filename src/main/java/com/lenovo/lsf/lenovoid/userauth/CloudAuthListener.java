package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.server.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

import org.json.JSONObject;

/**
 * Takes the cloud auth server's answer ({"tgt": ...}), keeps the TGT and the signed-in state, and
 * reports the user's name, or false, to the listener. The user id read from the info file must be
 * the one the sign-in server gives for its ticket, or the session is refused.
 */
final class CloudAuthListener implements OnAuthenListener {
    final Context context;
    final OnAuthenListener listener;

    CloudAuthListener(Context context, OnAuthenListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void onFinished(boolean result, String data) {
        // Starts empty, so a false result and an unparsable answer both count as no TGT.
        String tgt = "";
        if (result) {
            try {
                tgt = new JSONObject(data).optString("tgt");
            } catch (Exception e) {
                LogUtil.e(CloudAuth.TAG, "CloudAuthListener " + e.getMessage());
            }
        }
        // The user-id lookup is a server call. It is made only when a TGT came back and a user id
        // is known, and any mismatch refuses the session.
        CloudAuth.isLogin = !tgt.isEmpty() && CloudAuth.userId != null && CloudAuth.userId.equals(
                LenovoIdServerApi.getUserInfoByToken(context, CloudAuth.stData, CloudAuth.mGameCenterRid).getUserId());
        // The TGT is kept only for an accepted session and is cleared otherwise.
        CloudAuth.tgtData = CloudAuth.isLogin ? tgt : null;
        listener.onFinished(CloudAuth.isLogin, CloudAuth.isLogin ? CloudAuth.userName : "");
    }
}
