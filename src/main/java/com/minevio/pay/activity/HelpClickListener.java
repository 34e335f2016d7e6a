package com.minevio.pay.activity;

import android.view.View;

/** The title bar's help: shows how to pay by scanning. */
final class HelpClickListener implements View.OnClickListener {
    private final QrcodeActivity activity;

    HelpClickListener(QrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupWindow = activity.popupUtils.showHelp(v);
    }
}
