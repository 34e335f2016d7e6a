/*
 * Camera preview view that sends each frame, cropped to the scan box, to OkBar for decoding and
 * reacts to what comes back. The result listener keeps only results carrying text or a zoom hint:
 * text ends spotting and is posted to the main-thread handler, which hands it to the registered
 * callback, while a zoom hint triggers autoZoom. mLock together with mSpotAble makes sure at most
 * one text result is delivered per spotting session.
 */
package com.branoro.brcode.okbar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.google.zxing.DecodeHintType;
import com.branoro.brcode.core.BarcodeType;
import com.branoro.brcode.core.QRCodeView;
import com.branoro.brcode.core.ScanResult;
import com.branoro.brcode.okbar.Frame;
import com.branoro.brcode.okbar.OkBar;
import com.branoro.brcode.okbar.OkBarResult;
import com.branoro.brcode.okbar.decoder.ZXingDecoder;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class OkbarView extends QRCodeView {

    private OkBar mOkBar;
    private OnOkbarViewCallback mCallback;
    private Handler mHandler;
    private Lock mLock;
    /**
     * Cached on the first frame for which the scan box returns a rectangle; while it returns null,
     * it is asked again on every frame.
     */
    private Rect mCropRect = null;

    public OkbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OkbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setType(BarcodeType type, Map<DecodeHintType, Object> hintMap) {
        if (null != mOkBar)
            mOkBar.setType(type, hintMap);
    }

    public void setOnOkbarViewCallback(OnOkbarViewCallback callback) {
        mCallback = callback;
    }

    private void init() {
        mOkBar = new OkBar();
        mLock = new ReentrantLock();
        // Bound to the main looper so the callback runs on the UI thread whichever thread produced
        // the result.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (null != mCallback)
                    mCallback.callback((OkBarResult) msg.obj);
            }
        };
        mOkBar.setOkBarResultListener(new OkBar.OnOkBarResultListener() {
            @Override
            public void onResult(OkBarResult result) {
                if (!mSpotAble || result == null)
                    return;
                // Results with neither text nor a zoom hint are dropped before taking the lock.
                if (TextUtils.isEmpty(result.info) && 1 != result.zoom)
                    return;

                mLock.lock();
                // Checked again under the lock because another result may have cleared mSpotAble
                // after the unlocked check above.
                if (!mSpotAble) {
                    mLock.unlock();
                    return;
                }
                if (!TextUtils.isEmpty(result.info)) {
                    // Cleared before posting, so later results and frames are ignored until
                    // spotting is turned back on elsewhere.
                    mSpotAble = false;
                    Message message = mHandler.obtainMessage();
                    message.obj = result;
                    message.sendToTarget();
                    mLock.unlock();
                    return;
                }
                if (1 == result.zoom && null != mCamera)
                    autoZoom();
                mLock.unlock();
            }
        });
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        super.onPreviewFrame(data, camera);
        if (!mSpotAble)
            return;

        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            Frame frame = new Frame(data, size.width, size.height);
            if (null == mCropRect)
                mCropRect = mScanBoxView.getScanBoxAreaRect(size.width, size.height);
            if (null != mCropRect) {
                frame.setRect(mCropRect.left, mCropRect.top, mCropRect.right - mCropRect.left, mCropRect.bottom - mCropRect.top);
            } else {
                // Without a scan box the crop starts at the origin with the preview height and
                // width as its size.
                frame.setRect(0, 0, size.height, size.width);
            }
            mOkBar.decode(frame);
        } catch (Exception ignored) {

        }
    }

    @Override
    protected ScanResult processBitmapData(Bitmap bitmap) {
        // Still bitmaps go through ZXing's synchronous QR decode rather than the OkBar pipeline.
        return new ScanResult(ZXingDecoder.syncDecodeQRCode(bitmap));
    }

    public interface OnOkbarViewCallback {

        void callback(OkBarResult result);
    }
}
