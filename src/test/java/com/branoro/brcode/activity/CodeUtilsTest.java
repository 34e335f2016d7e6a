/*
 * Checks that CodeUtils decodes ZXing-made QR and EAN-13 bitmaps, answers null for a picture with
 * no code, and decodes a PNG on disk through a callback. It also checks that ResultActivity shows
 * and copies a result, or returns typed input. Native graphics mode makes Bitmap pixels and PNG
 * compression real, so the decoder sees actual images.
 */
package com.branoro.brcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.brcode.R;
import com.branoro.brcode.ScanImages;
import com.branoro.brcode.result.AnalyzeCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The decode API and the result screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CodeUtilsTest {

    /**
     * Shared application context; its cache directory holds the PNG written by the first test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void picturesAreDecodedThroughTheConfiguredScanFragment() throws Exception {
        Result qr = CodeUtils.analyzeBitmap(app, ScanImages.bitmap(ScanImages.qr("in a picture")));
        assertEquals("in a picture", qr.getText());
        assertEquals(BarcodeFormat.QR_CODE, qr.getBarcodeFormat());
        // The thirteenth digit is the check digit: the first twelve weighted 1,3,1,3... sum to
        // 128, and 10 − 8 = 2.
        assertEquals("6901234567892", CodeUtils.analyzeBitmap(app, ScanImages.bitmap(ScanImages.ean13("6901234567892"))).getText());
        // A 200x200 all-white bitmap holds no code, so the decoder must answer null rather than
        // throw.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xffffffff);
        assertNull(CodeUtils.analyzeBitmap(app, blank));

        File file = new File(app.getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            ScanImages.bitmap(ScanImages.qr("from a file")).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A one-element array lets the anonymous callback write a result the test reads
        // afterwards; "failed" keeps a failure distinct from no call at all, which leaves null.
        String[] read = {null};
        CodeUtils.analyzeBitmap(app, file.getPath(), new AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(@Nullable Bitmap bitmap, @NonNull Result result) {
                read[0] = result.getText();
            }

            @Override
            public void onAnalyzeFailed(@Nullable Bitmap bitmap) {
                read[0] = "failed";
            }

            @Override
            public boolean onActivityResult(@NonNull ScanFragment fragment, int requestCode, int resultCode, @Nullable Intent data) {
                // Returning false declines to handle any activity result.
                return false;
            }
        });
        // Asserted straight after the call with no looper run, so this passes only if the callback
        // ran before analyzeBitmap returned.
        assertEquals("from a file", read[0]);
    }

    @Test
    public void resultScreenShowsAndCopiesOrTakesInput() {
        ResultActivity shown = Robolectric.buildActivity(ResultActivity.class,
                new Intent(app, ResultActivity.class).putExtra("result", "scanned text")).setup().get();
        assertEquals("scanned text", ((TextView) shown.findViewById(R.id.content)).getText().toString());
        // The copy menu item must put the shown text first in the primary clip and toast "Copied".
        shadowOf(shown).clickMenuItem(R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("scanned text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        ResultActivity input = Robolectric.buildActivity(ResultActivity.class,
                new Intent(app, ResultActivity.class).putExtra("mode", ResultActivity.INPUT_MODE)).setup().get();
        // Runs the main looper's pending tasks so the input screen is settled before text is
        // typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) input.findViewById(R.id.input_area)).setText("typed");
        // Pressing OK must finish with RESULT_OK and put the typed text under both the SCAN_RESULT
        // and result extras.
        input.findViewById(R.id.action_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertEquals("typed", shadowOf(input).getResultIntent().getStringExtra("SCAN_RESULT"));
        assertEquals("typed", shadowOf(input).getResultIntent().getStringExtra("result"));
    }
}
