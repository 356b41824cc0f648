package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;

public class ResourceUtil {
    public static int getDrawableId(Context context, String name) {
        // Looks up the exact name with no prefix added; 0 when absent.
        return ResourceProxy.getResource(context, "drawable", name);
    }
}
