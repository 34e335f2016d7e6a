package com.branoro.liteavlib.utils;

import java.util.Locale;

/**
 * Play times of the live room's player: whole seconds of a position, and a position as "mm:ss",
 * or "HH:mm:ss" from one hour on.
 */
public final class LiveTimeUtil {

    private LiveTimeUtil() {
    }

    public static int formattedSecondTime(long ms) {
        return (int) (ms / 1000);
    }

    public static String formattedTime(long ms) {
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
