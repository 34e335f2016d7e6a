/*
 * Drives the scan callback on a real CaptureActivity with camera results, text, an album picture,
 * a typed code, and the flash and mode buttons. setUp grants camera and storage permission and
 * gives bindService the binder of a WebService, so the screen can bind it while starting. open
 * builds the screen with or without the page's "from" extra, and that extra decides the path.
 * Without it, the callback starts a screen chosen by the code's content. With it, the code is
 * handed back as the activity's result, or refused with a toast.
 */
package com.drarezo.scan;

import static com.branoro.brcode.ScanImages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.branoro.brcode.ScanImages;
import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.brcode.activity.ResultActivity;
import com.branoro.brcode.core.BarCodeUtil;
import com.branoro.brcode.okbar.view.OkbarView;
import com.branoro.ccs.R;
import com.branoro.commonui.util.WebHelper;
import com.branoro.web.WebService;
import com.drarezo.matisse.MatisseActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The scan result dispatcher on the generic scan screen, as CaptureActivity builds it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MideaScanCallbackTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric returns this binder for any bindService call that targets WebService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebService.class),
                Robolectric.setupService(WebService.class).onBind(null));
    }

    private CaptureActivity open(boolean fromPage) {
        Intent intent = new Intent(app, CaptureActivity.class);
        if (fromPage) {
            intent.putExtra("from", MideaScanCallback.FROM_TYPE_H5);
        }
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // Idling runs the work the screen posts while it starts, before the test acts on it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** What the app opens for a code scanned by the camera on the app's own scan screen. */
    private Intent dispatch(String text) {
        CaptureActivity activity = open(false);
        // The zxing Result carries only the text and QR_CODE; its raw bytes and points are null.
        new MideaScanCallback(activity).onAnalyzeSuccess(null, new Result(text, null, null, BarcodeFormat.QR_CODE));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Some targets are started from the activity and others through the application, so both
        // places are checked.
        return started != null ? started : shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void appScanOpensWhatTheCodeNames() {
        // The card is left open so each case can add its own lines and END:VCARD.
        String card = "BEGIN:VCARD\nVERSION:3.0\nN:Li;Lei\nFN:Li Lei\nTEL;TYPE=CELL:13800000000\n";
        // X-IDENTIFY is split on '#'. user#chat#u42#app7 opens a chat with uid u42 and appkey
        // app7, and group#groupchat#g9 puts g9 in sid.
        Intent chat = dispatch(card + "X-IDENTIFY:user#chat#u42#app7\nEND:VCARD");
        assertEquals("com.branoro.ccs.vcard", chat.getAction());
        assertEquals("u42", chat.getStringExtra("uid"));
        assertEquals("app7", chat.getStringExtra("appkey"));
        assertEquals("g9", dispatch(card + "X-IDENTIFY:group#groupchat#g9\nEND:VCARD").getStringExtra("sid"));
        // Without X-IDENTIFY, the card becomes an insert-or-edit contact, with FN as the name and
        // TEL as the phone.
        Intent contact = dispatch(card + "END:VCARD");
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.getAction());
        assertEquals("Li Lei", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("13800000000", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        assertEquals("http://example.com/a", dispatch("example.com/a").getStringExtra(WebHelper.URL_EXTRA));
        // The w_id query parameter becomes the identifier extra, and the other parameters are not
        // checked.
        assertEquals("com.x.mod", dispatch("midea://ow?w_id=com.x.mod&k=v").getStringExtra(WebHelper.IDENTIFIER_EXTRA));
        // Here param is a string that itself holds JSON, and its service_id "12" arrives as the
        // int extra 12.
        Intent service = dispatch("{\"type\":\"ServiceNumber\",\"action\":\"open_detail\",\"param\":\"{\\\"service_id\\\":\\\"12\\\"}\"}");
        assertEquals("com.branoro.serviceno.ServiceDetailActivity", service.getComponent().getClassName());
        assertEquals(12, service.getIntExtra("sid", 0));
        // In this code param is a JSON object rather than a string, and its uuid becomes the uuid
        // extra.
        Intent login = dispatch("{\"target\":\"com.branoro.msd.taskScanLogin\",\"action\":\"scan_login\",\"param\":{\"uuid\":\"q-1\"}}");
        assertEquals("com.branoro.activity.ScanLoginActivity", login.getComponent().getClassName());
        assertEquals("q-1", login.getStringExtra("uuid"));
        // Text that matches none of the rules above is shown as is in ResultActivity.
        Intent text = dispatch("just some words");
        assertEquals(ResultActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("just some words", text.getCharSequenceExtra("result").toString());
    }

    @Test
    public void pageScanReturnsTheCodeAndTextWithoutFormatIsRefused() {
        CaptureActivity activity = open(true);
        // On a page's scan, the code goes back through the activity result, with its format name
        // as the type.
        new MideaScanCallback(activity).onAnalyzeSuccess(null,
                new Result("http://qr.example/?cd=ABC123", null, null, BarcodeFormat.QR_CODE));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("http://qr.example/?cd=ABC123", shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT"));
        assertEquals("QR_CODE", shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT_TYPE"));

        // Text handed in by a page has no format: on a page's scan it can't be returned.
        CaptureActivity other = open(true);
        new MideaScanCallback(other).onAnalyzeText("plain words");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This code can't be handled", ShadowToast.getTextOfLatestToast());
        assertTrue(!other.isFinishing());
    }

    /**
     * The bitmap is written at quality 100 into the cache directory, and the path is returned for
     * the picker result.
     */
    private static String png(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Tapping the album button starts MatisseActivity for a result. The test then hands the path
     * back under the same extra key the picker result uses.
     */
    private static void pick(CaptureActivity activity, String path) {
        activity.findViewById(R.id.btn_album).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MatisseActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("extra_result_selection_path", paths));
    }

    @Test
    public void albumPictureIsDecodedOrReportedEmpty() throws Exception {
        CaptureActivity activity = open(true);
        pick(activity, png(ScanImages.bitmap(ScanImages.qr("in a picture")), "code.png"));
        // The picture is decoded asynchronously, so waitFor polls until the activity finishes with
        // the decoded text.
        waitFor(activity::isFinishing);
        assertEquals("in a picture", shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT"));

        // An all-white picture holds no code, so the toast appears and the screen stays open.
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xffffffff);
        CaptureActivity other = open(true);
        pick(other, png(blank, "blank.png"));
        waitFor(() -> "No code found in the picture".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!other.isFinishing());
    }

    @Test
    public void typedCodeIsReturned() {
        CaptureActivity activity = open(true);
        activity.findViewById(R.id.btn_input).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The input dialog is found as the first DialogFragment among the activity's fragments.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof DialogFragment).findFirst().get();
        // getRootView searches the dialog's whole window, so the confirm button can be found next
        // to the edit field.
        View content = dialog.getDialog().findViewById(R.id.dialog_ed).getRootView();
        ((EditText) content.findViewById(R.id.dialog_ed)).setText("A-123");
        content.findViewById(R.id.dialog_confirm).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("A-123", shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    /**
     * This returns the first CheckBox child of the view, or null while the view has none.
     */
    private static CheckBox torch(OkbarView view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof CheckBox) {
                return (CheckBox) view.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void torchAndScanBoxFollowTheButtonsAndTheLight() {
        CaptureActivity activity = open(false);
        OkbarView view = activity.findViewById(R.id.capture_view);
        // ScanImages.camera reaches the camera the view opened, so its parameters show the flash
        // mode the button set.
        Camera camera = ScanImages.camera(view);
        ((CheckBox) activity.findViewById(R.id.btn_flash)).setChecked(true);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        ((CheckBox) activity.findViewById(R.id.btn_flash)).setChecked(false);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        assertTrue(view.isScanBarcodeStyle());
        ((CheckBox) activity.findViewById(R.id.btn_mode)).setChecked(false);
        // Unchecking the mode button leaves barcode style, and the scan box becomes 200 dp tall.
        assertTrue(!view.isScanBarcodeStyle());
        assertEquals(BarCodeUtil.dp2px(activity, 200), view.getScanBoxView().getRectHeight());

        assertNull(torch(view));
        // No torch checkbox exists until a preview frame from ScanImages.frame(null, 15) reaches
        // the camera. After that frame the view shows one.
        shadowOf(camera).invokePreviewCallback(ScanImages.frame(null, 15));
        assertEquals(View.VISIBLE, torch(view).getVisibility());
        // A page's scan shows the torch from the start.
        assertEquals(View.VISIBLE, torch((OkbarView) open(true).findViewById(R.id.capture_view)).getVisibility());
    }
}
