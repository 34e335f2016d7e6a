package com.garrador.utils;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import com.garrador.data.ConstantValues;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Resource lookups for the liveness helpers: they find their layouts, ids and raw sounds by type
 * and name in the host application's resources, which {@link #init} hands in. Also the file work of
 * the face pictures: preview frames saved as JPEG, read back, watermarked, written and deleted.
 */
public class FileUtils {
    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    /**
     * Id of the resource of the given type ("layout", "id", "raw"...) and name, 0 when there is none.
     */
    public static int getResIdByTypeAndName(String type, String name) {
        return sApplication.getResources().getIdentifier(name, type, sApplication.getPackageName());
    }

    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Saves an NV21 preview frame of {@link ConstantValues#PREVIEW_WIDTH} by
     * {@link ConstantValues#PREVIEW_HEIGHT} as a JPEG; false when it can't.
     */
    public static boolean savePicFromYuvData(byte[] nv21, String path) {
        int width = ConstantValues.PREVIEW_WIDTH;
        int height = ConstantValues.PREVIEW_HEIGHT;
        if (nv21 == null || nv21.length < width * height * 3 / 2) {
            return false;
        }
        int[] argb = new int[width * height];
        for (int j = 0; j < height; j++) {
            int uv = width * height + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = Math.max((nv21[j * width + i] & 0xff) - 16, 0) * 1192;
                int v = (nv21[uv + (i & ~1)] & 0xff) - 128;
                int u = (nv21[uv + (i & ~1) + 1] & 0xff) - 128;
                argb[j * width + i] = 0xff000000 | (clamp(y + 1634 * v) << 16)
                        | (clamp(y - 833 * v - 400 * u) << 8) | clamp(y + 2066 * u);
            }
        }
        return saveJpeg(Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888), path);
    }

    private static int clamp(int c) {
        return Math.min(Math.max(c, 0), 262143) >> 10;
    }

    private static boolean saveJpeg(Bitmap bitmap, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    /** The file's bytes, null when it can't be read. */
    public static byte[] imageToByte(String path) {
        File file = new File(path);
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] bytes = new byte[(int) file.length()];
            in.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap getBitmapByPath(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Writes the bytes to the file, replacing it; false when it can't. */
    public static boolean saveImageByByteAndPath(byte[] bytes, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes a file, or a folder's files that the filter accepts (all when it is null) and then the
     * folder when it is left empty.
     */
    public static void deleteFile(String path, FileFilter filter) {
        File file = new File(path);
        File[] children = file.listFiles(filter);
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath(), filter);
            }
        }
        String[] left = file.list();
        if (left == null || left.length == 0) {
            file.delete();
        }
    }

    /**
     * Writes the title onto the picture at each position (1 top left, 2 top right, 3 bottom left,
     * 4 bottom right), with the paint given or white text 1/20 of the picture's height.
     */
    public static boolean addWatermark(String path, Paint paint, String title, int[] positions) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return false;
        }
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(Math.max(bitmap.getHeight() / 20f, 12f));
        }
        Canvas canvas = new Canvas(bitmap);
        float margin = paint.getTextSize() / 2;
        float textWidth = paint.measureText(title);
        for (int position : positions) {
            float x = position == 2 || position == 4 ? bitmap.getWidth() - textWidth - margin : margin;
            float y = position == 3 || position == 4 ? bitmap.getHeight() - margin : margin + paint.getTextSize();
            canvas.drawText(title, x, y, paint);
        }
        return saveJpeg(bitmap, path);
    }
}
