/*
 * Feeds CameraScanAnalysis synthetic 640x480 NV21 frames through a shadow camera's preview
 * callback, and checks that it reports the first QR code and then stops reading. It also checks
 * that ZXingRestoreDecoder still decodes a QR matrix pitted with one-pixel holes.
 */
package com.branoro.brcode.okbar;

import static com.branoro.brcode.ScanImages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;

import com.branoro.brcode.ScanImages;
import com.branoro.brcode.okbar.decoder.ZXingRestoreDecoder;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The spare frame analyser and the noise-restoring decoder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScanAnalysisTest {

    @Test
    public void framesAreDecodedUntilTheFirstCode() throws Exception {
        List<OkBarResult> results = new ArrayList<>();
        CameraScanAnalysis analysis = new CameraScanAnalysis(results::add);
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // The preview size must match the 640x480 buffers ScanImages.frame builds.
        parameters.setPreviewSize(ScanImages.W, ScanImages.H);
        camera.setParameters(parameters);
        camera.setPreviewCallback(analysis);
        // The crop is 480 wide and 640 tall, the whole frame seen in portrait, matching how frame
        // lays the code rotated into the landscape buffer.
        analysis.setCropRect(new Rect(0, 0, ScanImages.H, ScanImages.W));
        analysis.startScan();

        shadowOf(camera).invokePreviewCallback(ScanImages.frame(ScanImages.qr("spare analyser"), 200));
        // Decoding runs off the main thread, so the test polls while idling the main looper.
        waitFor(() -> !results.isEmpty());
        assertEquals("spare analyser", results.get(0).info);
        assertEquals(OkBarResult.CodeType.QrCode, results.get(0).type);

        // Scanning paused itself: later frames are not read.
        shadowOf(camera).invokePreviewCallback(ScanImages.frame(ScanImages.qr("second"), 200));
        // Gives the decode threads time to deliver a second result if scanning had not paused.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(1, results.size());
    }

    @Test
    public void restoreDecoderFillsNoiseInTheModules() throws Exception {
        BitMatrix code = ScanImages.qr("noisy code");
        // Specks of white inside the dark modules, as dirt or glare would leave.
        for (int y = 0; y < code.getHeight(); y += 3) {
            for (int x = 0; x < code.getWidth(); x += 3) {
                // On every third pixel in each direction, a pixel is cleared only when it and its
                // right, lower and lower-right neighbours are all dark, so each hole sits inside a
                // dark module.
                if (code.get(x, y) && code.get(x + 1, y) && code.get(x, y + 1) && code.get(x + 1, y + 1)) {
                    code.unset(x, y);
                }
            }
        }
        OkBarResult result = new ZXingRestoreDecoder().restoreDecode(code, new MultiFormatReader());
        assertEquals("noisy code", result.info);
    }
}
