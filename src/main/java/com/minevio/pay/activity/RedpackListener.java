/*
 * Turns the answer to a red-packet request into a toast on the QR page: the server's message on
 * success, a fixed text on error.
 */
package com.minevio.pay.activity;

import com.branoro.ccs.R;
import com.minevio.pay.thread.UINotifyListener;
import com.minevio.pay.utils.PayToast;

/** Shows the order server's answer to a red-packet request. */
final class RedpackListener extends UINotifyListener {
    private final QrcodeActivity activity;

    RedpackListener(QrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucceed(Object result) {
        // OrderService.wxRedpack answers with a Result, hence the cast.
        new PayToast().showToast(activity, ((Result) result).getMessage());
    }

    @Override
    public void onError(Object error) {
        new PayToast().showToast(activity, activity.getString(R.string.pay_redpack_failed));
    }
}
