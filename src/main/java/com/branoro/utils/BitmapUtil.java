package com.branoro.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding.
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /** Decodes the stream and closes it; null when it is no image. */
    public static Bitmap loadBitmap(InputStream inputStream) {
        try (InputStream in = inputStream) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
