/*
 * Feeds camera preview frames to an OkBar decoder and reacts to its results. onPreviewFrame builds
 * a Frame cropped to the current rectangle and passes it to OkBar. Results come back through the
 * listener set in the constructor, which either stops scanning and posts decoded text to the main
 * thread or nudges the camera zoom in. The isRunning flag gates both frame intake and result
 * handling, so nothing is decoded until startScan is called, and pauseScan stops both.
 */
package com.branoro.brcode.okbar;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CameraScanAnalysis implements Camera.PreviewCallback {


    public interface OnOkBarCallback {
        void callback(OkBarResult result);
    }

    /**
     * Volatile because onPreviewFrame reads it without taking mLock.
     */
    private volatile boolean isRunning = false;
    private volatile Rect mCropRect = null;
    private OkBar mOkBar;
    private Lock mLock;
    private OnOkBarCallback mCallback;
    private Handler mHandler;
    private Camera mCamera;


    public CameraScanAnalysis(final OnOkBarCallback callback) {
        mCallback = callback;
        mOkBar = new OkBar();
        mLock = new ReentrantLock();
        // Posting through a main-looper Handler makes the callback run on the main thread whatever
        // thread delivered the result.
        mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (null != mCallback)
                    mCallback.callback((OkBarResult) msg.obj);
            }
        };
        mOkBar.setOkBarResultListener(new OkBar.OnOkBarResultListener() {
            @Override
            public void onResult(OkBarResult obj) {

                if (!isRunning || null == obj)
                    return;

                // Only results with text, or with a zoom request of 1, take the lock; every other
                // result is ignored.
                if (!TextUtils.isEmpty(obj.info) || 1 == obj.zoom) {
                    mLock.lock();
                    // Re-checked under the lock because another result may have paused scanning
                    // after the unlocked check, so two results arriving together deliver only one.
                    if (!isRunning) {
                        mLock.unlock();
                        return;
                    }
                    // content decoded: stop scanning and deliver it on the main thread
                    if (!TextUtils.isEmpty(obj.info)) {
                        // pauseScan takes mLock again while this thread holds it, which works
                        // because the lock is a ReentrantLock.
                        pauseScan();
                        Message message = mHandler.obtainMessage();
                        message.obj = obj;
                        message.sendToTarget();
                    } else {
                        if (obj.zoom == 1) {
                            // mCamera is assigned only in onPreviewFrame, so zoom requests before
                            // the first cropped frame are skipped.
                            if (null != mCamera) {
                                autoZoom();
                            }
                        }
                    }
                    mLock.unlock();
                }
            }
        });
    }

    private void autoZoom() {
        try {
            final Camera.Parameters params = mCamera.getParameters();
            boolean isZoomSupported = params.isZoomSupported();
            if (!isZoomSupported)
                return;
            int maxZoom = params.getMaxZoom();
            if (maxZoom == 0)
                return;
            List<Integer> range = params.getZoomRatios();
            if (null == range || range.size() == 0)
                return;
            // The step is maxZoom/25 and stops below three fifths of maxZoom: with maxZoom 50 it
            // steps by 2 until 30; with maxZoom 20 the step is 0.
            int newZoom = params.getZoom() + maxZoom / 25;
            if (newZoom >= maxZoom * 3 / 5)
                return;

            params.setZoom(newZoom);
            mCamera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startScan() {
        mLock.lock();
        isRunning = true;
        mLock.unlock();

    }

    public void pauseScan() {
        mLock.lock();
        isRunning = false;
        mLock.unlock();
    }


    public void setCropRect(Rect cropRect) {
        mCropRect = cropRect;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!isRunning)
            return;
        // Frames are dropped until a crop rectangle with non-zero right and bottom edges has been
        // set.
        if (null != mCropRect
                && mCropRect.right != 0
                && mCropRect.bottom != 0) {
            mCamera = camera;
            try {
                Camera.Size size = camera.getParameters().getPreviewSize();
                Frame frame = new Frame(data, size.width, size.height);
                // Converts edges to left, top, width, height: a rect of 100,200,500,600 becomes
                // 100,200,400,400.
                frame.setRect(mCropRect.left, mCropRect.top, mCropRect.right - mCropRect.left, mCropRect.bottom - mCropRect.top);
                mOkBar.decode(frame);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
