package com.lenovo.lsf.lenovoid.server;

import android.content.Context;

public class ServerConfig {
    /** The base URL, ending in '/', of the named server; "uss" is the sign-in server. */
    public static String getServerAddress(Context context, String name) {
        return "http://" + name + ".example/";
    }
}
