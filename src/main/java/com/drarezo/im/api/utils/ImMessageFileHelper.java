package com.drarezo.im.api.utils;

import com.drarezo.im.api.model.IMMessage;

/**
 * Prepares a message's body elements before the message is shown or handed on.
 */
public final class ImMessageFileHelper {

    private ImMessageFileHelper() {
    }

    public static void serial(IMMessage message) {
        if (message != null) {
            message.serial();
        }
    }
}
