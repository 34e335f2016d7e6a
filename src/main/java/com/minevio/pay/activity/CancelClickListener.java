package com.minevio.pay.activity;

import android.content.DialogInterface;

/** Leaving is cancelled: the QR page stays. */
final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
