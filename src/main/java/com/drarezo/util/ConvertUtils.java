/*
 * Turns a stream or a file into one Base64 string. file2Base64 opens the file and hands the stream
 * to inputStream2Base64, which buffers every byte in memory before encoding. A missing file or a
 * read error gives null instead of an exception.
 */
package com.drarezo.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Byte conversions.
 */
public final class ConvertUtils {

    private ConvertUtils() {
    }

    /** Reads the stream to its end (and closes it) as Base64 without line breaks; null on error. */
    public static String inputStream2Base64(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        // Naming the caller's stream in try-with-resources closes it whether encoding returns or a
        // read fails.
        try (InputStream in = inputStream; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    public static String file2Base64(File file) {
        try {
            return inputStream2Base64(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }
}
