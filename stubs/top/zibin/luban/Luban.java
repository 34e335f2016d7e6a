/* Stand-in for the Luban image compressor (top.zibin.luban, not served): the called members only. Each image
 * (a file or content Uri) of at least ignoreBy KB is decoded scaled down to at most 1280 px on its longer side
 * and written as a JPEG (quality 60) into the target folder; smaller images are kept as they are (a copy in the
 * target folder when the Uri is not a file). */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public final class Luban {
    private static final int MAX_SIDE = 1280;

    private final Context context;
    private List<Uri> uris = new ArrayList<>();
    private int ignoreKb = 100;
    private String targetDir;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(List<Uri> uris) {
        this.uris = uris;
        return this;
    }

    public Luban ignoreBy(int kb) {
        ignoreKb = kb;
        return this;
    }

    public Luban setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    /** Compresses every image; blocking. */
    public List<File> get() throws IOException {
        List<File> results = new ArrayList<>();
        for (Uri uri : uris) {
            byte[] bytes = read(uri);
            File target = new File(targetDir, "luban_" + System.nanoTime() + ".jpg");
            if (bytes.length < ignoreKb * 1024) {
                if ("file".equals(uri.getScheme())) {
                    results.add(new File(uri.getPath()));
                    continue;
                }
                FileUtils.writeByteArrayToFile(target, bytes);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                if (options.outWidth <= 0) {
                    throw new IOException("not an image: " + uri);
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                    options.inSampleSize *= 2;
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                FileUtils.writeByteArrayToFile(target, out.toByteArray());
            }
            results.add(target);
        }
        return results;
    }

    private byte[] read(Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            return IOUtils.toByteArray(in);
        }
    }
}
