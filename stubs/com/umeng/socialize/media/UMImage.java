/* Stand-in for the Umeng share SDK (not served): a shared image, given as an address, a file,
 * a bitmap or encoded bytes. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UMImage extends BaseMediaObject {
    private final Context context;
    private String url;
    private File file;
    private Bitmap bitmap;
    private byte[] bytes;

    public UMImage(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public UMImage(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    public UMImage(Context context, byte[] bytes) {
        this.context = context;
        this.bytes = bytes;
    }

    /** The address of an image given by address; null for the other forms. */
    public String toUrl() {
        return url;
    }

    /** The image as a local file (bitmaps and bytes are written to the cache); null for an address. */
    public File asFile() throws IOException {
        if (file != null || url != null) {
            return file;
        }
        if (bytes == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            bytes = out.toByteArray();
        }
        File dir = new File(context.getCacheDir(), "umeng_share");
        dir.mkdirs();
        file = new File(dir, Integer.toHexString(java.util.Arrays.hashCode(bytes)) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }
}
