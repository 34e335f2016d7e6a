package com.drarezo.util;

import android.content.Context;

/**
 * String resources looked up by name.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** The string resource of this name in the app's package, or "" when there is none. */
    public static String getStringByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
