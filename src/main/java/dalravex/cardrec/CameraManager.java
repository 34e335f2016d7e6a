/*
 * One process-wide camera holder: init creates it, get returns it, and CaptureActivityHandler
 * drives it through openDriver, startPreview, requestPreviewFrame and requestAutoFocus, then
 * stopPreview and closeDriver. The previewing flag gates the frame, focus and stop calls, and
 * resolution, set in openDriver, gives each frame's width and height.
 */
package dalravex.cardrec;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * The card screen's back camera: opened on the preview surface with the preview size nearest the
 * screen's, then preview, autofocus, torch and one preview frame at a time for the decode loop.
 */
final class CameraManager {

    /**
     * The pause after each focus ends before the AUTO_FOCUS message fires again, so focusing
     * repeats every 1.5 s plus the time focusing takes.
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;
    /**
     * Null until init; get returns it as it is.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Point resolution;
    private boolean previewing;

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call keeps its context; later calls do nothing.
     */
    static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    static CameraManager get() {
        return cameraManager;
    }

    void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open returns null when the device has no back-facing camera, and that becomes
            // an IOException here; a second call reuses the open camera and only sets the surface
            // and parameters again.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
        }
        camera.setPreviewDisplay(holder);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = previewSize(parameters);
        // resolution changes only when a size was found.
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
            resolution = new Point(size.width, size.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Autofocus mode is set only when supported; otherwise the camera's default focus mode
        // stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
    }

    /** The supported size nearest the screen's, in landscape. */
    private Camera.Size previewSize(Camera.Parameters parameters) {
        Point screen = new Point();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getSize(screen);
        // Preview sizes are given in landscape, so the longer screen side is compared with the
        // width: a 1080x1920 screen gives w 1920 and h 1080, where 1280x720 scores 640 + 360 =
        // 1000 and 1920x1080 scores 0 and wins.
        int w = Math.max(screen.x, screen.y);
        int h = Math.min(screen.x, screen.y);
        // Starting from the current size, a supported size must be strictly nearer to replace it,
        // so ties keep the earlier one.
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || Math.abs(size.width - w) + Math.abs(size.height - h)
                        < Math.abs(best.width - w) + Math.abs(best.height - h)) {
                    best = size;
                }
            }
        }
        return best;
    }

    void closeDriver() {
        if (camera != null) {
            // The callback is cleared before release, and camera is set to null so the next
            // openDriver opens the camera again.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    void stopPreview() {
        if (camera != null && previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** The next preview frame goes to handler as message what (arg1 width, arg2 height, obj the NV21 bytes). */
    void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            // One-shot: each frame must be asked for again, as CaptureActivityHandler does after a
            // failed decode.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    handler.obtainMessage(what, resolution.x, resolution.y, data).sendToTarget();
                }
            });
        }
    }

    /** Focuses once; when done, message what goes to handler after a pause, to focus again. */
    void requestAutoFocus(final Handler handler, final int what) {
        if (camera != null && previewing) {
            try {
                // autoFocus throws a RuntimeException when focusing fails to start; then no
                // message is sent and the focus loop stops until restartAutoFocus.
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera cam) {
                        // Sent whether or not focus succeeded.
                        handler.sendEmptyMessageDelayed(what, AUTO_FOCUS_INTERVAL_MS);
                    }
                });
            } catch (RuntimeException e) {
                DebugLog.d("autofocus failed: " + e);
            }
        }
    }

    void enableFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    void disableFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        // A flash mode the camera lacks makes setParameters throw; that is logged and the mode
        // stays unchanged.
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            DebugLog.d("no flash: " + e);
        }
    }

    /** Turns the preview to the display's rotation (Camera.setDisplayOrientation's recipe). */
    void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        if (camera == null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            default: break;
        }
        // A back camera with sensor orientation 90 on a display turned 90 degrees gives (90 - 90 +
        // 360) % 360 = 0; a front camera with 270 at rotation 0 gives (360 - 270) % 360 = 90.
        int result = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(result);
    }

    Camera getCamera() {
        return camera;
    }

    /**
     * Null until openDriver has found a preview size.
     */
    Point getResolution() {
        return resolution;
    }
}
