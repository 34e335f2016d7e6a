package com.branoro.brcode.result;

import android.app.Activity;

/**
 * Handler of a contact card (the card's X-IDENTIFY picks chat, group or the address book).
 */
public class MideaAddressBookResultHandler extends ResultHandler {

    public MideaAddressBookResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }
}
