package com.minevio.pay.activity;

import android.view.KeyEvent;
import android.view.View;

/** The title bar's back: as the back key, it asks before leaving. */
final class BackClickListener implements View.OnClickListener {
    private final QrcodeActivity activity;

    BackClickListener(QrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
