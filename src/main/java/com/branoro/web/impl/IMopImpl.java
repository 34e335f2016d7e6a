package com.branoro.web.impl;

import com.branoro.web.IMop;
import com.drarezo.mop.api.MopSdk;

/** The main process's side of IMop: a page's user-action data goes to the operation platform as a custom report. */
public class IMopImpl extends IMop.Stub {

    @Override
    public void h5ExtraAction(String data) {
        MopSdk.getInstance().onCustomReport(data);
    }
}
