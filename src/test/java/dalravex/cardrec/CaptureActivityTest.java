/*
 * The tests start the capture screen from a caller, either IdCardActivity or a plain activity with
 * a custom view set on RecCardManager. open then builds the started intent and calls
 * surfaceCreated by hand. setUp registers one back camera, media clips that report 100 ms, and a
 * light sensor. light feeds lux readings, frame makes an empty preview frame for the camera's
 * resolution, and flash reads the camera's flash mode. RecCardManager is a single shared instance,
 * so tearDown stops the screen and clears the manager's view and timeout flag after each test.
 */
package dalravex.cardrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.branoro.ccs.R;
import com.branoro.web.finace.identification.IdCardActivity;

import dalravex.engine.PhotoCallBack;
import dalravex.engine.ViewEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** The card capture screen as RecCardManager starts it, on a camera that the test feeds. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /**
     * ViewEvent calls in order. The list is copy-on-write because results can arrive off the main
     * thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Application app;
    private SensorManager sensors;
    /**
     * Kept so tearDown can pause, stop and destroy whichever screen the test opened.
     */
    private ActivityController<CaptureActivity> screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // One back-facing camera at index 0, with its sensor rotated 90 degrees.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        RecCardManager.getInstance().setView(null);
        // Clears useTimeOut, which the tests turn on through setTimeOut, so a timeout does not
        // carry into the next test.
        ReflectionHelpers.setField(RecCardManager.getInstance(), "useTimeOut", false);
    }

    /** The screen that the caller's recognize started, with its preview surface made. */
    private CaptureActivity open(Activity caller) {
        // The caller's shadow holds the intent that recognize or the host sent, and it must name
        // CaptureActivity.
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        screen = Robolectric.buildActivity(CaptureActivity.class, started).setup();
        CaptureActivity activity = screen.get();
        // Calls surfaceCreated directly with the preview view's holder. The tests expect a
        // previewing camera once open returns.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.native_IDpreview_view)).getHolder());
        return activity;
    }

    /**
     * Sends one reading in lux to every registered light listener, stamped with the current
     * uptime.
     */
    private void light(float lux) {
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_LIGHT);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[]{lux}).setTimestamp(SystemClock.uptimeMillis()).build());
    }

    private static String flash() {
        return CameraManager.get().getCamera().getParameters().getFlashMode();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private byte[] frame() {
        Point size = CameraManager.get().getResolution();
        // Sized for a 4:2:0 YUV frame: width times height luma bytes plus half as many chroma
        // bytes, so 640x480 gives 460,800 bytes. The frame content is all zeros.
        return new byte[size.x * size.y * 3 / 2];
    }

    @Test
    public void theScreenPreviewsBesideTheEngineRefusalLightsTheTorchInTheDarkFocusesOnTapAndBackCancels() throws Exception {
        IdCardActivity host = Robolectric.buildActivity(IdCardActivity.class,
                new Intent().putExtra(IdCardActivity.EXTRA_RETURN_TYPE, 0)).setup().get();
        CaptureActivity activity = open(host);

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The first dialog shown is the SDK expiry notice. The latest one is the engine refusal,
        // which cannot be cancelled.
        assertEquals("ExQuadSDK将于1970-01-01过期", shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getMessage());
        AlertDialog refusal = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("识别核心初始化失败，请检查授权并重试", shadowOf(refusal).getMessage());
        assertFalse(shadowOf(refusal).isCancelable());

        Camera camera = CameraManager.get().getCamera();
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // A frame delivered while the engine has refused leaves the screen open.
        shadowOf(camera).invokePreviewCallback(frame());
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // 40 lux leaves the torch off, while 5 lux turns it on.
        light(40f);
        assertFalse(Camera.Parameters.FLASH_MODE_TORCH.equals(flash()));
        light(5f);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash());
        // After two manual flash calls the flash is off. A later 1 lux reading no longer turns it
        // on, so the manual choice wins over the sensor.
        activity.flash(null);
        activity.flash(null);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash());
        light(1f);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash());

        // A finished autofocus clears the request. An ACTION_UP touch at (20, 300) asks for focus
        // again.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 300, 0));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());

        // Back closes the screen and finishes the host with RESULT_OK.
        activity.onBackPressed();
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
    }

    @Test
    public void aScanThatRunsOutOfTimeFails() throws Exception {
        // With a 100 ms timeout and no card read, the screen finishes, and its IdCardActivity host
        // finishes too.
        RecCardManager.getInstance().setTimeOut(100);
        IdCardActivity host = Robolectric.buildActivity(IdCardActivity.class).setup().get();
        CaptureActivity activity = open(host);
        Thread.sleep(200);
        await(activity::isFinishing);
        assertTrue(host.isFinishing());
    }

    /** Records what the custom view hears. */
    private class Events implements ViewEvent {
        @Override public void onBack() { events.add("back"); }
        @Override public void onRecoCompleted(Parcelable result) { events.add("completed:" + result); }
        @Override public void onRecoCompletedCommon(dalravex.cardrec.CardInfo cardInfo) { }
        @Override public void onLightChange(float lux) { events.add("light:" + lux); }
        @Override public void imageOnErrorWithOrientation(ErrorType errorType, int orientation) { }
        @Override public void onRecoTimeOut(Bitmap bitmap) { events.add("timeout:" + bitmap.getWidth()); }
        @Override public void onDrawRect(PointF c0, PointF c1, PointF c2, PointF c3) { }
        @Override public void refreshScanViewByRecoContinue() { events.add("continue"); }
        @Override public void refreshScanViewByRecoPause() { events.add("pause"); }
        @Override public void onCameraDenied() { events.add("denied"); }
    }

    @Test
    public void aCustomViewDrivesTheScanWithTheManagersControls() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        View custom = new View(caller);
        RecCardManager manager = RecCardManager.getInstance();
        // With a view set, recognize starts the capture screen for ID cards, and the screen places
        // that view inside fl_id.
        manager.setView(custom);
        manager.recognize(new Events(), caller, RecCardManager.cardType.DALRAVEXCardTypeIDCARD);
        CaptureActivity activity = open(caller);
        assertSame(activity.findViewById(R.id.fl_id), custom.getParent());

        // The reading reaches onLightChange first. setFlash(true) takes effect once the main
        // looper runs.
        light(50f);
        assertEquals("light:50.0", events.get(0));
        manager.setFlash(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flash());

        // Pausing with the stream stopped ends preview and reports pause. Continuing restarts
        // preview and reports continue.
        manager.pauseRecognizeWithStopStream(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(CameraManager.get().getCamera()).isPreviewing());
        manager.continueRecognizeWithSide();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(CameraManager.get().getCamera()).isPreviewing());

        // openPhoto releases the camera and asks for a picture with ACTION_PICK. The test answers
        // with a blank 64x40 PNG written to the cache.
        manager.openPhoto();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CameraManager.get().getCamera());
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(app.getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The blank photo yields onRecoCompleted with a null result, and preview is running again
        // afterwards.
        await(() -> events.contains("completed:null"));
        assertTrue(shadowOf(CameraManager.get().getCamera()).isPreviewing());

        // stopRecognize reports back and finishes the screen. The full list then confirms the
        // order of every event.
        manager.stopRecognize();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("back", events.get(events.size() - 1));
        assertTrue(activity.isFinishing());
        assertEquals("[light:50.0, pause, continue, completed:null, back]", events.toString());
    }

    @Test
    public void inCustomModeATimeOutHandsTheViewTheLastFrame() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        RecCardManager manager = RecCardManager.getInstance();
        manager.setView(new View(caller));
        // With a 300 ms timeout in custom mode, one frame is enough for the view to get
        // onRecoTimeOut. Its bitmap is as wide as the camera resolution, and the screen stays
        // open.
        manager.setTimeOut(300);
        manager.recognize(new Events(), caller, RecCardManager.cardType.DALRAVEXCardTypeIDCARD);
        CaptureActivity activity = open(caller);
        shadowOf(CameraManager.get().getCamera()).invokePreviewCallback(frame());
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> !events.isEmpty());
        assertEquals("timeout:" + CameraManager.get().getResolution().x, events.get(0));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPhotoTheEngineCannotReadIsReportedFailedOnTheCallersThreadOrAnother() throws Exception {
        // Each failure report is stored as "same bitmap@on main thread".
        List<String> heard = new CopyOnWriteArrayList<>();
        Bitmap photo = Bitmap.createBitmap(2000, 1200, Bitmap.Config.ARGB_8888);
        PhotoCallBack callBack = new PhotoCallBack() {
            @Override public void onPhotoRecSuccess(dalravex.cardrec.CardInfo cardInfo) { heard.add("success"); }
            @Override public void onPhotoRecParticularSuccess(Parcelable result) { heard.add("fields"); }
            @Override public void onPhotoRecFailed(Bitmap bitmap) {
                heard.add((bitmap == photo) + "@" + (Thread.currentThread() == Looper.getMainLooper().getThread()));
            }
        };
        // recPhoto reports the failure synchronously on the calling main thread. recPhotoAsync
        // reports it from another thread. Both pass back the same bitmap they were given.
        RecCardManager.getInstance().recPhoto(callBack, photo, RecCardManager.cardType.DALRAVEXCardTypeIDCARD);
        assertEquals("[true@true]", heard.toString());
        RecCardManager.getInstance().recPhotoAsync(callBack, photo, RecCardManager.cardType.DALRAVEXCardTypeIDCARD);
        await(() -> heard.size() == 2);
        assertEquals("true@false", heard.get(1));
    }
}
