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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
        // Named by the image's type, not the source's extension (Glide's cache files end in ".0"); a
        // watermarked copy is written as PNG or else JPEG.
        String name = src.getName();
        String type = imageType(src);
        if (type != null) {
            name = name.replaceFirst("\\.[^.]*$", "") + "." + (watermark == null || type.equals("png") ? type : "jpg");
        } else if (FileUtils.getFileExtension(src).isEmpty()) {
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

    /** The image's type as its MIME subtype ("png", "jpeg", ...), read from its header; null if it is not an image. */
    private static String imageType(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
        return options.outMimeType == null ? null : options.outMimeType.substring(options.outMimeType.indexOf('/') + 1);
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
