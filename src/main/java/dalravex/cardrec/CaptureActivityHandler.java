package dalravex.cardrec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import dalravex.exocrengine.DALRAVEXEngine;

/**
 * The card screen's decode loop: takes one preview frame at a time, has the OCR engine read it on a
 * worker thread and hands a card it read to the screen, else asks for the next frame; keeps
 * autofocus going and takes pictures on request.
 */
final class CaptureActivityHandler extends Handler {

    private static final int AUTO_FOCUS = 1;
    private static final int FRAME = 2;
    private static final int DECODED = 3;
    private static final int NOT_DECODED = 4;

    private final CaptureActivity activity;
    private final HandlerThread decodeThread = new HandlerThread("dalravex-decode");
    private final Handler decodeHandler;
    private boolean waitingForFrame;
    private boolean quit;
    private byte[] lastData;
    private int lastWidth;
    private int lastHeight;

    CaptureActivityHandler(CaptureActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        CameraManager.get().startPreview();
        restartAutoFocus();
    }

    @Override
    public void handleMessage(Message msg) {
        if (quit) {
            return;
        }
        switch (msg.what) {
            case AUTO_FOCUS:
                CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                break;
            case FRAME:
                waitingForFrame = false;
                lastData = (byte[]) msg.obj;
                lastWidth = msg.arg1;
                lastHeight = msg.arg2;
                if (!RecCardManager.getInstance().isPause()) {
                    decode(lastData, lastWidth, lastHeight);
                }
                break;
            case DECODED:
                activity.nativehandleDecode((CardInfo) msg.obj);
                break;
            case NOT_DECODED:
                requestFrame();
                break;
            default:
                break;
        }
    }

    private void decode(final byte[] data, final int width, final int height) {
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                decoded(DALRAVEXEngine.nativeRecoStreamNV21(data, width, height));
            }
        });
    }

    private void decoded(CardInfo info) {
        obtainMessage(info != null ? DECODED : NOT_DECODED, info).sendToTarget();
    }

    private void requestFrame() {
        if (!waitingForFrame) {
            waitingForFrame = true;
            CameraManager.get().requestPreviewFrame(this, FRAME);
        }
    }

    /** Focuses again and reads frames again (after a tap, or when the scan goes on). */
    void restartAutoFocus() {
        removeMessages(AUTO_FOCUS);
        CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
        requestFrame();
    }

    /** Stops the preview; {@link #restartAutoFocus} after a new preview start goes on. */
    void pausePreview() {
        CameraManager.get().stopPreview();
        waitingForFrame = false;
    }

    /** Ends the loop and its worker thread. */
    void quitSynchronously() {
        quit = true;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeCallbacksAndMessages(null);
    }

    /** Takes a picture and reads the card in it, then previews again. */
    void takePicture() {
        Camera camera = CameraManager.get().getCamera();
        if (camera == null) {
            return;
        }
        camera.takePicture(activity.getShutterCallback(), null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] jpeg, Camera cam) {
                CameraManager.get().stopPreview();
                CameraManager.get().startPreview();
                decodeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        decoded(QuadPhoto.photoRec(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length),
                                RecCardManager.getInstance().getmCardType()));
                    }
                });
            }
        });
    }

    /** The last preview frame as a picture, null before the first. */
    Bitmap getLastData() {
        return lastData == null ? null : nv21ToBitmap(lastData, lastWidth, lastHeight);
    }

    /** NV21 (full-size Y plane, then interleaved V/U at half size) to ARGB. */
    static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int j = 0; j < height; j++) {
            int uv = width * height + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = Math.max((nv21[j * width + i] & 0xff) - 16, 0) * 1192;
                int v = (nv21[uv + (i & ~1)] & 0xff) - 128;
                int u = (nv21[uv + (i & ~1) + 1] & 0xff) - 128;
                int r = clamp(y + 1634 * v);
                int g = clamp(y - 833 * v - 400 * u);
                int b = clamp(y + 2066 * u);
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int c) {
        return Math.min(Math.max(c, 0), 262143) >> 10;
    }
}
