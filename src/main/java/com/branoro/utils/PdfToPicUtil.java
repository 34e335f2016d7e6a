/*
 * pdfToPic2 runs convert on an io thread. convert downloads an http source into the cache folder,
 * renders each page at twice its size on white into a temporary PNG, and hands that to
 * GalleryUtil.saveImageToGallery before deleting it. Any exception is logged and turned into an
 * empty list, and the callback gets the result on the main thread.
 */
package com.branoro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.drarezo.log.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Turns a PDF (a local path or an http(s) URL) into one image per page and saves them in the gallery.
 */
public final class PdfToPicUtil {

    private PdfToPicUtil() {
    }

    /** Works in the background; the callback gets the saved paths (empty on failure) on the main thread. */
    public static void pdfToPic2(String pdf, Context context, SavePdfCallBack callBack) {
        // Only the application context reaches the background work, so the work does not keep the
        // caller's context alive.
        Context app = context.getApplicationContext();
        // The returned Disposable is dropped, so the caller cannot cancel the work once it has
        // started.
        Observable.fromCallable(() -> convert(app, pdf))
                .subscribeOn(Schedulers.io())
                .onErrorReturn(t -> {
                    // Errors from downloading, opening or rendering are logged and become an empty
                    // list, so the callback can see a failure only as an empty result.
                    MLog.e(t);
                    return new ArrayList<>();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callBack::resultCallback);
    }

    private static List<String> convert(Context context, String pdf) throws Exception {
        File dir = new File(context.getCacheDir(), "pdf2pic");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("no cache dir");
        }
        // The same source string always gives the same file names. Math.abs of Integer.MIN_VALUE
        // stays negative, giving "pdf-2147483648".
        String base = "pdf" + Math.abs(pdf.hashCode());
        // Any string starting with "http", https included, is downloaded; anything else is taken
        // as a local path. The downloaded file stays in the cache and is overwritten by the next
        // conversion of the same URL.
        File file = pdf.startsWith("http") ? download(pdf, new File(dir, base + ".pdf")) : new File(pdf);
        List<String> saved = new ArrayList<>();
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                File png = new File(dir, base + "_" + (i + 1) + ".png");
                try (PdfRenderer.Page page = renderer.openPage(i); OutputStream out = new FileOutputStream(png)) {
                    // Page sizes are in points, so an A4 page of 595×842 becomes a 1190×1684
                    // bitmap. Filling it white first keeps the page's unpainted areas from staying
                    // transparent in the PNG.
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                // The gallery copy gets its own timestamped name, which is why the cache PNG can
                // be deleted right after.
                String path = GalleryUtil.saveImageToGallery(context, png.getAbsolutePath());
                png.delete();
                // One failed page aborts the whole conversion with an empty list, while pages
                // saved before it stay in the gallery.
                if (path.isEmpty()) {
                    return new ArrayList<>();
                }
                saved.add(path);
            }
        }
        return saved;
    }

    private static File download(String url, File dest) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // Any non-2xx status throws, with the status code in the message.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IllegalStateException("download failed: " + response.code());
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(dest)) {
                // The body is copied in 8 KB chunks. The nested try-with-resources closes both
                // streams and the response.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return dest;
    }
}
