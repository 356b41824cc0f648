package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the host's package, so that the SDK needs no R class of its
 * own.
 */
public class ResourceProxy {
    /** The resource of the type under its full name; 0 when there is none. */
    public static int getResource(Context context, String type, String name) {
        // Looked up in the host's package; an unknown name gives 0, which callers must check
        // before using.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** As getResource, with "com_lenovo_lsf_" put before every name but an id's. */
    public static int getIdentifier(Context context, String type, String name) {
        // Example: ("string", "login") looks up "com_lenovo_lsf_login", while ("id", "login")
        // looks up "login".
        if (!"id".equals(type)) {
            name = "com_lenovo_lsf_" + name;
        }
        return getResource(context, type, name);
    }

    /**
     * Layout names are used as given, without the prefix.
     */
    public static int getLayout(Context context, String name) {
        return getResource(context, "layout", name);
    }
}
