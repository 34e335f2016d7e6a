package com.drarezo.im.api.utils;

/**
 * Null-safe text checks of the IM client that need no Android classes.
 */
public final class ImTextUtils {

    private ImTextUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        return a != null && b != null && a.toString().contentEquals(b);
    }
}
