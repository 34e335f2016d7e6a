/*
 * Decodes bitmaps from files and drawable resources, and writes bitmaps out as a PNG data URI or a
 * JPEG temp file. decodeStream and decodeResource use ImageDecoder on Android P and later and
 * BitmapFactory below that. decodeFile can downsample a large image using an inSampleSize computed
 * from the bounds read in a first pass.
 */
package com.drarezo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class BitmapUtils {

    private BitmapUtils() {
        throw new AssertionError("No instances.");
    }

    public static Bitmap decodeStream(@NonNull File inFile) throws IOException {
        // The ImageDecoder path throws IOException on data it cannot decode, while the
        // BitmapFactory path returns null instead.
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.P?decodeStreamP(inFile):decodeStreamPreP(inFile);
    }

    @RequiresApi(Build.VERSION_CODES.P)
    public static Bitmap decodeStreamP(@NonNull File inFile) throws IOException {
        return ImageDecoder.decodeBitmap(ImageDecoder.createSource(inFile));
    }

    public static Bitmap decodeStreamPreP(@NonNull File inFile) throws IOException {
        // try-with-resources closes the stream after decoding, whether decoding succeeds or
        // throws.
        try (FileInputStream inputStream = new FileInputStream(inFile)) {
            return BitmapFactory.decodeStream(inputStream);
        }
    }

    public static Bitmap decodeResource(@NonNull Context context, @DrawableRes int drawableRes) throws IOException {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? decodeResourceP(context,drawableRes) : decodeResourcePreP(context,drawableRes);
    }

    @RequiresApi(Build.VERSION_CODES.P)
    private static Bitmap decodeResourceP(@NonNull Context context,@DrawableRes int drawableRes) throws IOException {
        return ImageDecoder.decodeBitmap(ImageDecoder.createSource(context.getResources(), drawableRes));
    }

    private static Bitmap decodeResourcePreP(@NonNull Context context,@DrawableRes int drawableRes) {
        return BitmapFactory.decodeResource(context.getResources(), drawableRes);
    }

    @NonNull
    public static String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so compress ignores the quality value of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the Base64 text on one line inside the data URI.
        byte[] bytes = Base64.encode(out.toByteArray(), Base64.NO_WRAP);
        return "data:image/png;base64," + new String(bytes, StandardCharsets.US_ASCII);
    }

    @NonNull
    public static File toFile(@NonNull Context context,@NonNull Bitmap bitmap) throws IOException {
        // Each call creates a new, uniquely named file in the cache directory, and nothing here
        // deletes it.
        File outFile =File.createTempFile("tmp",".jpg",context.getCacheDir());
        try (FileOutputStream outputStream = new FileOutputStream(outFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,outputStream);
        }
        return outFile;
    }

    public static Bitmap decodeFile(@NonNull File photo) {
        return decodeFile(photo, -1);
    }

    /**
     * 依照宽高比例的最大值的等比缩放
     *
     * @param photo
     */
    public static Bitmap decodeFile(@NonNull File photo, int maxWidthHeightRate) {
        // A value of -1 means no scaling. Any other value is the longest side, in pixels, that the
        // result should roughly come down to.
        if (maxWidthHeightRate == -1)
            return BitmapFactory.decodeFile(photo.getPath());
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and returns no
        // bitmap.
        BitmapFactory.decodeFile(photo.getPath(), opts);
        opts.inSampleSize = computeImageInSampleSize(opts.outWidth, opts.outHeight, maxWidthHeightRate);
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inDither = false;
        // A null inPreferredConfig lets the decoder choose the pixel config.
        opts.inPreferredConfig = null;
        return BitmapFactory.decodeFile(photo.getPath(), opts);
    }

    /**
     * 计算bitmap 的scale
     *
     * @param width
     * @param height
     * @param maxRate
     * @return
     */
    private static int computeImageInSampleSize(int width, int height, int maxRate) {
        int sampleSize = 1;
        int maxWidthHeight = height > width ? height : width;
        // For example, a 3000x4000 image with maxRate 1000 gives round(4000/1000.0) = 4, or about
        // 1000 px on the long side. A 1400 px side gives round(1.4) = 1, so that image is not
        // downsampled.
        sampleSize = maxWidthHeight > maxRate ? Math.round(maxWidthHeight / (float) (maxRate)) : sampleSize;
        return sampleSize;
    }
}
