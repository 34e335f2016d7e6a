package com.branoro.brcode;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Real codes made by ZXing, as pictures and as camera frames, and the scan view's camera. */
public final class ScanImages {
    public static final int W = 640;
    public static final int H = 480;

    private ScanImages() {
    }

    public static BitMatrix qr(String text) throws WriterException {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
    }

    public static BitMatrix ean13(String code) throws WriterException {
        return new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 330, 120);
    }

    public static Bitmap bitmap(BitMatrix m) {
        Bitmap bitmap = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                bitmap.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        return bitmap;
    }

    /**
     * An NV21 frame of the back camera (landscape) seeing the code held upright in front of a
     * portrait screen, in the middle; null gives a frame of the given brightness with no code.
     */
    public static byte[] frame(BitMatrix m, int brightness) {
        byte[] frame = new byte[W * H * 3 / 2];
        java.util.Arrays.fill(frame, (byte) brightness);
        if (m != null) {
            int x0 = (W - m.getHeight()) / 2;
            int y0 = (H - m.getWidth()) / 2;
            for (int px = 0; px < m.getWidth(); px++) {
                for (int py = 0; py < m.getHeight(); py++) {
                    frame[(y0 + px) * W + x0 + py] = (byte) (m.get(px, py) ? 20 : 235);
                }
            }
        }
        return frame;
    }

    /** The camera the scan view opened, delivering 640x480 previews. */
    public static Camera camera(View scanView) {
        Camera camera = ReflectionHelpers.getField(scanView, "mCamera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(W, H);
        camera.setParameters(parameters);
        return camera;
    }

    /** Runs the main looper until the condition holds (decoding runs on its own threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
