package com.minevio.pay.activity;

import android.content.DialogInterface;

/** Leaving the unfinished payment is confirmed: the QR page closes. */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final QrcodeActivity activity;

    ConfirmClickListener(QrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
