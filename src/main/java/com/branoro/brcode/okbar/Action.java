/*
 * Wraps one decode attempt as a Runnable: run decodes the held frame with the held decoder and
 * hands the result to the callback, printing and dropping any exception from either step.
 */
package com.branoro.brcode.okbar;

import com.branoro.brcode.okbar.decoder.Decoder;

public class Action implements Runnable {
    private OnActionResult mOnActionResult;
    private Frame mFrame;
    private Decoder mDecoder;

    public Action(OnActionResult onActionResult, Frame frame, Decoder decoder) {
        mOnActionResult = onActionResult;
        mFrame = frame;
        mDecoder = decoder;
    }

    @Override
    public void run() {
        // With no callback the decoder is never invoked, because the result would have nowhere to
        // go.
        if (null == mOnActionResult)
            return;
        try {
            OkBarResult result = mDecoder.decode(mFrame);
            mOnActionResult.onResult(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnActionResult {
        void onResult(OkBarResult result);
    }
}
