package com.branoro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.drarezo.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves images into the device gallery (Pictures/&lt;app&gt;), optionally with a watermark drawn over.
 */
public final class GalleryUtil {

    private GalleryUtil() {
    }

    public static String saveImageToGallery(Context context, String path) {
        return saveImageToGallery(context, path, null);
    }

    /**
     * Copies the image at path into the gallery folder and has the media scanner index it.
     * A watermark drawable is drawn over the whole image. Returns the saved path, "" on failure.
     */
    public static String saveImageToGallery(Context context, String path, Drawable watermark) {
        File src = new File(path);
        if (!src.isFile()) {
            return "";
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getPackageName());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return "";
        }
        String name = src.getName();
        if (FileUtils.getFileExtension(src).isEmpty()) {
            name += watermark == null ? ".jpg" : ".png";
        }
        File dest = new File(dir, System.currentTimeMillis() + "_" + name);
        boolean saved = watermark == null ? FileUtils.copyFile(src, dest, null) : drawWatermark(src, dest, watermark);
        if (!saved) {
            return "";
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{dest.getAbsolutePath()}, null, null);
        return dest.getAbsolutePath();
    }

    private static boolean drawWatermark(File src, File dest, Drawable watermark) {
        Bitmap decoded = BitmapFactory.decodeFile(src.getAbsolutePath());
        if (decoded == null) {
            return false;
        }
        Bitmap bitmap = decoded.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        watermark.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        watermark.draw(canvas);
        boolean png = dest.getName().toLowerCase().endsWith(".png");
        try (OutputStream out = new FileOutputStream(dest)) {
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return false;
        }
    }
}
