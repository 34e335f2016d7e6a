/*
 * Stacks a full-size SurfaceView with the ScanBoxView on top of it and drives one camera through
 * them. The preview starts only once the camera is open and the surface exists, whichever comes
 * last. It stops on stopCamera, which also ends spotting. Frame callbacks come to this view, which
 * samples luminance at most every half second for the delegate; decoding is left to subclasses
 * that check mSpotAble. The delegate hears of camera failures and brightness changes until
 * onDestroy drops it.
 */
package com.branoro.brcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

/**
 * The camera scan view: the back camera's preview with the scan box over it. Frames reach
 * {@link #onPreviewFrame} while the camera runs; subclasses decode them while spotting is on
 * ({@link #mSpotAble}). It also watches the frames' brightness for the torch hint.
 */
public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback {

    /** Mean luminance below which the scene counts as dark. */
    private static final int DARK_LUMINANCE = 60;
    /**
     * The minimum gap between brightness checks, so only about two frames a second are measured.
     */
    private static final long BRIGHTNESS_INTERVAL_MS = 500;

    /**
     * Read while frames are handled and written by startSpot and stopSpot, so volatile makes a
     * change visible at once across threads.
     */
    protected volatile boolean mSpotAble;
    protected ScanBoxView mScanBoxView;
    protected Camera mCamera;
    private final SurfaceView mPreview;
    private boolean mSurfaceReady;
    private Delegate mDelegate;
    private long mLastBrightnessCheck;
    /**
     * Null until the first measurement, so the first result always reaches the delegate.
     */
    private Boolean mDark;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPreview = new SurfaceView(context);
        mPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The surface may be created after startCamera has run; in that case startPreview
                // runs here instead.
                mSurfaceReady = true;
                startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceReady = false;
            }
        });
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScanBoxView = new ScanBoxView(context);
        // Added after the preview so that the box is drawn over it.
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    /** Opens the back camera; the delegate hears of a camera that can't be opened. */
    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none. A thrown error is handled the same way.
            mCamera = Camera.open();
        } catch (Exception e) {
            mCamera = null;
        }
        if (mCamera == null) {
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        // Turns the landscape sensor image upright for the portrait view. The frames passed to the
        // callback stay landscape.
        mCamera.setDisplayOrientation(90);
        mCamera.setPreviewCallback(this);
        startPreview();
    }

    private void startPreview() {
        if (mCamera == null || !mSurfaceReady) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mPreview.getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    public void stopCamera() {
        stopSpot();
        if (mCamera != null) {
            // The callback is removed before release so that no frame reaches this view for a
            // released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void startSpot() {
        mSpotAble = true;
    }

    public void stopSpot() {
        mSpotAble = false;
    }

    public void startSpotAndShowRect() {
        startSpot();
        mScanBoxView.setVisibility(VISIBLE);
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(mode);
        mCamera.setParameters(parameters);
    }

    public void changeToScanBarcodeStyle() {
        mScanBoxView.setBarcode(true);
    }

    public void changeToScanQRCodeStyle() {
        mScanBoxView.setBarcode(false);
    }

    public boolean isScanBarcodeStyle() {
        return mScanBoxView.isBarcode();
    }

    /** Zooms in one step (a tenth of the range), up to half of the camera's maximum zoom. */
    protected void autoZoom() {
        Camera camera = mCamera;
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported() || parameters.getMaxZoom() == 0) {
            return;
        }
        // The step is a tenth of maxZoom but at least 1, and the zoom is capped at half of
        // maxZoom. With maxZoom 30, zoom goes from 0 to 3, 6 and so on up to 15, then stays there.
        // With maxZoom 5 it goes to 1, then 2.
        int zoom = Math.min(parameters.getZoom() + Math.max(1, parameters.getMaxZoom() / 10),
                parameters.getMaxZoom() / 2);
        // Parameters are written only when the zoom rises, so a call at the cap does nothing.
        if (zoom > parameters.getZoom()) {
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
        }
    }

    /** Measures the frame's brightness now and then and tells the delegate when dark and light change. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        long now = System.currentTimeMillis();
        if (mDelegate == null || data == null || now - mLastBrightnessCheck < BRIGHTNESS_INTERVAL_MS) {
            return;
        }
        mLastBrightnessCheck = now;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 puts the width*height luminance bytes first, and min guards against a shorter
        // buffer. Every tenth byte is summed: a 640x480 frame gives 30720 samples, and the scene
        // counts as dark when their mean is below 60.
        int pixels = Math.min(data.length, size.width * size.height);
        long sum = 0;
        int count = 0;
        for (int i = 0; i < pixels; i += 10) {
            sum += data[i] & 0xff;
            count++;
        }
        boolean dark = count > 0 && sum / count < DARK_LUMINANCE;
        // Only a change from the last result is reported.
        if (mDark == null || mDark != dark) {
            mDark = dark;
            mDelegate.onCameraAmbientBrightnessChanged(dark);
        }
    }

    /** Decodes a picture handed to the view. */
    protected abstract ScanResult processBitmapData(Bitmap bitmap);

    public interface Delegate {
        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();

        void onScanLocalQRCodeSuccess(String result);
    }
}
