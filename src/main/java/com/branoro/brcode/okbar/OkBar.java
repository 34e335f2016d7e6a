/*
 * Runs each frame through two decoders, one ZXing-based and one ZBar-based, each wrapped in an
 * Action and submitted to its own dispatcher. Both actions report to the shared onActionResult
 * callback, which forwards to the listener, so one frame can yield two results in whatever order
 * the dispatchers finish them. setType configures only the ZXing decoder.
 */
package com.branoro.brcode.okbar;

import com.google.zxing.DecodeHintType;
import com.branoro.brcode.core.BarcodeType;
import com.branoro.brcode.okbar.decoder.Decoder;
import com.branoro.brcode.okbar.decoder.ZBarDecoder;
import com.branoro.brcode.okbar.decoder.ZXingDecoder;
import com.branoro.brcode.okbar.dispatcher.Dispatcher;
import com.branoro.brcode.okbar.dispatcher.ZBarDispatcher;
import com.branoro.brcode.okbar.dispatcher.ZXingDispatcher;

import java.util.Map;

public class OkBar {
    private Dispatcher mZXingDispatcher;
    private Dispatcher mZBarDispatcher;

    private Decoder mZXingDecoder;
    private Decoder mZBarDecoder;
    private OnOkBarResultListener mOnOkBarResultListener;

    public interface OnOkBarResultListener {
        void onResult(OkBarResult result);
    }

    public OkBar() {
        mZXingDispatcher = new ZXingDispatcher();
        mZBarDispatcher = new ZBarDispatcher();
        mZXingDecoder = new ZXingDecoder();
        mZBarDecoder = new ZBarDecoder();
    }

    /**
     * Reads the listener when a result arrives, so a listener set after decode was called still
     * receives that frame's results.
     */
    private Action.OnActionResult onActionResult = new Action.OnActionResult() {
        @Override
        public void onResult(OkBarResult result) {
            if (null != mOnOkBarResultListener) {
                mOnOkBarResultListener.onResult(result);
            }
        }
    };

    public void decode(Frame frame) {
        mZXingDispatcher.execute(new Action(onActionResult, frame, mZXingDecoder));
        // The ZBar action receives frame.clone() instead of the Frame instance given to ZXing.
        mZBarDispatcher.execute(new Action(onActionResult, (Frame) frame.clone(), mZBarDecoder));
    }

    public void setOkBarResultListener(OnOkBarResultListener l) {
        mOnOkBarResultListener = l;
    }

    public void setType(BarcodeType type, Map<DecodeHintType, Object> hints) {
        if (null != mZXingDecoder) {
            ((ZXingDecoder) mZXingDecoder).setType(type, hints);
        }
    }


}
