package com.branoro.web;

import com.branoro.commonui.CommonApplication;

/**
 * Minimal hand-out of the web service's interfaces until helper web's WebAidlManger lands: the
 * plugin extra goes to the application's H5 extra.
 */
public class WebAidlManger {

    private static final IWebInterface WEB_INTERFACE = () -> extra -> CommonApplication.getApp().createH5Extra(extra);

    public static IWebInterface getInterface() {
        return WEB_INTERFACE;
    }
}
