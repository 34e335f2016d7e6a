package com.drarezo.util;

import android.os.Build;

/**
 * Tells which vendor's system the device runs, by its build manufacturer and brand.
 */
public final class RomUtils {

    private RomUtils() {
    }

    public static boolean isEmuiRom() {
        return is("huawei") || is("honor");
    }

    public static boolean isXiaomi() {
        return is("xiaomi") || is("redmi");
    }

    public static boolean isVivoRom() {
        return is("vivo");
    }

    public static boolean isOppoRom() {
        return is("oppo") || is("realme") || is("oneplus");
    }

    private static boolean is(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }
}
