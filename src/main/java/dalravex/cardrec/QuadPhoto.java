package dalravex.cardrec;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import dalravex.exocrengine.DALRAVEXEngine;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a card from a photo: one picked from the gallery on the capture screen (with a progress
 * dialog, off the main thread), or a bitmap a caller hands in.
 */
public class QuadPhoto {

    /** Longest side a photo is scaled to unless the original is asked for. */
    private static final int MAX_SIDE = 1280;

    private final CaptureActivity activity;
    private ProgressDialog dialog;

    QuadPhoto(CaptureActivity activity) {
        this.activity = activity;
    }

    ProgressDialog getDialog() {
        return dialog;
    }

    /** Reads the picked photo; a card goes to the screen, else the caller hears of the failure. */
    void photoRec(Intent data) {
        final Uri uri = data == null ? null : data.getData();
        dialog = ProgressDialog.show(activity, null, "正在识别...", true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CardInfo info = photoRec(load(uri), RecCardManager.getInstance().getmCardType());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        RecCardManager manager = RecCardManager.getInstance();
                        if (info != null) {
                            activity.nativehandleDecode(info);
                        } else if (manager.isCustom()) {
                            manager.customNativeOnDetected(false);
                        } else {
                            Toast.makeText(activity, "识别失败，请重新选择", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private Bitmap load(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2 * MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            DebugLog.d("photo not read: " + e);
            return null;
        }
    }

    /** Reads a card of the given type from a bitmap; null when none was read. */
    static CardInfo photoRec(Bitmap bitmap, RecCardManager.cardType type) {
        if (bitmap == null) {
            return null;
        }
        Bitmap image = bitmap;
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (!RecCardManager.getInstance().isPhotoRecUseOriginalImg() && side > MAX_SIDE) {
            image = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIDE / side,
                    bitmap.getHeight() * MAX_SIDE / side, true);
        }
        return DALRAVEXEngine.nativeRecoBitmap(image);
    }
}
