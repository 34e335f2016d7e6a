package com.branoro.brcode.result;

import android.app.Activity;

/**
 * Handler of the app's own codes (service number, midea:// and action JSON codes).
 */
public class MideaDefaultResultHandler extends ResultHandler {

    public MideaDefaultResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }
}
