/*
 * Wraps AlgorithmUtils.MD5 for hashing a string.
 */
package com.branoro.commonui.util;

import com.drarezo.util.AlgorithmUtils;

/**
 * MD5 digests (lower-case hex).
 */
public final class MD5Util {

    private MD5Util() {
    }

    public static String getMd5(String text) {
        return AlgorithmUtils.MD5.getMd5(text);
    }
}
