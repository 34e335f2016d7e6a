/*
 * Adds nothing to ResultHandler; it takes the same activity and result.
 */
package com.branoro.brcode.result;

import android.app.Activity;

/**
 * Handler of SiGe codes.
 */
public class SiGeCodeResultHandler extends ResultHandler {

    public SiGeCodeResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }
}
