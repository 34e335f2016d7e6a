package com.branoro.web.camera.luban;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image format checks by the file's leading bytes.
 */
public final class Checker {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    private Checker() {
    }

    /** True when the file at the path starts with the PNG signature; false when it can't be read. */
    public static boolean isPNG(String path) {
        byte[] head = new byte[PNG_SIGNATURE.length];
        try (InputStream in = new FileInputStream(path)) {
            if (in.read(head) != head.length) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        return java.util.Arrays.equals(head, PNG_SIGNATURE);
    }
}
