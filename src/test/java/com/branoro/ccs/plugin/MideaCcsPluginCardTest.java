/*
 * Runs the card-reading and face-check actions of MideaCcsPlugin from a web page activity bound to
 * an in-process WebService. Each test calls an action with exec and takes the screen the page
 * started for a result. Where that screen can run under Robolectric, the test builds it and passes
 * its result back to the page. The page's answer is read as the last JavaScript evaluated in its
 * WebView. Before each test the camera permission, a back and a front camera, and media info for
 * any source are set up. The reading and check engines refuse to start here, so those tests end in
 * error answers.
 */
package com.branoro.ccs.plugin;

import static com.drarezo.msg_center.MsgCenterActivityTest.exec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.branoro.activity.ModuleWebActivity;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.util.WebHelper;
import com.branoro.web.WebService;
import com.branoro.web.finace.identification.IdCardActivity;
import com.garrador.GarraDorActivity;
import com.garrador.data.ValueUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import dalravex.cardrec.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A page reads an ID card or a bank card and checks a face through MideaCcsPlugin. */
@RunWith(RobolectricTestRunner.class)
public class MideaCcsPluginCardTest {

    private Application app;
    private ServiceController<WebService> service;
    private ModuleWebActivity page;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(WebService.class).create();
        // Makes bindService for WebService hand back this service's binder, so the page's binding
        // reaches the service created above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebService.class), service.get().onBind(null));
        page = Robolectric.buildActivity(ModuleWebActivity.class,
                new Intent().putExtra(WebHelper.URL_EXTRA, "http://localhost/page.html")).setup().get();
        // Lets the page's posted start-up work run before any action is called.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Camera 0 keeps the default facing, the back one; camera 1 is set as the front one.
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // Every media source reports a 100 ms duration with no preparation delay, so media players
        // the screens create can be prepared and played under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void tearDown() {
        // Destroys the service built in setUp so each test starts from a fresh one.
        service.destroy();
    }

    /** The screen the page's call opened for a result, with its request code. */
    private ShadowActivity.IntentForResult opened(int requestCode, String className) {
        // Intents started for a result are consumed in order, so each call takes the next one. The
        // class is compared by name, so screens referenced only by name can be checked too.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(className, started.intent.getComponent().getClassName());
        return started;
    }

    /** The page's answer once the screen it opened ended as the activity did. */
    private String answer(ShadowActivity.IntentForResult started, Activity ended) {
        // The opened screen must have finished itself before its result is forwarded, as the
        // system would deliver it.
        assertTrue(ended.isFinishing());
        shadowOf(page).receiveResult(started.intent, shadowOf(ended).getResultCode(), shadowOf(ended).getResultIntent());
        // Runs posted work so the answer reaches the WebView before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return lastAnswer();
    }

    private String lastAnswer() {
        // The answer is the callback script last evaluated in the page's WebView.
        return shadowOf(webView(page.getWindow().getDecorView())).getLastEvaluatedJavascript();
    }

    /**
     * Searches the view tree depth-first for the first WebView, returning null when there is none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The ViewGroup check sits in the loop condition, so a plain view ends its branch at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anIdCardReadingEndsInTheEnginesRefusalAndThePageHearsOfTheError() {
        // The argument 0 must come through as the returnType extra of the reading screen, which is
        // opened with request code 101.
        exec(page, "MideaCcsPlugin", "discernIDcard", "[0]");
        ShadowActivity.IntentForResult started = opened(101, IdCardActivity.class.getName());
        assertEquals(0, started.intent.getIntExtra("returnType", -1));
        IdCardActivity reading = Robolectric.buildActivity(IdCardActivity.class, started.intent).setup().get();
        // The reading screen starts the capture screen with a plain start, not for a result.
        Intent capture = shadowOf(reading).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();

        // The engine's failed start shows as an alert dialog; its positive button must close the
        // capture screen.
        AlertDialog refusal = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("识别核心初始化失败，请检查授权并重试", shadowOf(refusal).getMessage());
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        String answer = answer(started, reading);
        // The page's callback C1 must get a failure answer carrying the error text.
        assertTrue(answer, answer.startsWith("cordova.callbackFromNative(\"C1\",false,") && answer.contains("识别错误"));
    }

    @Test
    public void aBankCardReadingOpensTheBankCardScreenAndHandsThePageItsFile() throws Exception {
        // The bank card screen is checked by class name only, with request code 102 and the
        // argument 1 as its returnType.
        exec(page, "MideaCcsPlugin", "discernBank", "[1]");
        ShadowActivity.IntentForResult started = opened(102, "com.branoro.web.finace.identification.BankMainActivity");
        assertEquals(1, started.intent.getIntExtra("returnType", -1));
        // The result intent below is empty, yet the answer holds cardNum, so the plugin reads the
        // card details from this file in URL.CACHE_PATH; it must exist before the result arrives.
        File info = new File(URL.CACHE_PATH, "EXBankCardInfo");
        try (FileOutputStream out = new FileOutputStream(info)) {
            out.write("{\"cardNum\":\"6222\"}".getBytes());
        }
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        String answer = lastAnswer();
        assertTrue(answer, answer.startsWith("cordova.callbackFromNative(\"C1\",true,") && answer.contains("cardNum"));
        // The file must be deleted once its contents have gone to the page.
        assertFalse(info.exists());
    }

    @Test
    public void aFaceCheckTakesThePagesSettingsAndEndsInTheEnginesRefusal() throws Exception {
        exec(page, "MideaCcsPlugin", "bioassay", "[1]");
        ShadowActivity.IntentForResult started = opened(100, GarraDorActivity.class.getName());
        // openSound is read with a default of true, so false proves the plugin put false in the
        // settings bundle.
        Bundle settings = started.intent.getBundleExtra("comprehensive_set");
        assertFalse(settings.getBoolean("openSound", true));
        GarraDorActivity check = Robolectric.buildActivity(GarraDorActivity.class, started.intent).setup().get();
        // Polls for up to 2000 rounds of 10 ms, 20 s in all, while the check screen works towards
        // finishing itself.
        for (int i = 0; i < 2000 && !check.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The check screen's settings land in ValueUtils statics; the action number "1" matches
        // the argument [1].
        assertEquals("1", ValueUtils.getAnctionNumber());
        assertFalse(ValueUtils.isOpenSound());
        // The engine's failure code -1013 is kept and shown in the tip text.
        assertEquals("-1013", new ValueUtils().getReasonForFail());
        assertEquals("The liveness check can't start (-1013)",
                ((TextView) check.findViewById(com.branoro.ccs.R.id.garrador_tip)).getText().toString());
        String answer = answer(started, check);
        // The failure answer carries its JSON as a string inside the arguments array, hence the
        // doubled escaping.
        assertTrue(answer, answer.contains("false,4,[\"{\\\"isSuccess\\\":false,\\\"message\\\":\\\"检测失败\\\",\\\"errCode\\\":1}\"]"));
    }

    @Test
    public void theLoginPayCheckAsksThroughTheMainProcessAndTakesItsOwnSettings() {
        exec(page, "MideaCcsPlugin", "bioassayLoginPay", "[]");
        // The login-pay check opens the same screen with request code 100 but its own settings,
        // read from ValueUtils after setup: actions "09", a single-action detect time of 5 and
        // randomable on.
        Intent check = opened(100, GarraDorActivity.class.getName()).intent;
        Robolectric.buildActivity(GarraDorActivity.class, check).setup();
        assertEquals("09", ValueUtils.getActions());
        assertEquals(5, ValueUtils.getSingleActionDectTime());
        assertTrue(ValueUtils.isRandomable());
    }

    @Test
    public void aRefusedCameraIsToldToThePageInWords() {
        // With the permission denied, the action has to ask through the RxPermissions fragment.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        exec(page, "MideaCcsPlugin", "bioassay", "[0]");
        RxPermissions.PermissionFragment request = (RxPermissions.PermissionFragment) page.getFragmentManager().findFragmentByTag("RxPermissions");
        // Robolectric shows no permission dialog, so the denial is delivered straight to the
        // fragment's result method.
        request.onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // Lets the denial reach the plugin, so the page receives the refusal text.
        shadowOf(Looper.getMainLooper()).idle();
        String answer = lastAnswer();
        assertTrue(answer, answer.contains("false,4,[\"Camera permission was refused\"]"));
    }
}
